package com.elbefen.imstarrtc.helper;

import android.content.Context;

import com.elbefen.imstarrtc.MLOC;

import java.io.File;

/**
 * The module's cache folders: savePath is the base folder, the caches are paths below it
 * (savePath + imgCache + file name).
 */
public class AppFileSystem {
    public static String savePath = "";
    public static String imgCache = "/img/imgcache/";
    public static String videoCache = "/video/videocache/";
    public static String voiceCache = "/voice/voicecache/";

    /**
     * Sets savePath to the app's own files folder and makes the cache folders of the current user.
     */
    public static void createFileDir(Context context) {
        savePath = context.getFilesDir().getAbsolutePath();
        imgCache = "/img/imgcache" + MLOC.userId + "/";
        videoCache = "/video/videocache" + MLOC.userId + "/";
        voiceCache = "/voice/voicecache" + MLOC.userId + "/";
        new File(savePath + imgCache).mkdirs();
        new File(savePath + videoCache).mkdirs();
        new File(savePath + voiceCache).mkdirs();
    }
}
