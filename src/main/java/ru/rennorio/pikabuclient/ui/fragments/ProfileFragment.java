/*
 * Shows the signed-in user's profile screen. When the view is created, it binds the views, fills
 * the statistics text from the cached profile and builds the toolbar. The toolbar has the user's
 * name as its header, a refresh action that fetches the profile asynchronously, and a logout
 * action that opens a confirmation dialog. Taps on the seven section views post an OpenRouteEvent
 * for the matching NavigationSection. The refresh request is kept in profileSubscription, and
 * onDestroyView disposes it and releases the view bindings. LogoutDialogFragment gets its api and
 * bus by injection when its dialog is built; confirming logs out and posts a ClearSearchEvent.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.otto.Bus;

import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.ClearSearchEvent;
import ru.rennorio.pikabuclient.bus.OpenRouteEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.UserInfo;
import ru.rennorio.pikabuclient.navigation.NavigationSection;
import ru.rennorio.pikabuclient.ui.Analytics;
import ru.rennorio.pikabuclient.ui.MenuItemIconSwitcher;

public class ProfileFragment extends ToolbarFragment {

    /**
     * Holds the profile statistics text. The binding made in onViewCreated assigns it, and unbind
     * sets it back to null.
     */
    @BindView(R.id.tvProfileInfo)
    TextView tvProfileInfo;
    /**
     * The refresh request in flight. When it is non-null and not disposed, the refresh action
     * starts no second request; onDestroyView disposes it and sets it to null.
     */
    private Disposable profileSubscription;
    private Unbinder unbinder;
    private PikabuApi api;
    /**
     * Switches the refresh menu item between its icon and a progress layout; each call to
     * setupToolbar creates a new one.
     */
    private MenuItemIconSwitcher refreshProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment lifetime and used by updateProfileInfo and the refresh
        // action.
        api = PikabuApi.getInstance(getContext());
        // Sends one analytics event (category ProfileFragment, action View) each time the fragment
        // is created.
        Analytics.getTracker(getActivity()).send(
                new HitBuilders.EventBuilder().setCategory("ProfileFragment").setAction("View").build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before updateProfileInfo, which writes into tvProfileInfo; the
        // returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        updateProfileInfo();
        setupToolbar();
    }

    protected void setupToolbar() {
        // The header shows the cached profile's name when one exists, and the str_profile text
        // otherwise.
        UserInfo userInfo = PikabuApi.getInstance(getActivity()).getCachedProfile();

        Toolbar toolbar = getToolbar();
        AppCompatTextView textView = findHeaderText();
        if (userInfo != null) {
            textView.setText(userInfo.name);
        } else {
            textView.setText(R.string.str_profile);
        }

        // Clearing first means that a repeated setup never inflates the profile menu items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.profile);

        // Wraps the action_refresh item: its default look is the refresh drawable, and its action
        // look is the indeterminate progress layout.
        refreshProgress = new MenuItemIconSwitcher(toolbar.getMenu().findItem(R.id.action_refresh), R.drawable.ic_refresh_white_24dp, R.layout.actionbar_indeterminate_progress);

        toolbar.setOnMenuItemClickListener(item -> false);

        // Starts in the idle look, because no request has been made from this toolbar yet.
        refreshProgress.showDefaultIcon();
        // Returns true for the home, logout and refresh ids, and false for any other item so it is
        // handled elsewhere.
        toolbar.setOnMenuItemClickListener(item -> {
            boolean result = true;
            switch (item.getItemId()) {
                case android.R.id.home:
                    getActivity().onBackPressed();
                    break;
                case R.id.action_logout:
                    // Only asks for confirmation here; the logout itself runs in the dialog's
                    // positive button.
                    LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();

                    logoutDialogFragment.show(getFragmentManager(), "LogoutDialog");
                    break;
                case R.id.action_refresh:
                    // a request is still running: only keep the progress shown
                    if (profileSubscription != null && !profileSubscription.isDisposed()) {
                        refreshProgress.showActionIcon();
                        break;
                    }
                    // A new request starts only when there is no earlier subscription or its
                    // isDisposed() reports true. Both callbacks restore the default icon, so it stays on the
                    // progress layout until one of them runs.
                    refreshProgress.showActionIcon();
                    // On success the statistics text is replaced with the fresh profile's; on
                    // failure a short toast appears and the old text stays.
                    profileSubscription = api.getProfileAsync()
                            .subscribe(profile -> {
                                        tvProfileInfo.setText(profile.statistics);
                                        refreshProgress.showDefaultIcon();
                                    },
                                    error -> {
                                        Toast.makeText(getActivity(), getString(R.string.profile_fetching_info_error), Toast.LENGTH_SHORT).show();
                                        refreshProgress.showDefaultIcon();
                                    });

                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears tvProfileInfo and the section click listeners; a second unbind on the same
        // binding throws IllegalStateException.
        unbinder.unbind();
        // Disposing keeps a late profile result or error from reaching the released views; the
        // null lets a new view start a fresh request.
        if (profileSubscription != null) {
            profileSubscription.dispose();
            profileSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the switcher, which holds a menu item of the toolbar.
        refreshProgress = null;
        super.onDestroy();
    }

    @OnClick({R.id.p_comments, R.id.p_feed, R.id.p_messages, R.id.p_news, R.id.p_saved, R.id.p_scores, R.id.p_strawberry})
    public void onPartitionSelect(View v) {
        // Each of the seven bound ids posts exactly one route event; an id without a case posts
        // nothing.
        switch (v.getId()) {
            case R.id.p_feed:
                bus.post(new OpenRouteEvent(NavigationSection.ProfileFeed));
                break;
            case R.id.p_news:
                bus.post(new OpenRouteEvent(NavigationSection.ProfileNews));
                break;
            case R.id.p_saved:
                bus.post(new OpenRouteEvent(NavigationSection.ProfileSaved));
                break;
            case R.id.p_comments:
                bus.post(new OpenRouteEvent(NavigationSection.ProfileComments));
                break;
            case R.id.p_scores:
                bus.post(new OpenRouteEvent(NavigationSection.ProfileScores));
                break;
            case R.id.p_strawberry:
                bus.post(new OpenRouteEvent(NavigationSection.ProfileStrawberry));
                break;
            case R.id.p_messages:
                bus.post(new OpenRouteEvent(NavigationSection.ProfileMessages));
                break;
        }
    }


    private void updateProfileInfo() {
        // Fills the text only when logged in and a cached profile exists; otherwise the layout's
        // own text stays.
        if (api.isLoggedIn()) {
            UserInfo userInfo = PikabuApi.getInstance(getActivity()).getCachedProfile();
            if (userInfo != null) {
                tvProfileInfo.setText(userInfo.statistics);
            }
        }
    }

    /**
     * Static nested, so it holds no reference to the outer fragment and gets what it needs through
     * injection.
     */
    public static class LogoutDialogFragment extends AppCompatDialogFragment {

        @Inject
        PikabuApi api;
        @Inject
        Bus eventBus;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Injection has to run before the buttons can fire, because their handlers use api and
            // eventBus.
            MainApplication.getAppComponent().inject(this);

            return new AlertDialog.Builder(getContext())
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Logs out first, then posts ClearSearchEvent on the injected bus.
                        api.logout();
                        eventBus.post(new ClearSearchEvent());
                    })
                    .setNeutralButton(R.string.no, (dialog, which) -> {
                    })
                    .create();
        }

    }
}
