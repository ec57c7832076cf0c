/*
 * Routes delayed empty messages either through an Android Handler or, in testing mode, through a
 * one-thread scheduled executor. The executor runs the callback and then notifies observers with
 * the delay. setCallback has to run first: both paths read wrapperCallback, and outside testing
 * mode it is also what builds the Handler. When synchronous is set, neither path is used and the
 * callback runs at once on the caller's thread.
 */
package com.opentable;

import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A little class for wrapping Handlers to allow for easier testing
 */
public class HandlerWrapper extends Observable {

    public final boolean testingMode;
    public boolean synchronous;
    public ScheduledExecutorService es;

    public Handler handler;

    public static final String MESSAGE_REMOVE_ALL = "removeall";


    public interface WrapperCallback {

        boolean handleMessage(Message msg);
    }

    public WrapperCallback wrapperCallback;

    public HandlerWrapper () {
        this(false);
    }

    public HandlerWrapper(boolean testingMode) {
        this.testingMode = testingMode;
        if (testingMode) {
            es = Executors.newScheduledThreadPool(1);
        }
    }

    public void setCallback(final Handler.Callback c) {
        // Adapts a Handler.Callback through a method reference, since both interfaces have the
        // same handleMessage(Message) shape.
        setCallback((WrapperCallback) c::handleMessage);
    }

    public final void setCallback(final WrapperCallback wc) {
        this.wrapperCallback = wc;
        if (!testingMode) {
            handler = new Handler(wc::handleMessage);
        }
    }

    /**
     *
     * @param delay - delay in milliseconds
     * @return truth value of the operation
     */
    public boolean sendEmptyMessageDelayed(final int what, final long delay) {
        if (synchronous) {
            // The message passed here is fresh, so its what field stays 0 rather than carrying the
            // requested code.
            wrapperCallback.handleMessage(new Message());
            return true;
        } else {
            if (testingMode) {
                Runnable r = () -> {
                    final Message message = new Message();
                    message.what = what;

                    wrapperCallback.handleMessage(message);

                    setChanged();
                    notifyObservers(delay);
                };
                es.schedule(r, delay, TimeUnit.MILLISECONDS);
                return true;
            } else {
                return handler.sendEmptyMessageDelayed(what, delay);
            }
        }
    }

    /**
     * In testing mode handler stays null, so this does nothing and tasks already on the executor
     * still run.
     */
    public void removeMessages(final int msg) {
        if (handler != null) {
            handler.removeMessages(msg);
        }
    }

    /**
     * remove all scheduled runnables and messages
     */
    public void removeAllScheduled() {
        // Testing mode cancels nothing itself; observers receive MESSAGE_REMOVE_ALL and must react
        // to it.
        if (testingMode) {
            setChanged();
            notifyObservers(MESSAGE_REMOVE_ALL);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
