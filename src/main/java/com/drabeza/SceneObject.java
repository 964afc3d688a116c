package com.drabeza;

/**
 * What a speaker reports of the track it plays (its now-playing scene).
 */
public class SceneObject {
    private String trackName;
    private String mime;
    private String bitrate;
    private String sampleRate;

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    /** Bits per second, as the speaker sends it. */
    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /** Hz, as the speaker sends it. */
    public String getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }
}
