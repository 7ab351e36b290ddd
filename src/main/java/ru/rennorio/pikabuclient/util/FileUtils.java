package ru.rennorio.pikabuclient.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Recursive delete files
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Children go first because File.delete fails on a directory that is not empty. A null or
        // missing file is ignored, and a plain file (listFiles gives null) is deleted alone.
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Empties the directory but keeps the directory itself.
     */
    public static void clearDirectory(File directory) {
        if (directory != null && directory.exists()) {
            File[] files = directory.listFiles();
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * An existing target is overwritten from the start. The input stream is read to its end but
     * not closed; the caller owns it. The output file is closed even when copying fails.
     */
    public static void copyStreamToFile(InputStream from, File to) throws IOException {
        // Parent directories are created first, since FileOutputStream does not create them.
        createFileIfMissing(to);
        OutputStream outputStream = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = from.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    public static void createFileIfMissing(File file) throws IOException {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
    }


    public static void copyFile(String fromPath, String toPath) throws FileNotFoundException, IOException {
        copyFile(new File(fromPath), new File(toPath));
    }

    public static void copyFile(File from, File to) throws FileNotFoundException, IOException {
        try (InputStream input = new FileInputStream(from)) {
            copyStreamToFile(input, to);
        }
    }

    /**
     * Reads the stream into a string without line breaks. Returns an empty string if reading fails;
     * the stream is closed only after a successful read.
     */
    public static String readStream(InputStream stream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException exception) {
            return "";
        }
        try {
            stream.close();
        } catch (IOException exception1) {
            exception1.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Both the public pictures directory and its subdirectory are created on demand, and only the
     * subdirectory is returned.
     */
    public static File getPicturesDirectory() {
        final File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
        File pikabuDirectory = new File(storageDirectory, "Pikabu/");
        if (!pikabuDirectory.exists()) {
            pikabuDirectory.mkdirs();
        }
        return pikabuDirectory;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only media has its own state and counts as not mounted
     * here.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates temp directory in the external cache dir
     */
    public static File getTempDirectory(Context context) {
        // Runs on every call; mkdirs does nothing when the directory already exists.
        File tempDir = new File(context.getExternalCacheDir(), "temp");
        tempDir.mkdirs();
        return tempDir;
    }
}
