/*
 * Declares one callback, backPressCalled, for code that reacts to a back press.
 */
package com.opentable.listeners

interface BackPressListener {
    fun backPressCalled()
}
