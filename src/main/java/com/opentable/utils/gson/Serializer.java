/*
 * Lets a serializer report the class it handles, which MyGson uses for registration.
 */
package com.opentable.utils.gson;

public interface Serializer<T> {

    Class<T> getType();

}
