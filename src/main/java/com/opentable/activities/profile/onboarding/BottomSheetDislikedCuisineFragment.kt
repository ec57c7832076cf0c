/*
 * Shows a bottom sheet where the user picks disliked cuisines as chips, leaving out any cuisine
 * passed in as a favorite. The favorites travel in the fragment arguments. Chips are pre-selected
 * from the presenter's current dislikes. When the apply button is pressed, the chosen keys go to
 * the presenter, the parent fragment manager is told through an empty "dislikedCuisinesUpdated"
 * result, and the sheet closes. The dialog's show listener is registered in onCreateView, before
 * inflation, so it is in place when the sheet appears: it widens the window on large tablets and
 * opens the sheet fully expanded.
 */
package com.opentable.activities.profile.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.opentable.databinding.BottomSheetDislikedCuisinesBinding
import com.stripe.android.R

class BottomSheetDislikedCuisineFragment:
    Hilt_BottomSheetDislikedCuisineFragment<BottomSheetDislikedCuisinesPresenter>(),
    BottomSheetDislikedCuisineContract.View {

    companion object {
        const val TAG = "BottomSheetDislikedCuisineFragment"

        private const val ARG_FAVORITE_CUISINE = "favorite_cuisines"

        /**
         * The favorites are copied into an ArrayList because putStringArrayList only accepts that
         * type, which lets the list survive fragment re-creation through the arguments Bundle.
         */
        fun newInstance(favoriteCuisines: List<String>) =
            BottomSheetDislikedCuisineFragment().apply {
                setStyle(2132017473, R.style.Theme_Design_BottomSheetDialog)
                arguments = Bundle().apply {
                    putStringArrayList(ARG_FAVORITE_CUISINE, ArrayList(favoriteCuisines))
                }
            }
    }

    private lateinit var binding: BottomSheetDislikedCuisinesBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        super.onCreateView(inflater, container, savedInstanceState)
        // DialogFragment creates its dialog before onCreateView runs, so the dialog is normally
        // available here. If it were null, no show listener would be set and the sheet would keep
        // its default width and height.
        setDialog()
        binding = BottomSheetDislikedCuisinesBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When there are no arguments or no stored list, the favorites list is empty, so every
        // cuisine is offered.
        val favoriteCuisines = arguments?.getStringArrayList(ARG_FAVORITE_CUISINE)?.toList() ?: emptyList()

        // Cuisines already marked as favorites are not offered as dislikes
        ChipUtils.populateChips<CuisineOptions>(
            chipGroup = binding.chipGroup,
            options = CuisineOptions.entries.filter { it.preferenceKey !in favoriteCuisines },
            selectedKeys = presenter.getDislikedCuisines() ?: emptyList(),
            context = requireContext(),
            chipLayout = 2131558693,
            null
        )

        binding.applyButton.setOnClickListener {
            // The selected chips replace the stored dislikes as a whole. Any chip the user cleared
            // is dropped, not merged with the old list.
            val selectedCuisines = ChipUtils.getSelectedChips(binding.chipGroup)
            presenter.saveDislikedCuisines(selectedCuisines)
            // The result Bundle is empty, so a listener registered under this key learns only that
            // something changed and must read the new dislikes from shared state.
            parentFragmentManager.setFragmentResult(
                "dislikedCuisinesUpdated",
                Bundle()
            )
            dismiss()
        }
    }

    fun setDialog() {
        dialog?.let { bottomSheetDialog ->
            bottomSheetDialog.setOnShowListener {
                // On large tablets the sheet spans the full width
                val isLargeTablet = context?.resources?.getBoolean(2131034115)
                if (isLargeTablet == true) {
                    dialog?.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                // The show listener receives the dialog as a DialogInterface, so it is cast back
                // to reach findViewById for the sheet container.
                val dialog = it as BottomSheetDialog
                val bottomSheet = dialog.findViewById<View?>(R.id.design_bottom_sheet)
                bottomSheet?.let { sheet ->
                    BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }
}
