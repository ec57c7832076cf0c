/*
 * Supplies UrlReader for injection through one shared factory instance, and every get() builds a
 * new UrlReader.
 */
package com.opentable.utils.http;

import javax.inject.Provider;

public final class UrlReader_Factory implements Provider<UrlReader> {
  public static final UrlReader_Factory INSTANCE = new UrlReader_Factory();

  @Override
  public UrlReader get() {
    return new UrlReader();
  }

  public static UrlReader_Factory create() {
    return INSTANCE;
  }
}
