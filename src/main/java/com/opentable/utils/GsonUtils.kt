package com.opentable.utils

import com.google.gson.GsonBuilder
import com.opentable.OpenTableApplication

/**
 * Path is resolved against the app's assets, and the result is typed Any, so callers must cast it.
 */
fun getObjectFromJson(path: String, cls: Class<*>): Any {
    var gson = GsonBuilder().create()
    val context = OpenTableApplication.getContext()
    val stream = context.getAssets().open(path)
    // Reads the entire asset into memory at once.
    val file = stream.readBytes()
    stream.read(file)
    stream.close()
    return gson.fromJson(String(file), cls)
}
