/*
 * Common view of a media item's address and pixel size; hasDimensions is true only when both width
 * and height are non-zero.
 */
package ru.rennorio.pikabuclient.image.wrapper;

public abstract class ContentWrapper {

    public abstract String getUrl();

    abstract public int getWidth();

    abstract public void setWidth(int width);

    abstract public int getHeight();

    abstract public void setHeight(int height);

    public boolean hasDimensions() {
        return getWidth() != 0 && getHeight() != 0;
    }
}
