/*
 * Declares the single view contract for the storage feed: loading, info text, empty, post list,
 * error, plus restoring a saved scroll position.
 */
package ru.rennorio.pikabuclient.storagefeed;

import android.os.Parcelable;

import java.util.List;

import ru.rennorio.pikabuclient.base.BaseView;
import ru.rennorio.pikabuclient.data.api.model.PostItem;

/**
 * The view that StorageFeedViewState renders its states on.
 */
public interface StorageFeedContract {

    interface StorageFeedView extends BaseView {
        void showLoading();

        void showInfo(String message);

        void showEmpty();

        void showData(List<PostItem> data);

        void setScrollState(Parcelable scrollState);

        void showError(String message);
    }
}
