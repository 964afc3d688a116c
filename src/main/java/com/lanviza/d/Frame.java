package com.lanviza.d;

/**
 * A recorded frame: its pixels as recorded, width and height. The field colors holds the
 * colours last made from them; getPixels() always gives the recorded pixels.
 */
public class Frame {
    public int[] colors;
    private final int[] pixels;
    private final int width;
    private final int height;

    public Frame(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
