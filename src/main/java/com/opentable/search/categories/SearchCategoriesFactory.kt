/*
 * Flattens categories data into the ordered row list for the categories screen. An all-restaurants
 * row comes first, followed by each section's header (only if the section is named) and then its
 * category items.
 */
package com.opentable.search.categories

import java.util.LinkedList

class SearchCategoriesFactory {
    companion object {
        const val ALL_RESTAURANTS_VIEW_TYPE = 1
        const val SECTION_HEADER_VIEW_TYPE = 2
        const val CATEGORY_ITEM_VIEW_TYPE = 3

        fun generateListItems(categoriesData: SearchCategoriesDto?): List<SearchCategoryItemType> {
            val categoryItemTypes = LinkedList<SearchCategoryItemType>()

            // Added even when the data is null or empty, so the list always has at least one row.
            categoryItemTypes.add(SearchCategoryItemType.AllRestaurants)

            categoriesData?.sections?.forEach {
                it.name?.let {
                    categoryItemTypes.add(SearchCategoryItemType.Header(it))
                }

                it.categories?.forEach {
                    categoryItemTypes.add(SearchCategoryItemType.CategoryItem(it))
                }
            }

            return categoryItemTypes
        }
    }
}
