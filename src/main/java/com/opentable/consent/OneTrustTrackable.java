/*
 * Implemented by types that expose a String key through getSdkIdKey.
 */
package com.opentable.consent;

public interface OneTrustTrackable {

  String getSdkIdKey();
}
