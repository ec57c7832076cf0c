package com.opentable.mvp

import androidx.fragment.app.Fragment
import com.opentable.di.PresenterComponent

/**
 * A fragment whose presenter its activity's component injects (activityComponent.inject(this) in
 * onCreate); the fragment is the presenter's view while it is started.
 */
abstract class DaggerMVPFragment<P : DaggerPresenter<*, *>> : Fragment() {
    lateinit var presenter: P

    val activityComponent: PresenterComponent
        get() = (requireActivity() as PresenterComponentProvider).component

    override fun onStart() {
        super.onStart()
        attachTo(presenter, this)
    }

    override fun onStop() {
        presenter.detachView()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.onPresenterDestroy()
        super.onDestroy()
    }
}
