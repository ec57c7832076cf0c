package com.opentable.search.categories;

import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;

import java.util.List;

public interface SearchCategoriesContract {
    /**
     * Screen side of the category list; it supplies its data and opens a chosen category.
     */
    interface View {

        SearchCategoriesDto getData();

        void setData(List<? extends SearchCategoryItemType> list);

        /**
         * Passes the current personalizer query so the category opens with the same search state.
         */
        void openCategory(PersonalizerQuery currentPersonalizedQuery, String category);

    }
}
