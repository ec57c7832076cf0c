/*
 * Gives DiningProgramsLandingPageFragment one type for either landing page's generated binding:
 * each case maps the five views the base uses onto its binding's fields, and the getters read the
 * binding on every access rather than keeping the views.
 */
package com.opentable.diningprograms.landingpage

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.opentable.databinding.FragmentChaseDiningLandingPageBinding
import com.opentable.databinding.FragmentVisaDiningLandingPageBinding

/** The views of a landing page's layout that the landing pages' base works with. */
sealed class LandingPageBindingWrapper {
    /**
     * Tinted with expandedColor once the list can scroll up, transparent at the top; its
     * navigation icon goes back.
     */
    abstract val toolbar: Toolbar
    abstract val accessHeader: TextView
    abstract val dtp: TextView
    /**
     * Given its layout manager, adapter and scroll listener in onViewCreated, so the fragment's
     * lateinit bindingWrapper must be assigned before then or that read throws.
     */
    abstract val recyclerView: RecyclerView
    abstract val progressBar: ProgressBar

    class ChaseDining(val binding: FragmentChaseDiningLandingPageBinding) : LandingPageBindingWrapper() {
        override val toolbar: Toolbar get() = binding.restProfileToolbarView
        override val accessHeader: TextView get() = binding.landingPageAccessHeader
        override val dtp: TextView get() = binding.landingPageDtp
        override val recyclerView: RecyclerView get() = binding.landingPageRecyclerView
        override val progressBar: ProgressBar get() = binding.landingPageProgressBar
    }

    class VisaDining(val binding: FragmentVisaDiningLandingPageBinding) : LandingPageBindingWrapper() {
        override val toolbar: Toolbar get() = binding.restProfileToolbarView
        override val accessHeader: TextView get() = binding.landingPageAccessHeader
        override val dtp: TextView get() = binding.landingPageDtp
        override val recyclerView: RecyclerView get() = binding.landingPageRecyclerView
        override val progressBar: ProgressBar get() = binding.landingPageProgressBar
    }
}
