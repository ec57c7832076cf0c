/*
 * Supplies the io and Android main-thread schedulers, and transformers that apply them to a
 * Single, Observable or Completable through compose. The transformers read the schedulers through
 * the public getters, so a subclass that overrides the getters changes all three transformers too.
 */
package com.opentable.utils;

import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers that presenters run work on: io for network and disk, main for the views.
 */
public class SchedulerProvider {

    public Scheduler getIOThreadScheduler() {
        return Schedulers.io();
    }

    public Scheduler getMainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public <T> SingleTransformer<T, T> ioToMainSingleScheduler() {
        // subscribeOn starts the upstream's subscription, and so its work, on io. observeOn then
        // delivers each item and error on the main thread.
        return upstream -> upstream.subscribeOn(getIOThreadScheduler()).observeOn(getMainThreadScheduler());
    }

    public <T> ObservableTransformer<T, T> ioToMainObservableScheduler() {
        return upstream -> upstream.subscribeOn(getIOThreadScheduler()).observeOn(getMainThreadScheduler());
    }

    public CompletableTransformer ioToMainCompletableScheduler() {
        return upstream -> upstream.subscribeOn(getIOThreadScheduler()).observeOn(getMainThreadScheduler());
    }
}
