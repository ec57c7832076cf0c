package com.opentable.restaurant.view

import io.reactivex.functions.Consumer

/**
 * [Consumer] which delegates [accept] to the supplied function.
 */
class FunctionConsumer(private val function: (Any?) -> Any) : Consumer<Any> {

    /**
     * The function's result is discarded.
     */
    override fun accept(value: Any?) {
        function(value)
    }

}
