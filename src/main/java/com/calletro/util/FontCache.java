package com.calletro.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.calletro.app.CustomApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Font cache allows you to cache a font instance for reuse.
 * It works by using TypeFace.createFromAssets and saving the instances
 * with the tag name.
 * <p/>
 * It also exposes Helper methods to achieve the same. Example: getFontsFileList() will return an
 * array of files located inside the application asset/fonts folder
 */
public class FontCache {

    private String TAG = "FontCache";


    private static FontCache instance = null;
    private String[] fileList = null;
    private Map<String, Typeface> cache = new HashMap<String, Typeface>();

    private FontCache() {
    }

    /**
     * Singleton holder.
     *
     * @return An instance of FontCache
     */
    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }

        return instance;
    }

    /**
     * Adds a given typeface to the cache. cache allows fast access to the same instances of the font.
     *
     * @param tag      Tag of the font you want to add to the cache
     * @param typeface Element you want to add to the cache
     */
    public void addFont(String tag, Typeface typeface) {
        cache.put(tag, typeface);
    }

    /**
     * Obtains a given Typeface from the cache by specifying the tag.
     *
     * @param tag tag of the file to be obtained.
     * @return Typeface from the cache, if it's the 1st time it pulls from the disk and saves it on the cache.
     * Note: If it failed to obtain it, null will be resulted instead.
     */
    public Typeface getTypeface(String tag) {
        // A tag mapped to null through addFont still counts as cached, so it returns null without
        // touching disk.
        if (cache.containsKey(tag)) {
            return cache.get(tag);
        } else {
            // Only successful loads are stored, so a tag with no matching file is searched for
            // again on every call.
            return getTypefaceFromDisk(tag);
        }
    }

    /**
     * Obtains from a given tag the Typeface object be loading it from disk.
     *
     * @param tag tag of the font you want to load from disk.
     * @return It will return null if it failed to load it or the typeface if it actually loaded it.
     */
    public Typeface getTypefaceFromDisk(String tag) {
        Typeface typeFace = null;

        // The first call reads the asset listing; if that listing failed, no search is made and
        // null is returned.
        if (getFontsFileList() != null) {
            typeFace = getTypefaceFromFontList(tag);
        }

        return typeFace;
    }

    /**
     * method will search in the application assets/fonts folder for all the font files it can find.<br>
     * Note: It only searches inside the folder assets/fonts/. The size of array depends on the way you add fonts.
     *
     * @return An array of fonts from the assets/fonts/ folder.
     */
    public String[] getFontsFileList() {

        // The listing is read once and then reused. After an IOException fileList stays null, so
        // the next call reads it again.
        if (fileList == null) {
            AssetManager assetManager = CustomApplication.getAppContext().getResources().getAssets();
            try {
                fileList = assetManager.list("fonts");
            } catch (IOException e) {
                APLogger.error(TAG, "Error loading fonts from assets/fonts.");
                return null;
            }
        }

        return fileList;
    }

    /**
     * finds a given typeface from the fileList param. fileList will pe an array with names of files.<br>
     * Example: {'Lora-Bold.fontfile','Lora-Regular.fontfile'}
     *
     * @param tag Tag of the element you want to obtain from the AssetManager.<br>
     * @return null if it couldn't be loaded or the font.
     */
    public Typeface getTypefaceFromFontList(String tag) {
        Typeface typeFace = null;

        for (String file : fileList) {
            // Names without an extension are compared whole
            int dot = file.lastIndexOf('.');
            // Only the last extension is stripped, so "Lora-Bold.ttf" matches tag "lora-bold" and
            // "a.b.ttf" becomes "a.b".
            String name = dot < 0 ? file : file.substring(0, dot);
            if (tag.equalsIgnoreCase(name)) {
                typeFace = Typeface.createFromAsset(CustomApplication.getAppContext().getAssets(), "fonts/" + file);
                // The font is stored under the tag exactly as passed, so a tag differing only in
                // case misses the cache and loads the file again.
                cache.put(tag, typeFace);
                // The first match in listing order wins.
                break;
            }
        }

        return typeFace;
    }
}
