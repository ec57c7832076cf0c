package com.opentable.dataservices.util;

/**
 * Lets an implementation report which class it handles.
 */
public interface Serializer<T> {

    public Class<T> getType();

}
