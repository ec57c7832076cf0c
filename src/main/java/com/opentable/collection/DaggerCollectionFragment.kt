package com.opentable.collection

import com.opentable.mvp.DaggerMVPFragment
import com.opentable.mvp.DaggerPresenter

/**
 * Base of the fragments that show a restaurant collection; the injected presenter lifecycle is
 * DaggerMVPFragment's.
 */
abstract class DaggerCollectionFragment<P : DaggerPresenter<*, *>> : DaggerMVPFragment<P>()
