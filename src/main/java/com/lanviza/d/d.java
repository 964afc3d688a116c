package com.lanviza.d;

/**
 * A recorded frame: its pixels, width and height.
 */
public class d {
    public int[] a;
    private final int width;
    private final int height;

    public d(int[] pixels, int width, int height) {
        this.a = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] a() {
        return a;
    }

    public int b() {
        return width;
    }

    public int c() {
        return height;
    }
}
