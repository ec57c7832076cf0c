/*
 * Holds the map-receiving permission string as a nested constant.
 */
package com.opentable;

public final class Manifest {
	
    public static final class permission {
        public static final String MAPS_RECEIVE="com.opentable.permission.MAPS_RECEIVE";
    }
}
