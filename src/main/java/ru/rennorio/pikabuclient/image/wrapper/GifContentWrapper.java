/*
 * Adapts a GifImageContent to ContentWrapper. getUrl returns the content's preview URL, and the
 * width and height accessors read and write the wrapped object directly, so setting a size changes
 * the content itself.
 */
package ru.rennorio.pikabuclient.image.wrapper;

import ru.rennorio.pikabuclient.data.api.model.content.GifImageContent;

public class GifContentWrapper extends ContentWrapper {

    private final GifImageContent content;

    public GifContentWrapper(GifImageContent content) {
        this.content = content;
    }

    @Override
    public String getUrl() {
        return content.getPreviewUrl();
    }

    @Override
    public int getWidth() {
        return content.getWidth();
    }

    @Override
    public void setWidth(int width) {
        content.setWidth(width);
    }

    @Override
    public int getHeight() {
        return content.getHeight();
    }

    @Override
    public void setHeight(int height) {
        content.setHeight(height);
    }
}
