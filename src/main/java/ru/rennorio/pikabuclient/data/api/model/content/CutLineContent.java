/*
 * Marks a cut line within content. The item carries no data, so it parcels to nothing and writes
 * no JSON, and only its type index of 5 tells it apart from other content.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class CutLineContent extends Content
{
    private static final ContentType type = ContentType.CUT_LINE;

    public CutLineContent()
    {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    protected CutLineContent(Parcel in)
    {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Adds no keys, so the caller's json stays exactly as it was passed in.
     */
    @Override
    public void toJson(JSONObject json) {
    }

    @Override
    public int getTypeIndex() {
        return type.index;
    }

    public static final Parcelable.Creator<CutLineContent> CREATOR = new Parcelable.Creator<CutLineContent>()
    {
        @Override
        public CutLineContent createFromParcel(Parcel in) {
            return new CutLineContent(in);
        }

        @Override
        public CutLineContent[] newArray(int size)
        {
            return new CutLineContent[size];
        }
    };
}
