package com.lanviza.p;

/**
 * Turns a recorded frame into Bitmap colours.
 */
public class PixelConverter {

    /**
     * A frame read from the GPU is RGBA in memory, bottom row first; Bitmap.createBitmap takes
     * ARGB colours, top row first. Swaps red and blue and flips the rows.
     */
    public static int[] toBitmapColors(int[] pixels, int width, int height) {
        int[] colors = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = pixels[row * width + col];
                int red = (pixel << 16) & 0x00ff0000;
                int blue = (pixel >> 16) & 0x000000ff;
                colors[(height - row - 1) * width + col] = (pixel & 0xff00ff00) | red | blue;
            }
        }
        return colors;
    }
}
