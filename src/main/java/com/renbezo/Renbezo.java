/*
 * Fetches photo sightings for a restaurant id off the UI thread and hands the parsed list to a
 * listener. loadPhotos builds the request URL from string resources, then starts and returns a
 * PhotosApiLoadingTask. The task first looks the URL up in FSHTTPCache; on a miss it reads the
 * HTTP body, and parsePhotosResponse turns the JSON into Sighting objects. onPostExecute passes
 * the list, or null on failure or zero entries, to the listener on the UI thread, together with
 * the task itself.
 */
package com.renbezo;

import android.content.Context;
import android.os.AsyncTask;

import com.renbezo.util.JSONUtils;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.utils.Log;
import com.opentable.utils.Strings;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class that handles loading Renbezo photos for a given restaurant.
 *
 *  Use of this class should follow the pattern below:
 * <code>
 * public class MyActivity implements Renbezo.ApiResponseListener {
 *      Renbezo.PhotosApiLoadingTask fsTask;
 *
 *      onCreate(...) {
 *          fsTask = Renbezo.loadPhotos(restaurantId, this);
 *      }
 *
 *      void setLoadingState(boolean value) {
 *          showSpinner = value;
 *          if (!value) {
 *              fsTask = null;
 *          }
 *      }
 *
 *      public void setData(List &lt;?&gt;sightings, PhotosApiLoadingTask task) {
 *          if (sightings == null) {
 *              // error handling
 *          }
 *          else {
 *              // update UI
 *          }
 *          setLoadingState(false);
 *      }
 * }
 * </code>
 *
 */
public class Renbezo {

    /**
     * Alert others when Renbezo photos are ready.
     *
     */
    public interface ApiResponseListener {
        /**
         * data is null when the request fails, the body is not a JSON object, or the response
         * reports zero entries; apiResult is the task that produced it, so a caller can compare it
         * with the task it holds.
         */
        public void setData(List<?> data, PhotosApiLoadingTask apiResult);
    }

    /**
     * The template resource receives two format arguments: the API key first and the restaurant id
     * second.
     */
    private static String getRenbezoUrl(int id) {
        Context ctx = OpenTableApplication.getContext();
        return String.format(ctx.getString(R.string.renbezo_url_photos),
                ctx.getString(R.string.renbezo_api_key), id);
    }

    /**
     * The caller keeps the returned task as its in-flight marker; AsyncTask.execute returns the
     * same instance as its base type, hence the cast.
     */
    public static PhotosApiLoadingTask loadPhotos(int restId, ApiResponseListener listener) {
        PhotosApiLoadingTask task = new PhotosApiLoadingTask(listener);
        return (PhotosApiLoadingTask) task.execute(getRenbezoUrl(restId));
    }

    public static class PhotosApiLoadingTask extends AsyncTask<String, Void, List<Sighting>> {

        final ApiResponseListener listener;
        Object tag;

        public PhotosApiLoadingTask(ApiResponseListener apiResultListener) {
            listener = apiResultListener;
        }

        public void setTag(Object o) {
            tag = o;
        }

        public Object getTag() {
            return tag;
        }

        /**
         * Always returns null on any exception, so the listener cannot tell a network error from a
         * missing venue.
         */
        @Override
        protected List<Sighting> doInBackground(String... params) {
            String response = null;
            HttpURLConnection connection = null;
            // A fresh cache handle is made for each run; the finally block closes it on every
            // path, including the early returns.
            FSHTTPCache cache = new FSHTTPCache();
            cache.open();

            try {
                String url = params[0];
                // Entries are keyed by the full URL, which includes the restaurant id; a null
                // result is a cache miss.
                response = cache.read(url);
                if (response == null) {
                    //There are multiple types of responses, but they're all the same content type so putting them in the same table.
                    final URL urlServer = new URL(params[0]);
                    connection = (HttpURLConnection) urlServer.openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    response = convertStreamToString(connection.getInputStream());
                    //caching the response
                    if(Strings.notEmpty(response) && isJsonObject(response)) {
                        // Every entry is tagged TYPE_PHOTOS, which is the type
                        // FSHTTPCache.purgeCache() clears.
                        cache.write(FSHTTPCache.TYPE_PHOTOS, url, response);
                    }
                }
                else {
                    Log.d("*** Renbezo request fetched from cache " + url);
                }
            }
            catch (FileNotFoundException e) {
                // thrown by getInputStream()
                Log.d("Unable to find spotting activity for restaurant: " + params[0]);
                // HttpURLConnection raises FileNotFoundException from getInputStream for 404 and
                // 410 statuses; the finally block still runs before this null is returned.
                return null;
            }
            catch (Exception e) {
                // I/O failed
                Log.d("Error loading " + params[0], e);
                return null;
            }
            finally {
                // connection stays null on a cache hit, so only a network fetch disconnects.
                if (connection != null) {
                    connection.disconnect();
                }
                cache.close();
            }
            // Parsing happens after the cache is closed; only a body that reads as a JSON object
            // is written to the cache.
            return parsePhotosResponse(response);
        }

