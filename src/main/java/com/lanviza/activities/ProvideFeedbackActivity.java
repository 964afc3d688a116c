/*
 * Builds a text box and a Send button in code, then looks up the feedback bundle whose id the
 * intent carries. On Send it copies the bundle's plain values, adds the typed text and a PNG of
 * any screenshot, saves them under the app's files directory through FeedbackFileHelper, has it
 * send the stored feedback with the bundle's ApiClient, and drops the bundle. The static isOpen
 * flag is set in onCreate and cleared in onDestroy.
 */
package com.lanviza.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanviza.FeedbackFileHelper;
import com.lanviza.FeedbackBundles;
import com.lanviza.k.ApiClient;
import com.lanviza.FeedbackConstants;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The feedback screen: the user types feedback on the feedback bundle it was opened with and
 * sends it.
 */
public class ProvideFeedbackActivity extends Activity {

    /** True while this screen is open. */
    public static boolean isOpen = false;

    private Integer bundleId;
    private HashMap<String, Object> bundle;
    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpen = true;
        // A missing extra gives -1, which no FeedbackBundles.add id takes since ids start at 1, so
        // bundle stays null and Send only closes the screen.
        bundleId = getIntent().getIntExtra(FeedbackConstants.EXTRA_BUNDLE_ID, -1);
        bundle = FeedbackBundles.getInstance().get(bundleId);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        feedbackText = new EditText(this);
        feedbackText.setHint("Your feedback");
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(feedbackText);
        layout.addView(send);
        setContentView(layout);
    }

    /**
     * Saves the bundle's plain values, the text and the screenshot, then sends all stored
     * feedback through the bundle's client.
     */
    private void send() {
        if (bundle != null) {
            HashMap<String, Object> data = new HashMap<>();
            for (Map.Entry<String, Object> entry : bundle.entrySet()) {
                Object value = entry.getValue();
                // Only strings, numbers and booleans are copied; the Bitmap screenshot and the
                // ApiClient go their own ways below.
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    data.put(entry.getKey(), value);
                }
            }
            // The typed text overwrites any text key the bundle already held.
            data.put(FeedbackConstants.KEY_TEXT, feedbackText.getText().toString());
            byte[] screenshot = null;
            // False for a missing or null screenshot, leaving screenshot null.
            if (bundle.get(FeedbackConstants.KEY_SCREENSHOT) instanceof Bitmap) {
                // PNG is lossless and ignores the quality argument of 100.
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ((Bitmap) bundle.get(FeedbackConstants.KEY_SCREENSHOT)).compress(Bitmap.CompressFormat.PNG, 100, png);
                screenshot = png.toByteArray();
            }
            String dir = getFilesDir().getAbsolutePath();
            FeedbackFileHelper.saveFeedback(data, screenshot, dir);
            // The cast yields null when the bundle holds no client under that key.
            FeedbackFileHelper.sendStoredFeedback(dir, (ApiClient) bundle.get(FeedbackConstants.KEY_API_CLIENT));
            // Removed once used, so a screen reopened with the same id finds no bundle.
            FeedbackBundles.getInstance().remove(bundleId);
        }
        // Runs with or without a bundle, so Send always closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        isOpen = false;
        super.onDestroy();
    }
}
