/*
 * Signals whether fetching the user succeeded, built through a builder that sets the one flag on a
 * fresh instance.
 */
package com.cyralia.onepulse.events;

public class UpdateUserDetailsEvent {

    private boolean isUserGettingSucceed;

    private UpdateUserDetailsEvent() {

    }

    public boolean isUserGettingSucceed() {
        return isUserGettingSucceed;
    }

    public void setUserGettingSucceed(boolean userGettingSucceed) {
        isUserGettingSucceed = userGettingSucceed;
    }

    public static Builder newBuilder() {
        return new UpdateUserDetailsEvent().new Builder();
    }

    /**
     * Returns an event whose flag keeps the boolean default, false.
     */
    public static UpdateUserDetailsEvent createEmpty() {
        return new UpdateUserDetailsEvent().new Builder().build();
    }

    /**
     * Mutates the enclosing instance directly; build hands back that same object rather than a
     * copy.
     */
    public class Builder {
        private Builder() {

        }

        public Builder setUserGettingSucceed(boolean isUserGettingSucceed) {
            UpdateUserDetailsEvent.this.isUserGettingSucceed = isUserGettingSucceed;
            return this;
        }

        public UpdateUserDetailsEvent build() {
            return UpdateUserDetailsEvent.this;
        }
    }
}
