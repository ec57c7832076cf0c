package com.opentable.mvp

import com.opentable.di.PresenterComponent

/**
 * An activity that hands its presenter component to the fragments it hosts.
 */
interface PresenterComponentProvider {
    val component: PresenterComponent
}
