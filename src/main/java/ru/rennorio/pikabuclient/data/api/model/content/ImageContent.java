/*
 * Holds an image content item with a full URL, a preview URL, a size and a visibility flag, and
 * converts it between Moshi JsonReader streams, org.json objects and Android Parcels. Both JSON
 * readers go through the nested builder. The stream parser fills defaults for missing keys, while
 * fromJson requires every key. The url is read from and written to "liu", and previewUrl uses
 * "siu", so toJson output reads back through either parser.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class ImageContent extends Content {
    private String url;
    private String previewUrl;
    private int width;
    private int height;
    private boolean visible;
    /**
     * Shared by every instance; getTypeIndex reports its index, 1.
     */
    private static final ContentType type = ContentType.IMAGE;

    /**
     * Reads in the order writeToParcel writes: url, previewUrl, width, height, then a visibility
     * byte where non-zero means true. Both sides must keep this order, or later fields are read
     * from the wrong bytes.
     */
    protected ImageContent(Parcel in) {
        this.url = in.readString();
        this.previewUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.visible = in.readByte() != 0;
    }

    private ImageContent(ImageContent.ImageContentBuilder builder) {
        this.url = builder.url;
        this.previewUrl = builder.previewUrl;
        this.width = builder.width;
        this.height = builder.height;
        this.visible = builder.visible;
    }

    /**
     * The caller must have opened the object and must close it afterwards, because the loop only
     * reads names and values until hasNext is false. Unknown keys are skipped, absent ones keep
     * the defaults null, 0 or false, and a repeated key keeps its last value. Example:
     * {"liu":"big.jpg","siu":"small.jpg","h":200} gives url big.jpg, previewUrl small.jpg, width
     * 0, height 200 and visible false.
     */
    public static ImageContent parseJsonReader(JsonReader reader) throws IOException {
        ImageContent.ImageContentBuilder builder = new ImageContent.ImageContentBuilder();

        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("vis")) {
                builder.setVisible(reader.nextBoolean());
            } else if(name.equals("liu")) {
                builder.setUrl(reader.nextString());
            } else if(name.equals("siu")) {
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
     * Every key is required; a missing "vis", "liu", "siu", "w" or "h" throws JSONException and
     * nothing is built.
     */
    public static ImageContent fromJson(JSONObject json) throws JSONException {
        boolean visible = json.getBoolean("vis");
        String url = json.getString("liu");
        String previewUrl = json.getString("siu");
        int width = json.getInt("w");
        int height = json.getInt("h");
        return (new ImageContent.ImageContentBuilder()).setUrl(url).setPreviewUrl(previewUrl).setWidth(width).setHeight(height).setVisible(visible).build();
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
     * Only width and height can change after construction. Each setter changes this instance and
     * returns it for chaining.
     */
    public ImageContent setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ImageContent setHeight(int height) {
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
        // Visibility is encoded as 1 or 0 so the Parcel constructor can rebuild it with readByte.
        dest.writeByte((byte)(this.visible?1:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void toJson(JSONObject json) {
        // "siu" is put before "liu". Key order in a JSON object carries no meaning, so reading by
        // name is unaffected. Errors are logged and swallowed, and earlier keys stay in json.
        try {
            json.put("vis", this.isVisible());
            json.put("siu", this.getPreviewUrl());
            json.put("liu", this.getUrl());
            json.put("w", this.getWidth());
            json.put("h", this.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.w("Error writing image content into json. %s", e.getMessage());
        }

    }

    @Override
    public int getTypeIndex() {
        return type.index;
    }

    /**
     * Gives Android its entry point for rebuilding instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<ImageContent> CREATOR = new Parcelable.Creator<ImageContent>() {
        @Override
        public ImageContent createFromParcel(Parcel in) {
            return new ImageContent(in);
        }

        @Override
        public ImageContent[] newArray(int size) {
            return new ImageContent[size];
        }
    };

    /**
     * Holds values until build passes them to the private constructor, and unset fields keep Java
     * defaults. A builder can be reused, since build copies its current values into a new object.
     */
    public static final class ImageContentBuilder {
        private String url;
        private String previewUrl;
        private int width;
        private int height;
        private boolean visible;

        public ImageContentBuilder() {
        }

        public ImageContent.ImageContentBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageContent.ImageContentBuilder setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
            return this;
        }

        public ImageContent.ImageContentBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ImageContent.ImageContentBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageContent.ImageContentBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public ImageContent build() {
            return new ImageContent(this);
        }
    }
}
