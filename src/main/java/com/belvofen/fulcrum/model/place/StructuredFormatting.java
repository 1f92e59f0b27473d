/*
 * Jackson binding for an object holding main_text and secondary_text strings, read through
 * getters; other keys are ignored.
 */
package com.belvofen.fulcrum.model.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "main_text",
        "secondary_text"

})
public class StructuredFormatting {

    // Either field stays null when its key is absent, and NON_NULL then omits it on serialization.
    @JsonProperty("main_text")
    private String mainText;
    @JsonProperty("secondary_text")
    private String secondaryText;

    @JsonProperty("main_text")
    public String getMainText() {
        return mainText;
    }

    @JsonProperty("secondary_text")
    public String getSecondaryText() {
        return secondaryText;
    }

}
