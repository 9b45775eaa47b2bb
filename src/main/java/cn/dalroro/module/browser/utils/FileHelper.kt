/*
 * Derives a lowercase, dot-prefixed extension from a FileModel name and uses it to pick list
 * icons, classify files as image, video or audio, and route openFile to the image preview or to a
 * player found through DYRouter. Otherwise openFile falls back to a toast. The object also formats
 * byte counts as short size strings and rewrites NAS paths: resolvePath adds credentials or a
 * signed /d segment and switches the scheme to webdav, while buildSmbPath builds an smb URL.
 */
package cn.dalroro.module.browser.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import cn.dalroro.api.browser.bean.NasInfo
import cn.dalroro.api.browser.bean.NasType
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.module.player.api.IPlayerProvider
import cn.dalroro.tv.util.TVToastUtils
import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

/**
 * Description:文件相关工具方法
 */
object FileHelper {
    /**
     * Entries must be lowercase with a leading dot, which is the form getExtension returns.
     */
    private val IMAGE_EXTENSIONS = arrayOf(".bmp", ".jpg", ".png", ".gif", ".webp", ".jpeg", ".psd", ".tiff")
    private val AUDIO_EXTENSIONS = arrayOf(".wma", ".ra", ".m4a", ".ape", ".flac", ".wav", ".aac", ".ac3", ".midi", ".mp2", ".mp3", ".ogg")
    private val VIDEO_EXTENSIONS = arrayOf(".asf", ".avi", ".wm", ".wmv", ".wmp", ".ram", ".rm", ".rmvb", ".mov", ".qt", ".f4v", ".flv",
            ".hlv", ".m1v", ".m2p", ".m2t", ".m2ts", ".m2v", ".mpv2", ".mpe", ".mpeg", ".mp2v", ".pss", ".pva", ".tp", ".ts", ".m4b", ".m4p", ".m4v",
            ".mp4", ".mpeg4", ".ifo", ".vob", ".3g2", ".3gp", ".3gp2", ".3gpp", ".amv", ".bik", ".csf", ".divx", ".evo", ".ivm", ".mkv", ".mod",
            ".vp6", ".vp7", ".webm", ".iso")

    /**
     * A directory wins over any extension, and the tables are checked in the order image, video,
     * audio.
     */
    private fun getIconResId(isDirectory: Boolean, extension: String): Int {
        return when {
            isDirectory -> R.drawable.icon_directory
            extension in IMAGE_EXTENSIONS -> R.drawable.icon_photo
            extension in VIDEO_EXTENSIONS -> R.drawable.icon_video
            extension in AUDIO_EXTENSIONS -> R.drawable.icon_music
            else -> R.drawable.icon_unknown
        }
    }


    private fun formatDecimal(v: Double): String {
        val decimalFormat = DecimalFormat("0.##")
        // FLOOR with at most two decimals truncates instead of rounding, so 1.999 gives "1.99" and
        // 2.0 gives "2".
        decimalFormat.roundingMode = RoundingMode.FLOOR
        return decimalFormat.format(v).toString()
    }

    fun resolvePath(nasInfo: NasInfo?, path: String, sign: String?): String {
        if (nasInfo == null) return path
        var realPath = path
        if (TextUtils.isEmpty(sign)) {
            val userNameAndPwd =
                "${nasInfo.username}:${nasInfo.password}@"
            //用户名密码不为空处理
            if (!TextUtils.isEmpty(nasInfo.username) || !TextUtils.isEmpty(nasInfo.password)) {
                val uri = Uri.parse(path)
                //判断path是否已经包含用户名密码
                if (!path.contains(userNameAndPwd)) {
                    realPath = path.replaceFirst(uri.host ?: "", "$userNameAndPwd${uri.host}")
                }
            }
        } else { //IMG/VIDEO 鉴权path：在主机(端口)后插入 /d，并追加 sign 参数
            val uri = Uri.parse(path)
            var hostAndPort = uri.host ?: ""
            if (uri.port != -1) {
                hostAndPort = "${uri.host}:${uri.port}"
            }
            realPath = path.replaceFirst(
                hostAndPort, "$hostAndPort/d"
            ) + "?sign=$sign"
        }

        //首个 http 协议头替换为 webdav
        if (realPath.startsWith("http")) {
            realPath = realPath.replaceFirst("http", NasType.webDav.name.lowercase(Locale.ROOT))
        }
        return realPath
    }

