/*
 * Holds a GIF content item with a URL, a preview URL, a size and a visibility flag, and converts
 * it between Moshi JsonReader streams, org.json objects and Android Parcels. Both JSON readers
 * fill the nested builder, whose values the private constructor copies. The stream parser
 * tolerates missing and unknown keys, while fromJson throws on any missing key. toJson writes the
 * keys that both readers expect, so its output reads back into an equal item.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class GifImageContent extends Content {
    private String url;
    private String previewUrl;
    private int width;
    private int height;
    private boolean visible;
    /**
     * Shared by every instance; getTypeIndex reports its index, 2.
     */
    private static ContentType type = ContentType.GIF_IMAGE;

    /**
     * Reads fields in the order writeToParcel writes them: url, previewUrl, width, height, then
     * visibility as a byte, where any non-zero value means true. Changing one side without the
     * other shifts every later field.
     */
    protected GifImageContent(Parcel in) {
        this.url = in.readString();
        this.previewUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.visible = in.readByte() != 0;
    }

    private GifImageContent(GifImageContentBuilder builder) {
        this.url = builder.url;
        this.previewUrl = builder.previewUrl;
        this.width = builder.width;
        this.height = builder.height;
        this.visible = builder.visible;
    }

    /**
     * Expects the reader to be inside an object already, because it loops over names without
     * beginObject or endObject, so the caller opens and closes the object. Unknown keys are
     * skipped, a missing key leaves the builder default (null, 0 or false), and a repeated key
     * overwrites the earlier value. Example: {"giu":"a.gif","w":320} gives url a.gif, width 320,
     * height 0 and visible false.
     */
    public static GifImageContent parseJsonReader(JsonReader reader) throws IOException {
        GifImageContent.GifImageContentBuilder builder = new GifImageContent.GifImageContentBuilder();

        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("vis")) {
                builder.setVisible(reader.nextBoolean());
            } else if(name.equals("giu")) {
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
     * Strict counterpart of parseJsonReader. All five keys must be present, or getBoolean,
     * getString or getInt throws JSONException before any object is built.
     */
    public static GifImageContent fromJson(JSONObject json) throws JSONException {
        boolean visible = json.getBoolean("vis");
        String url = json.getString("giu");
        String previewUrl = json.getString("pil");
        int width = json.getInt("w");
        int height = json.getInt("h");
        return (new GifImageContent.GifImageContentBuilder()).setUrl(url).setPreviewUrl(previewUrl).setWidth(width).setHeight(height).setVisible(visible).build();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.previewUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // Visibility is written as one byte, 1 or 0, because the Parcel constructor reads it back
        // with readByte.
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
            json.put("giu", this.getUrl());
            json.put("pil", this.getPreviewUrl());
            json.put("w", this.getWidth());
            json.put("h", this.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.w("Error writing gif image content into json. %s", e.getMessage());
        }
    }

    @Override
    public int getTypeIndex() {
        return type.index;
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
    public GifImageContent setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public GifImageContent setHeight(int height) {
        this.height = height;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<GifImageContent> CREATOR = new Parcelable.Creator<GifImageContent>() {
        @Override
        public GifImageContent createFromParcel(Parcel in) {
            return new GifImageContent(in);
        }

        @Override
        public GifImageContent[] newArray(int size) {
            return new GifImageContent[size];
        }
    };

    /**
     * Collects values for the private constructor, and fields left unset keep Java defaults. Each
     * build call makes a new object from the builder's current values, so one builder can produce
     * several items.
     */
    public static final class GifImageContentBuilder {
        private String url;
        private String previewUrl;
        private int width;
        private int height;
        private boolean visible;

        public GifImageContentBuilder() {
        }

        public GifImageContent.GifImageContentBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public GifImageContent.GifImageContentBuilder setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
            return this;
        }

        public GifImageContent.GifImageContentBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public GifImageContent.GifImageContentBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public GifImageContent.GifImageContentBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public GifImageContent build() {
            return new GifImageContent(this);
        }
    }
}
