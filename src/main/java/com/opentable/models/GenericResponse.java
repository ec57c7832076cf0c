/*
 * Read-only holder for an error id and error message, exposed only through getters.
 */
package com.opentable.models;

public class GenericResponse {

    private int errorId;
    private String errorMessage;

    public int getErrorId() {
        return errorId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
