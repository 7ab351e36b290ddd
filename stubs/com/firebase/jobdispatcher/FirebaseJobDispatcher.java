// Stand-in for Firebase JobDispatcher 0.8.x, not the real library: hands jobs to its driver, which
// schedules them through the platform's AlarmManager (see GooglePlayDriver).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public int cancel(String tag) {
        driver.cancel(tag);
        return 0;
    }
}
