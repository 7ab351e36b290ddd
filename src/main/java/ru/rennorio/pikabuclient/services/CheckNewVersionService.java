/*
 * Checks at most once a day whether the app's store page lists a newer version than the installed
 * one. checkForUpdate reads and updates the last check time in SharedPrefs, fetches the page with
 * Jsoup and compares the version parts as numbers. When the page version is ahead, it posts a
 * TitleUrlEvent with both versions to the bus on the main thread. Failures are only logged.
 */
package ru.rennorio.pikabuclient.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import timber.log.Timber;

import javax.inject.Inject;

import org.jsoup.Jsoup;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.bus.TitleUrlEvent;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public class CheckNewVersionService extends IntentService {
	/**
	 * Main-looper handler: onHandleIntent runs on the service's worker thread, so the bus event is
	 * handed to the main thread through this handler.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	@Inject Bus bus;
	@Inject SharedPrefs preferences;

	public CheckNewVersionService() {
		super("CheckNewVersionService");
		// Injection runs in the constructor, so bus and preferences are set before any intent
		// reaches onHandleIntent.
		MainApplication.getAppComponent().inject(this);
	}

	/**
	 * Starts this service to check whether a newer application version is published.
	 *
	 * @see IntentService
	 */
	public static void startVersionCheck(Context context) {
		Intent intent = new Intent(context, CheckNewVersionService.class);
		intent.setAction(ACTION_CHECK_APP_VERSION);
		context.startService(intent);
	}

	private static final String ACTION_CHECK_APP_VERSION = "ru.rennorio.pikabuclient.services.action.checkappversion";

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CHECK_APP_VERSION.equals(action)) {
				checkForUpdate();
			}
		}
	}

	private void checkForUpdate() {
		long lastCheckTime = System.currentTimeMillis();
		if (preferences.contains("check-new-version-last-time")) {
			lastCheckTime = preferences.getLong("check-new-version-last-time", lastCheckTime);
			// Example: a check 20 hours ago gives 72,000,000 ms, below DAY_IN_MILLIS (86,400,000),
			// so nothing is fetched. On the first run the key is absent and the check goes ahead.
			if (System.currentTimeMillis() - lastCheckTime < DateUtils.DAY_IN_MILLIS) {
				return;
			}
		}
		// The time is stored before the request, so a failed or thrown fetch still blocks another
		// attempt for a day.
		preferences.putLong("check-new-version-last-time", System.currentTimeMillis());

		try {
			// Every ".dev" in the package name is removed, so a dev build looks up the release
			// package's page.
			String myUrl = "https://play.google.com/store/apps/details?id=" + getPackageName().replace(".dev", "");
			String userAgent = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";
			String userReferrer = "http://www.google.com";


			// The timeout is 30 seconds. If no element matches the selector, first() returns null
			// and ownText() throws, which ends in the generic catch below.
			String foundVersion = Jsoup.connect(myUrl)
					.timeout(30000)
					.userAgent(userAgent)
					.referrer(userReferrer)
					.get()
					.select("div[itemprop=softwareVersion]")
					.first()
					.ownText();

			// Any "dev" text in this version name is stripped before the comparison.
			final String myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			Timber.d("Old app version - %s, new version - %s", myVersion, foundVersion);

			// Versions are compared part by part as numbers, e.g. "3.10.0" is newer than "3.2.37"; a
			// missing part counts as 0. A page value with other characters throws
			// NumberFormatException, which is logged.
			String[] myParts = myVersion.replace("dev", "").split("\\.");
			String[] foundParts = foundVersion.split("\\.");
			int diff = 0;
			for (int i = 0; diff == 0 && i < Math.max(myParts.length, foundParts.length); i++) {
				diff = Integer.compare(i < foundParts.length ? Integer.parseInt(foundParts[i]) : 0,
						i < myParts.length ? Integer.parseInt(myParts[i]) : 0);
			}

			//Проверка обновлений
			if (diff > 0) {
				// Only a positive diff, meaning the page version is ahead, sends the event; equal
				// or older page versions stay silent.
				handler.post(() -> bus.post(new TitleUrlEvent(myVersion, foundVersion)));
			}
		} catch (NumberFormatException e) {
			// In both catches the day-long wait from the stored timestamp still applies.
			Timber.e(e, "Unable to parse application version number.");
		} catch (Exception e) {
			Timber.e(e, "Unknown exception during checking new application version.");
		}
	}

}
