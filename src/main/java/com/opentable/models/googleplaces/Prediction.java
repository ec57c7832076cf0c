package com.opentable.models.googleplaces;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

/**
 * One place that the places service predicts for typed text: its full description, the reference
 * that its details are asked for by, and the terms of its name (the place first, then where it is).
 */
public class Prediction {
    @SerializedName("description")
    private String description;
    @SerializedName("reference")
    private String reference;
    @SerializedName("terms")
    private Terms[] terms;

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    public Terms[] getTerms() {
        return terms;
    }

    /** A term of a prediction's name: "Mission District", "San Francisco". */
    public static class Terms {
        @SerializedName("offset")
        private int offset;
        @SerializedName("value")
        private String value;

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Terms && offset == ((Terms) o).offset && Objects.equals(value, ((Terms) o).value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(offset, value);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Prediction)) {
            return false;
        }
        Prediction other = (Prediction) o;
        return Objects.equals(reference, other.reference) && Objects.equals(description, other.description)
                && Arrays.equals(terms, other.terms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference, description);
    }
}
