package com.opentable.dataservices.mobilerest.model;

/**
 * Common shape for items that expose an int id and a display name.
 */
public interface HasIntIdNamePair {
	int getId();
	String getName();
}
