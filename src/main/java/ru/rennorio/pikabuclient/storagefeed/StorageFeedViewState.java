/*
 * Holds the storage feed screen's current mode, along with the message, post list and scroll
 * position that mode needs, and replays them onto a StorageFeedView through render. Each mutator
 * sets one mode constant and clears the fields that mode does not use. Only showData keeps an
 * earlier scroll position. The mode, message and posts are written to a Parcel and read back in
 * the same order.
 */
package ru.rennorio.pikabuclient.storagefeed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import ru.rennorio.pikabuclient.base.BaseViewState;
import ru.rennorio.pikabuclient.data.api.model.PostItem;

@EqualsAndHashCode
@ToString
public final class StorageFeedViewState implements Parcelable, BaseViewState<StorageFeedContract.StorageFeedView> {

    // Values stored in currentState
    private static final int INITIAL_STATE = -1;
    private static final int EMPTY_STATE = 1;
    private static final int DATA_SHOW_STATE = 2;
    private static final int LOADING_STATE = 3;
    private static final int ERROR_STATE = 4;
    private static final int ERROR_WITH_EXIST_DATA_STATE = 5;

//getters
    @Getter
    int currentState;
    @Getter
    String message;
    @Getter
    List<PostItem> data;
    @Getter
    Parcelable scrollState;

    public StorageFeedViewState() {
        // A fresh state renders as loading until a mutator picks another mode.
        currentState = INITIAL_STATE;
    }

    protected StorageFeedViewState(Parcel parcel) {
        currentState = parcel.readInt();
        message = parcel.readString();
        // The count from writeToParcel is read only to presize the list, and readList then fills
        // it, so these reads must match the writer's order exactly.
        int size = parcel.readInt();
        data = new ArrayList<>(size);
        parcel.readList(data, PostItem.class.getClassLoader());
    }

    /**
     * Android looks up this field by name to rebuild the state from a Parcel.
     */
    public static final Creator<StorageFeedViewState> CREATOR = new Creator<StorageFeedViewState>() {
        @Override
        public StorageFeedViewState createFromParcel(Parcel in) {
            return new StorageFeedViewState(in);
        }

        @Override
        public StorageFeedViewState[] newArray(int size) {
            return new StorageFeedViewState[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(currentState);
        parcel.writeString(message);
        // A null list is recorded with a count of 0.
        parcel.writeInt(data == null ? 0 : data.size());
        parcel.writeList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEmptyState() {
        currentState = EMPTY_STATE;
        data = null;
        message = null;
        setScrollState(null);
    }

    /**
     * scrollState is left untouched so a position set earlier is reapplied by render.
     */
    public void showData(List<PostItem> data) {
        currentState = DATA_SHOW_STATE;
        this.data = data;
        message = null;
    }

    public void setLoadingState() {
        currentState = LOADING_STATE;
        data = null;
        message = null;
        setScrollState(null);
    }

    public void showInfo(String message) {
        currentState = ERROR_STATE;
        this.message = message;
        data = null;
        setScrollState(null);
    }

    /**
     * The list is cleared here, so render hands only the reason to view.showError.
     */
    public void showError(String reason) {
        currentState = ERROR_WITH_EXIST_DATA_STATE;
        message = reason;
        data = null;
        setScrollState(null);
    }

    @Override
    public void render(StorageFeedContract.StorageFeedView view) {

        // INITIAL_STATE and LOADING_STATE both show loading, and an unrecognised value leaves the
        // view untouched.
        switch (currentState) {
            case INITIAL_STATE:
                view.showLoading();
                break;

            case EMPTY_STATE:
                view.showInfo(message);
                view.showEmpty();
                break;

            case DATA_SHOW_STATE:
                view.showData(data);
                // The scroll position is applied after the list is handed to the view, so it
                // refers to the items just shown.
                if (scrollState != null) {
                    view.setScrollState(scrollState);
                }
                break;
            case LOADING_STATE:
                view.showLoading();
                break;
            case ERROR_STATE:
                view.showInfo(message);
                break;
            case ERROR_WITH_EXIST_DATA_STATE:
                view.showError(message);
                break;
            default:
                break;
        }
    }

    /**
     * The mode setters pass null here, and a non-null value is applied only in data mode.
     */
    public void setScrollState(Parcelable scrollState) {
        this.scrollState = scrollState;
    }
}
