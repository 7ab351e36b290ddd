/*
 * Declares the app's object graph. Six getters hand out the shared services. The inject overloads
 * fill the dependency fields of activities, fragments, dialogs and services, which Android creates
 * itself, so their values arrive through fields rather than constructors. AppComponentImpl
 * implements it, and MainApplication keeps the built instance for callers to reach through
 * getAppComponent.
 */
package ru.rennorio.pikabuclient;

import android.content.Context;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.services.CheckNewVersionService;
import ru.rennorio.pikabuclient.services.InternetPostService;
import ru.rennorio.pikabuclient.services.OfflinePostDownloadService;
import ru.rennorio.pikabuclient.ui.AuthorizationWebViewActivity;
import ru.rennorio.pikabuclient.ui.CommentsActivity;
import ru.rennorio.pikabuclient.ui.ImageBrowsingActivity;
import ru.rennorio.pikabuclient.ui.MainActivity;
import ru.rennorio.pikabuclient.ui.dialogs.AdFreePurchaseDialog;
import ru.rennorio.pikabuclient.ui.dialogs.AppUpdateDialog;
import ru.rennorio.pikabuclient.ui.dialogs.CommentTextSizeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.DialogStorageSubscription;
import ru.rennorio.pikabuclient.ui.dialogs.DirectorySelectorDialog;
import ru.rennorio.pikabuclient.ui.dialogs.FavoriteCategoriesDialog;
import ru.rennorio.pikabuclient.ui.dialogs.LoginDialog;
import ru.rennorio.pikabuclient.ui.dialogs.PopularTagsDialog;
import ru.rennorio.pikabuclient.ui.dialogs.PostTextSizeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.PostVisibilityModeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.StoragePostsCountDialog;
import ru.rennorio.pikabuclient.ui.fragments.ProfileFragment;
import ru.rennorio.pikabuclient.ui.fragments.StreamFragment2;
import ru.rennorio.pikabuclient.ui.fragments.TagsFragment;
import ru.rennorio.pikabuclient.ui.fragments.ToolbarFragment;

public interface AppComponent {

    /**
     * Each getter returns the one instance the implementation caches, so every caller sees the
     * same bus, preferences, settings, api, context and navigator.
     */
    Bus getBus();
    SharedPrefs getPreferences();
    AppSettings getSettings();
    PikabuApi getApiService();
    Context getContext();
    Navigator getNavigator();

    /**
     * Each overload sets only the fields the implementation injects for that type, so call it
     * before the target reads any of them.
     */
    void inject(MainActivity target);
    void inject(TagsFragment target);
    void inject(StreamFragment2 target);
    void inject(ToolbarFragment target);
    void inject(LoginDialog target);
    void inject(ProfileFragment.LogoutDialogFragment target);
    void inject(AdFreePurchaseDialog target);
    void inject(InternetPostService target);
    void inject(CommentTextSizeDialog target);
    void inject(DirectorySelectorDialog target);
    void inject(StoragePostsCountDialog target);
    void inject(DialogStorageSubscription target);
    void inject(PostTextSizeDialog target);
    void inject(PopularTagsDialog target);
    void inject(CommentsActivity target);
    void inject(OfflinePostDownloadService target);
    void inject(CheckNewVersionService target);
    void inject(AppUpdateDialog target);
    void inject(ImageBrowsingActivity target);
    void inject(PostVisibilityModeDialog target);
    void inject(FavoriteCategoriesDialog target);
    void inject(AuthorizationWebViewActivity target);
}
