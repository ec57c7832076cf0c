/*
 * Presenter for the search criteria activity; attaching a view does nothing.
 */
package com.opentable.activities.search

import com.opentable.mvp.DaggerPresenter

class SearchCriteriaActivityPresenter : DaggerPresenter<SearchCriteriaActivityContract.View, Any>() {

    override fun onViewAttached(view: SearchCriteriaActivityContract.View) {

    }
}
