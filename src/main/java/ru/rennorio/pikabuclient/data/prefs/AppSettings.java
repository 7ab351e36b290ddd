/*
 * Typed access to the app's settings, built once as a singleton over the preferences file from
 * SharedPrefs. Each setting is a Preference wrapper keyed by a string resource, and each getter
 * supplies its own default. Some setters write in the background with set, others commit
 * synchronously with save(value, true). Font sizes are stored as indexes 0 to 3 and mapped here to
 * sizes and labels.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.managers.AppDirectories;

public class AppSettings {
    /**
     * Created on the first getInstance call and reused; the context passed to later calls is
     * ignored.
     */
    private static AppSettings instance;

    private final BooleanPreference nightMode;
    private final BooleanPreference experimentalViewer;
    private final BooleanPreference fullText;
    private final BooleanPreference cutLongPosts;
    private final BooleanPreference subscriptionNew;
    private final BooleanPreference subscription;
    private final BooleanPreference subscriptionWifiOnly;
    private final LongPreference subscriptionTime;
    private final BooleanPreference loadText;
    private final BooleanPreference loadImage;
    private final IntPreference postCount;
    private final StringPreference directory;
    private final IntPreference commentFontSize;
    private final IntPreference postFontSize;

    /**
     * Application context, used for the default directory and the label strings.
     */
    private Context appContext;

    private AppSettings(Context context) {
        appContext = context.getApplicationContext();

        // Every wrapper shares the one SharedPreferences object held by SharedPrefs.
        final SharedPreferences prefs = SharedPrefs.getPreferences(context);
        nightMode = new BooleanPreference(prefs, context.getString(R.string.pref_key_nightmode));
        experimentalViewer = new BooleanPreference(prefs, context.getString(R.string.pref_key_experimental_viewer));
        fullText = new BooleanPreference(prefs, context.getString(R.string.pref_key_full_text));
        cutLongPosts = new BooleanPreference(prefs, context.getString(R.string.pref_cut_longposts));
        subscriptionNew = new BooleanPreference(prefs, context.getString(R.string.pref_key_storage_subscription_new));
        subscription = new BooleanPreference(prefs, context.getString(R.string.pref_key_storage_subscription));
        subscriptionWifiOnly = new BooleanPreference(prefs, context.getString(R.string.pref_key_storage_subscription_wifi_only));
        subscriptionTime = new LongPreference(prefs, context.getString(R.string.pref_key_storage_subscription_time));
        loadText = new BooleanPreference(prefs, context.getString(R.string.pref_key_storage_loadtext));
        loadImage = new BooleanPreference(prefs, context.getString(R.string.pref_key_storage_loadimage));
        postCount = new IntPreference(prefs, context.getString(R.string.pref_key_storage_postcount));
        directory = new StringPreference(prefs, context.getString(R.string.pref_key_storage_directory));
        commentFontSize = new IntPreference(prefs, context.getString(R.string.pref_key_comment_font_size));
        postFontSize = new IntPreference(prefs, context.getString(R.string.pref_key_post_font_size));
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public boolean isNightMode() {
        return nightMode.getValue(false);
    }

    /**
     * commit true writes synchronously and returns after the write; false queues an asynchronous
     * apply.
     */
    public void setNightMode(boolean value, boolean commit) {
        nightMode.save(value, commit);
    }

    public int getPostCount() {
        // 250 is returned only when no value is stored.
        return postCount.getValue(250);
    }

    public void setPostCount(int postCount) {
        this.postCount.set(postCount);
    }

    /**
     * The default is the STORAGE directory's absolute path from AppDirectories; it is computed on
     * every call, even when a value is stored, because the argument is evaluated first.
     */
    public String getDirectory() {
        return directory.getValue(AppDirectories.getInstance(appContext)
                .getDirectory(AppDirectories.DirectoryType.STORAGE).getAbsolutePath());
    }

    public void setDirectory(String directory) {
        this.directory.set(directory);
    }

    public boolean isSubscriptionNew() {
        return subscriptionNew.get(false);
    }

    public boolean isSubscription() {
        return subscription.get(false);
    }

    /**
     * Committed synchronously, so the value is written when this returns.
     */
    public void setSubscriptionNew(boolean value) {
        subscriptionNew.save(value, true);
    }

    /**
     * set uses apply, unlike setSubscriptionNew, which commits.
     */
    public void setSubscription(boolean value) {
        subscription.set(value);
    }

    public boolean isSubscriptionWifiOnly() {
        // With no stored value, Wi-Fi only is assumed.
        return subscriptionWifiOnly.get(true);
    }

    public void setSubscriptionWifiOnly(boolean value) {
        subscriptionWifiOnly.save(value, true);
    }

    public long getSubscriptionTime() {
        // -1 marks an unset value; a stored -1 also counts as unset.
        long value = subscriptionTime.getValue(-1L);
        if (value != -1L) {
            return value;
        }
        // Callers must have stored a time with setSubscriptionTime first, or this throws.
        throw new RuntimeException("Storage subscription hour minute time is not set up");
    }

    public void setSubscriptionTime(long value) {
        subscriptionTime.save(value, true);
    }

	/**
	 * Index to size: 0 gives 14, 1 gives 16, 2 gives 18, 3 gives 20. An unset value reads as index
	 * 1, and any index outside 0 to 3 also gives 16.
	 */
	public int getCommentTextSize() {
		final int defaultIndex = 1;
		switch (commentFontSize.getValue(defaultIndex)) {
            case 0: return 14;
            case 1: return 16;
            case 2: return 18;
            case 3: return 20;
        }
		return 16;
	}
    
	/**
	 * Stores the index, not a size; values outside 0 to 3 are kept and read back as the normal
	 * size.
	 */
	public void setCommentFontSize(int index) {
		commentFontSize.set(index);
	}
    
	/**
	 * The label follows the same index table as getCommentTextSize, with unknown indexes
	 * labelled normal.
	 */
	public String getCommentFontSizeLabel() {
        String size;

        switch (commentFontSize.getValue(1)) {
            case 0:
                size = appContext.getString(R.string.small);
                break;
            case 1:
                size = appContext.getString(R.string.normal);
                break;
            case 2:
                size = appContext.getString(R.string.large);
                break;
            case 3:
                size = appContext.getString(R.string.xlarge);
                break;
            default:
                size = appContext.getString(R.string.normal);
                break;
        }

        return size;
    }

	/**
	 * Raw stored index with default 1, unlike getCommentTextSize, which maps it.
	 */
	public int getCommentFontSizeIndex()
	{
		return commentFontSize.getValue(1);
	}

    /**
     * Same index-to-label table as the comment label, applied to the post font size.
     */
    public String getPostFontSizeLabel() {
        String size;

        switch (postFontSize.getValue(1)) {
            case 0:
                size = appContext.getString(R.string.small);
                break;
            case 1:
                size = appContext.getString(R.string.normal);
                break;
            case 2:
                size = appContext.getString(R.string.large);
                break;
            case 3:
                size = appContext.getString(R.string.xlarge);
                break;
            default:
                size = appContext.getString(R.string.normal);
                break;
        }

        return size;
    }

	public int getPostFontSizeIndex() {
		return postFontSize.getValue(1);
	}

	/**
	 * Same table as getCommentTextSize: a stored index 2 gives 18, index 7 gives 16.
	 */
	public int getPostTextSize() {
		switch (postFontSize.getValue(1)) {
            case 0: return 14;
            case 1: return 16;
            case 2: return 18;
            case 3: return 20;
        }
		return 16;
	}
    
	/**
	 * Written asynchronously through set.
	 */
	public void setPostFontSize(int index) {
		postFontSize.set(index);
    }
}
