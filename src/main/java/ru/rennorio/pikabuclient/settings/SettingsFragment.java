/*
 * Settings screen that fills its rows from the presenter and sends row taps back to it.
 * onViewCreated binds the views, injects the presenter and settings, shows the app version, then
 * attaches the presenter and asks it to fill every label through the setter methods below.
 * onDestroyView undoes this in reverse order. A few rows skip the presenter: clearing storage asks
 * for confirmation first, comment text size opens its dialog directly, and licenses starts its own
 * activity. The theme and directory choosers read AppSettings themselves.
 */
package ru.rennorio.pikabuclient.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.Arrays;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.licenses.LicensesActivity;
import ru.rennorio.pikabuclient.ui.dialogs.CommentTextSizeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.ConfirmDialog;
import ru.rennorio.pikabuclient.ui.dialogs.DialogStorageSubscription;
import ru.rennorio.pikabuclient.ui.dialogs.DirectorySelectorDialog;
import ru.rennorio.pikabuclient.ui.dialogs.MessageDialog;
import ru.rennorio.pikabuclient.ui.dialogs.PostTextSizeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.RunnableListDialog;
import ru.rennorio.pikabuclient.ui.dialogs.StoragePostsCountDialog;

/**
 * Settings screen. The rows forward their clicks to SettingsPresenter, which answers through
 * SettingsView; the dialogs it opens report back over the bus.
 */
public class SettingsFragment extends Fragment implements SettingsView {

    /**
     * Both set by DaggerSettingsComponent through SettingsFragment_MembersInjector.
     */
    SettingsPresenter presenter;
    /**
     * Read directly for three values: the subscription flag, night mode and the stored directory.
     */
    AppSettings settings;

    @BindView(R.id.settings_cb_storage_load_subscription) CheckBox switchStorageLoadSubscription;
    @BindView(R.id.settings_comments_text_size_summary) TextView tvCommentTextSizeSummary;
    @BindView(R.id.settings_post_text_size_summary) TextView tvPostTextSizeSummary;
    @BindView(R.id.settings_tv_version) TextView tvVersion;
    @BindView(R.id.settings_tv_storage_path) TextView tvStoragePath;
    @BindView(R.id.settings_tv_storage_post_count) TextView tvStoragePostsCount;
    @BindView(R.id.settings_tv_storage_load_subscription_summary) TextView tvStorageLoadSubscriptionSummary;
    @BindView(R.id.change_theme_label) TextView tvChangeThemeLabel;

