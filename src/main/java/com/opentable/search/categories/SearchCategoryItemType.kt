/*
 * The closed set of grid row kinds, each with a distinct `viewTypeId` (1, 2, 3); the span lookup
 * gives ids 1 and 2 the full width.
 */
package com.opentable.search.categories

sealed class SearchCategoryItemType {
    abstract val viewTypeId: Int

    object AllRestaurants : SearchCategoryItemType() {
        override val viewTypeId = 1
    }

    class Header(val sectionText: String) : SearchCategoryItemType() {
        override val viewTypeId = 2
    }

    class CategoryItem(val category: SearchCategory) : SearchCategoryItemType() {
        override val viewTypeId = 3
    }
}
