/*
 * Loads an interstitial ad, creating at most one InterstitialAd per instance, and only when about
 * an hour has passed since the time last recorded in SharedPrefs. The host calls start to mark the
 * screen visible and run the check; pause, resume and stop only toggle visible. That flag is read
 * when the load finishes, so an ad loaded while the screen is hidden is not shown. The first check
 * in a process is deferred by five seconds.
 */
package ru.rennorio.pikabuclient.ui;

import android.content.Context;
import android.os.Handler;

import java.util.TimeZone;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hirondelle.date4j.DateTime;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.TimeUtils;

public class InterstitialAds {

    private Context appContext;
    private boolean enabled;
    /**
     * Preference key prefixed with the package name; it holds the epoch milliseconds of the last
     * show or failed load.
     */
    private static final String lastShownKey =
            InterstitialAds.class.getPackage().getName() + ".KEY_AD_TIME_SINCE_LAST_SHOW";

    public InterstitialAds(Context context, boolean enabled) {
        appContext = context.getApplicationContext();
        this.enabled = enabled;
    }

    private boolean visible = false;

    public void pause(){
        visible = false;
    }
    public void resume(){
        visible = true;
    }
    public void start() {
        visible = true;
        loadAdIfDue();
    }
    public void stop(){
        visible = false;
    }

    /**
     * Static, so the five-second deferral happens once per process, for whichever instance starts
     * first.
     */
    private static boolean firstLaunch = true;

    private InterstitialAd interstitialAd;

    private void loadAdIfDue() {
        if (enabled) {
            // Handler() binds to the calling thread's looper, so start must run on a thread that
            // has one, normally the main thread; the delayed check runs even if the screen was
            // stopped in the meantime.
            if (firstLaunch) {
                // delay the first check after the app startup
                firstLaunch = false;
                // schedule check again
                new Handler().postDelayed(this::loadAdIfDue, 5000);
            } else {
                // While AndroidUtils.isSecretEnabled returns true no ad is loaded, and onAdLoaded
                // checks it again before showing.
                if (!AndroidUtils.isSecretEnabled(appContext)) {
                    SharedPrefs sharedPrefs = SharedPrefs.getInstance(appContext);
                    long timeLastShown = sharedPrefs.getLong(lastShownKey, -1);
                    DateTime currentTime = DateTime.now(TimeZone.getDefault());
                    // never shown yet: compare the current time with itself
                    DateTime lastShownTime = timeLastShown == -1
                            ? currentTime
                            : DateTime.forInstant(timeLastShown, TimeZone.getDefault());
                    // Gives the seconds from the last show to now. Example: a show 90 minutes ago
                    // gives 5400 s, which is 90 minutes, so an ad loads; 3629 s rounds to 60,
                    // which fails the strict test.
                    long difference = lastShownTime.numSecondsFrom(currentTime);
                    long diffMinutes = Math.round(difference / 60.);
                    // load an ad at most once an hour, or when none was shown yet
                    if (diffMinutes > 60 || timeLastShown == -1) {
                        // Once created, the ad object is kept, so later calls on this instance
                        // load nothing more.
                        if (interstitialAd == null) {
                            // show ads
                            interstitialAd = new InterstitialAd(appContext);
                            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                            final AdListener adListener = new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    timber.log.Timber.d("onAdLoaded");
                                    // The show time is stored just before show, and only while the
                                    // screen is visible, so a hidden load neither shows an ad nor
                                    // restarts the hour.
                                    if (visible && !AndroidUtils.isSecretEnabled(appContext)) {
                                        SharedPrefs.getInstance(appContext)
                                                .putLong(lastShownKey, TimeUtils.now().getMilliseconds(TimeZone.getDefault()));
                                        interstitialAd.show();
                                    }
                                }
                            };
                            interstitialAd.setAdListener(adListener);
                            try {
                                interstitialAd.loadAd(new AdRequest.Builder()
                                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                        .addTestDevice("bc05343d82ca7c4a")
                                        .addTestDevice("5E97627EF6094FBC3B85C0451104348A")
                                        .addTestDevice("BB0F48BCAAF529BEC14D413E8BD158E3")
                                        .addTestDevice("BB0F48BCAAF529BEC14D413E8BD158E3")
                                        .addTestDevice("EBCCD62574853B5A22C0920A4E81E298")
                                        .build());
                            } catch (NullPointerException e) {
                                // Load failures also store the current time, which holds off the
                                // next attempt for an hour, and report an Error analytics event.
                                SharedPrefs.getInstance(appContext).putLong(lastShownKey, TimeUtils.now().getMilliseconds(TimeZone.getDefault()));
                                Analytics.sendEvent(appContext, "Error", "AD");
                            } catch (Exception e) {
                                SharedPrefs.getInstance(appContext).putLong(lastShownKey, TimeUtils.now().getMilliseconds(TimeZone.getDefault()));
                                Analytics.sendEvent(appContext, "Error", "AD" + e.toString());
                            }
                        }
                    }
                }
            }
        }
    }
}
