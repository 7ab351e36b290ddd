/*
 * Immutable value for one favorites category: id, page url, title and item count. Instances come
 * either from the public constructor or from a Parcel, and the protected constructor reads fields
 * back in the order writeToParcel writes them. DEFAULT is a ready-made entry with id 0.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FavoriteCategory implements Parcelable {

    public static final Parcelable.Creator<FavoriteCategory> CREATOR = new Parcelable.Creator<FavoriteCategory>() {
        @Override
        public FavoriteCategory createFromParcel(Parcel source) {
            return new FavoriteCategory(source);
        }

        @Override
        public FavoriteCategory[] newArray(int size) {
            return new FavoriteCategory[size];
        }
    };

    /**
     * A shared category with id 0 and count 0 whose url selects cid=0; the field is static but not
     * final.
     */
    public static FavoriteCategory DEFAULT = new FavoriteCategory(0, "https://pikabu.ru/index.php?cmd=saved&cid=0", "Общее", 0);

    private final int id;
    private final String url;
    private final String title;
    private final int count;

    /**
     * Reads in the same order writeToParcel writes: id, url, title, count.
     */
    protected FavoriteCategory(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.title = in.readString();
        this.count = in.readInt();
    }

    public FavoriteCategory(int id, String url, String title, int count) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeInt(this.count);
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        // Shows only url and title; id and count are left out.
        return "FavoriteCategory{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
