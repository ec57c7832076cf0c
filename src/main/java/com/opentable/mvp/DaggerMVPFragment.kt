package com.opentable.mvp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.opentable.di.PresenterComponent

/**
 * A fragment whose presenter its activity's component injects (activityComponent.inject(this) in
 * onCreate); the fragment is the presenter's view from onViewCreated to onDestroyView.
 */
abstract class DaggerMVPFragment<P : DaggerPresenter<*, *>> : Fragment() {
    lateinit var presenter: P

    val activityComponent: PresenterComponent
        get() = (requireActivity() as PresenterComponentProvider).component

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachTo(presenter, this)
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onPresenterDestroy()
        super.onDestroy()
    }
}
