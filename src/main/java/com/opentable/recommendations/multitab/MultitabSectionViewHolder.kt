package com.opentable.recommendations.multitab

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the home feed's rows that hold a section of several tabs of collections.
 */
open class MultitabSectionViewHolder(view: View) : RecyclerView.ViewHolder(view)
