/*
 * Minimal user contract: role checks plus value-style identity methods.
 */
package com.opentable.models;

public interface IUser {
    boolean isRegistered();
    boolean isAdmin();
    @Override
    String toString();

    @Override
    int hashCode();

    @Override
    boolean equals(Object obj);
}
