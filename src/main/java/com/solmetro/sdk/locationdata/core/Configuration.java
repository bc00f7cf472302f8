/*
 * Holds three key strings and two flags. The nested Builder records the values through chained
 * setters, and build() copies them into a new Configuration, which exposes only getters. Instances
 * can be created only through Builder.build().
 */
package com.solmetro.sdk.locationdata.core;

public class Configuration {
    @androidx.annotation.NonNull
    private String mPublicKey;
    @androidx.annotation.NonNull
    private String mSecretKey;
    @androidx.annotation.NonNull
    private String mSdkKey;
    private boolean isTest;
    private boolean isPassiveBackground;


    public String getPublicKey() {
        return mPublicKey;
    }

    public String getSdkKey() {
        return mSdkKey;
    }

    public String getSecretKeyt() {
        return mSecretKey;
    }

    public boolean isPassiveBackground() {
        return isPassiveBackground;
    }

    public boolean isTest() {
        return isTest;
    }

    /**
     * Private, so instances come only from Builder.build(). Strings and booleans are copied by
     * value, so changing the builder later does not change this object.
     */
    private Configuration(Builder builder) {
        this.mSecretKey = builder.mSecretKey;
        this.mPublicKey = builder.mPublicKey;
        this.mSdkKey = builder.mSdkKey;


        this.isTest = builder.isTest;
        this.isPassiveBackground = builder.isPassiveBackground;

    }


    @androidx.annotation.NonNull
    @Override
    public String toString() {
        StringBuilder logString = new StringBuilder();
        logString.append("[ ");

        logString.append("mSecretKey:");
        logString.append(this.mSecretKey);
        logString.append(", ");

        logString.append("mPublicKey:");
        logString.append(this.mPublicKey);
        logString.append(", ");

        logString.append("mSdkKey:");
        logString.append(", ");
        logString.append(this.mSdkKey);

        logString.append(" ]");
        return logString.toString();
    }

    /**
     * Builder for Configuration
     */
    public static class Builder {
        @androidx.annotation.NonNull
        private String mSecretKey;
        @androidx.annotation.NonNull
        private String mPublicKey;
        @androidx.annotation.NonNull
        private String mSdkKey;
        private boolean isTest;
        private boolean isPassiveBackground;

        /**
         * Every field starts unset: the key strings are null and both flags are false.
         */
        public Builder() {
        }

        @androidx.annotation.NonNull
        public Configuration build() {
            return new Configuration(this);
        }


        /**
         * Each setter stores its argument and returns this builder, so calls can be chained before
         * build().
         */
        public Builder setPassiveBackground(boolean isPassiveBackground) {
            this.isPassiveBackground = isPassiveBackground;
            return this;
        }

        public Builder setPublicKey(@androidx.annotation.NonNull String publicKey) {
            this.mPublicKey = publicKey;
            return this;
        }

        public Builder setSdkKey(@androidx.annotation.NonNull String sdkKey) {
            this.mSdkKey = sdkKey;
            return this;
        }

        public Builder setSecretKey(@androidx.annotation.NonNull String secretKey) {
            this.mSecretKey = secretKey;
            return this;
        }

        public Builder setTest(boolean test) {
            this.isTest = test;
            return this;
        }
    }
}
