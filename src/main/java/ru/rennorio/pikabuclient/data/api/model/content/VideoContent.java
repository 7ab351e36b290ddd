/*
 * Holds a video content item with a video URL, a preview URL, a size and a visibility flag, and
 * converts it between Moshi JsonReader streams, org.json objects and Android Parcels. Both JSON
 * readers go through the nested builder. The stream parser defaults missing keys, while fromJson
 * requires all five. "vu" holds the URL and "pil" the preview, and toJson writes the same keys, so
 * its output reads back into equal values.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class VideoContent extends Content {
    private String url;
    private String previewUrl;
    private int width;
    private int height;
    private boolean visible;
    /**
     * Shared by every instance; getTypeIndex reports its index, 4.
     */
    private static final ContentType type = ContentType.VIDEO;

    /**
     * Reads url, previewUrl, width, height and then a visibility byte, where non-zero means true.
     * This must stay in step with writeToParcel, or every later field is misread.
     */
    protected VideoContent(Parcel in) {
        this.url = in.readString();
        this.previewUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.visible = in.readByte() != 0;
    }

    private VideoContent(VideoContentBuilder builder) {
        this.url = builder.url;
        this.previewUrl = builder.previewUrl;
        this.width = builder.width;
        this.height = builder.height;
        this.visible = builder.visible;
    }

    /**
     * Assumes the caller has opened the object and will close it, since the loop reads only name
     * and value pairs. Unknown keys are skipped, absent ones keep the defaults null, 0 or false,
     * and a later duplicate overwrites an earlier one. Example:
     * {"vu":"v.mp4","pil":"v.jpg","w":640,"h":360} gives a visible-false item of 640 by 360.
     */
    public static VideoContent parseJsonReader(JsonReader reader) throws IOException {
        VideoContentBuilder builder = new VideoContentBuilder();

        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("vis")) {
                builder.setVisible(reader.nextBoolean());
            } else if(name.equals("vu")) {
                builder.setUrl(reader.nextString());
            } else if(name.equals("pil")) {
                builder.setPreviewUrl(reader.nextString());
            } else if(name.equals("w")) {
                builder.setWidth(reader.nextInt());
            } else if(name.equals("h")) {
                builder.setHeight(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }

        return builder.build();
    }

    /**
     * Strict reader: a missing "vis", "vu", "pil", "w" or "h" makes the getter throw
     * JSONException, and no object is built.
     */
    public static VideoContent fromJson(JSONObject json) throws JSONException {
        boolean visible = json.getBoolean("vis");
        String url = json.getString("vu");
        String previewUrl = json.getString("pil");
        int width = json.getInt("w");
        int height = json.getInt("h");
        return (new VideoContentBuilder()).setUrl(url).setPreviewUrl(previewUrl).setWidth(width).setHeight(height).setVisible(visible).build();
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Width and height are the only fields that can change after construction. The setters change
     * this instance in place and return it for chaining.
     */
    public VideoContent setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public VideoContent setHeight(int height) {
        this.height = height;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.previewUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // Visibility is stored as 1 or 0 so readByte in the Parcel constructor can restore it.
        dest.writeByte((byte)(this.visible?1:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void toJson(JSONObject json) {
        // Errors are logged and swallowed, so the caller never sees them. Keys put before the
        // failing call stay in json.
        try {
            json.put("vis", this.isVisible());
            json.put("vu", this.getUrl());
            json.put("pil", this.getPreviewUrl());
            json.put("w", this.getWidth());
            json.put("h", this.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.w("Error writing video content into json. %s", e.getMessage());
        }

    }

    @Override
    public int getTypeIndex() {
        return type.index;
    }

    /**
     * Android's entry point for rebuilding instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<VideoContent> CREATOR = new Parcelable.Creator<VideoContent>() {
        @Override
        public VideoContent createFromParcel(Parcel in) {
            return new VideoContent(in);
        }

        @Override
        public VideoContent[] newArray(int size) {
            return new VideoContent[size];
        }
    };

    /**
     * Holds values for the private constructor, and unset fields keep Java defaults. build copies
     * the current values into a new object, so the builder can be reused.
     */
    public static final class VideoContentBuilder {
        private String url;
        private String previewUrl;
        private int width;
        private int height;
        private boolean visible;

        public VideoContentBuilder() {
        }

        public VideoContentBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public VideoContentBuilder setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
            return this;
        }

        public VideoContentBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public VideoContentBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public VideoContentBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public VideoContent build() {
            return new VideoContent(this);
        }
    }
}
