/*
 * MVP contract the presenter drives: list with scroll position, empty, loading, progress and
 * status text, errors as string resources or text, and a Context for binding and launching the
 * service.
 */
package ru.rennorio.pikabuclient.storagefeed;

import android.content.Context;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.data.api.model.PostItem;

public interface StorageFeedView extends MvpView {

    void showMessage(String s);

    void showItems(List<PostItem> postItems, int position, int offset);

    void showFavoriteChange(FavoriteEvent event);

    void showLoading();

    Context getContext();

    void showEmpty();

    void showProgress(String text);

    void showErrorText(String message);

    void showStatus(int status);

    void showError(int error);
}
