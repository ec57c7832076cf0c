package com.opentable.mvp

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.opentable.OpenTableApplication
import com.opentable.di.PresenterComponent

/**
 * A fragment whose presenter its activity's component injects (activityComponent.inject(this) in
 * onCreate); the fragment is the presenter's view while it is started.
 */
abstract class DaggerMVPFragment<P : DaggerPresenter<*, *>> : Fragment() {
    lateinit var presenter: P

    val activityComponent: PresenterComponent
        get() = (requireActivity() as PresenterComponentProvider).component

    /**
     * Answers the restore dialog (AlertHelper.showRestoreDTPDialog): "restore" brings back the date,
     * time and party that were cached before they changed; either answer forgets the cached state.
     */
    protected val restoreDtpListener = DialogInterface.OnClickListener { _, which ->
        val dtpState = OpenTableApplication.getGlobalDTPState()
        val cached = dtpState.cachedState
        if (which == DialogInterface.BUTTON_POSITIVE && cached != null) {
            dtpState.postNewDateTime(cached.searchTime, cached.isUserSetTime)
            dtpState.postNewCovers(cached.covers)
        }
        dtpState.purgeCachedState()
    }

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
