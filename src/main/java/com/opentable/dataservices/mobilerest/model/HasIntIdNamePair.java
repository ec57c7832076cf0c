package com.opentable.dataservices.mobilerest.model;

import com.opentable.dataservices.util.ArrayUtils;

/**
 * Common shape for items that expose an int id and a display name.
 */
public interface HasIntIdNamePair extends ArrayUtils.HasName {
	int getId();
	String getName();
}
