/*
 * Sets up process-wide state when the app starts: screen density, logging to Crashlytics, the
 * dependency component, a cached screen size, and a call to
 * FillStorageJob.migrateLegacySubscription. The component sits in a static field so any class can
 * reach it through getAppComponent. The screen size is recomputed on configuration changes, and
 * the job dispatcher is built on first use.
 */
package ru.rennorio.pikabuclient;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

import ru.rennorio.pikabuclient.services.FillStorageJob;
import ru.rennorio.pikabuclient.util.AndroidUtils;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs, so getAppComponent returns null if called before the application
     * is created.
     */
    private static AppComponent appComponent;
    private Point screenSize;
    private FirebaseJobDispatcher jobDispatcher;

    public static Point getScreenSize(Context context) {
        // The cast assumes the application object is this class; any other Application class makes
        // it throw ClassCastException.
        MainApplication application = (MainApplication)context.getApplicationContext();
        // Filled lazily in case the size is read before onCreate has stored it.
        if (application.screenSize == null) {
            application.screenSize = AndroidUtils.getScreenSize(context);
        }
        return application.screenSize;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidUtils.initDensity(this);

        // Crashlytics and the Timber tree are in place before any later step in onCreate runs.
        initLogging();

        appComponent = AppComponentImpl.builder()
                .setAppModule(new AppModule(this))
                .setNavigatorModule(new NavigatorModule())
                .build();

        screenSize = AndroidUtils.getScreenSize(this);

        FillStorageJob.migrateLegacySubscription(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation can change the screen size, so the cached value
        // is replaced.
        screenSize = AndroidUtils.getScreenSize(this);
    }

    public FirebaseJobDispatcher getJobDispatcher() {
        // Created with the Google Play driver on the first call and reused afterwards.
        if (jobDispatcher == null) {
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        }
        return jobDispatcher;
    }

    private void initLogging() {
        Fabric.with(this, new Crashlytics());
        Timber.plant(new LoggingTree());
    }

    private static class LoggingTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug messages are dropped; every other priority goes to the Crashlytics
            // log.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            Crashlytics.log(priority, tag, message);
            if (t != null) {
                // A throwable is also reported as a non-fatal exception, but only at ERROR or
                // WARN; at INFO or ASSERT only the message is logged.
                switch (priority) {
                    case Log.ERROR:
                        Crashlytics.logException(t);
                        break;
                    case Log.WARN:
                        Crashlytics.logException(t);
                        break;
                }
            }
        }
    }
}
