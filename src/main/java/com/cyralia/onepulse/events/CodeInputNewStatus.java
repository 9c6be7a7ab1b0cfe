/*
 * Holds two flags, in use and showed, which can be set either through the setters or through a
 * builder obtained from newBuilder.
 */
package com.cyralia.onepulse.events;

public class CodeInputNewStatus {
    private boolean isInUse;
    private boolean isShowed;

    private CodeInputNewStatus() {

    }

    public boolean isInUse() {
        return isInUse;
    }

    public void setInUse(boolean inUse) {
        isInUse = inUse;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    public static Builder newBuilder() {
        return new CodeInputNewStatus().new Builder();
    }

    /**
     * Writes straight into the enclosing instance made by newBuilder, so build returns that same
     * object and later builder calls still change it.
     */
    public class Builder {
        private Builder() {

        }

        public Builder setInUse(boolean inUse) {
            isInUse = inUse;
            return this;
        }

        public Builder setShowed(boolean showed) {
            isShowed = showed;
            return this;
        }

        public CodeInputNewStatus build() {
            return CodeInputNewStatus.this;
        }

    }
}
