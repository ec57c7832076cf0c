package com.opentable.helpers

import android.text.InputFilter
import android.widget.EditText
import com.opentable.models.RestaurantType

/** Limits on what a diner types into booking fields. */
class InputHelper {

    /** A special request reaches the restaurant's own system; partners' systems take fewer characters. */
    fun getMaxLengthForSpecialRequest(type: RestaurantType?): Int =
        if (type == RestaurantType.THIRD_PARTY || type == RestaurantType.RESTAURANT_API_PARTNER) PARTNER_MAX_LENGTH else MAX_LENGTH

    /** Adds the length limit to the field's filters, keeping those it has. */
    fun appendLengthInputFilter(editText: EditText, maxLength: Int) {
        editText.filters = editText.filters + InputFilter.LengthFilter(maxLength)
    }

    companion object {
        const val MAX_LENGTH = 500
        const val PARTNER_MAX_LENGTH = 250
    }
}
