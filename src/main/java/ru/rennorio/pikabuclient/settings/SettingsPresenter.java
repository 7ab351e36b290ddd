/*
 * Connects the settings screen to AppSettings. Click handlers ask the view to open a dialog or
 * chooser, and Bus events write the chosen value to AppSettings and refresh the matching summary.
 * The presenter is registered on the Bus only between attachView and detachView, so the Subscribe
 * methods receive events only in that window. updateViews copies every stored setting into the
 * view. clearStorage and clearCache do file and database work on the io scheduler and report the
 * result on the main thread.
 */
package ru.rennorio.pikabuclient.settings;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.CountEvent;
import ru.rennorio.pikabuclient.bus.PositionEvent;
import ru.rennorio.pikabuclient.bus.PostIdEvent;
import ru.rennorio.pikabuclient.bus.RefreshFeedEvent;
import ru.rennorio.pikabuclient.bus.TextEvent;
import ru.rennorio.pikabuclient.bus.TimestampEvent;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.managers.AppDirectories;
import ru.rennorio.pikabuclient.services.FillStorageJob;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.FileUtils;

public class SettingsPresenter implements MvpPresenter<SettingsView> {

    private SettingsView view;
    private Bus bus;
    private Context context;
    private AppSettings dataManager;

    public SettingsPresenter(Context context, SettingsView view, Bus bus, AppSettings dataManager) {
        this.view = view;
        this.bus = bus;
        this.context = context;
        this.dataManager = dataManager;
    }

    @Subscribe
    public void storagePostCountChange(PositionEvent event) {
        // The event's position is used as the post count; it is stored, then shown as decimal
        // text, so 50 becomes "50".
        dataManager.setPostCount(event.position);
        view.setStoragePostsCount(String.valueOf(event.position));
    }

    @Subscribe
    public void storagePathChange(TextEvent event) {
        // The event text is stored as the directory path, and the warning is shown on every change
        // before the summary is updated.
        dataManager.setDirectory(event.text);
        view.showWarning(getString(R.string.str_notification_directory_must_be_clean));
        view.setStoragePathSummary(event.text);
    }

    @Subscribe
    public void subscribeStorage(TimestampEvent event) {
        // The flag must be set before buildSubscriptionSummary runs, because that method branches
        // on isSubscriptionNew and would otherwise return the unsubscribed text. The event's
        // isForced value is stored as the Wi-Fi-only flag.
        dataManager.setSubscriptionNew(true);
        dataManager.setSubscriptionTime(event.timestamp);
        dataManager.setSubscriptionWifiOnly(event.isForced);

        FillStorageJob.scheduleDownload(context, event.timestamp);

        String summary = buildSubscriptionSummary();
        view.setStorageLoadSubscriptionSummary(summary);
        view.setStorageLoadSubscriptionChecked(true);
    }

    @Subscribe
    public void postTextSizeChange(CountEvent event) {
        // The summary is read back from AppSettings as a label rather than built from the raw
        // count.
        dataManager.setPostFontSize(event.count);
        view.setPostTextSizeSummary(dataManager.getPostFontSizeLabel());
    }

    @Subscribe
    public void commentTextSizeChange(PostIdEvent event) {
        // The event's postId field carries the comment font size here.
        dataManager.setCommentFontSize(event.postId);
        view.setCommentTextSizeSummary(dataManager.getCommentFontSizeLabel());
    }

    public void toggleNightMode() {
        // Flips the stored night-mode flag, then restarts the app through AndroidUtils using the
        // view's context.
        dataManager.setNightMode(!dataManager.isNightMode(), true);
        AndroidUtils.restartApp(view.getContext());
    }

    public void onStoragePostsCountClick() {
        view.showStoragePostsCountDialog();
    }

    public void onThemeClick() {
        view.showThemeChooser();
    }

    public void onStoragePathClick() {
        view.showStoragePathChooser();
        view.setStoragePath(dataManager.getDirectory());
    }

    public void onPostTextSizeClick() {
        view.showPostTextSizeDialog();
    }

