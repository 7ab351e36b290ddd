/*
 * Abstract Parcelable base for post content items; each subclass writes itself into a JSONObject
 * and reports a type index.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

import android.os.Parcelable;

import org.json.JSONObject;

public abstract class Content implements Parcelable
{
    public Content()
    {
    }

    public abstract void toJson(JSONObject json);

    public abstract int getTypeIndex();
}
