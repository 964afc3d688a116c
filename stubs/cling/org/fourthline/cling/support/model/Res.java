/*
 * Stand-in for Cling's Res (org.fourthline.cling, not served by any registry): a DIDL resource,
 * its URL and the attributes this project reads.
 */
package org.fourthline.cling.support.model;

public class Res {
    private final String value;
    private Long size;
    private String duration;
    private Long bitrate;

    public Res(String value) {
        this.value = value;
    }

    /** The resource URL. */
    public String getValue() {
        return value;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /** Bits per second, or null when unknown. */
    public Long getBitrate() {
        return bitrate;
    }

    public void setBitrate(Long bitrate) {
        this.bitrate = bitrate;
    }
}
