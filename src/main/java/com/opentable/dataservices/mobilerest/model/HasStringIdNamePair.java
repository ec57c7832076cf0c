package com.opentable.dataservices.mobilerest.model;

/**
 * Common shape for items that expose a string id and a display name.
 */
public interface HasStringIdNamePair {
	String getId();
	String getName();
}
