package com.opentable.collection

import android.view.MenuItem
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.mvp.DaggerPresenter

/**
 * Base of the fragments that show a restaurant collection; the injected presenter lifecycle is
 * DaggerMVPFragment's. The share item of the options menu is kept once the menu is made.
 */
abstract class DaggerCollectionFragment<P : DaggerPresenter<*, *>> : DaggerMVPFragment<P>() {
    protected var shareMenuItem: MenuItem? = null

    /** Loads the collection again from its first page. */
    abstract fun refresh()
}
