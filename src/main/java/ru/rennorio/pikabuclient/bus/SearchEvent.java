/*
 * A Parcelable event holding one query string, so it can be written into a Parcel and rebuilt
 * through CREATOR.
 */
package ru.rennorio.pikabuclient.bus;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchEvent implements Parcelable {
    String query;

    public SearchEvent(String query) {
        this.query = query;
    }

    /**
     * Reads back the single string that writeToParcel writes; the two must stay in the same order.
     */
    protected SearchEvent(Parcel in) {
        query = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchEvent> CREATOR = new Creator<SearchEvent>() {
        @Override
        public SearchEvent createFromParcel(Parcel in) {
            return new SearchEvent(in);
        }

        @Override
        public SearchEvent[] newArray(int size) {
            return new SearchEvent[size];
        }
    };

    /**
     * May return null when the event was built with a null query.
     */
    public String getQuery() {
        return this.query;
    }
}
