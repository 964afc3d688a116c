/*
 * Decides which files may be uploaded during a feedback session and runs each accepted one as an
 * UploadTask on a TaskExecutor. enqueue rejects null, missing or oversized files, every file once
 * the queue is offline, and any file after five names have been handed out; the rest get a unique
 * sanitized name. Tasks made before the recorder has a session id wait in pendingUploads until
 * flushPending hands them to the executor, while goOffline drops them. Each task posts the file as
 * multipart data and, on an "ok" reply, sends a SessionEvent carrying the returned URL.
 */
package com.lanviza;

import android.util.Log;

import com.lanviza.a.FeedbackSession;
import com.lanviza.h.ApiCallback;
import com.lanviza.h.MultipartBody;
import com.lanviza.k.ApiClient;
import com.lanviza.m.EventSender;
import com.lanviza.p.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class FeedbackUploadQueue {
    private final FeedbackSession session;
    private final EventSender eventSender;
    /**
     * Set only by goOffline and never cleared here, so once true every later enqueue returns
     * early.
     */
    private boolean offline;
    private final TaskExecutor executor;
    /**
     * Every name handed out by uniqueName; a name is added when the file is accepted, before any
     * upload result, so its size is the count toward the five-file limit.
     */
    private final HashSet uploadedNames;
    /**
     * Tasks accepted while the session id was null, kept in enqueue order.
     */
    private final ArrayList<Runnable> pendingUploads = new ArrayList<Runnable>();

    public FeedbackUploadQueue(FeedbackSession session, EventSender eventSender) {
        this.session = session;
        this.eventSender = eventSender;
        this.offline = false;
        this.executor = new TaskExecutor(1);
        this.uploadedNames = new HashSet();
    }

    public void enqueue(File file) {

        if (file == null) {
            return;
        }

        if (offline) {
            Log.v("LanviZa", "Operating in offline mode. " + file.getName() + " will not be uploaded");
            return;
        }

        if (!file.exists()) {
            Log.v("LanviZa", "Will not upload file " + file.getName() + ": file does not exist.");
            return;
        }

        // 1048576 is 1024 × 1024 bytes, so a file of 15728640 bytes is exactly 15.0 and passes,
        // while one byte more is rejected.
        double fileSizeMB = file.length() / 1048576.0;
        if (fileSizeMB > 15.0) {
            Log.v("LanviZa", "Will not upload file " + file.getName() + ": file exceeds maximum size of 15MB");
            return;
        }

        // Each accepted file adds exactly one name, so the size climbs to 5 and stops there;
        // equality is enough to turn away the sixth file.
        if (uploadedNames.size() == 5) {
            Log.v("LanviZa",
                    "Will not upload file " + file.getName() + ": There is a maximum of 5 files that can be uploaded per session.");
            return;
        }

        String name = uniqueName(file);

        UploadTask task = new UploadTask(name, file, session, eventSender);
        // While session.getRecorder().getSessionId() is null, tasks wait in pendingUploads until
        // flushPending. The task later sends that same value as sessionToken.
        if (session.getRecorder().getSessionId() == null) {
            pendingUploads.add(task);
        } else {
            executor.execute(task);
        }
    }

    /**
     * Runs held tasks in the order they were enqueued, then empties the list so none runs twice.
     * Call it once the recorder has a session id, as each task reads that id when it runs.
     */
    public void flushPending() {
        for (Runnable task : pendingUploads) {
            executor.execute(task);
        }
        pendingUploads.clear();
    }

    /**
     * Held tasks are dropped and later files refused; tasks already given to the executor are not
     * touched.
     */
    public void goOffline() {
        offline = true;
        pendingUploads.clear();
    }

    public void stop() {
        executor.shutdown();
    }

    /**
     * A taken name gets a counter between base and extension, trying from 0, e.g. a second
     * "log.txt" becomes "log-0.txt" and a third "log-1.txt". The chosen name is recorded before it
     * is returned.
     */
    private String uniqueName(File file) {
        String name = sanitizedName(file.getName());
        if (uploadedNames.contains(name)) {
            String base = baseName(name);
            String ext = extension(name);
            for (int i = 0; i < 100000; i++) {
                name = String.format(Locale.US, "%s-%d%s", base, i, ext);
                if (!uploadedNames.contains(name)) {
                    break;
                }
            }
        }
        uploadedNames.add(name);
        return name;
    }

    private static String sanitizedName(String name) {
        String base = baseName(name);
        String ext = extension(name);
        // Only the base loses the characters \ / : * ? " < > |; the extension is kept, e.g.
        // "a:b?.log" becomes "ab.log".
        base = base.replaceAll("[\\\\/:*?\"<>|]", "");
        return String.format(Locale.US, "%s%s", base, ext);
    }

    /**
     * A dot counts only when it comes after the last / or \, e.g. "dir.v2/readme" has no
     * extension, while "notes.txt" gives "notes".
     */
    private static String baseName(String path) {
        int dot = path.lastIndexOf('.');
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        if (dot > slash) {
            return path.substring(0, dot);
        } else {
            return path;
        }
    }

    /**
     * Returns the suffix from that dot with the dot included, e.g. ".txt", or an empty string, so
     * baseName plus extension rebuilds the input.
     */
    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        if (dot > slash) {
            return path.substring(dot);
        } else {
            return "";
        }
    }

    private static class UploadTask implements Runnable {

        private final String name;
        private final File file;
        private final FeedbackSession session;
        private final EventSender eventSender;
        private int failures;

        UploadTask(String name, File file, FeedbackSession session, EventSender eventSender) {
            this.name = name;
            this.file = file;
            this.session = session;
            this.eventSender = eventSender;
            this.failures = 0;
        }

        @Override
        public void run() {
            try {
                // The client and session id are read when the task runs, not when the file was
                // enqueued.
                ApiClient uploader = session.getRecorder().getApiClient();
                Log.v("LanviZa", "Uploading file " + file.getAbsolutePath() + " with name " + name);

                MultipartBody body = new MultipartBody();
                body.add("file", file);
                body.add("name", name);
                body.add("sessionToken", session.getRecorder().getSessionId());

                // run() keeps its thread until the onComplete() callback counts the latch down.
                final CountDownLatch latch = new CountDownLatch(1);
                uploader.uploadFile(body, new ApiCallback() {
                    @Override
                    public void onComplete() {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            // A reply with status "fail" is logged with its message; a missing key
                            // makes getString throw, which the catch below logs.
                            if (status != null && status.equals("fail")) {
                                String message = json.getString("message");
                                Log.v("LanviZa", "Failed to upload file " + name + " because "
                                        + message);
                                recordFailure();
                            }

                            if (status != null && status.equals("ok")) {
                                String url = json.getString("url");
                                Log.v("LanviZa", "File uploaded successfully " + name);

                                // Send meta event with url
                                HashMap<String, Object> metadata = new HashMap<String, Object>(4);
                                metadata.put("type", 23);
                                metadata.put("name", name);
                                metadata.put("url", url);
                                metadata.put("size", String.valueOf(file.length()));

                                SessionEvent event = new SessionEvent(16, metadata);
                                eventSender.send(event);
                            }
                        } catch (Exception ex) {
                            Log.e("LanviZa", "Failed to upload meta event with url for file " + name,
                                    ex);
                            recordFailure();
                        }
                    }

                    @Override
                    public void onFailure(Throwable ex, String errorMessage) {
                        Log.e("LanviZa", "Failed to upload file " + name, ex);
                        recordFailure();
                    }
                });
                latch.await();
            } catch (Exception ex) {
                // Reached on exceptions raised before or while waiting, such as an interrupted
                // await.
                Log.e("LanviZa", "Failed to upload file " + name, ex);
                recordFailure();
            }
        }

        private void recordFailure() {
            failures += 1;
        }
    }
}
