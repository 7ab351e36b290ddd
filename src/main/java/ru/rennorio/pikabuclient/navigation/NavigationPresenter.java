/*
 * Drives the navigation drawer's contents and the choice of main screen, reacting both to calls
 * from its view and to events on the Otto bus. It builds the menu and header, and it stores the
 * last chosen section in shared preferences under a single int key. navigateTo maps each
 * NavigationSection to a view method. Bus events arrive only between attachView, which registers,
 * and detachView, which unregisters, and each handler also checks isViewAttached().
 * restoreNavigation reads the stored section back and reopens it, falling back to Hot.
 */
package ru.rennorio.pikabuclient.navigation;

import android.content.Context;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.ClearSearchEvent;
import ru.rennorio.pikabuclient.bus.CloseEvent;
import ru.rennorio.pikabuclient.bus.LoginRequiredEvent;
import ru.rennorio.pikabuclient.bus.OpenRouteEvent;
import ru.rennorio.pikabuclient.bus.ScrollToTopEvent;
import ru.rennorio.pikabuclient.bus.SearchEvent;
import ru.rennorio.pikabuclient.bus.TagSelectedEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.UserInfo;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.navigation.entries.NavigationEntry;
import ru.rennorio.pikabuclient.navigation.entries.NavigationHeader;
import ru.rennorio.pikabuclient.util.AndroidUtils;

public class NavigationPresenter extends MvpBasePresenter<NavigationView> {
    private Context context;
    private Bus bus;
    private PikabuApi api;
    private SharedPrefs preferences;

    public NavigationPresenter(Context context, PikabuApi api, Bus bus, SharedPrefs preferences) {
        this.context = context;
        this.bus = bus;
        this.api = api;
        this.preferences = preferences;
    }

    /**
     * Both outcomes go to getView() only when isViewAttached() holds; otherwise the result is dropped. On success,
     * userSignedIn is called directly to refresh the header and open Hot.
     */
    public void login(String phpSess, String phpDug2) {
        api.loginAsync(phpSess, phpDug2)
                .subscribe(
                        s -> {
                            if(isViewAttached()) {
                                // The greeting is the welcome string followed by ", ", the name
                                // returned by the login and "!".
                                getView().showMessage(context.getString(R.string.welcome) + ", " + s.name + "!");
                                userSignedIn(new ScrollToTopEvent());
                            }
                        },
                        t -> {
                            if(isViewAttached()) {
                                getView().showMessage(context.getString(R.string.something_went_wrong));
                            }
                        }
                );
    }

    @Subscribe
    public void userSignedIn(ScrollToTopEvent event) {
        // Rebuilds the header, clears the highlight, marks Hot and opens it. showSection comes
        // after resetSelection so the new mark is not wiped.
        if (isViewAttached()) {
            NavigationHeader headerItem = createUserHeader();
            getView().showHeader(headerItem);
            getView().resetSelection();
            getView().showSection(NavigationSection.ShowHot);
            getView().showHot();
        }
    }

    @Subscribe
    public void userSignedOut(ClearSearchEvent event) {
        // createUserHeader picks the header from api.isLoggedIn() at the time of the call, so the
        // same steps as userSignedIn serve here.
        if(isViewAttached()) {
            NavigationHeader headerItem = createUserHeader();
            getView().showHeader(headerItem);
            getView().resetSelection();
            getView().showSection(NavigationSection.ShowHot);
            getView().showHot();
        }
    }

    @Subscribe
    public void onSearchQueue(SearchEvent event) {
        if (isViewAttached()) {
            // Search results replace the current section, so no row stays highlighted. Nothing is
            // saved, so a later restore returns to the previously stored section.
            getView().resetSelection();
            getView().showSearch(event);
        }
    }

    @Subscribe
    public void requestShowTag(TagSelectedEvent event) {
        // Saved before the isViewAttached() check, so Tags is remembered even if no view gets the update.
        saveSelectedItem(NavigationSection.ShowTags);

        if (isViewAttached()) {
            getView().showSection(NavigationSection.ShowTags);
            getView().showTag(event.tag);
        }
    }

    @Subscribe
    public void userBoughtPremium(CloseEvent event) {
        // The hasItem check skips hiding a row that is not there, for example when showMenu left
        // RemoveAds out.
        if (isViewAttached() && getView().hasItem(NavigationSection.RemoveAds)) {
            getView().hideItem(NavigationSection.RemoveAds);
        }
    }

    @Subscribe
    public void dropPremium(LoginRequiredEvent event) {
        // Checking hasItem first stops a second RemoveAds row from being appended when this event
        // repeats.
        if (isViewAttached() && !getView().hasItem(NavigationSection.RemoveAds)) {
            getView().showItem(NavigationEntry.createItem(R.drawable.ic_remove_ads_white_24dp, R.string.actions_remove_ad, NavigationSection.RemoveAds));
        }
    }

    @Subscribe
    public void navigationRequestTriggered(OpenRouteEvent event) {
        // Bus requests go through the same path as drawer taps, so selection and saving behave the
        // same way for both.
        navigateTo(event.route);
    }

    public void restoreNavigation() {
        NavigationSection state = loadSelectedItem();

        // None is the default read when nothing was ever saved, so a first launch opens Hot. An id
        // unknown to fromId makes loadSelectedItem throw.
        if (state == NavigationSection.None) {
            state = NavigationSection.ShowHot;
        }

        navigateTo(state);
    }

