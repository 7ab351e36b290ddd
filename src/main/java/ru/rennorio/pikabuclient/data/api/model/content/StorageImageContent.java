/*
 * Holds an image content item that also keeps a local file path beside its URL and preview URL,
 * and converts it between Moshi JsonReader streams, org.json objects and Android Parcels. Both
 * JSON readers fill the nested builder. When the local path is missing they fall back to the
 * preview URL, but they disagree on an empty path. toJson writes the keys that both readers
 * expect, so its output reads back into the same values.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.squareup.moshi.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class StorageImageContent extends Content {
    private String url;
    private String previewUrl;
    private String localPath;
    private int width;
    private int height;
    private boolean visible;
    /**
     * Shared by every instance; getTypeIndex reports its index, 3.
     */
    private static final ContentType type = ContentType.LOCAL_IMAGE;

    /**
     * Reads three strings (url, previewUrl, localPath), then width, height and a visibility byte,
     * which is the order writeToParcel uses. Adding or moving a field means changing both methods
     * together.
     */
    protected StorageImageContent(Parcel in) {
        this.url = in.readString();
        this.previewUrl = in.readString();
        this.localPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.visible = in.readByte() != 0;
    }

    private StorageImageContent(StorageImageContent.StorageImageContentBuilder builder) {
        this.url = builder.url;
        this.previewUrl = builder.previewUrl;
        this.localPath = builder.localPath;
        this.width = builder.width;
        this.height = builder.height;
        this.visible = builder.visible;
    }

    /**
     * The reader must already be inside the object, and the caller closes it after this returns.
     * "lu" maps to url, "wiu" to previewUrl and "lip" to localPath. Unknown keys are skipped,
     * missing ones keep the defaults null, 0 or false, and a repeated key keeps its last value.
     */
    public static StorageImageContent parseJsonReader(JsonReader reader) throws IOException {
        StorageImageContent.StorageImageContentBuilder builder = new StorageImageContent.StorageImageContentBuilder();

        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("vis")) {
                builder.setVisible(reader.nextBoolean());
            } else if(name.equals("lu")) {
                builder.setUrl(reader.nextString());
            } else if(name.equals("wiu")) {
                builder.setPreviewUrl(reader.nextString());
            } else if(name.equals("lip")) {
                builder.setLocalPath(reader.nextString());
            } else if(name.equals("w")) {
                builder.setWidth(reader.nextInt());
            } else if(name.equals("h")) {
                builder.setHeight(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }

        // TextUtils.isEmpty is true for both null and "", so an absent "lip" and "lip":"" both
        // take previewUrl. Example: {"wiu":"p.jpg"} gives localPath p.jpg. If "wiu" is absent as
        // well, localPath stays null.
        if(TextUtils.isEmpty(builder.localPath)) {
            builder.setLocalPath(builder.previewUrl);
        }

        return builder.build();
    }

    public static StorageImageContent fromJson(JSONObject json) throws JSONException {
        boolean visible = json.getBoolean("vis");
        String url = json.getString("lu");
        String previewUrl = json.getString("wiu");
        // Only an absent key falls back to previewUrl here. Unlike parseJsonReader, a present but
        // empty "lip" keeps the empty string. previewUrl cannot be null here, because getString
        // throws when "wiu" is missing.
        String localPath = json.has("lip")?json.getString("lip"):previewUrl;
        int width = json.getInt("w");
        int height = json.getInt("h");
        // Every key except "lip" is required, and a missing one throws JSONException before the
        // builder is used.
        return (new StorageImageContent.StorageImageContentBuilder()).setUrl(url).setPreviewUrl(previewUrl).setLocalPath(localPath).setWidth(width).setHeight(height).setVisible(visible).build();
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Width and height are the only fields that can change after construction. The setters change
     * this instance and return it for chaining.
     */
    public StorageImageContent setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public StorageImageContent setHeight(int height) {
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
        dest.writeString(this.localPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // Visibility goes as 1 or 0, read back with readByte in the Parcel constructor.
        dest.writeByte((byte)(this.visible?1:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void toJson(JSONObject json) {
        // org.json drops a key whose value is put as null. So a null localPath leaves no "lip",
        // and reading the object back falls back to previewUrl. Errors are logged and swallowed,
        // and earlier keys stay in json.
        try {
            json.put("vis", this.isVisible());
            json.put("lu", this.getUrl());
            json.put("wiu", this.getPreviewUrl());
            json.put("lip", this.getLocalPath());
            json.put("w", this.getWidth());
            json.put("h", this.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.w("Error writing storage image content into json. %s", e.getMessage());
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
    public static final Parcelable.Creator<StorageImageContent> CREATOR = new Parcelable.Creator<StorageImageContent>() {
        @Override
        public StorageImageContent createFromParcel(Parcel in) {
            return new StorageImageContent(in);
        }

        @Override
        public StorageImageContent[] newArray(int size) {
            return new StorageImageContent[size];
        }
    };

    /**
     * Feeds the private constructor, and fields never set keep Java defaults. parseJsonReader
     * reads localPath and previewUrl from this builder before building, so it can apply the
     * fallback.
     */
    public static final class StorageImageContentBuilder {
        private String url;
        private String previewUrl;
        private String localPath;
        private int width;
        private int height;
        private boolean visible;

        public StorageImageContentBuilder() {
        }

        public StorageImageContent.StorageImageContentBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public StorageImageContent.StorageImageContentBuilder setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
            return this;
        }

        public StorageImageContent.StorageImageContentBuilder setLocalPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        public StorageImageContent.StorageImageContentBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public StorageImageContent.StorageImageContentBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public StorageImageContent.StorageImageContentBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public StorageImageContent build() {
            return new StorageImageContent(this);
        }
    }
}
