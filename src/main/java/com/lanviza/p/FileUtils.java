/*
 * Thin wrappers for whole-file reads and writes: the write catches IO errors and logs them, while
 * the reads pass IOException on to the caller.
 */
package com.lanviza.p;

import android.util.Log;

import com.lanviza.Lanviza;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File reads and writes.
 */
public class FileUtils {

    /**
     * Any existing content is replaced; an IOException is caught and logged, so callers get no
     * exception.
     */
    public static void write(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException ex) {
            Log.e(Lanviza.LOG_TAG, "Could not write " + file, ex);
        }
    }

    /** The file as UTF-8 text. */
    public static String readText(File file) throws IOException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(File file) throws IOException {
        // Reads the whole file into memory as one array.
        return Files.readAllBytes(file.toPath());
    }
}
