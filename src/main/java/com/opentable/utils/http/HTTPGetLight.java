/*
 * A quieter HTTPGet: it does nothing before the request, turns the string from getString into
 * either a Gson JsonElement tree or model objects, and hands the result to each OnSuccessListener
 * among the call's params. Failures are only printed and logged, and the final step logs timing.
 */
package com.opentable.utils.http;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.opentable.utils.Log;

import java.io.IOException;

public class HTTPGetLight<ResultType> extends HTTPGet<ResultType> {

    public HTTPGetLight(TypeToken<?> typeToken) {
        // Delegates with a null activity, for requests made without one.
        this(null, typeToken);
    }

    public HTTPGetLight(Activity activity, TypeToken<?> typeToken) {
        super(activity, typeToken);
    }

    @Override
    protected void onPreExecute(Object... params) {

    }

    @Override
    protected ResultType doInBackground(Object... params) throws IOException {
        String jsonResultString;
        ResultType result;

        jsonResultString = getString(params);

        // When the requested type is JsonElement or a subclass, the text is parsed into a tree and
        // cast unchecked; otherwise createModelObjects builds the result.
        if (JsonElement.class.isAssignableFrom(typeToken.getRawType())) {
            result = (ResultType)new JsonParser().parse(jsonResultString);
        } else {
            result = createModelObjects(jsonResultString);
        }

        return result;
    }

    @Override
    protected void onSuccess(ResultType result, Object... params) {
        // The request's own params double as listener carriers, so every OnSuccessListener among
        // them receives the result, in order, and other params are skipped.
        for (Object item : params) {
            if (item instanceof OnSuccessListener) {
                ((OnSuccessListener) item).onSuccess(result);
            }
        }
    }

    @Override
    protected void onException(Exception exception, Object... params) {
        exception.printStackTrace();
        Log.d("*** An error occured while prefetching data.");
    }

    @Override
    protected void onFinally(Object... params) {
        // t1 and t2 are set outside this class and t3 marks the end; the log labels t2 minus t1 as
        // response time and t3 minus t2 as parsing time.
        t3 = System.currentTimeMillis();

        Log.d("*** HTTP response time: " + (t2-t1) + ", Response parsing time: " + (t3-t2) + ", Total time: " + (t3-t1));
    }

}
