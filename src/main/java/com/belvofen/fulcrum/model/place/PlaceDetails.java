/*
 * Holds a place-details reply read by Jackson. The root holds "result", which holds the name, the
 * formatted address and "geometry", whose "location" holds lat and lng. Callers walk it through
 * getters, for example getResult().getGeometry().getLocation().getLat(), and must check each level
 * for null. Jackson fills the private fields through @JsonProperty; NON_NULL only leaves null
 * fields out when an object is written.
 */
package com.belvofen.fulcrum.model.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson root of a place-details response: the place's name, address and position. Unknown
 * fields are ignored, and absent ones stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PlaceDetails {

    /**
     * Null when the reply has no "result"; every deeper getter depends on it.
     */
    @JsonProperty("result")
    private Result result;

    @JsonProperty("result")
    public Result getResult() {
        return result;
    }

    /**
     * Each nested class ignores unknown fields on its own, so extra fields at any level do not
     * fail the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Result {
        @JsonProperty("name")
        private String name;
        @JsonProperty("formatted_address")
        private String formattedAddress;
        @JsonProperty("geometry")
        private Geometry geometry;

        @JsonProperty("name")
        public String getName() {
            return name;
        }

        @JsonProperty("formatted_address")
        public String getFormattedAddress() {
            return formattedAddress;
        }

        @JsonProperty("geometry")
        public Geometry getGeometry() {
            return geometry;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Geometry {
        @JsonProperty("location")
        private LatLng location;

        @JsonProperty("location")
        public LatLng getLocation() {
            return location;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LatLng {
        /**
         * These are primitives, so a missing lat or lng reads as 0.0 rather than null.
         */
        @JsonProperty("lat")
        private double lat;
        @JsonProperty("lng")
        private double lng;

        @JsonProperty("lat")
        public double getLat() {
            return lat;
        }

        @JsonProperty("lng")
        public double getLng() {
            return lng;
        }
    }
}
