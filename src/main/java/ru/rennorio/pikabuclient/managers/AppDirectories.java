/*
 * Gives the app named working directories under one base directory and creates them on disk as
 * needed. getInstance builds the single instance on its first call and immediately creates every
 * mapped subdirectory. The base is the package folder on external storage if storage was mounted
 * at construction and still is at call time; otherwise it is the internal cache directory.
 * getDirectory joins the base with the relative path mapped to a DirectoryType.
 */
package ru.rennorio.pikabuclient.managers;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AppDirectories {

    private static AppDirectories instance;
    /**
     * These are relative to the base and nest under files, so AVATARS resolves to
     * base/files/avatars.
     */
    private static final String AVATARS_DIR = "files" + File.separator + "avatars";
    private static final String POSTS_DIR = "files" + File.separator + "posts";
    private static final String GIFS_DIR = "files" + File.separator + "gifs";
    private static final String UPLOADS_DIR = "files" + File.separator + "uploads";
    private static final String STORAGE_DIR = "files" + File.separator + "storage";
    private static final String TEMP_DIR = "files" + File.separator + "temp";

    public enum DirectoryType {
        CACHE(0),
        FILES(1),
        AVATARS(2),
        POSTS(3),
        GIFS(4),
        UPLOAD(5),
        STORAGE(6),
        TEMP(7);

        private final int value;

        DirectoryType(int value) {
            this.value = value;
        }
    }

    /**
     * The constructor fills this once with an entry for each of the eight DirectoryType constants.
     */
    private Map<DirectoryType, String> directories;

    private final String packageName;
    private final File cacheDir;
    private final File externalDir;

    private AppDirectories(File cacheDir, String packageName) {
        this.packageName = packageName;
        this.cacheDir = cacheDir;
        this.externalDir = buildExternalDir();

        directories = new HashMap<>();
        directories.put(DirectoryType.CACHE, "cache");
        directories.put(DirectoryType.FILES, "files");
        directories.put(DirectoryType.AVATARS, AVATARS_DIR);
        directories.put(DirectoryType.POSTS, POSTS_DIR);
        directories.put(DirectoryType.GIFS, GIFS_DIR);
        directories.put(DirectoryType.UPLOAD, UPLOADS_DIR);
        directories.put(DirectoryType.STORAGE, STORAGE_DIR);
        directories.put(DirectoryType.TEMP, TEMP_DIR);
    }

    public static AppDirectories getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; later calls ignore their argument and return
            // the existing instance.
            context = context.getApplicationContext();
            instance = new AppDirectories(context.getCacheDir(), context.getPackageName());
            instance.createDirectories();
        }
        return instance;
    }

    public void createDirectories() {
        // The base is chosen on every call, so the folders are created under whichever root is
        // current at that moment.
        File rootDirectory = getBaseDirectory();
        Collection<String> dirPaths = this.directories.values();
        for (String dirPath : dirPaths) {
            File directory = new File(rootDirectory, dirPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
    }

    public File getBaseDirectory() {
        File result;
        // The mount state is checked again on each call, so after an unmount the results fall back
        // to the cache directory.
        if ((externalDir != null) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            result = externalDir;
        else
            result = cacheDir;
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    public File getDirectory(DirectoryType directoryType) {
        File directory;
        String representation = directories.get(directoryType);
        // With no mapped path the base itself is returned; every constant is mapped, so only a
        // null type reaches this branch.
        if (TextUtils.isEmpty(representation)) {
            directory = getBaseDirectory();
        } else {
            directory = new File(getBaseDirectory(), representation);
            if (!directory.exists()) {
                try {
                    // Creation failures are ignored, and the File is returned whether or not it
                    // exists.
                    directory.mkdirs();
                } catch (Exception ignore) {
                }
            }
        }
        return directory;
    }

    private File buildExternalDir() {
        File result = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalStorage = Environment.getExternalStorageDirectory();
            // This builds external storage/Android/data/package name. It stays null when storage
            // is not mounted, and getBaseDirectory then uses the cache directory.
            result = new File(externalStorage, "Android" + File.separator + "data" + File.separator + packageName + File.separator);
        }
        return result;
    }
}
