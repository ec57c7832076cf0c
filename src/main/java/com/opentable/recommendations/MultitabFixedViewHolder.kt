/*
 * Reuses MultitabSectionViewHolder's behavior unchanged under a separate type.
 */
package com.opentable.recommendations

import android.view.View

import com.opentable.recommendations.multitab.MultitabSectionViewHolder

class MultitabFixedViewHolder constructor(view: View) : MultitabSectionViewHolder(view)