    /**
     * Kept from bind in onViewCreated until onDestroyView, where it clears the bound fields.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because the version text and the presenter's setters write to these
        // fields; before bind they are null.
        unbinder = ButterKnife.bind(this, view);

        // Runs on every view creation, so a recreated view gets a newly built presenter and
        // settings. It must finish before attachView below.
        DaggerSettingsComponent.builder()
                .settingsModule(new SettingsModule(this))
                .appComponent(MainApplication.getAppComponent())
                .build()
                .inject(this);

        // If the package lookup fails, the stack trace is printed and the version row keeps the
        // text from the layout.
        try {
            tvVersion.setText(getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Attached before updateViews so the presenter has a view to push labels to.
        presenter.attachView(this);
        presenter.updateViews();
    }

    @Override
    public void onDestroyView() {
        // The presenter drops the view before unbind nulls the fields that its setters write to.
        presenter.detachView(false);
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.settings_cb_storage_load_subscription)
    void storageSubscribeClick() {
        // The box has already toggled itself; it shows the stored state until the presenter
        // changes it.
        switchStorageLoadSubscription.setChecked(settings.isSubscriptionNew());
        // The box and its label row both lead to the same presenter call; the presenter decides
        // the new state and sets it through setStorageLoadSubscriptionChecked.
        presenter.onStorageSubscribeLabelClick();
    }

    @OnClick(R.id.settings_storage_daily_load)
    void storageSubscribeLabelClick() {
        presenter.onStorageSubscribeLabelClick();
    }

    @OnClick(R.id.settings_view_storage_post_count)
    void storagePostsCountClick() {
        presenter.onStoragePostsCountClick();
    }

    @OnClick(R.id.settings_view_storage_path)
    void onStoragePathClick() {
        presenter.onStoragePathClick();
    }

    @OnClick(R.id.settings_view_clear_cache)
    void clearCacheClick() {
        presenter.clearCache();
    }

    @OnClick(R.id.settings_view_clear_storage)
    void clearStorageClick() {
        // Clearing storage runs only from onConfirm; dismissing the dialog leaves storage as it
        // is.
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.are_you_sure));
        dialog.setCallback(new ConfirmDialog.EmptyCallback() {
            @Override
            public void onConfirm() {
                presenter.clearStorage();
            }
        });
        // The tag names this dialog in the fragment manager.
        dialog.show(getFragmentManager(), "yes-no-dialog-clear-storage");
    }

    @OnClick(R.id.settings_theme)
    void themeSettingsClick() {
        presenter.onThemeClick();
    }

    @OnClick(R.id.settings_post_text_size)
    void postTextClick() {
        presenter.onPostTextSizeClick();
    }

    @OnClick(R.id.settings_comments_text_size)
    void commentTextSizeClick() {
        // Shown without going through the presenter, so the comment size summary depends on a
        // later updateViews or presenter call.
        CommentTextSizeDialog.show(getFragmentManager());
    }

    @OnClick(R.id.settings_open_source_licenses)
    void openSourceLicensesClick() {
        startActivity(new Intent(getContext(), LicensesActivity.class));
    }

    @Override
    public boolean isActive() {
        // True only between onViewCreated and onDestroyView while the fragment is added; the
        // presenter can check it before calling back.
        return isAdded() && getView() != null;
    }

    @Override
    public void showMessage(String message) {
        // Needs a live root view, so it holds only while isActive is true.
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showWarning(String message) {
        MessageDialog.showDialog(getFragmentManager(), message);
    }

    @Override
    public void showPostTextSizeDialog() {
        PostTextSizeDialog.show(getFragmentManager());
    }

    /**
     * Picking the theme that is already on does nothing; the other one restarts the app in it.
     */
    @Override
    public void showThemeChooser() {
        Runnable toggle = () -> presenter.toggleNightMode();
        Runnable keep = () -> { };
        RunnableListDialog dialog = new RunnableListDialog();
        // Labels are always default then dark; the actions follow the current mode. Example: with
        // night mode on, the list is (toggle, keep), so tapping default toggles and tapping dark
        // does nothing.
        dialog.setItemsAndActions(
                Arrays.asList(getString(R.string.default_theme), getString(R.string.dark_theme)),
                settings.isNightMode() ? Arrays.asList(toggle, keep) : Arrays.asList(keep, toggle));
        dialog.show(getFragmentManager(), "theme-chooser");
    }

    @Override
    public void setThemeLabel(String s) {
        tvChangeThemeLabel.setText(s);
    }

    @Override
    public void setPostTextSizeSummary(String postFontSizeLabel) {
        tvPostTextSizeSummary.setText(postFontSizeLabel);
    }

    @Override
    public void setCommentTextSizeSummary(String commentFontSizeLabel) {
        tvCommentTextSizeSummary.setText(commentFontSizeLabel);
    }

    @Override
    public void setStoragePostsCount(String postCount) {
        tvStoragePostsCount.setText(postCount);
    }

    @Override
    public void showStoragePostsCountDialog() {
        StoragePostsCountDialog.show(getFragmentManager());
    }

    @Override
    public void setStoragePathSummary(String directory) {
        // Writes the same text view as setStoragePath.
        tvStoragePath.setText(directory);
    }

    /**
     * Opens the chooser at the stored directory.
     */
    @Override
    public void showStoragePathChooser() {
        DirectorySelectorDialog.showDialog(getFragmentManager(), settings.getDirectory());
    }

    @Override
    public void setStoragePath(String directory) {
        tvStoragePath.setText(directory);
    }

    @Override
    public void setStorageLoadSubscriptionSummary(String s) {
        tvStorageLoadSubscriptionSummary.setText(s);
    }

    @Override
    public void setStorageLoadSubscriptionChecked(boolean subscriptionNew) {
        // Sets the box after storageSubscribeClick has reset it to the stored value.
        switchStorageLoadSubscription.setChecked(subscriptionNew);
    }

    @Override
    public void showLoadSubscriptionDialog() {
        DialogStorageSubscription.show(getFragmentManager());
    }
}
