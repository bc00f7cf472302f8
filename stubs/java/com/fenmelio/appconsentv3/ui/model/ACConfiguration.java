// Stand-in for the AppConsent v3 SDK's configuration (com.fenmelio.appconsentv3, not in the repo).
package com.fenmelio.appconsentv3.ui.model;

public final class ACConfiguration {
    private final boolean forceApplyGDPR;
    private final boolean fullScreenMode;

    private ACConfiguration(Builder builder) {
        this.forceApplyGDPR = builder.forceApplyGDPR;
        this.fullScreenMode = builder.fullScreenMode;
    }

    public static final class Builder {
        private boolean forceApplyGDPR;
        private boolean fullScreenMode;

        public Builder setForceApplyGDPR(boolean forceApplyGDPR) {
            this.forceApplyGDPR = forceApplyGDPR;
            return this;
        }

        public Builder setFullScreenMode(boolean fullScreenMode) {
            this.fullScreenMode = fullScreenMode;
            return this;
        }

        public ACConfiguration build() {
            return new ACConfiguration(this);
        }
    }
}
