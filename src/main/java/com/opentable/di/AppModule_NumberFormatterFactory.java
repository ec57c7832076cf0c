/*
 * Adapts AppModule's numberFormatter method to a Provider of NumberFormat, asking the module
 * afresh on each get and rejecting a null result.
 */
package com.opentable.di;

import dagger.internal.Preconditions;

import java.text.NumberFormat;

import javax.inject.Provider;

public final class AppModule_NumberFormatterFactory implements Provider<NumberFormat> {
    private final AppModule module;

    public AppModule_NumberFormatterFactory(AppModule module) {
        this.module = module;
    }

    public NumberFormat get() {
        return numberFormatter(this.module);
    }

    public static AppModule_NumberFormatterFactory create(AppModule module) {
        return new AppModule_NumberFormatterFactory(module);
    }

    public static NumberFormat numberFormatter(AppModule module) {
        // checkNotNull throws with this message when the module returns null, so get never hands
        // back null.
        return Preconditions.checkNotNull(module.numberFormatter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
