/*
 * Connects a SettingsFragment to its inflated layout. The constructor looks up each view by id in
 * source, assigns eight widget fields on the fragment, and attaches debounced click listeners to
 * ten views that call the fragment's handler methods. Each view with a listener is also kept in a
 * field of this class so unbind can detach it. unbind clears the fragment's fields and every
 * listener, and can run only once.
 */
package ru.rennorio.pikabuclient.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private SettingsFragment target;

    /**
     * The fragment's fields cover only the checkbox and text views, so the views that only receive
     * clicks are held here for unbind to reach.
     */
    private View storageLoadSubscriptionView;
    private View storageDailyLoadView;
    private View storagePostsCountView;
    private View storagePathView;
    private View clearCacheView;
    private View clearStorageView;
    private View themeView;
    private View postTextSizeView;
    private View commentTextSizeView;
    private View openSourceLicensesView;

    /**
     * findRequiredView throws if an id is absent from source, and the description string passed
     * with each lookup appears in that error.
     */
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;

        View view;
        // This id is both a field and a click target, so the one view is cast to CheckBox for the
        // fragment and also stored for listener removal; castView throws if the view is not a
        // CheckBox.
        view = Utils.findRequiredView(source, R.id.settings_cb_storage_load_subscription, "field 'switchStorageLoadSubscription' and method 'storageSubscribeClick'");
        target.switchStorageLoadSubscription = Utils.castView(view, R.id.settings_cb_storage_load_subscription, "field 'switchStorageLoadSubscription'", CheckBox.class);
        storageLoadSubscriptionView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
        // the handler once. The listener captures target, which is why unbind must remove it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.storageSubscribeClick();
            }
        });
        // These text views only display values, so they get no listener; findRequiredViewAsType
        // does the lookup and the cast in one call.
        target.tvCommentTextSizeSummary = Utils.findRequiredViewAsType(source, R.id.settings_comments_text_size_summary, "field 'tvCommentTextSizeSummary'", TextView.class);
        target.tvPostTextSizeSummary = Utils.findRequiredViewAsType(source, R.id.settings_post_text_size_summary, "field 'tvPostTextSizeSummary'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.settings_tv_version, "field 'tvVersion'", TextView.class);
        target.tvStoragePath = Utils.findRequiredViewAsType(source, R.id.settings_tv_storage_path, "field 'tvStoragePath'", TextView.class);
        target.tvStoragePostsCount = Utils.findRequiredViewAsType(source, R.id.settings_tv_storage_post_count, "field 'tvStoragePostsCount'", TextView.class);
        target.tvStorageLoadSubscriptionSummary = Utils.findRequiredViewAsType(source, R.id.settings_tv_storage_load_subscription_summary, "field 'tvStorageLoadSubscriptionSummary'", TextView.class);
        target.tvChangeThemeLabel = Utils.findRequiredViewAsType(source, R.id.change_theme_label, "field 'tvChangeThemeLabel'", TextView.class);


        // From here on the views are only click targets and are not assigned to fragment fields.
        view = Utils.findRequiredView(source, R.id.settings_storage_daily_load, "method 'storageSubscribeLabelClick'");
        storageDailyLoadView = view;

        // This row calls storageSubscribeLabelClick, which is a separate handler from the
        // checkbox's storageSubscribeClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.storageSubscribeLabelClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.settings_view_storage_post_count, "method 'storagePostsCountClick'");
        storagePostsCountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.storagePostsCountClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.settings_view_storage_path, "method 'onStoragePathClick'");
        storagePathView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStoragePathClick();
            }
        });

        // The clear-cache and clear-storage rows below call separate handlers, one each.
        view = Utils.findRequiredView(source, R.id.settings_view_clear_cache, "method 'clearCacheClick'");
        clearCacheView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearCacheClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_view_clear_storage, "method 'clearStorageClick'");
        clearStorageView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearStorageClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_theme, "method 'themeSettingsClick'");
        themeView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.themeSettingsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_post_text_size, "method 'postTextClick'");
        postTextSizeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.postTextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_comments_text_size, "method 'commentTextSizeClick'");
        commentTextSizeView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.commentTextSizeClick();
            }
        });
        // Last binding; every view stored in a field above must also be released in unbind.
        view = Utils.findRequiredView(source, R.id.settings_open_source_licenses, "method 'openSourceLicensesClick'");
        openSourceLicensesView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSourceLicensesClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be nulled first; a second call then sees null and
        // throws IllegalStateException.
        SettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fragment's fields drops its references to views from the discarded layout.
        target.switchStorageLoadSubscription = null;
        target.tvCommentTextSizeSummary = null;
        target.tvPostTextSizeSummary = null;
        target.tvVersion = null;
        target.tvStoragePath = null;
        target.tvStoragePostsCount = null;
        target.tvStorageLoadSubscriptionSummary = null;
        target.tvChangeThemeLabel = null;

        // Removing the listeners matters as well as dropping the fields: each anonymous listener
        // holds target, so a view that outlives the binding would still reach the fragment.
        storageLoadSubscriptionView.setOnClickListener(null);
        storageLoadSubscriptionView = null;

        storageDailyLoadView.setOnClickListener(null);
        storageDailyLoadView = null;

        storagePostsCountView.setOnClickListener(null);
        storagePostsCountView = null;

        storagePathView.setOnClickListener(null);
        storagePathView = null;

        clearCacheView.setOnClickListener(null);
        clearCacheView = null;

        clearStorageView.setOnClickListener(null);
        clearStorageView = null;

        themeView.setOnClickListener(null);
        themeView = null;

        postTextSizeView.setOnClickListener(null);
        postTextSizeView = null;

        commentTextSizeView.setOnClickListener(null);
        commentTextSizeView = null;

        openSourceLicensesView.setOnClickListener(null);
        openSourceLicensesView = null;
    }
}
