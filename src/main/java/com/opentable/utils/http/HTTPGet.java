package com.opentable.utils.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.opentable.utils.gson.MyGson;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A web-service GET run off the main thread: execute(url, listeners...) fetches the URL (through
 * the HTTP cache when asked), parses the JSON into the TypeToken's type, and hands the result to
 * each OnSuccessListener, or the failure to each OnExceptionListener, on the main thread.
 */
public class HTTPGet<ResultType> {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnExceptionListener {
        void onException(Exception e);
    }

    protected Activity activity;
    protected final TypeToken<?> typeToken;
    protected boolean invokeAuth;
    protected boolean doCache;
    protected boolean refreshCache;
    protected long cacheMaxAge;
    protected boolean rawUrl;
    protected long t1;
    protected long t2;
    protected long t3;

    public HTTPGet(Activity activity, TypeToken<?> typeToken) {
        this.activity = activity;
        this.typeToken = typeToken;
    }

    /** Sends the signed-in diner's token along. */
    public HTTPGet<ResultType> invokeAuth() {
        invokeAuth = true;
        return this;
    }

    /** Answers from the cache when it holds the URL, else fetches and stores the answer. */
    public HTTPGet<ResultType> doCache() {
        doCache = true;
        return this;
    }

    /** Always fetches, and stores the answer in the cache. */
    /** A cached answer older than this many milliseconds is fetched again. */
    public HTTPGet<ResultType> cacheMaxAge(long maxAge) {
        cacheMaxAge = maxAge;
        return this;
    }

    public HTTPGet<ResultType> refreshCache() {
        refreshCache = true;
        return this;
    }

    /** The URL lies outside the web service: the diner's token is never sent to it. */
    public HTTPGet<ResultType> isRawUrl() {
        rawUrl = true;
        return this;
    }

    /**
     * params[0] is the URL; the listeners (and, for a POST, its form) follow.
     */
    public void execute(final Object... params) {
        t1 = System.currentTimeMillis();
        onPreExecute(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultType result = doInBackground(params);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(result, params);
                        }
                    }, params);
                } catch (final Exception e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            onException(e, params);
                        }
                    }, params);
                }
            }
        });
    }

    private void deliver(final Runnable outcome, final Object... params) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    outcome.run();
                } finally {
                    onFinally(params);
                }
            }
        });
    }

    protected void onPreExecute(Object... params) {
        Log.d("HTTPGet", "*** Request: " + params[0]);
    }

    protected ResultType doInBackground(Object... params) throws IOException {
        return createModelObjects(getString(params));
    }

    protected String getString(Object... params) throws IOException {
        boolean auth = invokeAuth && !rawUrl;
        String request = params[0].toString();
        if (!doCache && !refreshCache) {
            String result = new HTTP().get(request, auth);
            t2 = System.currentTimeMillis();
            return result;
        }
        HTTPCache cache = new HTTPCache();
        cache.open();
        try {
            String result = refreshCache ? null : cache.read(request);
            if (result != null && cacheMaxAge > 0 && System.currentTimeMillis() - cache.getCacheTimestampInMilliseconds() > cacheMaxAge) {
                result = null;
            }
            if (result == null) {
                result = new HTTP().get(request, auth);
                if (result.length() > 0) {
                    cache.write(getType(), request, result);
                }
            }
            return result;
        } finally {
            cache.close();
            t2 = System.currentTimeMillis();
        }
    }

    @SuppressWarnings("unchecked")
    protected ResultType createModelObjects(String json) {
        return (ResultType) MyGson.get().fromJson(json, typeToken.getType());
    }

    /** The model's name, under which its answers are cached. */
    protected String getType() {
        return typeToken.getRawType().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    protected void onSuccess(ResultType result, Object... params) {
        for (Object item : params) {
            if (item instanceof OnSuccessListener) {
                ((OnSuccessListener<ResultType>) item).onSuccess(result);
            }
        }
    }

    /**
     * Tells each OnExceptionListener; a DialogInterface.OnClickListener among the params gets an
     * error dialog on the activity, whose button it handles.
     */
    protected void onException(Exception exception, Object... params) {
        Log.d("HTTPGet", "*** Request failed: " + params[0], exception);
        for (Object item : params) {
            if (item instanceof OnExceptionListener) {
                ((OnExceptionListener) item).onException(exception);
            } else if (item instanceof DialogInterface.OnClickListener && activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setMessage(exception.getMessage())
                        .setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) item)
                        .show();
            }
        }
    }

    protected void onFinally(Object... params) {
        t3 = System.currentTimeMillis();
    }
}
