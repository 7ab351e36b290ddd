/*
 * Contract the presenter drives. getContext and isActive let it restart the app and skip messages
 * after background work has finished. The show methods open dialogs or notices, and the set
 * methods update summaries and the subscription checkbox.
 */
package ru.rennorio.pikabuclient.settings;

import android.content.Context;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface SettingsView extends MvpView {

    Context getContext();


    boolean isActive();

    void showMessage(String message);

    void showWarning(String message);

    void showPostTextSizeDialog();

    void showThemeChooser();

    void setThemeLabel(String s);

    void setPostTextSizeSummary(String postFontSizeLabel);

    void setCommentTextSizeSummary(String commentFontSizeLabel);

    void setStoragePostsCount(String postCount);

    void showStoragePostsCountDialog();

    void setStoragePathSummary(String directory);

    void showStoragePathChooser();

    void setStoragePath(String directory);

    void setStorageLoadSubscriptionSummary(String s);

    void setStorageLoadSubscriptionChecked(boolean subscriptionNew);

    void showLoadSubscriptionDialog();
}
