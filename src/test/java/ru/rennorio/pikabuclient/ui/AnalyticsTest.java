package ru.rennorio.pikabuclient.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app's own event reports (ad and storage errors) reach the tracker as event hits. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void sentEventIsAnEventHitWithItsCategoryAndAction() {
        Analytics.sendEvent(RuntimeEnvironment.getApplication(), "Error", "Storage write error");

        String hit = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        assertTrue(hit, hit.contains("&t=event") && hit.contains("&ec=Error") && hit.contains("&ea=Storage write error"));
    }
}
