package ru.rennorio.pikabuclient.image.wrapper;

import ru.rennorio.pikabuclient.data.api.model.content.StorageImageContent;

/**
 * Exposes a StorageImageContent as a ContentWrapper; the URL is the content's local file path, and
 * setters write through.
 */
public class StorageImageWrapper extends ContentWrapper {

    private final StorageImageContent content;

    public StorageImageWrapper(StorageImageContent content) {
        this.content = content;
    }

    @Override
    public String getUrl() {
        return content.getLocalPath();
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
