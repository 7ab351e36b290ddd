/*
 * Shows the navigation menu and acts as the MVP view for a NavigationPresenter supplied by a
 * component. onViewCreated builds the component, injects the router, binds the list view and asks
 * the presenter to show the menu. Clicks on items, the header or settings go to
 * presenter.navigateTo, and the presenter calls back the show methods here. Those methods fill the
 * list, open dialogs, or hand a partition key to the router. Login runs through a web view
 * activity started for result with request code 5; onActivityResult passes the returned session
 * values to presenter.login.
 */
package ru.rennorio.pikabuclient.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.Navigator;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.SearchEvent;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.navigation.entries.NavigationEntry;
import ru.rennorio.pikabuclient.navigation.entries.NavigationHeader;
import ru.rennorio.pikabuclient.ui.AuthorizationWebViewActivity;
import ru.rennorio.pikabuclient.ui.dialogs.AdFreePurchaseDialog;
import ru.rennorio.pikabuclient.ui.dialogs.ChangelogDialog;
import ru.rennorio.pikabuclient.ui.dialogs.FeedbackDialog;

public class NavigationFragment extends MvpFragment implements NavigationListView.NavigationClickListener, NavigationView {
    /**
     * Set by the ButterKnife binding in onViewCreated and set back to null by unbind in
     * onDestroyView, so view callbacks after onDestroyView would get a NullPointerException.
     */
    @BindView(R.id.static_items_list)
    NavigationListView itemsListView;
    /**
     * Filled by component.inject in initComponent and null before that.
     */
    @Inject
    Navigator router;
    private NavigationComponent component;
    private Unbinder unbinder;

    @Override
    public MvpPresenter createPresenter() {
        return getNavigationPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.navigation, container, false);
    }

    public NavigationPresenter getNavigationPresenter() {
        return this.component.getPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This must run before super.onViewCreated. getNavigationPresenter, and so createPresenter(), dereference component,
        // which stays null until initComponent sets it.
        initComponent();
        super.onViewCreated(view, savedInstanceState);
        this.unbinder = ButterKnife.bind(this, view);
        // The list reports item, header and settings clicks to onItemClick, onHeaderClick and
        // onSettingsClick below.
        this.itemsListView.setClickListener(this);
        ((NavigationPresenter) getPresenter()).showMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onViewCreated(View, Bundle). The binding throws IllegalStateException
        // if it is unbound a second time.
        this.unbinder.unbind();
    }

    protected void initComponent() {
        // The application component supplies the dependencies, and inject then fills the router
        // field.
        this.component = NavigationComponentImpl.builder().setAppComponent(MainApplication.getAppComponent()).build();
        this.component.inject(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the authorization web view started with request code 5
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // A cancelled authorization never calls login.
            String phpSess = data.getStringExtra("phpsess");
            // getStringExtra returns null for a missing extra, and that null is passed on to login
            // unchanged.
            String phpDug2 = data.getStringExtra("phpdug2");
            Timber.i("Authorize activity finished. Session %s, Dug2 %s", phpSess, phpDug2);
            ((NavigationPresenter) this.presenter).login(phpSess, phpDug2);
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void clearItems() {
        // The header is cleared as well as the items, so showHeader has to be called again to
        // restore it.
        this.itemsListView.removeHeader();
        this.itemsListView.removeAllItems();
    }

    @Override
    public void showSection(NavigationSection navigationSection) {
        this.itemsListView.setItemSelected(navigationSection);
    }

    @Override
    public void resetSelection() {
        this.itemsListView.clearSelection();
    }

    @Override
    public void showItems(List<NavigationEntry> list) {
        this.itemsListView.setItems(list);
    }

    @Override
    public void showItem(NavigationEntry navigationEntry) {
        this.itemsListView.addItem(navigationEntry);
    }

    @Override
    public boolean hasItem(NavigationSection navigationSection) {
        return this.itemsListView.containsItem(navigationSection);
    }

    @Override
    public void hideItem(NavigationSection navigationSection) {
        this.itemsListView.removeItem(navigationSection);
    }

    @Override
    public void showHeader(NavigationHeader navigationHeader) {
        this.itemsListView.removeHeader();
        // Any existing header is removed first, the same way clearItems removes it.
        this.itemsListView.setHeader(navigationHeader);
    }

    @Override
    public void showChangeStory() {
        // Each dialog is shown with its class's simple name as the fragment tag.
        new ChangelogDialog().show(getFragmentManager(), ChangelogDialog.class.getSimpleName());
    }

    @Override
    public void showRemoveAds() {
        new AdFreePurchaseDialog().show(getFragmentManager(), AdFreePurchaseDialog.class.getSimpleName());
    }

    @Override
    public void showTelegramBot() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_bot"));
        try {
            // Opens the link with any app that handles ACTION_VIEW. If none is installed, the
            // ActivityNotFoundException is caught and a snackbar anchored to the list is shown
            // instead.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(this.itemsListView, R.string.str_unexpected_error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showFeedback() {
        new FeedbackDialog().show(getFragmentManager(), FeedbackDialog.class.getSimpleName());
    }

    @Override
    public void showAuthentication() {
        Intent intent = new Intent(getContext(), AuthorizationWebViewActivity.class);
        intent.putExtra("request-code", 5);
        // Request code 5 must match the check in onActivityResult(int, int, Intent). The same value is also sent
        // as the "request-code" extra.
        startActivityForResult(intent, 5);
    }

    @Override
    public void showProfile() {
        // This and the partition methods below pick their destination only by the key string
        // passed to router.openPartition.
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_USER_PROFILE");
    }

    @Override
    public void showHot() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_HOT");
    }

    @Override
    public void showBest() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_BEST");
    }

    @Override
    public void showFresh() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_FRESH");
    }

    @Override
    public void showDiscussed() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_DISCUSSED");
    }

    @Override
    public void showAuthors() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_AUTHORS");
    }

    @Override
    public void showTags() {
        // showTags and showTag use the same KEY_SHOW_TAG key; showTag also passes the chosen Tag.
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_TAG");
    }

    @Override
    public void showTag(Tag tag) {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_TAG", tag);
    }

    @Override
    public void showStorage() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_STORAGE");
    }

    @Override
    public void showSearch(SearchEvent event) {
        // The search event is passed with the key so the opened partition receives the query.
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_SEARCH", event);
    }

    @Override
    public void showProfileNews() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_NEWS");
    }

    @Override
    public void showProfileFeed() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_FEED");
    }

    @Override
    public void showProfileComments() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_COMMENTS");
    }

    @Override
    public void showProfileMessages() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_MESSAGES");
    }

    @Override
    public void showProfileSaved() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_SAVED");
    }

    @Override
    public void showProfileScores() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_SCORES");
    }

    @Override
    public void showProfileStrawberry() {
        this.router.openPartition(getContext(), "ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_STRAWBERRY");
    }

    @Override
    public void showSettings() {
        this.router.openSettings(getContext());
    }

    @Override
    public void onItemClick(NavigationEntry navigationEntry) {
        ((NavigationPresenter) this.presenter).navigateTo(navigationEntry.getGroup());
    }

    @Override
    public void onHeaderClick(NavigationHeader navigationHeader) {
        ((NavigationPresenter) this.presenter).navigateTo(NavigationSection.Profile);
    }

    @Override
    public void onSettingsClick() {
        ((NavigationPresenter) this.presenter).navigateTo(NavigationSection.Settings);
    }
}
