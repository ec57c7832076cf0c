/* Stand-in for the Facebook Android SDK 3 (its Graph model is gone): a Graph user, read from the fields of a "me" answer. */
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GraphUser {
    private final JSONObject fields;

    public GraphUser(JSONObject fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.optString("id", null);
    }

    public String getName() {
        return fields.optString("name", null);
    }

    public String getFirstName() {
        return fields.optString("first_name", null);
    }

    public String getLastName() {
        return fields.optString("last_name", null);
    }

    public String getLink() {
        return fields.optString("link", null);
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fields.opt(key));
        }
        return map;
    }
}
