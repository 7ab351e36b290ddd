/*
 * Checks that the visited-posts visibility flag is kept in the api-preferences file across API
 * instances. It also checks that an old integer setting is moved to the new boolean key and
 * removed when the API is first built.
 */
package ru.rennorio.pikabuclient.data.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.rennorio.pikabuclient.data.TestSingletons;

@RunWith(RobolectricTestRunner.class)
public class PikabuApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the API reads, so the test can plant the old key and then
     * inspect the new one.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("api-preferences", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestSingletons.reset();
    }

    @Test
    public void visitedPostsSettingIsKept() {
        assertTrue(PikabuApi.getInstance(context).isPostsVisible());

        PikabuApi.getInstance(context).setPostsVisible(false);
        // The reset forces a new instance, so the false value can only come from preferences.
        TestSingletons.reset();

        assertFalse(PikabuApi.getInstance(context).isPostsVisible());
    }

    @Test
    public void legacySettingIsMovedToTheNewKey() {
        // commit writes synchronously, so the old value is stored before getInstance reads it.
        prefs.edit().putInt("Pikabu_api_PREF_POSTS_VISIBILITY", 0).commit();

        assertFalse(PikabuApi.getInstance(context).isPostsVisible());
        // After migration the old key is gone, and its 0 has become false under the new key.
        assertFalse(prefs.contains("Pikabu_api_PREF_POSTS_VISIBILITY"));
        assertFalse(prefs.getBoolean("api-visited-posts-visible", true));
    }
}
