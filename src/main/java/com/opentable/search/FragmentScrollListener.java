/*
 * Declares a contract for reading and writing a float alpha value.
 */
package com.opentable.search;

public interface FragmentScrollListener {
    float getAlpha();
    void setAlpha(float value);
}
