/*
 * Walks directory trees and collects what it finds into lists the scanner keeps. Font files (.ttf
 * or .otf, any case) become FontItem entries, and files ending in .cache become CachedPhotoHandler
 * entries. A single nextIndex counter numbers both kinds, so on one scanner the indexes keep
 * rising across calls and across both lists. The lists also persist between calls, so each call
 * returns the same list grown by what it found, not a fresh result.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class AssetScanner {

    int nextIndex;
    ArrayList fonts;
    ArrayList cacheFiles;

    /**
     * Constructor
     */
    public AssetScanner() {
        this.fonts = new ArrayList();
        this.nextIndex = 0;
        this.cacheFiles = new ArrayList();
    }

    /**
     * The .cache test is case-sensitive and runs on the full path. Each CachedPhotoHandler gets
     * the path twice, an empty string and the bare file name. If the directory can't be listed,
     * listFiles gives null and the list comes back unchanged.
     */
    public ArrayList loadCacheFiles(File dir, Context context){
        File[] files = dir.listFiles();
        if(files != null) {

            for (File f : files) {
                if (f.isDirectory()) {
                    this.loadFonts(f);
                } else {
                    String path = f.getPath();
                    if(path.endsWith(".cache")){
                        CachedPhotoHandler cacheFile = new CachedPhotoHandler(this.nextIndex, path, path, "", f.getName(), context);
                        this.cacheFiles.add(cacheFile);
                        this.nextIndex++;
                    }
                }
            }
        }
        return this.cacheFiles;
    }

    /**
     * This method locates candidate font files by walking a directory.
     * @param dir
     *            The root directory
     * @return the list of fonts found
     */
    public ArrayList loadFonts(File dir) {

        final File[] files = dir.listFiles();

        if(files != null){

            for (File f : files){
                if (f.isDirectory()) {
                    // Subdirectories recurse into the same shared list, so files deeper in the
                    // tree are appended in the order listFiles returns them.
                    this.loadFonts(f);
                } else {
                    // The extension test runs on a lower-cased path, so Bold.Otf matches. The
                    // suffix is then stripped from the original name with a case-insensitive
                    // regex, giving the display name Bold.
                    String fontFile = f.getPath().toLowerCase();
                    if(fontFile.endsWith(".ttf") || fontFile.endsWith(".otf")){
                        String name = f.getName().replaceAll("(?i)\\.ttf$", "");
                        name = name.replaceAll("(?i)\\.otf$", "");
                        FontItem font = new FontItem(this.nextIndex, name, f.getAbsoluteFile().toString());
                        this.fonts.add(font);
                        this.nextIndex++;
                    }
                }
            }

        }
        return this.fonts;
    }

}
