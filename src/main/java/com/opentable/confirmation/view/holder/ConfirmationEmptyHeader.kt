/*
 * Wraps a given view as a RecyclerView holder with no binding of its own.
 */
package com.opentable.confirmation.view.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

class ConfirmationEmptyHeader(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
