package com.lanviza;

import android.util.Log;

import com.lanviza.h.MultipartBody;
import com.lanviza.k.ApiClient;
import com.lanviza.k.StoredFeedbackCallback;
import com.lanviza.p.FileUtils;
import com.lanviza.p.PrefixFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Feedback helper class stores feedback on disk and sends stored feedback
 */
public class FeedbackFileHelper {

    /**
     * Saves feedback (data and screen capture) to disk
     * 
     * @param data
     *            JSON map
     * @param screenshot
     *            screenshot bytes
     * @param absolutePath
     *            path to store files
     */
    public static void saveFeedback(Map data, byte[] screenshot, String absolutePath) {

        // One timestamp names both files, pairing them, as in lanviza-feedback.data.1234 and
        // lanviza-feedback.screenshot.1234.
        final long currentTimeMillis = System.currentTimeMillis();

        // save data
        JSONObject json = new JSONObject(data);
        FileUtils.write(new File(absolutePath + "/lanviza-feedback.data." + currentTimeMillis),
                json.toString().getBytes());

        // if screenshot is present
        if (screenshot != null) {
            FileUtils.write(new File(absolutePath + "/lanviza-feedback.screenshot." + currentTimeMillis),
                    screenshot);
        }
    }

    /**
     * find all old feedback files to send
     * 
     * @param absolutePath
     *            path the feedback files are stored in
     * @param apiClient
     *            client used to send the feedback
     */
    public static void sendStoredFeedback(String absolutePath, ApiClient apiClient) {

        String[] filenames = listFeedbackFiles(absolutePath);

        if (filenames != null) {

            for (String filePath : filenames) {

                try {

                    Log.v(Lanviza.LOG_TAG, "Sending " + filePath);

                    // reading previous info
                    File infoFile = new File(absolutePath + "/" + filePath);

                    // sending feedback data stored as a JSON struct
                    if (filePath.contains(".data.")) {

                        // The text after the last dot, so "lanviza-feedback.data.1234" gives
                        // "1234".
                        String timestamp = extension(infoFile);
                        String content = FileUtils.readText(infoFile);
                        logDebug("Read this from file: '" + content + "'");

                        MultipartBody body = new MultipartBody();
                        JSONObject json = new JSONObject(content);

                        // put json data into the request body
                        @SuppressWarnings("unchecked")
                        Iterator<String> iter = json.keys();
                        while (iter.hasNext()) {
                            final String key = iter.next();
                            // Every value is sent as a string, whatever its JSON type.
                            body.add(key, json.getString(key));
                        }

                        // see if we have a screenshot and send it
                        File screenshotFile = new File(absolutePath + "/lanviza-feedback.screenshot." + timestamp);
                        if (screenshotFile.exists()) {
                            byte[] ba = FileUtils.readBytes(screenshotFile);
                            if (ba != null) {
                                body.add("screenshot", new ByteArrayInputStream(ba));
                            }
                        }

                        // A sessionToken key selects sendFeedback; without it, sendAnonymousFeedback
                        // is used. Both receive the data and screenshot paths.
                        if (json.has("sessionToken")) {
                            logDebug("Sending feedback with sessionToken "
                                    + json.getString("sessionToken"));
                            apiClient.sendFeedback(body,
                                    new StoredFeedbackCallback(infoFile.getAbsolutePath(), screenshotFile.getAbsolutePath()));
                        } else {
                            logDebug("Sending anonymous feedback");
                            apiClient.sendAnonymousFeedback(body,
                                    new StoredFeedbackCallback(infoFile.getAbsolutePath(), screenshotFile.getAbsolutePath()));
                        }
                    }

                } catch (Exception e) {
                    // A failing file is logged, and the loop continues with the next name.
                    logError("Could not read stack feedback data from " + filePath, e);
                }
            }
        }
    }

    /**
     * Count how many files we have for feedback ATM
     * 
     * @param absolutePath
     *            path the feedback files are stored in
     * @return total number of old feedback data files
     */
    public static int countFeedbackFiles(String absolutePath) {
        // Counts data files only, so each saved feedback counts once whether or not it has a
        // screenshot.
        String[] filenames = listFeedbackFiles(absolutePath);
        int count = 0;
        if (filenames != null) {
            for (String filePath : filenames) {
                if (filePath.contains(".data.")) {
                    count++;
                }
            }
        }
        return count;
    }

    /*
     * find all files with our special notation
     */
    private static String[] listFeedbackFiles(String absolutePath) {

        String[] filenames = null;
        Log.v(Lanviza.LOG_TAG, "Absolute path: " + absolutePath);

        if (absolutePath != null) {

            // traverse
            try {

                File dirPath = new File(absolutePath + "/");

                filenames = dirPath.list(new PrefixFilter("lanviza-feedback"));
                // An empty listing becomes null, so callers need a single check.
                if (filenames == null || filenames.length <= 0) {
                    filenames = null;
                    logDebug("No previous feedback found");
                } else {
                    logDebug("Found " + filenames.length + " feedback");
                }

            } catch (Exception ee) {
                logError("Can't send old feedback", ee);
            }
        }
        return filenames;
    }

    /**
     * With no dot, lastIndexOf gives -1 and the whole name is returned.
     */
    private static String extension(File file) {
        String path = file.getName();
        String extension = "";
        try {
            extension = path.substring(path.lastIndexOf(".") + 1);
        } catch (Exception e) {
        }
        return extension;
    }

    private static void logDebug(String message) {
        Log.v(Lanviza.LOG_TAG, message);
    }

    private static void logError(String message, Throwable t) {
        Log.e(Lanviza.LOG_TAG, message, t);
    }
}