    public void onStorageSubscribeLabelClick() {
        // Works as a toggle. With a subscription active, it clears the flag, cancels the scheduled
        // job and unchecks the box; the summary then falls back to the default text. Otherwise it
        // only asks the view for the subscription dialog.
        if (dataManager.isSubscriptionNew()) {
            dataManager.setSubscriptionNew(false);
            FillStorageJob.cancelDownload(context);
            view.setStorageLoadSubscriptionSummary(buildSubscriptionSummary());
            view.setStorageLoadSubscriptionChecked(false);
        } else
            view.showLoadSubscriptionDialog();
    }

    public void clearStorage() {
        // subscribeOn moves the deletion to the io scheduler, and observeOn delivers the result on
        // the main thread. The returned Object is only a signal, because in RxJava 2 fromCallable
        // treats a null result as an error.
        Observable
                .fromCallable(() -> {
                    File directory = new File(dataManager.getDirectory());
                    File file = new File(directory, "storage4.dat");
                    // The named file is removed first, then the whole directory; the return value
                    // of delete is ignored.
                    if (file.exists()) //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    FileUtils.deleteRecursively(directory);
                    return new Object();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(value -> {
                    // RefreshFeedEvent is posted even if the screen is gone, while messages are
                    // shown only when isActive, since the background work can finish after the
                    // fragment has left.
                    bus.post(new RefreshFeedEvent());
                    if (view.isActive())
                        view.showMessage(getString(R.string.storage_cleared));
                }, exception -> {
                    if (view.isActive())
                        view.showMessage(getString(R.string.storage_clear_failed));
                });
    }

    public void clearCache() {
        // Clears the posts table and Glide's disk cache off the main thread, which Glide's
        // clearDiskCache requires. The app directories are then created again.
        Observable
                .fromCallable(() -> {
                    DatabaseHelper.getPostsTable(context).clear();
                    Glide.get(context).clearDiskCache();
                    AppDirectories.getInstance(context).createDirectories();
                    return new Object();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(value -> {
                    if (view.isActive())
                        view.showMessage(getString(R.string.cache_cleared));
                }, exception -> {
                    if (view.isActive())
                        view.showMessage(getString(R.string.cache_clear_failed));
                });
    }

    private String getString(int stringRes) {
        return context.getString(stringRes);
    }

    private String buildSubscriptionSummary() {
        String summary;
        if (dataManager.isSubscriptionNew()) {
            // The time zone is fixed to GMT+0, so the stored milliseconds are shown without any
            // local offset. For example, 3600000 with Wi-Fi only gives the R.string.in text, then
            // 01:00 Wi-Fi.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            summary = String.format(Locale.US, "%s %s", getString(R.string.in),
                    dateFormat.format(new Date(dataManager.getSubscriptionTime())));
            if (dataManager.isSubscriptionWifiOnly())
                summary += " Wi-Fi";
        } else
            summary = getString(R.string.settings_storage_load_subscribe_summary);
        return summary;
    }

    void updateViews() {
        // Pushes every stored setting into the view; the checkbox state follows isSubscriptionNew.
        view.setThemeLabel(getString(dataManager.isNightMode() ? R.string.dark_theme : R.string.default_theme));
        view.setPostTextSizeSummary(dataManager.getPostFontSizeLabel());
        view.setCommentTextSizeSummary(dataManager.getCommentFontSizeLabel());
        view.setStoragePostsCount(String.valueOf(dataManager.getPostCount()));
        view.setStoragePathSummary(dataManager.getDirectory());
        view.setStorageLoadSubscriptionSummary(buildSubscriptionSummary());
        view.setStorageLoadSubscriptionChecked(dataManager.isSubscriptionNew());
    }

    @Override
    public void attachView(SettingsView view) {
        // The view argument is not stored; the presenter keeps using the view given to its
        // constructor.
        bus.register(this);
    }

    /**
     * Counterpart of attachView(SettingsView), passing this to bus.unregister. retainInstance is ignored.
     */
    @Override
    public void detachView(boolean retainInstance) {
        bus.unregister(this);
    }
}
