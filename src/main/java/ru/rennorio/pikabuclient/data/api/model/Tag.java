/*
 * Parcels as a single name string, which PostItem writes and reads as a typed list through
 * CREATOR. The name must not be null, because equals and hashCode call methods on it.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.rennorio.pikabuclient.data.api.ApiUtils;

/**
 * Post tag whose url is always derived from the name, so only the name travels in a Parcel. Two
 * Tags with the same name are equal.
 */
public class Tag implements Parcelable {

    private final String name;
    private final String url;

    protected Tag(Parcel in) {
        this.name = in.readString();
        // The url is rebuilt from the name instead of being read, so it always follows the current
        // ApiUtils.tagUrl.
        this.url = ApiUtils.tagUrl(this.name).toString();
    }

    public Tag(String name) {
        this.name = name;
        this.url = ApiUtils.tagUrl(this.name).toString();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written; the Parcel constructor reads exactly one string back.
        dest.writeString(this.name);
    }

    @Override
    public boolean equals(Object o) {
        // The url is not compared, and instanceof lets a subclass equal a Tag with the same name.
        return o instanceof Tag && name.equals(((Tag) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, consistent with equals.
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Tag{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
