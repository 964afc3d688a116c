/*
 * Checks two things about RecorderSession: how start() turns a server endpoint into the session
 * URL, and how getBitmap() builds its picture. For the picture, a screenshot comes back at its own
 * size, and a GPU frame set later is used instead, stored bottom row first. The test runs under
 * Robolectric so that Bitmap and Color work off a device.
 */
package com.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanviza.k.ApiClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderSessionTest {

    @Test
    public void startNormalisesTheEndpoint() {
        RecorderSession session = new RecorderSession();
        session.start("s-1", new ApiClientFactory(), "feedback.local:8080");
        assertNotNull(session.getApiClient());
        assertEquals("http://feedback.local:8080/services/sessions/s-1", session.getSessionUrl());
        // An endpoint that already has a scheme and ends in '/' is kept as given, so only
        // "sessions/s-2" is appended.
        session.start("s-2", new ApiClientFactory(), "https://feedback.local/api/");
        assertEquals("https://feedback.local/api/sessions/s-2", session.getSessionUrl());
    }

    @Test
    public void bitmapComesFromFrameThenScreenshot() {
        RecorderSession session = new RecorderSession();
        assertNull(session.getBitmap());

        Bitmap screenshot = Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888);
        Bitmap shot = session.withScreenshot(screenshot).getBitmap();
        assertEquals(3, shot.getWidth());
        assertEquals(4, shot.getHeight());

        // A GPU frame, bottom row first, RGBA in memory: red then blue at the bottom, green on top.
        int red = 0xff0000ff;
        // Each int is packed alpha, blue, green, red from high byte to low, so 0xffff0000 is
        // opaque blue and 0xff0000ff is opaque red.
        int blue = 0xffff0000;
        int green = 0xff00ff00;
        // Array index 0 is the bottom-left pixel, so red must land at bitmap (0,1), blue at (1,1),
        // and green on row 0 at the top.
        session.setFrame(new com.lanviza.d.Frame(new int[]{red, blue, green, green}, 2, 2));
        Bitmap frame = session.getBitmap();
        assertEquals(Color.RED, frame.getPixel(0, 1));
        assertEquals(Color.BLUE, frame.getPixel(1, 1));
        assertEquals(Color.GREEN, frame.getPixel(0, 0));
        // Asked for again, the same frame gives the same picture.
        Bitmap again = session.getBitmap();
        // A second conversion of the same frame must not flip the rows again.
        assertEquals(Color.RED, again.getPixel(0, 1));
        assertEquals(Color.BLUE, again.getPixel(1, 1));
        assertEquals(Color.GREEN, again.getPixel(0, 0));
    }
}
