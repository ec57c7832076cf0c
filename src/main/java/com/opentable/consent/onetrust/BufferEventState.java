/*
 * Contract with one no-argument, no-result method, sendBufferedEvents, that implementers define.
 */
package com.opentable.consent.onetrust;

public interface BufferEventState {

    void sendBufferedEvents();
}
