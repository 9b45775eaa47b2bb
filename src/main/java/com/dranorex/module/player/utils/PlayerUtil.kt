/*
 * Static helpers for media items: a Bitmap becomes a one-line Base64 PNG string, a URL is cut down
 * to its file name, and two audio checks are offered. isAudioFile asks Android's MimeTypeMap about
 * the last dot segment and ignores case. isAudioUrl compares the dotted ending against the fixed
 * audioExtensions list. The private helpers lastDotSegment and extensionWithDot supply those
 * endings.
 */
package com.dranorex.module.player.utils

import android.graphics.Bitmap
import android.util.Base64
import android.webkit.MimeTypeMap
import java.io.ByteArrayOutputStream

class PlayerUtil{

    companion object{

        @Suppress("DEPRECATION")
        fun encodeBitmapToBase64(bitmap: Bitmap?): String?{
            // A null bitmap returns null before any stream is used.
            if(bitmap === null) return null
            val baos = ByteArrayOutputStream()
            // compress method
            // --parameter 1: compression format
            // --parameter 2: compression quality: 0-100; this parameter is ignored when compressing PNG
            // --parameter 3: a Stream object to receive image data
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos)

            //Compress Bitmap into Stream. Start compression.

            val buffer = baos.toByteArray()
            // NO_WRAP keeps the whole encoding on a single line, with no line breaks.
            return Base64.encodeToString(buffer, Base64.NO_WRAP)
        }

        fun extractFileName(name: String?): String? {
            var title = name

            return if (title != null && title.isNotEmpty()) {

                title = if (title.contains("?sign")) {
                    title.split("?sign").first()
                } else {
                    title
                }
                title = title.split("/").last()

                title
            } else {
                title
            }
        }

        /**
         * split always returns at least one piece, so a name with no dot comes back whole, and
         * "a.b.MP3" gives "MP3".
         */
        private fun lastDotSegment(name: String?): String {
            return if (name == null) {
                ""
            } else {
                val segments = name.split(Regex("\\."))
                segments.lastOrNull() ?: ""
            }
        }

        /**
         * The segment is lowercased before lookup, so "a.MP3" still maps to an audio type; an
         * unknown extension gives a null type and false.
         */
        fun isAudioFile(name: String?): Boolean =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(lastDotSegment(name).lowercase())?.contains(
                "audio"
            ) == true

        /**
         * Returns "." plus the text after the last dot: "h/a.mp3" gives ".mp3", but "h/a.mp3?k=1"
         * gives ".mp3?k=1", which matches no audio extension.
         */
        private fun extensionWithDot(url: String): String {
            val segments = url.split(".")
            return if (segments.isNotEmpty()) {
                ".${segments.last()}"
            } else {
                ""
            }
        }

        val audioExtensions =
            arrayListOf(".wma", ".ra", ".dat", ".m4a", ".ape", ".flac", ".wav", ".aac", ".ac3", ".midi", ".mp2", ".mp3", ".ogg")

        /**
         * Matching is case-sensitive, so ".MP3" does not count. For "webdav" URLs, the segment
         * just before the last "?" is checked as well.
         */
        fun isAudioUrl(url: String) =
            if(audioExtensions.contains(extensionWithDot(url))) {
                true
            } else {
                var isAudio = false
                if(url.startsWith("webdav")) {
                    val parts = url.split("?")
                    if(parts.size > 1) {
                        val originalUrl = parts[parts.size - 2]
                        isAudio = audioExtensions.contains(extensionWithDot(originalUrl))
                    }
                }
                isAudio
            }
    }
    
}