    fun getExtension(model: FileModel?): String {
        return if (model != null) {
            // split never returns an empty list, so a name without a dot yields the whole name:
            // "README" gives ".readme", "a.tar.gz" gives ".gz", and a null name gives ".".
            val elements = (model.name ?: "").split(".")
            if (elements.isNotEmpty()) {
                ".${elements.last()}".lowercase(Locale.getDefault())
            } else {
                ""
            }
        } else {
            ""
        }
    }

    fun getIconRes(model: FileModel?): Int {
        // The directory test compares the model's type string with the enum constant's name.
        return getIconResId(model?.type == FileType.DIRECTORY.name, getExtension(model))
    }

    /**
     * Units step by 1024 and the largest one that fits is used, so 1536 gives "1.5K" and
     * 5368709120 gives "5G". Zero and negative sizes give "0B".
     */
    fun formatFileSize(bytes: Long): String {
        val stringBuilder = StringBuffer()
        when {
            bytes >= (1024 * 1024 * 1024) -> {
                stringBuilder.append(formatDecimal(bytes / (1024.0 * 1024.0 * 1024.0)))
                stringBuilder.append("G")
            }

            bytes >= (1024 * 1024) -> {
                stringBuilder.append(formatDecimal(bytes / (1024.0 * 1024.0)))
                stringBuilder.append("M")
            }

            bytes >= 1024 -> {
                stringBuilder.append(formatDecimal(bytes / 1024.0))
                stringBuilder.append("K")
            }

            bytes < 1024 -> {
                if (bytes <= 0) {
                    stringBuilder.append("0").append("B")
                } else {
                    stringBuilder.append(bytes).append("B")
                }
            }
        }
        return stringBuilder.toString()
    }

    fun getFileName(path: String?): String {
        if (path == null) return "";
        // lastIndexOf returns -1 when there is no slash, so the whole string is kept. A trailing
        // slash gives an empty name.
        return path.substring(path.lastIndexOf("/") + 1, path.length)
    }

    fun buildSmbPath(nasInfo: NasInfo?, path: String): String {
        if (nasInfo == null) return path
        // The path is appended right after the IP, so it must carry its own leading slash.
        return "smb://${nasInfo.username}:${nasInfo.password}@${nasInfo.ip}$path"
    }

    fun isMusic(model: FileModel?): Boolean {
        return getExtension(model) in AUDIO_EXTENSIONS
    }

    fun isImage(model: FileModel?): Boolean {
        return getExtension(model) in IMAGE_EXTENSIONS
    }

    fun isVideo(model: FileModel?): Boolean {
        return getExtension(model) in VIDEO_EXTENSIONS
    }

    /**
     * A null context does nothing. Video and audio both go to the same player, which is skipped if
     * the router finds no provider, and an image opens as a one-item preview at index 0.
     */
    fun openFile(context: Context?, model: FileModel?, path: String?, disableControls:Boolean=false) {
        context?.let {
            when {
                isImage(model) -> {
                    ImagePreviewActivity.start(context, arrayOf(path), 0, 0)
                }
                isVideo(model) -> {
                    val playerProvider = DYRouter.getInstance().navigation(IPlayerProvider::class.java)
                    playerProvider?.startPlayerActivity(context, path)
                }
                isMusic(model) -> {
                    val playerProvider = DYRouter.getInstance().navigation(IPlayerProvider::class.java)
                    playerProvider?.startPlayerActivity(context, path)
                }
                else -> {
                    TVToastUtils.showShortToast("暂不支持格式")
                }
            }
        }
    }
}
