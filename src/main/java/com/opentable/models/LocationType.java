package com.opentable.models;

/**
 * Where a search location came from: the device's position, a place the user picked, or not known.
 */
public enum LocationType {
    CURRENT,
    MANUAL,
    UNKNOWN
}
