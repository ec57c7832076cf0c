/*
 * Turns an object's fields into a URL-encoded query string. getParams reads each field declared on
 * the object's runtime class by reflection, skipping names in OMITTED_FIELD_NAMES and null values,
 * and can also drop int fields equal to zero. encodeParameters then encodes each name and value
 * with the given encoding and joins them as name=value pairs separated by ampersands.
 */
package com.opentable.dataservices.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryStringSerializer {

    private final Object pojo;
    private final String encoding;
    /**
     * Zero-valued int fields are kept unless serializeZeroInt(false) is called before serialize.
     */
    private boolean includeZeroInt = true;


    public QueryStringSerializer(Object pojo, String encoding) {
        this.pojo = pojo;
        this.encoding = encoding;
    }

    /**
     * Returns this so the setting can be chained before serialize.
     */
    public QueryStringSerializer serializeZeroInt(boolean include)
    {
        this.includeZeroInt = include;
        return this;
    }

    public String serialize()
    {
        return encodeParameters(getParams());
    }

    private Map<String, String> getParams()
    {
        Map<String, String> paramHash = new HashMap<String, String>();

        if (pojo != null)
        {

            // getDeclaredFields covers static fields too but no inherited ones, so superclass
            // fields never appear in the output.
            Field[] fields = pojo.getClass().getDeclaredFields();
            for (Field field : fields)
            {
                if (OMITTED_FIELD_NAMES.contains(field.getName()))
                {
                    continue;
                }
                // Lets private fields be read; without it field.get throws IllegalAccessException.
                field.setAccessible(true);
                try {

                    Object attribute = field.get(pojo);

                    if (attribute != null)
                    {
                        String value = attribute.toString();

                        // Only primitive int fields are dropped; an Integer field holding 0 is
                        // still included. Example: fields name "a b" and count 0, with zero ints
                        // excluded, serialize to "name=a+b".
                        if (field.getType() == int.class && !includeZeroInt && "0".equals(value))
                        {
                            continue;
                        }

                        paramHash.put(field.getName(), field.get(pojo).toString());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e)
                {
                    // A field that fails to read is logged and left out, and the rest are still
                    // serialized.
                    Log.e("DataService", "Exception encountered on field:" + field.getName(), e);
                }


            }
        }

        Log.d("DataService", paramHash.toString());

        return paramHash;
    }


    public static final List<String> OMITTED_FIELD_NAMES = new ArrayList<String>()
    {
        {
            // CREATOR is the static Parcelable field, which has no place in a query string.
            add("CREATOR");
        }
    };

    private String encodeParameters(Map<String, String> httpParams) {
        try {
            ArrayList<String> keyValuePairs = new ArrayList<String>();

            // The pairs come out in HashMap order, so parameter order is not fixed.
            for(Map.Entry<String, String> entry : httpParams.entrySet())
            {
                keyValuePairs.add(TextUtils.join("=", new String[] {
                        URLEncoder.encode(entry.getKey(), encoding),
                        URLEncoder.encode(entry.getValue(), encoding) }));

            }
            return TextUtils.join("&", keyValuePairs);
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name turns into an unchecked exception, which the caller of
            // serialize receives.
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }
}
