/*
 * An empty interface that declares no methods, so implementers take on no obligations.
 */
package com.opentable.restaurant.reviews;

public interface ReviewSearchContract$View {
}
