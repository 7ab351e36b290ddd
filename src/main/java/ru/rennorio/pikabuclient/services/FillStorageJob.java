/*
 * Keeps a daily offline download of posts going through FirebaseJobDispatcher as a chain of
 * one-shot jobs. scheduleDownload turns a time of day into a delay from now and replaces any
 * pending job under the shared tag. While the new subscription setting is on, onStartJob either
 * launches OfflinePostDownloadService or, when Wi-Fi is required but missing, shows a
 * notification, and in both cases schedules the next run. The chain ends once the setting is off,
 * because nothing reschedules then. migrateLegacySubscription converts the old subscription flag
 * once, and cancelDownload drops the pending job by its tag.
 */
package ru.rennorio.pikabuclient.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import timber.log.Timber;

import java.util.Calendar;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.util.ConnectionUtils;
import ru.rennorio.pikabuclient.util.TimeUtils;

public class FillStorageJob extends JobService {
	public static void migrateLegacySubscription(Context context) {
		SharedPrefs sharedPreferences = SharedPrefs.getInstance(context);

		// Once the flag is written at the end, every later call returns here.
		if (sharedPreferences.getBoolean(LEGACY_MIGRATE_SUBSCRIPTION_KEY, false)) return;

		//Миграция настроек подписки со старых версий
		AppSettings preferences = AppSettings.getInstance(context);
		if (preferences.isSubscription()) {
			// The legacy flag is always cleared; the new flag is set only when a subscription time
			// is stored.
			preferences.setSubscription(false);
			// Без сохранённого времени старую подписку не запланировать: она остаётся выключенной
			if (sharedPreferences.contains(context.getString(R.string.pref_key_storage_subscription_time))) {
				preferences.setSubscriptionNew(true);
				scheduleDownload(context, preferences.getSubscriptionTime());
			}
		} else if (preferences.isSubscriptionNew()) {
			scheduleDownload(context, preferences.getSubscriptionTime());
		}
		// Written last: if scheduling throws, the flag stays unset and the migration is tried
		// again on the next call.
		sharedPreferences.putBoolean(LEGACY_MIGRATE_SUBSCRIPTION_KEY, true);
	}

	private static final String LEGACY_MIGRATE_SUBSCRIPTION_KEY = "LEGACY_MIGRATE_SUBSCRIPTION_KEY";
	private static final String PIKABU_STORAGE_JOB_TAG = "storage_download_task";

	public static void scheduleDownload(Context context, long nextTime) {
		Calendar calendar;

		/* Рассчитываемое значение задержки в секундах */
		int delayTime;
		/* Текущее время суток в миллисекундах */
		calendar = Calendar.getInstance();
		// nextTime is compared with the milliseconds since local midnight, so it is read as a time
		// of day in the same unit.
		long currentDayMillis = TimeUtils.hoursToMillis(calendar.get(Calendar.HOUR_OF_DAY))
				+ TimeUtils.minutesToMillis(calendar.get(Calendar.MINUTE))
				+ TimeUtils.secondsToMillis(calendar.get(Calendar.SECOND));
		/* Число секунд, оставшихся до начала выполнения */
		delayTime = Math.round((nextTime - currentDayMillis) / 1000);
		/* Если время уже прошло, перенести на следующие сутки */
		if (delayTime <= 0) {
			// Example: a target of 08:00 (28,800,000 ms) at 09:00 (32,400,000 ms) gives -3600 s,
			// which becomes 82,800 s. A delay of exactly 0 is also pushed a day, so rescheduling
			// at or after the target time lands on the next day.
			delayTime += 24 * 60 * 60;
		}

		// The application context must be MainApplication, otherwise the cast throws.
		FirebaseJobDispatcher dispatcher = ((MainApplication) context.getApplicationContext()).getJobDispatcher();
		// The same tag with replace-current means each call replaces the pending job instead of
		// adding another; mustSchedule throws if scheduling fails. The window is in seconds and
		// allows the run to start up to 30 s late.
		dispatcher.mustSchedule(dispatcher.newJobBuilder()
				.setTag(PIKABU_STORAGE_JOB_TAG)
				.setService(FillStorageJob.class)
				.setLifetime(1)
				.setRecurring(false)
				.setReplaceCurrent(true)
				.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
				.setTrigger(Trigger.executionWindow(delayTime, delayTime + 30)) //Диапазон между началом и концом выполнения
				.setConstraints(new int[]{2})
				.build());
	}

	public static void cancelDownload(Context context) {
		FirebaseJobDispatcher dispatcher = ((MainApplication) context.getApplicationContext()).getJobDispatcher();
		dispatcher.cancel(PIKABU_STORAGE_JOB_TAG);
	}

	@Override
	public boolean onStartJob(JobParameters job) {
		Timber.d("onStartJob");

		Context context = getApplicationContext();
		AppSettings preferences = MainApplication.getAppComponent().getSettings();
		// With the setting off, nothing runs and nothing is rescheduled, which ends the chain.
		if (preferences.isSubscriptionNew()) {
			boolean isConnectionNotAllowed = false;
			if (preferences.isSubscriptionWifiOnly()) {
				// Only the Wi-Fi-only setting restricts the run; without it, the download is
				// launched whatever the connection.
				isConnectionNotAllowed = !ConnectionUtils.isWifiConnected(context);
			}

			if (isConnectionNotAllowed) {
				//Ничего не загружаем
				Notification notification = new NotificationCompat.Builder(context)
						.setContentTitle(getString(R.string.pikabu_storage))
						.setSmallIcon(R.drawable.ic_cookie_couple_notif)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.str_connection_not_allow_to_download)))
						.build();
				// Tapping the notification dismisses it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				// A fixed id makes each skipped run replace the previous notice instead of
				// stacking another.
				notificationManager.notify(823730, notification);

				//Перепланировать
				scheduleDownload(context, preferences.getSubscriptionTime());
			} else {
				//Загружаем
				OfflinePostDownloadService.launchDownload(context, preferences.getDirectory(), "storage4.dat", preferences.getPostCount());
				//Перепланировать
				scheduleDownload(context, preferences.getSubscriptionTime());
			}
		}

		/* false: вся работа уже выполнена, задача в фоне не продолжается */
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters job) {
		Timber.d("onStopJob");
		// Returning false asks the dispatcher not to retry the job once it is stopped.
		return false;
	}
}
