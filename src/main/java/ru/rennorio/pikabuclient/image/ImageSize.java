/*
 * Holds an image's pixel width and height, both fixed at construction.
 */
package ru.rennorio.pikabuclient.image;

public class ImageSize {

    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