        /**
         * Runs on the UI thread; with a null listener the result is dropped.
         */
        @Override
        protected void onPostExecute(List<Sighting> data) {
            if (listener != null) {
                listener.setData(data, this);
            }
        }

        private List<Sighting> parsePhotosResponse(String response) {
            // Sample response for 1420
            //
            // {"pagination":{"total_entries":3,"per_page":null,"page":null,"sort_key":"default"},
            // "site":{"id":119,"name":"OpenTable","logo_url":null},
            // "data":{"sightings":[
            // {"id":128848,"name":null,"rating":null,
            // "photo_versions":{"large":"/260x260/renbezo/images/sightings/128/848/119_128848_photo_20120227040438.jpg",
            // "medium":"/115x115/renbezo/images/sightings/128/848/119_128848_photo_20120227040438.jpg",
            // "small":"/75x75/renbezo/images/sightings/128/848/119_128848_photo_20120227040438.jpg"},
            // "photo_base":"http://img.renbezo.com",
            // "loves_count":1,"created_at":"2012-02-27T13:04:38Z","spotting_matches":[],
            // "creator":{"id":135564,"full_name":"...","cover_img_src":"http://img.renbezo.com/assets/default_cover.png","profile_img_src":null},
            // "provider":{"id":119}}],
            // "venue":{"id":1420,"name":"..."}},
            // "request":{"nodeId":"1420","domain_id":null,"sort_key":"nearest"}}

            // Sample null response:
            // {"pagination":{"total_entries":0,"per_page":null,"page":null,"sort_key":"default"},
            // "site":{"id":119,"name":"OpenTable","logo_url":null},
            // "data":{"sightings":[],"venue":{"id":1378072,"name":"..."}},
            // "request":{"nodeId":"1378072","domain_id":null,"sort_key":"default"}}

            if (response == null) {
                // Reached after a failed fetch; the null passes through to the listener.
                return null;
            }
            Object r = null;
            try {
                // nextValue may yield a JSONArray, String, number or other value, so the type
                // check below is needed before casting.
                r = new JSONTokener(response).nextValue();
            } catch (JSONException e) {
                Log.d("Error parsing Renbezo response", e);
                return null;
            }
            if (!(r instanceof JSONObject)) {
                return null;
            }
            JSONObject result = (JSONObject) r;

            // {"pagination":{"total_entries":3,...
            JSONObject meta = result.optJSONObject("pagination");
            // {"sightings":[...]}
            JSONObject data = result.optJSONObject("data");
            // A missing pagination block is not an error; parsing goes on to data. Example: the
            // sample null response has total_entries 0, so null is returned instead of an empty
            // list and the listener treats "no photos" like a failure.
            if (meta != null) {
                int total_entries = JSONUtils._int("total_entries", meta);
                if (total_entries == 0) {
                    return null;
                }
            }
            // Stays null when the data block is missing.
            List<Sighting> sightings = null;
            if (data != null) {
                sightings = JSONUtils._objs("sightings", Sighting.class, data);
            }
            return sightings;
        }
    }

    /**
     * Parses the whole body once only to check its top-level shape; parsePhotosResponse parses it
     * again.
     */
    private static boolean isJsonObject(String s) {
        try {
            return new JSONTokener(s).nextValue() instanceof JSONObject;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the entire stream as
     * one token; an empty stream has no token and yields "".
     */
    public static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
