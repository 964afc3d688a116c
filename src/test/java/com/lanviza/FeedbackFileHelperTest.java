/*
 * Checks that FeedbackFileHelper keeps feedback as files in a directory, leaves them in place when
 * the server cannot be reached, and posts and then deletes each one when it can. Feedback that has
 * a sessionToken goes to the feedback path with its screenshot as a file part; feedback without
 * one goes to feedback/anonymous, with every value sent as a string.
 */
package com.lanviza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanviza.k.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFileHelperTest {
    private FeedbackServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits up to five seconds for a condition. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls 100 times at 50 ms intervals, then checks once more, so a condition met during the
        // last sleep still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @Test
    public void storedFeedbackIsSentAndDeletedOrKeptWhenTheServerIsAway() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        FeedbackFileHelper.saveFeedback(Map.of("sessionToken", "s-1", "text", "great"), new byte[]{1, 2, 3}, dir);
        Thread.sleep(5);
        // The second feedback has no sessionToken and a null screenshot.
        FeedbackFileHelper.saveFeedback(Map.of("text", "meh", "elapsed", 2.5), null, dir);
        assertEquals(2, FeedbackFileHelper.countFeedbackFiles(dir));

        // A server is started and stopped only to get an endpoint that no longer has a listener.
        server = new FeedbackServer(0);
        String endpoint = server.endpoint();
        server.stop();
        FeedbackFileHelper.sendStoredFeedback(dir, new ApiClient(endpoint));
        // Gives the failed send time to finish; both files must still be there afterwards.
        Thread.sleep(500);
        assertEquals(2, FeedbackFileHelper.countFeedbackFiles(dir));

        server = new FeedbackServer(0);
        FeedbackFileHelper.sendStoredFeedback(dir, new ApiClient(server.endpoint()));
        await(() -> server.feedback.size() == 2 && FeedbackFileHelper.countFeedbackFiles(dir) == 0);
        for (FeedbackServer.Post post : server.feedback) {
            if (post.path.equals("feedback")) {
                assertEquals("great", post.fields.get("text"));
                assertEquals("s-1", post.fields.get("sessionToken"));
                assertArrayEquals(new byte[]{1, 2, 3}, post.files.get("screenshot"));
            } else {
                assertEquals("feedback/anonymous", post.path);
                // The Double 2.5 arrives as the string 2.5.
                assertEquals(Map.of("text", "meh", "elapsed", "2.5"), post.fields);
            }
        }
        // The directory ends up empty, so no file of either feedback is left behind.
        assertEquals(0, new java.io.File(dir).list().length);
    }
}
