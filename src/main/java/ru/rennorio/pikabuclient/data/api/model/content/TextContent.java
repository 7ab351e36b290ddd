/*
 * Holds a text content item as an HTML string with a visibility flag. It builds a styled
 * SpannableString from the HTML on first request and then reuses it. Both JSON readers go through
 * the nested builder, and toJson writes the "vis" and "ht" keys they read. Only the HTML and the
 * flag go into JSON and Parcels, so the cached span is rebuilt after unparceling.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;

import com.squareup.moshi.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class TextContent extends Content {
    private boolean visible;
    private String html;
    /**
     * Cache of the parsed HTML, filled by getSpannable. It is never written to a Parcel or to
     * JSON.
     */
    private SpannableString spannable = null;
    private static final ContentType type = ContentType.TEXT;

    /**
     * Reads the visibility byte and then html, the order writeToParcel writes them. spannable
     * stays null, so it is parsed again on first use.
     */
    protected TextContent(Parcel in) {
        this.visible = in.readByte() != 0;
        this.html = in.readString();
    }

    /**
     * The builder offers no way to set spannable, so it is null here and getSpannable fills it
     * later.
     */
    private TextContent(TextContentBuilder builder) {
        this.visible = builder.visible;
        this.html = builder.html;
        this.spannable = builder.spannable;
    }

    /**
     * The reader must already be inside the object, and the caller closes it. Only "vis" and "ht"
     * are read, and other keys are skipped. A missing "ht" leaves html null, and a repeated key
     * keeps its last value.
     */
    public static TextContent parseJsonReader(JsonReader reader) throws IOException {
        TextContentBuilder builder = new TextContentBuilder();

        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("vis")) {
                builder.setVisible(reader.nextBoolean());
            } else if(name.equals("ht")) {
                builder.setHtml(reader.nextString());
            } else {
                reader.skipValue();
            }
        }

        return builder.build();
    }

    /**
     * Both "vis" and "ht" are required; a missing key throws JSONException.
     */
    public static TextContent fromJson(JSONObject json) throws JSONException {
        boolean visible = json.getBoolean("vis");
        String html = json.getString("ht");
        return (new TextContent.TextContentBuilder()).setVisible(visible).setHtml(html).build();
    }

    public boolean isVisible() {
        return visible;
    }

    public String getHtml() {
        return html;
    }

    /**
     * Parses html on the first call and caches the result, so later calls return the same
     * instance. The cache stays valid because html is assigned only in the constructors.
     */
    public SpannableString getSpannable() {
        if(this.spannable == null) {
            this.spannable = new SpannableString(Html.fromHtml(this.getHtml()));
        }

        return this.spannable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Here visibility comes first, unlike the media content classes, and the Parcel
        // constructor must keep this order.
        dest.writeByte((byte)(this.visible?1:0));
        dest.writeString(this.html);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void toJson(JSONObject json) {
        // Errors are logged and swallowed, and a key put before the failure stays in json.
        try {
            json.put("vis", this.isVisible());
            json.put("ht", this.getHtml());
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.w("Error writing text content into json. %s", e.getMessage());
        }

    }

    @Override
    public int getTypeIndex() {
        return type.index;
    }

    public static final Parcelable.Creator<TextContent> CREATOR = new Parcelable.Creator<TextContent>() {
        @Override
        public TextContent createFromParcel(Parcel in) {
            return new TextContent(in);
        }

        @Override
        public TextContent[] newArray(int size) {
            return new TextContent[size];
        }
    };

    /**
     * Collects values for the private constructor. Its spannable field has no setter, so it is
     * always null when passed on.
     */
    public static final class TextContentBuilder {
        private boolean visible;
        private String html;
        private SpannableString spannable;

        public TextContentBuilder() {
        }

        public TextContentBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public TextContentBuilder setHtml(String html) {
            this.html = html;
            return this;
        }

        public TextContent build() {
            return new TextContent(this);
        }
    }
}
