/*
 * Contract for a parcelable screen state that can redraw a view.
 */
package ru.rennorio.pikabuclient.base;

import android.os.Parcelable;

public interface BaseViewState<V extends BaseView> extends Parcelable {

    void render(V view);
}
