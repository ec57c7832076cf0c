package com.opentable.dataservices.mobilerest.model.personalizer

/**
 * The section of the search suggestions that an entry comes from.
 */
enum class PersonalizerSectionType {
    TYPE,
    ATTRIBUTE_TAG
}
