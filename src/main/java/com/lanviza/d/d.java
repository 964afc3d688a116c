package com.lanviza.d;

/**
 * A recorded frame: its pixels as recorded, width and height. The field a holds the colours
 * last made from them; a() always gives the recorded pixels.
 */
public class d {
    public int[] a;
    private final int[] pixels;
    private final int width;
    private final int height;

    public d(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] a() {
        return pixels;
    }

    public int b() {
        return width;
    }

    public int c() {
        return height;
    }
}
