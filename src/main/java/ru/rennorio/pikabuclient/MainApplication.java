package ru.rennorio.pikabuclient;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;

import ru.rennorio.pikabuclient.services.FillStorageJob;
import ru.rennorio.pikabuclient.util.AndroidUtils;

/**
 * Holds the app-wide component and a cached screen size. The static accessors only work when this
 * class is the manifest's application.
 */
public class MainApplication extends Application {
    private static AppComponent appComponent;
    private Point screenSize;
    private com.firebase.jobdispatcher.e_2 jobDispatcher;

    /**
     * Casts the application context to this class. The size is computed here on first use if
     * onCreate has not filled it yet.
     */
    public static Point getScreenSize(Context context) {
        MainApplication application = (MainApplication)context.getApplicationContext();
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

        initLogging();

        // Until this assignment runs, getAppComponent returns null, so nothing may ask for the
        // component earlier in onCreate.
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
        // Screen size changes on rotation, so the cached value is refreshed on every configuration
        // change.
        screenSize = AndroidUtils.getScreenSize(this);
    }

    /**
     * Created on the first call and reused for every call after that.
     */
    public com.firebase.jobdispatcher.e_2 getJobDispatcher() {
        if (jobDispatcher == null) {
            jobDispatcher = new com.firebase.jobdispatcher.e_2(new com.firebase.jobdispatcher.g(this));
        }
        return jobDispatcher;
    }

    private void initLogging() {
        c.a.a.a.c_2.a(this, new com.a.a.a_2());
        f.a.a_2.a(new LoggingTree());
    }

    private static class LoggingTree extends f.a.a_2.a_3 {
        @Override
        protected void a(int priority, String tag, String message, Throwable t) {
            // Verbose and debug messages are dropped; every other priority is forwarded.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            com.a.a.a_2.a(priority, tag, message);
            // A throwable is forwarded only at error or warning priority. At any other priority
            // only the message goes out.
            if (t != null) {
                switch (priority) {
                    case Log.ERROR:
                        com.a.a.a_2.a(t);
                        break;
                    case Log.WARN:
                        com.a.a.a_2.a(t);
                        break;
                }
            }
        }
    }
}
