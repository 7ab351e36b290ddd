/*
 * Holds an image url plus a preview url, both fixed when built, and ships them between components
 * as a Parcelable. The public constructors choose the preview: a non-gif with no preview uses its
 * own url as the preview. Through these constructors only gifs can end up without one, which
 * hasPreview reports.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Representing url of image or gif, with an optional preview url
 */
public class ImageUrl implements Parcelable {

    public static final Parcelable.Creator<ImageUrl> CREATOR = new Parcelable.Creator<ImageUrl>() {
        @Override
        public ImageUrl createFromParcel(Parcel in) {
            return new ImageUrl(in);
        }

        @Override
        public ImageUrl[] newArray(int size) {
            return new ImageUrl[size];
        }
    };
    private final String url;
    private final String previewUrl;

    public ImageUrl(String url) {
        this(url, null);
    }

    public ImageUrl(String url, String previewUrl) {
        // Null or empty url is rejected first, since isGif below needs url to be set.
        if (TextUtils.isEmpty(url))
            throw new IllegalArgumentException("Url is null");
        this.url = url;
        // For example, "a.gif" with no preview keeps previewUrl null, "a.jpg" with no preview gets
        // "a.jpg", and any url given a non-empty preview keeps it.
        if (isGif() || !TextUtils.isEmpty(previewUrl)) {
            this.previewUrl = previewUrl;
        } else {
            this.previewUrl = url;
        }
    }

    /**
     * Skips the url check and restores both values exactly as written.
     */
    protected ImageUrl(Parcel in) {
        url = in.readString();
        previewUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(previewUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isGif() {
        // Case-insensitive suffix test, so "X.GIF" also counts; toLowerCase uses the default
        // locale.
        return url.toLowerCase().endsWith(".gif");
    }

    public boolean hasPreview() {
        return !TextUtils.isEmpty(previewUrl);
    }

    @Override
    public String toString() {
        return "ImageUrl{url='" + url + '\'' +
                '}';
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
