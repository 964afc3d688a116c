package com.drabeza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.drabeza.SceneObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GlobalDialogsTest {

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static SceneObject scene(String bitrate, String sampleRate) {
        SceneObject scene = new SceneObject();
        scene.setTrackName("Blue in Green");
        scene.setMime("flac");
        scene.setBitrate(bitrate);
        scene.setSampleRate(sampleRate);
        return scene;
    }

    @Test
    public void sceneDetailsConvertUnitsAndSkipBadBitrate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GlobalDialogs.showDetails(activity, scene("320000", "44100"), "10.0.0.5");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        String text = message(dialog);
        assertTrue(text, text.contains("Song Name  :  Blue in Green"));
        assertTrue(text, text.contains("320 Kbps"));
        assertTrue(text, text.contains("44.1000 KHz"));

        GlobalDialogs.showDetails(activity, scene("5644800", "2822400"), "10.0.0.5");
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("2.8224 MHz"));

        ShadowDialog.reset();
        GlobalDialogs.showDetails(activity, scene("abc", "44100"), "10.0.0.5");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
