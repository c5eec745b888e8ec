/*
 * Stand-in for Urban Airship's AirshipConfigOptions (service can't be reached here): keeps what
 * the app hands it in memory so a run or test can read it back.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    public String developmentAppKey;
    public String developmentAppSecret;
    public int developmentLogLevel;
    public String productionAppKey;
    public String productionAppSecret;
    public int productionLogLevel;
    public String gcmSender;
    public boolean inProduction;
    public boolean analyticsEnabled = true;

    public static class Builder {
        private final AirshipConfigOptions options = new AirshipConfigOptions();

        public Builder setDevelopmentAppKey(String value) {
            options.developmentAppKey = value;
            return this;
        }

        public Builder setDevelopmentAppSecret(String value) {
            options.developmentAppSecret = value;
            return this;
        }

        public Builder setDevelopmentLogLevel(int value) {
            options.developmentLogLevel = value;
            return this;
        }

        public Builder setProductionAppKey(String value) {
            options.productionAppKey = value;
            return this;
        }

        public Builder setProductionAppSecret(String value) {
            options.productionAppSecret = value;
            return this;
        }

        public Builder setProductionLogLevel(int value) {
            options.productionLogLevel = value;
            return this;
        }

        public Builder setGcmSender(String value) {
            options.gcmSender = value;
            return this;
        }

        public Builder setInProduction(boolean value) {
            options.inProduction = value;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean value) {
            options.analyticsEnabled = value;
            return this;
        }

        /**
         * Every call returns the one object that the setters write to, so setter calls made after
         * build() still change options already handed out, while the SDK's builder makes a new
         * options object.
         */
        public AirshipConfigOptions build() {
            return options;
        }
    }
}
