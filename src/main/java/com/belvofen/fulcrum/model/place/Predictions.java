/*
 * Holds one prediction from a place-autocomplete reply, read by Jackson into private fields and
 * exposed through read-only getters. @JsonPropertyOrder and NON_NULL only affect writing: fields
 * come out in the listed order, and null ones are left out.
 */
package com.belvofen.fulcrum.model.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Jackson mapping of one place prediction: its description, the place ID to fetch details with,
 * and the main/secondary text split. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "description",
        "place_id",
        "structured_formatting"
})
public class Predictions {

    @JsonProperty("description")
    private String description;
    // Null when the reply has no "place_id".
    @JsonProperty("place_id")
    private String placeId;
    // Null when the reply carries no "structured_formatting", so callers check it before reading
    // the main or secondary text.
    @JsonProperty("structured_formatting")
    private StructuredFormatting structuredFormatting;

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }

    @JsonProperty("structured_formatting")
    public StructuredFormatting getStructuredFormatting() {
        return structuredFormatting;
    }
}
