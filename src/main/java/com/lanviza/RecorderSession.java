package com.lanviza;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanviza.d.Frame;
import com.lanviza.k.ApiClient;
import com.lanviza.k.ApiClientFactory;
import com.lanviza.p.PixelConverter;

import java.util.Timer;

public class RecorderSession {

  /**
   * Anonymous id
   */
  public static final String ANONYMOUS_ID = "anonymous-"
      + System.currentTimeMillis();

  /**
   * Current session id
   */
  private String sessionId = null;

  /**
   * Session back end end point
   */
  private ApiClient apiClient;

  /**
   * The endpoint the client posts to
   */
  private String uploadEndpoint;

  /**
   * Is our session recording atm?
   */
  private boolean recording = false;

  /**
   * Session name
   */
  private String sessionName;

  /**
   * Recorder timer
   */
  private Timer timer;
  
  /**
   * Are we enabled?
   */
  private boolean enabled = true;

  /**
   * Start a session. Upload to a given backend address
   */
  public void start(String sessionId, ApiClientFactory apiFactory, String uploadEndpoint) {

    // set session id
    this.sessionId = sessionId;

    // send data to the endpoint provided
    if (!uploadEndpoint.startsWith("http://") && !uploadEndpoint.startsWith("https://")) {
      uploadEndpoint = "http://" + uploadEndpoint + "/services/";
    }

    Log.d(Lanviza.LOG_TAG, "Using " + uploadEndpoint + " as our endpoint for events");
    this.uploadEndpoint = uploadEndpoint;
    this.apiClient = apiFactory.create(uploadEndpoint);

    // Every start creates a new named Timer.
    this.timer = new Timer("lanviza-recorder");
  }

  public String getSessionId() {
    return sessionId;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /**
   * Where the server shows this session
   */
  public String getSessionUrl() {
    return uploadEndpoint + "sessions/" + sessionId;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isRecording() {
    return recording;
  }

  public void setRecording(boolean recording) {
    this.recording = recording;
  }

  String getSessionName() {
    return this.sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }

  public Timer getTimer() {
    return timer;
  }

  public Bitmap getBitmap() {
    Bitmap bitmap = null;
    if (frame != null) {
      // frame wins over screenshot. frame.colors is overwritten with PixelConverter's result
      // before the bitmap is built, and with neither set the method returns null.
      frame.colors = PixelConverter.toBitmapColors(frame.getPixels(), frame.getWidth(), frame.getHeight());
      bitmap = Bitmap.createBitmap(frame.colors, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
    } else if (screenshot != null) {
      bitmap = Bitmap.createBitmap(screenshot);
    }
    return bitmap;
  }

  private Bitmap screenshot;

  public RecorderSession withScreenshot(Bitmap screenshot) {
    this.screenshot = screenshot;
    return this;
  }

  public void setFrame(Frame frame) {
    this.frame = frame;
  }

  private Frame frame;

}
