package com.pelmelix.sdk.messages;

/**
 * A location record as it is logged. Fields left unset in the Builder stay null.
 */
public final class LocationLogMessage {

    public final Long time_stamp;
    public final String time_zone_id;
    public final Integer time_zone_offset;
    public final String provider;
    public final Double latitude;
    public final Double longitude;
    public final Float accuracy;
    public final Double altitude;
    public final Float bearing;
    public final Float speed;
    public final Float indoorOutdoorWeight;

    private LocationLogMessage(Builder builder) {
        this.time_stamp = builder.time_stamp;
        this.time_zone_id = builder.time_zone_id;
        this.time_zone_offset = builder.time_zone_offset;
        this.provider = builder.provider;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.accuracy = builder.accuracy;
        this.altitude = builder.altitude;
        this.bearing = builder.bearing;
        this.speed = builder.speed;
        this.indoorOutdoorWeight = builder.indoorOutdoorWeight;
    }

    public static final class Builder {
        private Long time_stamp;
        private String time_zone_id;
        private Integer time_zone_offset;
        private String provider;
        private Double latitude;
        private Double longitude;
        private Float accuracy;
        private Double altitude;
        private Float bearing;
        private Float speed;
        private Float indoorOutdoorWeight;

        public Builder time_stamp(Long time_stamp) {
            this.time_stamp = time_stamp;
            return this;
        }

        public Builder time_zone_id(String time_zone_id) {
            this.time_zone_id = time_zone_id;
            return this;
        }

        public Builder time_zone_offset(Integer time_zone_offset) {
            this.time_zone_offset = time_zone_offset;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(Float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder altitude(Double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder bearing(Float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder speed(Float speed) {
            this.speed = speed;
            return this;
        }

        public Builder indoorOutdoorWeight(Float indoorOutdoorWeight) {
            this.indoorOutdoorWeight = indoorOutdoorWeight;
            return this;
        }

        public LocationLogMessage build() {
            return new LocationLogMessage(this);
        }
    }
}
