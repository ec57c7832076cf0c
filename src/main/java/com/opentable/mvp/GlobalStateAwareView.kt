package com.opentable.mvp

import com.opentable.global.GlobalState

/**
 * A view that can offer to bring back an earlier date/time/party state.
 */
interface GlobalStateAwareView {
    fun showRestoreDTP(newState: GlobalState)
}
