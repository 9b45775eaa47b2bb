/*
 * Holds four lists of lowercase file extensions, each with its leading dot, grouped as image,
 * audio, video and subtitle types. The lists come from Arrays.asList, so they are fixed-size: add
 * or remove throws UnsupportedOperationException, while set still works. The fields are not final
 * and can be replaced.
 */
package com.dalroro.sdk.bridge.utils;

import com.evmeto.lib.huskar.base.PatchRedirect;

import java.util.Arrays;
import java.util.List;

public class FileTypeUtil {

    public static List<String> imageExtensions = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic", ".heif");
    public static List<String> audioExtensions = Arrays.asList(".wma", ".ra", ".m4a", ".ape", ".flac", ".wav", ".aac", ".ac3", ".midi", ".mp2", ".mp3", ".ogg");
    public static List<String> videoExtensions = Arrays.asList(".asf", ".avi", ".wm", ".wmv", ".wmp", ".ram", ".rm", ".rmvb", ".mov", ".qt", ".f4v", ".flv", ".hlv", ".m1v",
            ".m2p", ".m2t", ".m2ts", ".m2v", ".mpv2", ".mpe", ".mpeg", ".mp2v", ".pss", ".pva", ".tp", ".ts", ".m4b", ".m4p", ".m4v", ".mp4", ".mpeg4", ".ifo", ".vob",
            ".3g2", ".3gp", ".3gp2", ".3gpp", ".amv", ".bik", ".csf", ".divx", ".evo", ".ivm", ".mkv", ".mod", ".vp6", ".vp7", ".webm", ".iso");
    /**
     * A contains check on these lists matches exact strings, so ".SRT" or "srt" would not be
     * found.
     */
    public static List<String> subtitleExtensions = Arrays.asList(".cdg", ".idx", ".srt", ".sub", ".utf", ".ass", ".ssa", ".aqt", ".jss", ".psb", ".rt", ".sami", ".smi",
            ".smil", ".stl", ".usf", ".dks", ".pjs", ".mpl2", ".mks", ".vtt", ".tt", ".ttml", ".dfxp", ".scc");

    /* 补丁 */
    public static PatchRedirect patchRedirect;
}
