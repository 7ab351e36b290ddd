/*
 * Wraps a VideoContent for ContentWrapper users. The URL given out is the video's preview URL, and
 * size reads and writes pass through to the wrapped content, so changes are visible to anyone else
 * holding it.
 */
package ru.rennorio.pikabuclient.image.wrapper;

import ru.rennorio.pikabuclient.data.api.model.content.VideoContent;

public class VideoContentWrapper extends ContentWrapper {

    private final VideoContent content;

    public VideoContentWrapper(VideoContent content) {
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
