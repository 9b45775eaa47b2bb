/*
 * Builds a share link on the billboard host and hands back a shortened form of it. The link has
 * the given path segment, then the caller's query parameters, then the current user's uid, device
 * id, share id, nickname and avatar. The full URL goes to ShareApi.getShortUrl. The callback
 * receives the short URL together with the share id that was put into the link.
 */
package com.evmeto.sdk.share.util

import android.text.TextUtils
import com.evmeto.lib.utils.DYUUIDUtils
import com.evmeto.sdk.net.DYHostAPI
import com.evmeto.sdk.net.ServiceGenerator
import com.evmeto.sdk.net.bean.ErrorModel
import com.evmeto.sdk.net.callback.NewAPISubscriber
import com.evmeto.sdk.share.net.ShareApi
import com.evmeto.sdk.user.UserInfoManager
import com.evmeto.sdk.user.callback.Callback
import okhttp3.Request
import java.net.URLEncoder

object ShareUrlUtils {

    /**
     * 生成shareId
     */
    fun generateShareId(): String {
        // The random part ranges from 1000.0 to just under 9999.0, so toInt gives a four-digit
        // number from 1000 to 9998. For example, millis 1234567890123 plus 4321 gives
        // "12345678901234321".
        return System.currentTimeMillis().toString() + (Math.random() * 8999 + 1000).toInt().toString()
    }

    /**
     * 构造分享链接
     */
    fun buildShareUrl(path: String, map: MutableMap<String, String>, callback: Callback<ShareUrlResult>, shareId: String? = null) {
        // A caller-supplied id is reused as-is, and only a missing one is generated; whichever is
        // used goes both into the URL and into the result.
        val id = shareId ?: generateShareId()
        // Building a Request parses billboardUrl into an HttpUrl. OkHttp throws
        // IllegalArgumentException here if it is not a valid http or https URL.
        val urlBuilder = Request.Builder().url(DYHostAPI.billboardUrl).build().url().newBuilder()
        urlBuilder.addPathSegment(path)
        map.forEach { entry ->
            urlBuilder.addQueryParameter(entry.key, entry.value)
        }
        urlBuilder.addQueryParameter("uid", UserInfoManager.getInstance().uid)
        urlBuilder.addQueryParameter("did", DYUUIDUtils.getUuid())
        urlBuilder.addQueryParameter("shareId", id)
        urlBuilder.addQueryParameter("nickname", URLEncoder.encode(UserInfoManager.getInstance().nickname, "UTF-8"))
        urlBuilder.addQueryParameter("avatar", URLEncoder.encode(UserInfoManager.getInstance().avatar, "UTF-8"))
        val url = urlBuilder.build().toString()
        ServiceGenerator.generate(ShareApi::class.java).getShortUrl(url).subscribe(object : NewAPISubscriber<String>() {
            override fun onNext(shortUrl: String?) {
                // An empty or null short URL returns without calling the callback, so the caller
                // gets neither success nor error.
                if (TextUtils.isEmpty(shortUrl)) {
                    return
                }
                callback.onSuccess(ShareUrlResult().also {
                    it.shortUrl = shortUrl
                    it.shareId = id
                })
            }

            override fun onError(code: Int, message: String, errorBean: ErrorModel) {
                callback.onError(code, message)
            }
        })
    }

}
