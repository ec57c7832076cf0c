/*
 * A LinearLayout that inflates the photo_login_headerview layout into itself at construction, so
 * it works from XML or from code.
 */
package com.opentable.activities.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.opentable.R

class PhotoLoginHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(getContext(), R.layout.photo_login_headerview, this)
    }
}
