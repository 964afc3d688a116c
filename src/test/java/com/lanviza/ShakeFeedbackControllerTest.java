/*
 * Drives ShakeFeedbackController end to end under Robolectric, with a local FeedbackServer as the
 * backend. Each test builds a FeedbackSession allowing two prompts, starts its recorder with token
 * "s-7" and a 4x4 screenshot, and feeds fake accelerometer readings to the controller. The tests
 * follow a prompt from the shake through its Yes, No and hide paths, and watch the feedback bundle
 * it registers in FeedbackBundles. They also cover the screen that posts text and screenshot to
 * the server, the variant that opens an external feedback URL, and the case where the feedback
 * screen is missing from the manifest.
 */
package com.lanviza;

import static com.lanviza.FeedbackFileHelperTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanviza.a.ActivityTracker;
import com.lanviza.a.FeedbackSession;
import com.lanviza.activities.ProvideFeedbackActivity;
import com.lanviza.k.ApiClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.net.URLEncoder;

import stubs.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class ShakeFeedbackControllerTest {
    private FeedbackServer server;
    private Activity activity;
    private FeedbackSession session;
    private ShakeFeedbackController controller;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and endpoint() reports whichever port was
        // chosen.
        server = new FeedbackServer(0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker tracker = new ActivityTracker(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the prompt limit that the final assertion of the first test relies
        // on: after two prompts, shakes are ignored.
        session = new FeedbackSession(app, tracker, server.endpoint(), 2);
        // The token "s-7" is what the bundle and the posted feedback are later checked to carry.
        session.getRecorder().start("s-7", new ApiClientFactory(), server.endpoint());
        // Without a screenshot the posted feedback would have no "screenshot" file to assert on.
        session.getRecorder().withScreenshot(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sensorManager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer has to be registered with the shadow manager before startListening, or
        // the controller would find no sensor to listen to.
        sensors.addSensor(accelerometer);
        controller = new ShakeFeedbackController(tracker, session, app, sensorManager);
        controller.startListening();
    }

    @After
    public void tearDown() {
        // Unregisters the sensor listener and frees the server port, so the next test starts with
        // fresh ones.
        controller.stopListening();
        server.stop();
    }

    /** Sends an accelerometer reading; returns the prompt it opened, or null. */
    private AlertDialog shake(float x, float y, float z) {
        // Clearing the latest dialog first means a non-null result can only come from this
        // reading.
        ShadowAlertDialog.reset();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a prompt's button; the dialog hands the tap on through the main looper. */
    private static void click(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Button taps are delivered as main-looper messages, so the looper is idled before
        // assertions look at their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog strongShake() {
        // Magnitude about 33.8 m/s², against 9.81 for gravity alone and about 12.1 for the
        // "ordinary movement" reading, so the threshold lies between 12.1 and 33.8.
        return shake(30f, 12f, 9.81f);
    }

    @Test
    public void shakePromptsWithinTheLimitAndYesOpensTheFeedbackScreen() {
        assertNull("gravity alone", shake(0f, 0f, 9.81f));
        assertNull("ordinary movement", shake(4f, 3f, 11f));

        AlertDialog prompt = strongShake();
        assertEquals(FeedbackConstants.PROMPT_TITLE, shadowOf(prompt).getTitle());
        assertEquals(FeedbackConstants.PROMPT_MESSAGE, shadowOf(prompt).getMessage());
        // No dismisses the prompt and drops its bundle, as checked at the end of this test.
        click(prompt, DialogInterface.BUTTON_NEGATIVE);

        prompt = strongShake();
        assertNotNull("No lets the next shake prompt", prompt);
        // Hiding closes the dialog without answering it, so the shake stays pending and further
        // shakes open nothing.
        controller.hideDialog();
        assertNull("a hidden prompt still holds the shake", strongShake());
        // retryShake shows the pending prompt again, reusing its bundle rather than registering a
        // new one.
        controller.retryShake();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        click(prompt, DialogInterface.BUTTON_POSITIVE);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProvideFeedbackActivity.class.getName(), opened.getComponent().getClassName());
        // -1 is only a default for a missing extra; a real id is looked up in FeedbackBundles
        // next.
        int bundleId = opened.getIntExtra(FeedbackConstants.EXTRA_BUNDLE_ID, -1);
        assertEquals("s-7", FeedbackBundles.getInstance().get(bundleId).get(FeedbackConstants.KEY_SESSION_TOKEN));
        // Bundle ids are expected to be consecutive, so bundleId - 1 is the one created for the
        // first, refused prompt.
        assertNull("No dropped the first bundle", FeedbackBundles.getInstance().get(bundleId - 1));
        assertNull("the retried prompt kept its bundle", FeedbackBundles.getInstance().get(bundleId + 1));
        // The refused prompt and the answered one together reach the session's limit of two.
        assertNull("two prompts is the session's limit", strongShake());
    }

    @Test
    public void feedbackScreenSendsTextAndBundleToTheServer() throws Exception {
        click(strongShake(), DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ActivityController<ProvideFeedbackActivity> screen =
                Robolectric.buildActivity(ProvideFeedbackActivity.class, opened).setup();
        assertTrue(ProvideFeedbackActivity.isOpen);
        // While the static isOpen flag is true, the controller does not prompt.
        assertNull("no prompt while the screen is open", strongShake());
        // The form is the first child of the content view: the text field at index 0 and the send
        // button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Shake works");
        form.getChildAt(1).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertFalse(ProvideFeedbackActivity.isOpen);
        // After sending and destroying the screen, its bundle no longer exists.
        assertNull("the bundle is dropped", FeedbackBundles.getInstance().get(opened.getIntExtra(FeedbackConstants.EXTRA_BUNDLE_ID, -1)));

        // The upload runs off the test thread, so the test polls until the server has recorded one
        // post.
        await(() -> server.feedback.size() == 1);
        FeedbackServer.Post post = server.feedback.get(0);
        assertEquals("feedback", post.path);
        assertEquals("Shake works", post.fields.get(FeedbackConstants.KEY_TEXT));
        assertEquals("s-7", post.fields.get(FeedbackConstants.KEY_SESSION_TOKEN));
        // The screen name is that of the tracked plain Activity built in setUp, not the feedback
        // screen itself.
        assertEquals("Activity", post.fields.get(FeedbackConstants.KEY_SCREEN_NAME));
        assertEquals("com.drabeza", post.fields.get(FeedbackConstants.KEY_PACKAGE_NAME));
        assertTrue(post.files.get("screenshot").length > 0);
    }

    @Test
    public void yesViewsTheAppsFeedbackUrl() throws Exception {
        // With a feedback URL set, Yes opens that URL in a VIEW intent instead of the built-in
        // feedback screen.
        controller.setFeedbackOptions(new FeedbackOptions("https://feedback.example/form"));
        // triggerShake opens the prompt directly, without going through a sensor reading.
        controller.triggerShake();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent viewed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        Uri uri = viewed.getData();
        assertEquals("feedback.example", uri.getHost());
        // getQueryParameter decodes once, and the value still equals the URL-encoded session URL,
        // so the link carries it encoded once more.
        assertEquals(URLEncoder.encode(session.getRecorder().getSessionUrl(), "UTF-8"), uri.getQueryParameter("sessionUrl"));
        // No user was set on the recorder, so the anonymous id is sent.
        assertEquals(RecorderSession.ANONYMOUS_ID, uri.getQueryParameter("user"));
        assertEquals("android", uri.getQueryParameter("platform"));
        assertEquals("com.drabeza", uri.getQueryParameter("packageName"));
        assertEquals("1.0", uri.getQueryParameter("versionName"));
        assertEquals("1", uri.getQueryParameter("versionCode"));
        assertEquals("Activity", uri.getQueryParameter("screenName"));
        // Float.valueOf throws on non-numeric text, so this really checks that the timestamp
        // parses as a number.
        assertNotNull(Float.valueOf(uri.getQueryParameter("timestamp")));
    }

    @Test
    public void withoutTheFeedbackScreenInTheManifestShakesAreIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the activity from the package manager makes the feedback screen look
        // undeclared.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, ProvideFeedbackActivity.class));
        // The sensor manager can be null here because triggerShake does not use it.
        new ShakeFeedbackController(new ActivityTracker(app), session, app, null).triggerShake();
        // This relies on Robolectric clearing the latest dialog between tests, since this test
        // does not reset it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
