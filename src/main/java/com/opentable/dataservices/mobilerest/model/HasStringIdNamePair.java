/*
 * Exposes a string id alongside the name that ArrayUtils.HasName requires.
 */
package com.opentable.dataservices.mobilerest.model;

import com.opentable.dataservices.util.ArrayUtils;

public interface HasStringIdNamePair extends ArrayUtils.HasName {
	String getId();
	String getName();
}
