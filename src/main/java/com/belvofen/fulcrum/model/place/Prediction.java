/*
 * Jackson binding for a JSON response whose predictions array is read into a list of Predictions.
 * Unknown keys are ignored, and null fields are omitted when the object is written back.
 */
package com.belvofen.fulcrum.model.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "predictions"
})
public class Prediction {

    @JsonProperty("predictions")
    private List<Predictions> predictions = null;

    @JsonProperty("predictions")
    public List<Predictions> getPredictions() {
        return predictions;
    }
}
