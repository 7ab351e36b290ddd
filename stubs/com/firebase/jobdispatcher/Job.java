// Stand-in for Firebase JobDispatcher's Job, not the real library: the settings of one job.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    private final String tag;
    private final String service;
    private final JobTrigger trigger;

    private Job(Builder builder) {
        tag = builder.tag;
        service = builder.service.getName();
        trigger = builder.trigger;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public String getService() {
        return service;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        /**
         * These are stored but never copied into Job, unlike the real library's Job, which exposes
         * these settings.
         */
        int lifetime;
        boolean recurring;
        boolean replaceCurrent;
        RetryStrategy retryStrategy;
        int[] constraints;

        Builder() {
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        /**
         * No validation happens here, unlike the real builder; a null service throws
         * NullPointerException in the constructor.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
