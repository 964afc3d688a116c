/*
 * Robolectric tests of GlobalDialogs.showDetails for three kinds of input: a SceneObject with
 * numeric strings, a phone media server item whose details come from its file through the media
 * framework shadows, and a speaker address resolved through UpnpDeviceManager and the playback
 * helper map. Each check reads the message text of ShadowDialog's latest dialog.
 * ShadowDialog.reset runs before each negative case, so a null latest dialog proves that nothing
 * was shown. The static registries, ContentTree, the media shadows, the device manager and
 * PLAYBACK_HELPER_MAP, are filled inside each test.
 */
package com.drabeza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.drabeza.LibreApplication;
import com.drabeza.SceneObject;
import com.drabeza.app.dlna.dmc.server.ContentNode;
import com.drabeza.app.dlna.dmc.server.ContentTree;
import com.drabeza.app.dlna.dmc.utility.PlaybackHelper;
import com.drabeza.app.dlna.dmc.utility.UpnpDeviceManager;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class GlobalDialogsTest {

    /**
     * Reads the standard android.R.id.message view, which holds an AlertDialog's message; a dialog
     * without that view makes this throw.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds a scene with a fixed title and mime type; bitrate and sample rate are strings, so a
     * test can pass a non-numeric value.
     */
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

        // 320000 bps is expected as 320 Kbps, and 44100 Hz as 44.1000 KHz with four decimals.
        GlobalDialogs.showDetails(activity, scene("320000", "44100"), "10.0.0.5");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        String text = message(dialog);
        assertTrue(text, text.contains("Song Name  :  Blue in Green"));
        assertTrue(text, text.contains("320 Kbps"));
        assertTrue(text, text.contains("44.1000 KHz"));

        // 2822400 Hz is expected in MHz, as 2.8224 MHz.
        GlobalDialogs.showDetails(activity, scene("5644800", "2822400"), "10.0.0.5");
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("2.8224 MHz"));

        // With the latest dialog cleared, assertNull shows that a bitrate of abc makes showDetails
        // show no dialog at all.
        ShadowDialog.reset();
        GlobalDialogs.showDetails(activity, scene("abc", "44100"), "10.0.0.5");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A file of the phone's media server, as the media framework reads it. */
    private static void phoneFile(String id, String path) {
        // Registers the path in ContentTree under the id, then gives the media shadows a 48000 Hz
        // stereo FLAC track and a bitrate of 256000 for that same path string.
        ContentTree.addNode(id, new ContentNode(path));
        MediaFormat format = MediaFormat.createAudioFormat("audio/flac", 48000, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "256000");
    }

    @Test
    public void phoneItemDetailsComeFromItsFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second file is later looked up through an id that carries an audio-item- prefix.
        phoneFile("1-3-41", "/sdcard/Music/so_what.flac");
        phoneFile("2-6-55", "/sdcard/Music/flamenco.dsf.flac");

        GlobalDialogs.showDetails(activity, new DIDLObject().setId("1-3-41").setTitle("So What"));
        String text = message(ShadowDialog.getLatestDialog());
        // 48000 Hz is expected as 48.0 kHz and 256000 as 256 kbps, in lower-case units, unlike the
        // scene dialog.
        assertTrue(text, text.contains("Song Name  :  So What\nCodec type  :  flac\nSampling rate   :  48.0 kHz"));
        assertTrue(text, text.contains("Bit rate        :  256 kbps"));

        // An id with an audio-item- prefix is expected to resolve to node 2-6-55.
        GlobalDialogs.showDetails(activity, new DIDLObject().setId("audio-item-2-6-55").setTitle("Flamenco"));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Song Name  :  Flamenco"));

        ShadowDialog.reset();
        // An id absent from ContentTree shows no dialog.
        GlobalDialogs.showDetails(activity, new DIDLObject().setId("9-9-99").setTitle("Unknown"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void speakerDetailsComeFromWhatItPlays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        phoneFile("1-3-42", "/sdcard/Music/freddie.flac");
        // Two renderers are registered by UDN, each with a description URL on its own host;
        // showDetails later receives only a host address and must find the matching device.
        UpnpDeviceManager.getInstance().onRemoteDMRDeviceAdded(new RemoteDevice(new RemoteDeviceIdentity(
                new UDN("speaker-1"), new URL("http://10.0.0.7:49152/description.xml"))));
        UpnpDeviceManager.getInstance().onRemoteDMRDeviceAdded(new RemoteDevice(new RemoteDeviceIdentity(
                new UDN("speaker-2"), new URL("http://10.0.0.8:49152/description.xml"))));
        // The resource URL points at LOCAL_IP, which marks the item as served from the phone; its
        // id 1-3-42 matches the file registered above.
        Res res = new Res("http://" + LibreApplication.LOCAL_IP + ":8080/audio-item-42");
        res.setBitrate(256000L);
        PlaybackHelper helper = new PlaybackHelper("phone media server");
        helper.setPresentDIDLObject(new DIDLObject().setId("1-3-42").setTitle("Freddie").addResource(res));
        // Helper map keys are uuid: followed by the device's UDN.
        LibreApplication.PLAYBACK_HELPER_MAP.put("uuid:speaker-1", helper);
        // speaker-2 gets a helper built with null for its media server, a case expected to show
        // nothing.
        LibreApplication.PLAYBACK_HELPER_MAP.put("uuid:speaker-2", new PlaybackHelper(null));

        GlobalDialogs.showDetails(activity, "10.0.0.7");
        String text = message(ShadowDialog.getLatestDialog());
        assertTrue(text, text.contains("Song Name  :  Freddie\nCodec type  :  flac\nSampling rate   :  48.0 kHz"));

        ShadowDialog.reset();
        GlobalDialogs.showDetails(activity, "10.0.0.9");
        GlobalDialogs.showDetails(activity, "10.0.0.8");
        assertNull("no renderer, or a helper with no media server", ShadowDialog.getLatestDialog());
    }

    @Test
    public void applicationStartSetsLocalIp() {
        // Depends on the application having started under Robolectric and set LOCAL_IP to a dotted
        // four-number address.
        assertTrue(LibreApplication.LOCAL_IP, LibreApplication.LOCAL_IP.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }
}
