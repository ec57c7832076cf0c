package com.opentable.dataservices.mobilerest.model

/**
 * The kind of table a diner can ask for; all but STANDARD can refine a search.
 */
enum class TableAttribute(private val displayName: String) : SearchFilter {
    STANDARD("Standard"),
    BAR("Bar"),
    HIGH_TOP("High top"),
    OUTDOOR("Outdoor"),
    COUNTER("Counter");

    override fun getFilterId(): String = name

    override fun getFilterDisplayName(): String = displayName

    companion object {
        @JvmStatic
        fun filterableList(): List<TableAttribute> = values().toList()
    }
}
