/*
 * Makes the favorite category parcelable: writeToParcel writes id, name, title and count in a
 * fixed order, and CREATOR reads them back in that order to rebuild an instance.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_FavoriteCategory extends $AutoValue_FavoriteCategory {

  AutoValue_FavoriteCategory(
      int id,
      String name,
      String title,
      int count) {
    super(id, name, title, count);
  }

  public static final Parcelable.Creator<AutoValue_FavoriteCategory> CREATOR
      = new Parcelable.Creator<AutoValue_FavoriteCategory>() {
    @Override
    public AutoValue_FavoriteCategory createFromParcel(Parcel in) {
      // Reads must follow writeToParcel's order (int, string, string, int); swapping the two
      // string reads would silently exchange name and title.
      return new AutoValue_FavoriteCategory(
        in.readInt(), 
        in.readString(), 
        in.readString(),
        in.readInt()
      );
    }

    @Override
    public AutoValue_FavoriteCategory[] newArray(int size) {
      return new AutoValue_FavoriteCategory[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id());
    dest.writeString(name());
    dest.writeString(title());
    dest.writeInt(count());
  }

  @Override
  public int describeContents() {
    // Zero flags no file descriptors in the parcel.
    return 0;
  }

}
