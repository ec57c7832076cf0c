package com.opentable.models.googleplaces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The places service's answer to typed text: a status ("OK", "ZERO_RESULTS", ...) and its predictions.
 */
public class AutoCompleteResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("predictions")
    public List<Prediction> predictions;
}
