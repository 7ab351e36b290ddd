/*
 * Tests the offline storage with a fresh site and a temporary folder as the storage directory, set
 * to take two posts per download. One test runs a download through the bound
 * OfflinePostDownloadService from the storage feed screen, then checks the feed, the notification
 * and the stored file with its local image copies. Another writes a storage file by hand and
 * clears it from the toolbar menu. A third sets a daily time in the settings dialog, moves the
 * main looper clock to the alarm and runs FillStorageJob under a mobile network and then under
 * Wi-Fi. The last checks that a boot broadcast schedules the job again. Started services are not
 * run on their own, so the helpers take their start intents and run them by hand.
 */
package ru.rennorio.pikabuclient.storagefeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.bumptech.glide.Glide;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.content.Content;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.StorageImageContent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.services.FillStorageJob;
import ru.rennorio.pikabuclient.services.OfflinePostDownloadService;
import ru.rennorio.pikabuclient.services.OfflineStorage;
import ru.rennorio.pikabuclient.settings.SettingsActivity;
import ru.rennorio.pikabuclient.storagefeed.source.FileStorageSource;
import ru.rennorio.pikabuclient.ui.MainActivity;

/** The offline storage: download, the storage feed, clear, the daily download and its reschedule after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Each test gets its own folder, which is deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppSettings settings;
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSingletons.freshSite(true);
        // Glide too keeps the first test's context (and its cache folder)
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        // Clearing Glide's private static instance by reflection makes the next Glide use build a
        // new one from this test's app context.
        glide.set(null, null);
        settings = AppSettings.getInstance(app);
        dir = new File(tmp.getRoot(), "storage");
        // The folder is not created here. The clear test makes it with mkdirs itself, and clearing
        // must remove it again.
        settings.setDirectory(dir.getPath());
        // Two posts per download, which the feed count and the size of the stored file later
        // check.
        settings.setPostCount(2);
    }

    @After
    public void tearDown() {
        TestSingletons.restoreRx();
    }

    @Test
    public void downloadStoresPostsWithTheirImagesAndTheFeedListsThem() throws Exception {
        // Bound before the feed opens, so the feed connects to this instance.
        OfflinePostDownloadService service = bindDownloadService();
        MainActivity activity = openStorageFeed();
        TextView button = activity.findViewById(R.id.message_button);
        assertEquals(app.getString(R.string.str_download_posts), button.getText().toString());

        button.performClick();
        // The click only asks to start the service. Its intent is taken from the shadow and handed
        // to onStartCommand here.
        service.onStartCommand(nextStarted(OfflinePostDownloadService.class), 0, 1);
        idle();
        // progress reaches the screen through the service's listener, and the notification offers Stop
        assertEquals(app.getString(R.string.str_stop), button.getText().toString());
        // While the download runs, the notification carries a single action.
        assertEquals(1, notification(823729).actions.length);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The download runs off the main thread, so the list shows only after polling.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.str_ready), notification(823729).extras.getString(Notification.EXTRA_TEXT));

        // The second argument is a cancel check that always answers no, so the whole file is read.
        // storage4.dat is the name the service writes in the storage folder.
        List<PostItem> stored = OfflineStorage.loadPosts(new File(dir, "storage4.dat"), () -> false);
        assertEquals(2, stored.size());
        int images = 0;
        for (PostItem post : stored) {
            for (Content content : post.getContent()) {
                // No remote image items may remain; each image must have become a stored copy.
                assertFalse(content instanceof ImageContent);
                if (content instanceof StorageImageContent) {
                    File copy = new File(((StorageImageContent) content).getLocalPath());
                    // Canonical paths are compared so that links or relative parts in the temp
                    // path do not cause a false mismatch.
                    assertEquals(dir.getCanonicalFile(), copy.getParentFile().getCanonicalFile());
                    assertTrue(copy.length() > 0);
                    assertTrue(((StorageImageContent) content).getWidth() > 0);
                    images++;
                }
            }
        }
        assertTrue(images > 0);
        // the run's worker thread ends with it
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("DownloadStorageTask")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void clearStorageEmptiesTheFeed() throws Exception {
        // An extra file in the folder, so the clear has to delete more than the storage file.
        assertTrue(dir.mkdirs() && new File(dir, "copy.jpg").createNewFile());
        // The posts are taken from the site's first hot page directly, without the download
        // service.
        List<PostItem> posts = PikabuApi.getInstance(app).getPosts("https://pikabu.ru/hot?page=1");
        // Written in the file format the feed reads, so the screen lists them without any
        // download.
        OfflineStorage.writePosts(new File(dir, "storage4.dat"), new OfflineStorage.StorageMeta(7), posts);
        // Bound even though nothing is downloaded here, because opening the feed binds the
        // service.
        bindDownloadService();
        MainActivity activity = openStorageFeed();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(posts.size(), list.getAdapter().getItemCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu item's action is run directly instead of tapping the toolbar.
        toolbar.getMenu().performIdentifierAction(R.id.menu_storage_feed_clear_storage, 0);
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("yes-no-dialog-clear-storage");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Clearing removes the whole folder, extra file included, and the feed switches to its
        // empty view.
        assertFalse(dir.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_container).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        // A new source reading from the same settings must also find no posts.
        assertTrue(new FileStorageSource(settings).loadPosts().blockingFirst().isEmpty());
    }

    @Test
    public void dailySubscriptionRunsTheDownloadWhenTheClockReachesIt() {
        // With auto scheduling on, set alarms fire their intents as the shadow clock passes them.
        ShadowAlarmManager.setAutoSchedule(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.settings_storage_daily_load).performClick();
        idle();
        // the time of day now (seconds dropped): the first run comes a day later, at most
        Calendar now = Calendar.getInstance();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogStorageSubscription")).getDialog();
        TimePicker time = dialog.findViewById(R.id.timePicker);
        // The seconds are dropped, so the chosen minute began up to 59 seconds ago.
        time.setHour(now.get(Calendar.HOUR_OF_DAY));
        time.setMinute(now.get(Calendar.MINUTE));
        ((CheckBox) dialog.findViewById(R.id.cb_wifi_only)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(settings.isSubscriptionNew());
        assertTrue(((TextView) activity.findViewById(R.id.settings_tv_storage_load_subscription_summary)).getText().toString().endsWith("Wi-Fi"));

        // not yet due a second before the time; due at it; without Wi-Fi only a notice, and the next day is set
        network(ConnectivityManager.TYPE_MOBILE);
        // alarmIn is the delay in milliseconds to the next alarm. The assertion allows the chosen
        // minute to lie up to 60 seconds in the past, plus 2 seconds for the time spent since the
        // picker was set, so it accepts anything from DAY − 62,000 up to DAY.
        long due = alarmIn();
        assertTrue(due > DAY - 62_000 && due <= DAY);
        // One second before the trigger, nothing has started the job yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due - 1000));
        assertNull(nextStarted(FillStorageJob.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Exactly at the trigger, the alarm's intent for FillStorageJob appears, and the job is
        // run by hand.
        runJob(nextStarted(FillStorageJob.class));
        assertNull(nextStarted(OfflinePostDownloadService.class));
        assertNotNull(notification(823730));
        // The job sets the alarm for the following day even when it skips the download.
        assertTrue(alarmIn() > DAY - 62_000);

        // with Wi-Fi the next day's run starts the download of the set count into the set folder
        network(ConnectivityManager.TYPE_WIFI);
        // Advancing the clock by exactly the delay to the next alarm fires the next day's run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarmIn()));
        runJob(nextStarted(FillStorageJob.class));
        Intent download = nextStarted(OfflinePostDownloadService.class);
        // The start intent carries the folder and the post count from settings under these extra
        // keys.
        assertEquals(dir.getPath(), download.getStringExtra("ru.rennorio.pikabuclient.services.param_download"));
        assertEquals(2, download.getIntExtra("ru.rennorio.pikabuclient.services.param_storage_posts_count", 0));
        assertTrue(alarmIn() > DAY - 62_000);
    }

    @Test
    public void bootCompletedSchedulesTheDailyDownloadAgain() {
        settings.setSubscriptionNew(true);
        // 3600 × 1000 ms, that is, one hour.
        settings.setSubscriptionTime(3600_000L);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The scheduled PendingIntent must target FillStorageJob.
        assertEquals(FillStorageJob.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** The download service as the system runs it: created once, bound by the feed, started by intents handed over by the test. */
    private OfflinePostDownloadService bindDownloadService() {
        OfflinePostDownloadService service = Robolectric.buildService(OfflinePostDownloadService.class).create().get();
        // Registers this service's binder, so a bindService call from the app for this component
        // gets it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OfflinePostDownloadService.class), service.onBind(null));
        return service;
    }

    private MainActivity openStorageFeed() {
        // The extra asks MainActivity to open the storage section at start.
        Intent intent = new Intent(app, MainActivity.class).putExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_SHOW_PARTITION",
                "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_STORAGE");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void runJob(Intent intent) {
        // Builds the job with the intent and calls onStartCommand once, as the system would after
        // the alarm.
        Robolectric.buildService(FillStorageJob.class, intent).create().startCommand(0, 1);
    }

    /** The next intent the app started that class with (others, and binds, are skipped), or null. */
    private Intent nextStarted(Class<?> service) {
        // Drains started intents until one matches. Intents without an action, and intents for
        // other classes, are used up, so later calls will not see them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getAction() != null && intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private long alarmIn() {
        // Alarm trigger times are on the elapsed-realtime clock, so subtracting its current value
        // gives the delay in milliseconds. If no alarm is scheduled, peek returns null and this
        // throws.
        return shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
    }

    private void network(int type) {
        // Replaces the active network with a connected one of the given type; this is what the
        // Wi-Fi-only check sees.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work until the condition holds (the download runs on its own threads). */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 60 seconds, idling the main looper every 20 ms. The assert after the
        // loop fails the test if the condition never held.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