    public void navigateTo(NavigationSection id) {
        if (isViewAttached()) {
            // Without an attached view this method neither opens nor saves anything.
            getView().resetSelection();

            // Only the seven feed sections, Hot through Storage, are saved and highlighted here.
            // Other sections open without changing the stored choice, so restoreNavigation returns
            // to the last feed.
            if (id.isSelectable) {
                saveSelectedItem(id);
                getView().showSection(id);
                }

                // None and GroupName have no case, so for them only the selection is cleared.
                switch (id) {
                    case ShowHot:
                        getView().showHot();
                        break;
                    case ShowBest:
                        getView().showBest();
                        break;
                    case ShowFresh:
                        getView().showFresh();
                        break;
                    case ShowDiscussed:
                        getView().showDiscussed();
                        break;
                    case ShowAuthors:
                        getView().showAuthors();
                        break;
                    case ShowTags:
                        getView().showTags();
                        break;
                    case ShowStorage:
                        getView().showStorage();
                        break;
                    case ShowFeedback:
                        getView().showFeedback();
                        break;
                    case ShowChangeStory:
                        getView().showChangeStory();
                        break;
                    case ShowTelegramBot:
                        getView().showTelegramBot();
                        break;
                    case RemoveAds:
                        getView().showRemoveAds();
                        break;
                    case Profile:
                        // Profile is not selectable, so it is saved explicitly here, and only for
                        // a logged-in user; restoreNavigation can then reopen it. Without a login
                        // the authentication screen opens and nothing is saved.
                        if (api.isLoggedIn()) {
                            getView().resetSelection();
                            saveSelectedItem(NavigationSection.Profile);
                            getView().showProfile();
                        } else {
                            getView().showAuthentication();
                        }
                        break;
                    case ProfileNews:
                        getView().showProfileNews();
                        break;
                    case ProfileComments:
                        getView().showProfileComments();
                        break;
                    case ProfileMessages:
                        getView().showProfileMessages();
                        break;
                    case ProfileSaved:
                        getView().showProfileSaved();
                        break;
                    case ProfileScores:
                        getView().showProfileScores();
                        break;
                    case ProfileStrawberry:
                        getView().showProfileStrawberry();
                        break;
                    case ProfileFeed:
                        getView().showProfileFeed();
                        break;
                    case Settings:
                        getView().showSettings();
                        break;
                }
        }
    }

    void showMenu() {
        if(isViewAttached()) {
            // Clearing first lets showMenu run again without duplicating rows.
            getView().clearItems();

            NavigationHeader header = createUserHeader();

            ArrayList<NavigationEntry> navItems = new ArrayList<>();

            navItems.add(NavigationEntry.createItem(R.drawable.ic_hot_white_24dp, R.string.actions_hot, NavigationSection.ShowHot));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_best_white_24dp, R.string.actions_best, NavigationSection.ShowBest));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_fresh_white_24dp, R.string.actions_fresh, NavigationSection.ShowFresh));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_disputed_white_24dp, R.string.actions_disputed, NavigationSection.ShowDiscussed));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_authors_white_24dp, R.string.actions_authors, NavigationSection.ShowAuthors));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_tags_white_24dp, R.string.actions_tags, NavigationSection.ShowTags));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_storage_white_24dp, R.string.actions_storage, NavigationSection.ShowStorage));
            navItems.add(NavigationEntry.createGroupHeader(R.string.actions_other));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_feedback_white_24dp, R.string.feedback, NavigationSection.ShowFeedback));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_changings_white_24dp, R.string.change_info, NavigationSection.ShowChangeStory));
            navItems.add(NavigationEntry.createItem(R.drawable.ic_telegram_white_24dp, R.string.telegram_bot_item, NavigationSection.ShowTelegramBot));
            // The remove-ads row is added only when AndroidUtils.isSecretEnabled returns false.
            if (!AndroidUtils.isSecretEnabled(context)) {
                navItems.add(NavigationEntry.createItem(R.drawable.ic_remove_ads_white_24dp, R.string.actions_remove_ad, NavigationSection.RemoveAds));
            }

            getView().showHeader(header);
            getView().showItems(navItems);

            // Only the highlight is restored here; opening the stored section is left to
            // restoreNavigation.
            NavigationSection state = loadSelectedItem();
            if(state != NavigationSection.None) {
                getView().showSection(state);
            }
        }
    }

    private void saveSelectedItem(NavigationSection id) {
        // The enum's id is stored rather than its ordinal, so ids in NavigationSection must stay
        // fixed for saved values to map back.
        preferences.putInt("ru.rennorio.pikabuclient.navigator.KEY_PARTITION_STATE", id.id);
    }

    private NavigationSection loadSelectedItem() {
        // A missing key yields None's id, -1, which fromId maps to None.
        int id = preferences.getInt("ru.rennorio.pikabuclient.navigator.KEY_PARTITION_STATE", NavigationSection.None.id);

        return NavigationSection.fromId(id);
    }

    private NavigationHeader createUserHeader() {
        NavigationHeader headerItem;

        if (api.isLoggedIn()) {
            // These defaults remain when the user is logged in but no profile is cached.
            String userName = "username";
            String avatarUrl = "";

            UserInfo userInfo = api.getCachedProfile();

            if (userInfo != null) {
                userName = userInfo.name;
                avatarUrl = userInfo.avatarUrl;
            }

            headerItem = new NavigationHeader(userName, avatarUrl);
        } else {
            // A logged-out user gets the authentication string as the title and an empty avatar
            // URL.
            headerItem = new NavigationHeader(context.getString(R.string.authentication), "");
        }

        return headerItem;
    }

    @Override
    public void attachView(NavigationView view) {
        super.attachView(view);
        // The base attach runs first, so handlers that fire once registered find the view already
        // attached.
        bus.register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // After unregistering, no @Subscribe handler here receives events. Each attach must be
        // paired with a detach, or the presenter stays on the bus.
        bus.unregister(this);
    }
}
