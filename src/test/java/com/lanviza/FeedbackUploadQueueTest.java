/*
 * Tests FeedbackUploadQueue against a fresh FeedbackServer and FeedbackSession in each test. An
 * enqueued file is uploaded with the session token, then announced through EventSender by an event
 * whose data holds a URL that serves the file's bytes. The queue's checks skip missing and
 * oversized files, accept at most five uploads, rename files whose names clash, and strip some
 * characters from names. Uploads are held until the recorder has a session id and flushPending is
 * called, and none are sent after goOffline.
 */
package com.lanviza;

import static com.lanviza.FeedbackFileHelperTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanviza.a.ActivityTracker;
import com.lanviza.a.FeedbackSession;
import com.lanviza.k.ApiClientFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadQueueTest {
    private FeedbackServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new FeedbackServer(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FeedbackSession session() {
        // Each session gets a new ActivityTracker and points at this test's server endpoint.
        return new FeedbackSession(app, new ActivityTracker(app), server.endpoint(), 3);
    }

    /**
     * Writes the text to filesDir/folder/name and creates the folder first; separate folders let
     * two files share a name.
     */
    private File file(String folder, String name, String text) throws Exception {
        File file = new File(new File(app.getFilesDir(), folder), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private List<String> uploadedNames() {
        List<String> names = new ArrayList<>();
        // Copies the upload list before the loop, since uploads may still arrive while it runs.
        for (FeedbackServer.Post post : new ArrayList<>(server.uploads)) {
            names.add(post.fields.get("name"));
        }
        return names;
    }

    @Test
    public void uploadReachesServerWithItsUrlEvent() throws Exception {
        FeedbackSession session = session();
        // The recorder has its session id before enqueue, so the upload can go out at once.
        session.getRecorder().start("s-42", new ApiClientFactory(), server.endpoint());
        FeedbackUploadQueue queue = new FeedbackUploadQueue(session, new com.lanviza.m.EventSender(session));
        queue.enqueue(file("a", "notes", "remember the milk"));
        // Only the event is awaited; uploads.get(0) is then read at once, so the upload is
        // expected to arrive before its event.
        await(() -> server.events.size() == 1);

        FeedbackServer.Post upload = server.uploads.get(0);
        assertEquals("notes", upload.fields.get("name"));
        assertEquals("s-42", upload.fields.get("sessionToken"));
        FeedbackServer.Post event = server.events.get(0);
        // The outer type arrives as a form field, so it compares as the string 16; the type inside
        // data is a JSON int.
        assertEquals("16", event.fields.get("type"));
        JSONObject data = new JSONObject(event.fields.get("data"));
        assertEquals(23, data.getInt("type"));
        assertEquals("notes", data.getString("name"));
        // The URL in the event is fetched directly and must return exactly the file's bytes.
        assertArrayEquals("remember the milk".getBytes(),
                new URL(data.getString("url")).openStream().readAllBytes());
    }

    @Test
    public void checksRefuseMissingLargeAndSixthFilesAndRenameClashes() throws Exception {
        FeedbackSession session = session();
        session.getRecorder().start("s-1", new ApiClientFactory(), server.endpoint());
        FeedbackUploadQueue queue = new FeedbackUploadQueue(session, new com.lanviza.m.EventSender(session));
        queue.enqueue(file("a", "report.txt", "1"));
        // The same name from another folder, expected to upload as report-0.txt.
        queue.enqueue(file("b", "report.txt", "2"));
        queue.enqueue(new File(app.getFilesDir(), "missing.txt"));
        File large = new File(app.getFilesDir(), "large.bin");
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            // Makes a sparse file of 15 * 1048576 + 1 = 15728641 bytes, one byte over 15 MiB,
            // without writing data; it is expected to be refused.
            sparse.setLength(15 * 1048576 + 1);
        }
        queue.enqueue(large);
        // Expected to upload as cd.log, with the colon and the question mark removed.
        queue.enqueue(file("a", "c:d?.log", "3"));
        queue.enqueue(file("a", "d.log", "4"));
        queue.enqueue(file("a", "e.log", "5"));
        queue.enqueue(file("a", "f.log", "6"));
        // The missing and the oversized files are refused, so f.log is the sixth file that passes
        // those checks and is expected to be dropped.
        await(() -> server.uploads.size() == 5);
        // An extra wait so that a late sixth upload would show up before the names are checked.
        Thread.sleep(500);
        assertEquals(List.of("report.txt", "report-0.txt", "cd.log", "d.log", "e.log"), uploadedNames());
    }

    @Test
    public void uploadsWaitForTheSessionIdAndStopOffline() throws Exception {
        FeedbackSession session = session();
        FeedbackUploadQueue queue = new FeedbackUploadQueue(session, new com.lanviza.m.EventSender(session));
        queue.enqueue(file("a", "early.txt", "early"));
        // With no session id yet, nothing is uploaded during the wait.
        Thread.sleep(300);
        assertEquals(0, server.uploads.size());

        session.getRecorder().start("s-2", new ApiClientFactory(), server.endpoint());
        // The held file is sent once the recorder has started and flushPending is called, and it
        // carries the session id given to start.
        queue.flushPending();
        await(() -> server.uploads.size() == 1);
        assertEquals("s-2", server.uploads.get(0).fields.get("sessionToken"));

        // After goOffline, a newly enqueued file is not uploaded within the wait.
        queue.goOffline();
        queue.enqueue(file("a", "late.txt", "late"));
        Thread.sleep(300);
        assertEquals(List.of("early.txt"), uploadedNames());
        // Stops the queue; tearDown stops the server.
        queue.stop();
    }
}
