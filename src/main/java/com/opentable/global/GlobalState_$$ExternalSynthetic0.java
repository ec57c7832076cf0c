/*
 * An empty class with no fields or methods, so it adds no state or behaviour.
 */
package com.opentable.global;

public class GlobalState_$$ExternalSynthetic0 {
}
