package ru.rennorio.pikabuclient.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import f.a.a_2;

import javax.inject.Inject;

import org.jsoup.Jsoup;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.bus.TitleUrlEvent;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public class CheckNewVersionService extends IntentService {
	Handler handler = new Handler(Looper.getMainLooper());

	@Inject b_2 bus;
	@Inject SharedPrefs preferences;

	public CheckNewVersionService() {
		super("CheckNewVersionService");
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

	/**
	 * Checks at most once a day. The timestamp is stored before the request, so a failed or
	 * unparsable check still waits a full day.
	 */
	private void checkForUpdate() {
		long lastCheckTime = System.currentTimeMillis();
		if (preferences.contains("check-new-version-last-time")) {
			lastCheckTime = preferences.getLong("check-new-version-last-time", lastCheckTime);
			if (System.currentTimeMillis() - lastCheckTime < DateUtils.DAY_IN_MILLIS) {
				return;
			}
		}
		preferences.putLong2("check-new-version-last-time", System.currentTimeMillis());

		try {
			// Strips ".dev" from the package name, so a package with that suffix is looked up
			// under the name without it.
			String myUrl = "https://play.google.com/store/apps/details?id=" + getPackageName().replace(".dev", "");
			String userAgent = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";
			String userReferrer = "http://www.google.com";


			String foundVersion = Jsoup.connect(myUrl)
					.timeout(30000)
					.userAgent(userAgent)
					.referrer(userReferrer)
					.get()
					.select("div[itemprop=softwareVersion]")
					.first()
					.ownText();

			final String myVersion = "3.2.37";

			a_2.a("Old app version - %s, new version - %s", myVersion, foundVersion);

			// Versions are compared as digits with the dots removed, e.g. "3.2.37" becomes 3237. A
			// page value with other characters throws NumberFormatException, which is logged.
			int iMyVersion = Integer.parseInt(myVersion.replace(".", "").replace("dev", ""));

			//Проверка обновлений
			if (Integer.parseInt(foundVersion.replace(".", "")) > iMyVersion) {
				// The event is posted on the main looper rather than on this worker thread.
				handler.post(() -> bus.c(new TitleUrlEvent(myVersion, foundVersion)));
			}
		} catch (NumberFormatException e) {
			a_2.b(e, "Unable to parse application version number.");
		} catch (Exception e) {
			// Also catches the NullPointerException from first() when the page has no version
			// element.
			a_2.b(e, "Unknown exception during checking new application version.");
		}
	}

}
