/*
 * Plain static fields with no methods: screens write them before starting the next screen and read
 * them afterwards, so each value lasts until it is changed or the process ends.
 */
package com.fenveno.dualphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Editor state shared between the screens in statics: the chosen category, package and frame,
 * the text style, and the screen width and Android version that AppUtil.init sets.
 */
public class FrameSettings {
    // Frame type sent to the server, and the width to height ratio of category thumbnails.
    public static int frameType = 1;
    public static double thumbRatio = 1.5;
    // Appended to the package name to give the FileProvider authority.
    public static String providerAuthoritySuffix = ".fileprovider";
    // Cache folder names, and the cache key of list thumbnails.
    public static String FRAME_FOLDER = "frames", STICKER_FOLDER = "stickers", THUMB_CACHE_KEY = "thumb";

    public static int androidVersion;
    public static int screenWidth;

    /**
     * Filled as the user picks a category, then a package, then a frame; SelectFrameActivity sets
     * the frame fields and copies packageName into packageFolder, and the sticker picker saves and
     * restores the package fields around the store.
     */
    public static int categoryId;
    public static String categoryName;
    public static int fontIndex;
    public static String frameId;
    public static int frameIndex;
    public static String frameName;
    public static String frameUrl;
    public static String packageFolder;
    public static String packageId;
    public static String packageName;
    public static String packageTitle;
    public static String stickerCount;

    // Text stickers use textPattern when set, otherwise textColor.
    public static int textColor = Color.BLACK;
    public static Bitmap textPattern;
}
