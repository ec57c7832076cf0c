/*
 * Gson models for the diner's activity feed and the rows that show it. ActivityFeed marks list
 * rows, which are real activities, section headers, or the empty-feed placeholder. DeepLinkTarget
 * is read through its own deserializer, named by @JsonAdapter. That deserializer reads the
 * target's type first and then parses the payload into the class that type selects, so callers
 * check payload's class or type before using it.
 */
package com.opentable.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.util.Date

/**
 * The activity feed (notification center): one page of the diner's activities, with the total
 * count the feed holds and the correlation id the server gave the listing.
 */
data class ActivitiesResponse(
    @SerializedName("activities") val activities: List<ActivityItem>? = null,
    @SerializedName("totalCount") val totalCount: Int? = null,
    @SerializedName("correlationId") val correlationId: String? = null
)

/** A row of the activity feed: an activity, a section header, or the empty-feed marker. */
interface ActivityFeed

/**
 * A section header row; its title is shown as given.
 */
data class ActivityHeaderItem(val title: String) : ActivityFeed

/**
 * Not a data class, so two placeholders are equal only when they are the same instance.
 */
class ActivityEmpty : ActivityFeed

enum class ActionType {
    @SerializedName("NAVIGATE") NAVIGATE,
    @SerializedName("NO_ACTION") NO_ACTION
}

/**
 * Every field has a default, so Kotlin gives the class a no-arg constructor. Fields missing from
 * the JSON then keep their defaults, such as created being the parse time. read is the only var,
 * so a row can be marked read in place.
 */
data class ActivityItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("type") val type: ActivityType? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("restaurantName") val restaurantName: String? = null,
    @SerializedName("created") val created: Date = Date(),
    @SerializedName("hiddenUntil") val hiddenUntil: Date? = null,
    @SerializedName("suppressed") val suppressed: Boolean = false,
    @SerializedName("read") var read: Boolean = false,
    @SerializedName("actionType") val actionType: ActionType? = null,
    @SerializedName("deepLinkTarget") val deepLinkTarget: DeepLinkTarget? = null
) : ActivityFeed

/** Where tapping an activity leads: the payload's class follows the target's type. */
@JsonAdapter(DeepLinkTarget.Deserializer::class)
data class DeepLinkTarget(val type: String? = null, val payload: Any? = null) {
    class Deserializer : JsonDeserializer<DeepLinkTarget> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DeepLinkTarget {
            val target = json.asJsonObject
            // A missing or non-primitive type gives null, which selects no payload class.
            val type = target.get("type")?.takeIf { it.isJsonPrimitive }?.asString
            // For example, {"type":"restaurant","payload":{"rid":"12"}} gives
            // DeepLinkTarget("restaurant", RestaurantPayload(rid = "12")). An unlisted type is
            // kept as text with a null payload.
            val payloadClass = when (type) {
                "reservation" -> ReservationPayload::class.java
                "experience" -> ExperiencePayload::class.java
                "restaurant" -> RestaurantPayload::class.java
                "takeout" -> TakeoutPayload::class.java
                else -> null
            }
            val payload = target.get("payload")
            // The payload is parsed only when both a class and a payload element exist; otherwise
            // it is null.
            return DeepLinkTarget(type, if (payloadClass != null && payload != null) context.deserialize<Any>(payload, payloadClass) else null)
        }
    }
}

/**
 * Payload for type "reservation".
 */
data class ReservationPayload(
    @SerializedName("rid") val rid: String? = null,
    @SerializedName("confNumber") val confNumber: String? = null,
    @SerializedName("resoId") val resoId: String? = null
)

data class ExperiencePayload(
    @SerializedName("rid") val rid: String? = null,
    @SerializedName("experienceId") val experienceId: String? = null
)

data class RestaurantPayload(@SerializedName("rid") val rid: String? = null)

data class TakeoutPayload(
    @SerializedName("rid") val rid: String? = null,
    @SerializedName("confNumber") val confNumber: String? = null
)
