/*
 * Builds a dialog of search-refinement controls and keeps them in step with a SelectedFilters
 * object owned by the host. The controls are sort toggles, a row of distance toggles, multi-choice
 * dropdowns for price, cuisine, neighborhood, offers, seating and amenities, a bonus points toggle
 * and a clear-all toggle. The host is the parent fragment when it implements
 * RefineResultsListener, otherwise the activity. Control callbacks write straight into the host's
 * object and then refresh the clear-all toggle. onCreateView wires the controls whose entries are
 * fixed, while onNewSearch rebuilds the dropdowns that depend on search results and pushes the
 * current selection back into every control. Dropdown selections travel as index arrays, converted
 * to and from filter lists by the indexOfSelected helpers.
 */
package com.opentable.activities.search.refine;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.Cuisine;
import com.opentable.dataservices.mobilerest.model.Neighborhood;
import com.opentable.dataservices.mobilerest.model.Offer;
import com.opentable.dataservices.mobilerest.model.SearchFilter;
import com.opentable.dataservices.mobilerest.model.TableAttribute;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.CurrencyHelper;
import com.opentable.helpers.DistanceHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.ui.view.ExclusiveMultipleChoiceSpinner;
import com.opentable.ui.view.IconDrawable;
import com.opentable.ui.view.TextManipulators;
import com.opentable.utils.ArrayUtils;
import com.opentable.utils.Objects;
import com.opentable.utils.Strings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Dialog fragment that holds refine results controls, e.g. sort order,
 * distance, price range, cuisine, special offers, and neighborhood.  
 */
public class RefineResultsDialog extends DialogFragment {

	private static final String PARTY_SIZE = "party_size";
	
	
	/**
	 * Contract the hosting fragment or activity implements: getSelectedFilters hands out the
	 * mutable object this dialog edits in place, and onRefineResultsDone is called when Done is
	 * tapped.
	 */
	public interface RefineResultsListener {
		SelectedFilters getSelectedFilters();
		void onRefineResultsDone();
	}


	/**
	 * Comes from the fragment arguments in readArgs and is replaced on each onNewSearch;
	 * setBonusPoints reads it to decide whether the bonus points toggle is shown.
	 */
	private int partySize;
  
	private ToggleButton bestSortToggle;
	private ToggleButton distanceSortToggle;
	private ToggleButton ratingSortToggle;
	private RadioGroup distanceGroup;

	// ExclusiveMultipleChoiceSpinner dropdowns
	private ExclusiveMultipleChoiceSpinner priceSpinner;
	private ExclusiveMultipleChoiceSpinner cuisineSpinner;
	private ExclusiveMultipleChoiceSpinner neighborhoodSpinner;
	private ExclusiveMultipleChoiceSpinner specialOfferSpinner;
	private ExclusiveMultipleChoiceSpinner tableCategorySpinner;
	private ExclusiveMultipleChoiceSpinner amenitySpinner;

	private CheckedTextView clearAllToggle;
	private CheckedTextView bonusPoints;
  
  	private AppCompatImageView bonusPointsIcon;
	private Button doneButton;
  
	/**
	 * Puts the party size into the fragment arguments rather than a field, so Android restores it
	 * if the fragment is recreated; readArgs reads it back during onCreateView.
	 */
	public static RefineResultsDialog newInstance(int partySize) {
		RefineResultsDialog rrd = new RefineResultsDialog();
		Bundle args = new Bundle();
		args.putInt(PARTY_SIZE, partySize);
		rrd.setArguments(args);
		rrd.setStyle(STYLE_NORMAL, 2131952672);
		return rrd;
	}
	
	/**
	 * Holds the filters from the search before the current one, used only in the diagnostic log in
	 * setAvailableSpinner.
	 */
	private SelectedFilters lastAvailableFilters;
	/**
	 * Stays null until onNewSearch supplies results; while it is null, setCurrentlySelectedFilters
	 * skips the cuisine, neighborhood, offer, amenity and bonus controls, because their setters
	 * read from it.
	 */
	private SelectedFilters searchResultsAvailableFilters;
  
	private View fragmentView;

	/**
	 * Read once when the fragment object is constructed, not on each search.
	 */
	private boolean countryHasPopEnabled = CountryHelper.getInstance().isPopEnabled();

	/**
	 * Also built at construction time; setAvailableSpinner fills the %s with a plural header to
	 * make the leading "all" entry of result-based dropdowns.
	 */
	private final String allTemplate = ResourceHelper.getString(2131886222) + "%s";

	/**
	 * Finds every view first and then runs the init steps. The order of those steps matters; see
	 * the notes below.
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//setup the dialog layout
		fragmentView = inflater.inflate(2131558926, container, false);

		doneButton = fragmentView.findViewById(R.id.buttonDone);

		priceSpinner = fragmentView.findViewById(R.id.dropdownPrice);
		AppCompatImageView priceSpinnerIcon = fragmentView.findViewById(R.id.dropdownPriceIcon);
		priceSpinner.setIconView(priceSpinnerIcon);

		cuisineSpinner = fragmentView.findViewById(R.id.dropdownCuisine);
		AppCompatImageView cuisineSpinnerIcon = fragmentView.findViewById(R.id.dropdownCuisineIcon);
		cuisineSpinner.setIconView(cuisineSpinnerIcon);

		neighborhoodSpinner = fragmentView.findViewById(R.id.dropdownNeighborhood);
		AppCompatImageView neighborhoodSpinnerIcon = fragmentView.findViewById(R.id.dropdownNeighborhoodIcon);
		neighborhoodSpinner.setIconView(neighborhoodSpinnerIcon);

		specialOfferSpinner = fragmentView.findViewById(R.id.dropdownSpecialOffer);
		AppCompatImageView specialOfferSpinnerIcon = fragmentView.findViewById(R.id.dropdownSpecialOfferIcon);
		specialOfferSpinner.setIconView(specialOfferSpinnerIcon);

		tableCategorySpinner = fragmentView.findViewById(R.id.dropdownTableCategory);
		AppCompatImageView tableCategorySpinnerIcon = fragmentView.findViewById(R.id.dropdownTableCategoryIcon);
		tableCategorySpinner.setIconView(tableCategorySpinnerIcon);

		amenitySpinner = fragmentView.findViewById(R.id.dropdownAmenities);
		AppCompatImageView amenityIcon = fragmentView.findViewById(R.id.dropdownAmenitiesIcon);
		amenitySpinner.setIconView(amenityIcon);

		bonusPoints = fragmentView.findViewById(R.id.bonusPointsToggle);
		
		bonusPointsIcon = fragmentView.findViewById(R.id.ic_promo);
      
		// initializeClearAllToggle must run before setCurrentlySelectedFilters. Setting a sort or
		// distance toggle checked fires its change listener, and that listener calls
		// setClearAllToggle, which needs clearAllToggle to be assigned.
		readArgs();
		initBonusPoints();
		initSortButtons();
		initDistanceButtons();
		initPrices();
		initSeatingOptions();
		initAmenities();
		initializeClearAllToggle();
		// Runs last because setSelectedSort and setSelectedDistance use the toggle fields and
		// distanceGroup, which initSortButtons and initDistanceButtons assign.
		setCurrentlySelectedFilters();

		return fragmentView;
	}
	
	/**
	 * Without arguments, partySize keeps its previous value, which is 0 for a new instance.
	 */
	public final void readArgs() {
		Bundle args = getArguments();
		if (args != null) {
			partySize = args.getInt(PARTY_SIZE);
		} 	
	}

	/**
	 * Runs after onCreateView, so fragmentView exists when initializeToolbar looks up the divider
	 * and scroll view.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}

		initializeToolbar();
	}
	
	/**
	 * Must be called after onCreateView, since every step touches views. The old available filters
	 * are kept only for logging before the new ones replace them. With null filters the whole
	 * layout is hidden and the controls are left untouched.
	 */
	public void onNewSearch(SelectedFilters newAvailableFilters, int partySize) {
		lastAvailableFilters = searchResultsAvailableFilters;
		this.partySize = partySize;
		searchResultsAvailableFilters = newAvailableFilters;
		
		if (searchResultsAvailableFilters != null) {
			
			//change values of filters that depend on the search results
			setAvailableCuisines(searchResultsAvailableFilters.getCuisines());
			setAvailableNeighborhoods(searchResultsAvailableFilters.getNeighborhoods());
			setAvailableSpecialOffers(searchResultsAvailableFilters.getOffers());
			// setBonusPoints can force onlyPop to false here, and setCurrentlySelectedFilters
			// below then copies that value into the toggle.
			setBonusPoints();
			setClearAllToggle();

			//when we have search results, update existing control values:
			setCurrentlySelectedFilters();
			
			//show layout
			fragmentView.setVisibility(View.VISIBLE);
		} else {
			//otherwise hide dialog
			fragmentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Refresh all controls in the current view from the currently selected filters.
	 * 
	 * This has nothing to do with updating controls from backend filter list specific to current
	 * search results.
	 */
	public void setCurrentlySelectedFilters() {
		SelectedFilters currentFilters = getSelectedFilters();
		setSelectedSort(currentFilters.getSort());
		setSelectedDistance(currentFilters.getDistanceCutoff(), currentFilters.getMapDistance());
		setSelectedPrices(currentFilters.getPriceBandIds());
		setSelectedSeatingOptions(currentFilters.getSeatingOptions());
		
		// Only the dropdowns rebuilt by onNewSearch depend on search results, so they are synced
		// only once results exist.
		if (searchResultsAvailableFilters != null) {
			setSelectedCuisines(currentFilters.getCuisines());
			setSelectedNeighborhoods(currentFilters.getNeighborhoods());
			setSelectedOffers(currentFilters.getOffers());
			setSelectedAmenities(currentFilters.getAmenities());
			bonusPoints.setChecked(currentFilters.getOnlyPop());
		}
	}
	
	/**
	 * The Done click looks for the listener on the parent fragment first and then on the activity;
	 * if neither implements it, the click does nothing.
	 */
	public final void initializeToolbar() {
		if (doneButton != null) {
			doneButton.setOnClickListener(v -> {
				 if (getParentFragment() instanceof RefineResultsListener) {
					 ((RefineResultsListener) getParentFragment()).onRefineResultsDone();
				 } else if (getActivity() instanceof RefineResultsListener) {
					 ((RefineResultsListener) getActivity()).onRefineResultsDone();
				 }
			 });
		}
		
		final View divider = fragmentView.findViewById(R.id.header_divider);
		final ScrollView scrollView = fragmentView.findViewById(R.id.scroll_view);

		// hide the divider until the content has been scrolled
		divider.setVisibility(View.GONE);

		// set divider alpha based on how much we scrolled (fully opaque after 10 pixels)
		scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
			int yScroll = scrollView.getScrollY();

			if (yScroll == 0) {
				if (fragmentView != null) {
					divider.setVisibility(View.GONE);
				}
			} else {
				// The divider fades in over the first ten pixels of scroll. For example, a scrollY
				// of 4 gives alpha 0.4, and 25 gives 2.5, which is clamped to 1. A negative scroll
				// hides the divider.
				float alpha = yScroll / 10.f;
				if (alpha <= 0f) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setAlpha(alpha > 1f ? 1f : alpha);
					divider.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The host is looked up on every call rather than cached, so callbacks always reach the
	 * current parent or activity.
	 */
	public final SelectedFilters getSelectedFilters() {
		if (getParentFragment() instanceof RefineResultsListener) {
		    return ((RefineResultsListener) getParentFragment()).getSelectedFilters();
		} else if (getActivity() instanceof RefineResultsListener) {
			return ((RefineResultsListener) getActivity()).getSelectedFilters();
		}
		
		// With no listener host, each call returns a new empty object, so edits made through it
		// are not kept between calls.
		return new SelectedFilters();
	}
	
	/**
	 * Initialize the "Clear All" toggle, which allows the user to remove all existing filters.
	 */
	public final void initializeClearAllToggle() {
		clearAllToggle = fragmentView.findViewById(R.id.clearAllFiltersButton);
		// A CheckedTextView does not toggle itself on click. isChecked therefore reflects what
		// setClearAllToggle last set, and the click only clears when filters were selected.
		clearAllToggle.setOnClickListener(view -> {
          //only act while there are filters to clear
          if (clearAllToggle.isChecked()) {
			  getSelectedFilters().clear();
			  setCurrentlySelectedFilters();
			  
			  // Reset explicitly after the refresh, since the refresh can fire control listeners
			  // that call setClearAllToggle.
			  clearAllToggle.setChecked(false);
			  clearAllToggle.setEnabled(false);
          }
      });
		
		String clearAllText = Strings.titleCase(getString(2131886353));

		clearAllToggle.setText(clearAllText);

		setClearAllToggle();
	}
	
	/**
	 * Checked and enabled both mirror whether any filter is selected, so the toggle is only
	 * clickable while there is something to clear.
	 */
	public final void setClearAllToggle() {
		if (getSelectedFilters().areAnyFiltersSelected()) {
			clearAllToggle.setChecked(true);
			clearAllToggle.setEnabled(true);
		} else {
			clearAllToggle.setChecked(false);
			clearAllToggle.setEnabled(false);
		}
	}

	/**
	 * Display entries follow PriceBand.values() order one to one, so a spinner index is directly
	 * an index into values(); ANY gets a text label and every other band gets its currency
	 * symbols.
	 */
	public final void initPrices() {
		List<String> bands = new ArrayList<>();
		for (PriceBand priceBand : PriceBand.values()) {
			//convert enumeration value to display
			if (priceBand == PriceBand.ANY) {
				bands.add(ResourceHelper.getString(2131886221));
			} else {
				bands.add(CurrencyHelper.getCurrencySymbols(priceBand.getId()));
			}
		}
		
		// plusOneForTop is false because the list has no extra header entry; with nothing selected
		// this yields {0}, so entry 0 starts selected.
		int[] indexesSel = indexOfSelected(getSelectedFilters().getPriceBandIds(), Arrays.asList(PriceBand.values()), false, true);

		priceSpinner.setItems(bands, getString(2131887321),
				selectedIndexes -> {
	        List<PriceBand> selected = getSelectedFilters().getPriceBandIds();
	        selected.clear();
	        for (int index : selectedIndexes) {
				// Entry 0 is the catch-all choice and is never stored; selecting only entry 0
				// leaves the price list empty.
				if (index != 0) {
					selected.add(PriceBand.values()[index]);
				}
	        }

          setClearAllToggle();
		}, indexesSel,
				ExclusiveMultipleChoiceSpinner.Mode.MULTI);
	}
	
	/**
	 * Same pattern as prices: entries mirror TableAttribute.filterableList() index for index, and
	 * index 0 is not stored as a selection.
	 */
	public final void initSeatingOptions() {
		List<String> displayItems = new ArrayList<>();
		final List<TableAttribute> items = TableAttribute.filterableList();
		
		for (TableAttribute category : items) {
			displayItems.add(category.getFilterDisplayName());
		}
		
		// With no saved seating options this yields {0}, so entry 0 starts selected.
		int[] indexesSel = indexOfSelected(getSelectedFilters().getSeatingOptions(), items, false, true);

		tableCategorySpinner.setItems(displayItems, getString(2131887621), selectedIndexes -> {
          List<TableAttribute> selected = getSelectedFilters().getSeatingOptions();
          selected.clear();
          for (int index : selectedIndexes) {
			  if (index != 0) {
				  selected.add(items.get(index));
			  }
          }

          setClearAllToggle();
		}, indexesSel,
		    ExclusiveMultipleChoiceSpinner.Mode.MULTI);
	}
	
	public final void initAmenities() {
		// Amenities are plain strings, so they are matched by equality through
		// indexOfSelectedString, and the stored values are the display strings themselves.
		final ArrayList<String> items = getAmenities();
		
		int[] indexesSel = indexOfSelectedString(getSelectedFilters().getAmenities(), items, false, true);

		amenitySpinner.setItems(items, getString(2131886253), selectedIndexes -> {
          getSelectedFilters().getAmenities().clear();
          for (int index : selectedIndexes) {
			  if (index != 0) {
				  getSelectedFilters().getAmenities().add(items.get(index));
			  }
	        }

          setClearAllToggle();
		}, indexesSel,
		    ExclusiveMultipleChoiceSpinner.Mode.MULTI);
	}

	public final void setAvailableCuisines(final ArrayList<Cuisine> items) {
		setAvailableSpinner(items, getSelectedFilters().getCuisines(), 2131755012, cuisineSpinner,
				ExclusiveMultipleChoiceSpinner.Mode.MULTI);
	}
	
	public final void setAvailableNeighborhoods(List<Neighborhood> items) {
		setAvailableSpinner(items, getSelectedFilters().getNeighborhoods(), 2131755028, neighborhoodSpinner,
				ExclusiveMultipleChoiceSpinner.Mode.MULTI);
	}

	/**
	 * Shared builder for result-based dropdowns. Entry 0 is a synthesized "all" label and entry k
	 * maps to items[k-1], so preselection uses plusOneForTop and the callback subtracts one. The
	 * callback mutates the selected list passed in here, not a fresh lookup. With null or empty
	 * items the control is hidden.
	 */
	public final <T extends SearchFilter> void setAvailableSpinner(final List<T> items, final List<T> selected,
															  int pluralID, ExclusiveMultipleChoiceSpinner ddlControl,
															  ExclusiveMultipleChoiceSpinner.Mode mode) {
		if (items != null && items.size() > 0) {
			ddlControl.setVisibility(View.VISIBLE);
			// Requested with a count of 2 so the header uses the plural wording.
			String txtPluralHeader = ResourceHelper.getQuantityString(pluralID, 2);
			//first entry selects all items, the rest are the item names
			ArrayList<String> displayItems = new ArrayList<>();
			displayItems.add(Strings.titleCase(String.format(allTemplate, txtPluralHeader)));
			for (T filterItem : items) {
				displayItems.add(filterItem.getFilterDisplayName());
			}
			// The preselection is computed with both flags true. For example, with items [A, B, C]
			// and B selected it is {2}, and with nothing selected it is {0}.
			ddlControl.setItems(displayItems, txtPluralHeader, (indexesSel) -> {
				// Captured before clearing so the log below can show what was selected before this
				// change.
				final String availableString = selected.toString();
				selected.clear();
				for (int index : indexesSel) {
					if (index != 0) {
						try {
							// Choosing indexes {0, 3} over items [A, B, C] skips 0 and adds
							// items[2], which is C. An index beyond the items is logged with the
							// surrounding state and skipped rather than thrown.
							selected.add(items.get(index - 1));
						} catch (IndexOutOfBoundsException e) {
							Timber.w("Index: %d", index);
							Timber.w("Selected Indices: %s", Arrays.toString(indexesSel));
							Timber.w("Available: %s", items);
							Timber.w("Previously Selected: %s", availableString);
							Timber.w("Previously Available Filters: %s", lastAvailableFilters);
							Timber.e(e);
						}
					}
				}
				setClearAllToggle();
			}, indexOfSelected(selected, items, true, true), mode);
		} else {
			ddlControl.setVisibility(View.GONE);
		}				
	}
	
	/**
	 * Unlike the other result-based dropdowns, the offer list has no leading "all" entry. Spinner
	 * indexes map directly onto items, and an empty selection stays empty because useZeroWhenNull
	 * is false.
	 */
	public final void setAvailableSpecialOffers(final List<Offer> items) {
		boolean itemsExist = items != null && items.size() > 0;
		ArrayList<String> offers = new ArrayList<>();
		
		int[] indexesSel = null;

		if (itemsExist) {
          specialOfferSpinner.setVisibility(View.VISIBLE);
          for (Offer offer : items) {
			  offers.add(offer.getFilterDisplayName());
          }

			// Matched against searchResultsAvailableFilters' offers, which onNewSearch guarantees
			// is non-null before calling this method.
			indexesSel = indexOfSelected(getSelectedFilters().getOffers(),
			    searchResultsAvailableFilters.getOffers(), false, false);

			specialOfferSpinner.setItems(offers, ResourceHelper.getString(2131887703),
					(indexesSel2) -> {
				List<Offer> selected = getSelectedFilters().getOffers();
				selected.clear();
				for (int index : indexesSel2) {
					// Every non-negative index is kept, including 0, since index 0 is a real offer
					// here.
					if (index >= 0) {
						selected.add(items.get(index));
					}
	        	}
				setClearAllToggle();
			}, indexesSel,
					ExclusiveMultipleChoiceSpinner.Mode.MULTI_NO_EXCLUSIVE);

			// The clear-all state is refreshed right away because the saved offer selection may
			// differ from the defaults.
			setClearAllToggle();
		} else {
          specialOfferSpinner.setVisibility(View.GONE);
		}				
	
	}
	
	/**
	 * Display bonus points toggle only if the country has pop and
	 * party size is large enough, otherwise, clear and hide the toggle. 
	 */
	public final void setBonusPoints() {
		// For example, with a party size of 1 the toggle is hidden and onlyPop is forced off, even
		// if it was set during an earlier search.
		if(countryHasPopEnabled && partySize > 1) {
			bonusPointsIcon.setVisibility(View.VISIBLE);
			bonusPoints.setVisibility(View.VISIBLE);
			bonusPoints.setOnClickListener(v -> {
				// A CheckedTextView does not flip on click, so the click listener toggles it
				// before copying the new state into the filters.
				bonusPoints.toggle();

				getSelectedFilters().setOnlyPop(bonusPoints.isChecked());
			});
		} else {
			bonusPointsIcon.setVisibility(View.GONE);
			bonusPoints.setVisibility(View.GONE);
			bonusPoints.setChecked(false);
			bonusPoints.setOnClickListener(null);
			// Clears the stored flag as well as the view, so a hidden toggle cannot leave the
			// filter on.
			getSelectedFilters().setOnlyPop(false);
		}
	}

	/**
	 * Uses the same index mapping as initPrices: no header shift, and {0} when nothing is chosen.
	 */
	public final void setSelectedPrices(List<PriceBand> items) {
		priceSpinner.setSelected(indexOfSelected(items, Arrays.asList(PriceBand.values()), false, true));
	}
	
	/**
	 * Shifted by one to skip the "all" header that setAvailableSpinner prepends.
	 */
	public final void setSelectedCuisines(List<Cuisine> items) {
		cuisineSpinner.setSelected(indexOfSelected(items, searchResultsAvailableFilters.getCuisines(), true, true));
	}

	public final void setSelectedNeighborhoods(List<Neighborhood> items) {
		neighborhoodSpinner.setSelected(indexOfSelected(items, searchResultsAvailableFilters.getNeighborhoods(), true, true));
	}
	
  /**
   * Unshifted, and empty when nothing is chosen, to match the offer list, which has no header.
   */
  public final void setSelectedOffers(List<Offer> items) {
    int[] indexesSel = indexOfSelected(items, searchResultsAvailableFilters.getOffers(), false, false);
		specialOfferSpinner.setSelected(indexesSel);
  }
  
  public final void setSelectedSeatingOptions(List<TableAttribute> items) {
    int[] indexesSel = indexOfSelected(items, TableAttribute.filterableList(), false, true);
		tableCategorySpinner.setSelected(indexesSel);
  }
  
  public final void setSelectedAmenities(List<String> items) {
    int[] indexesSel = indexOfSelectedString(items, getAmenities(), false, true);
		amenitySpinner.setSelected(indexesSel);
  }
	
	
	/**
	 * With mapDistance, every toggle is unchecked. Otherwise the toggle whose tag equals the
	 * cutoff is checked, and child 0 is the fallback when nothing matches.
	 */
	public final void setSelectedDistance(Float distanceCutoff, boolean mapDistance) {
		if (mapDistance) {
			for (int i = distanceGroup.getChildCount() - 1; i >= 0; i--) {
				ToggleButton toggle = ((ToggleButton) distanceGroup.getChildAt(i));
				toggle.setChecked(false);
			}
		} else {
			boolean setTrue = false;

			// Walks from the last child down so that, on reaching child 0, setTrue already tells
			// whether any later toggle matched. For example, tags 1, 5, 10 on children 1 to 3 with
			// a cutoff of 5 check child 2 only.
			for (int i = distanceGroup.getChildCount() - 1; i >= 0; i--) {
				ToggleButton toggle = ((ToggleButton) distanceGroup.getChildAt(i));

				if (Objects.equals(toggle.getTag(), distanceCutoff)) {
					toggle.setChecked(true);
					setTrue = true;
				} else {
					toggle.setChecked(false);
				}

				// Child 0 is the one initDistanceButtons gives no distance tag; it is checked when
				// the cutoff matched none of the tagged children.
				if (i == 0 && !setTrue) {
					toggle.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * Update the search result sort order highlight in the refine results dialog.
	 * 
	 * This has nothing to do with updating controls from backend filter list specific to current
	 * search results.
	 */
	public final void setSelectedSort(SortType sort) {
		// A null sort is shown as Best, matching the null tag initSortButtons gives the Best
		// toggle.
		SortType sortType = sort != null ? sort : SortType.Best;
		bestSortToggle.setChecked(false);
		distanceSortToggle.setChecked(false);
		ratingSortToggle.setChecked(false);

		switch (sortType) {

			case Best:
				bestSortToggle.setChecked(true);
				break;

			case Distance:
				distanceSortToggle.setChecked(true);
				break;

			case Rating:
				ratingSortToggle.setChecked(true);
				break;
		}
	}
	
	/**
	 * Each selected string is located through indexOfSelected(Object, List); strings not found are
	 * dropped. For example, a selection of ["x"] over items ["any", "x"] gives {1}.
	 */
	public final int[] indexOfSelectedString(List<String> selectedItemIds,
			List<String> items, boolean plusOneForTop, boolean useZeroWhenNull) {
		
		// Empty, null or missing input yields either {0}, which selects the first entry, or {},
		// depending on useZeroWhenNull.
		if (selectedItemIds == null || selectedItemIds.isEmpty() || items == null) {
			if (useZeroWhenNull) {
				return new int[] { 0 };
			} else {
				return new int[] {};
			}
		}
		
		//get indexes of specified item and put in a list first
		List<Integer> indexesSel = new ArrayList<>(selectedItemIds.size());
		for (int i = 0; i < selectedItemIds.size(); i++) {
			//indexOfSelected implementation switches on whether item is of type Filter or not
			int selectedIndex = indexOfSelected(selectedItemIds.get(i), items);
			if (selectedIndex >= 0) {
				indexesSel.add(selectedIndex + (plusOneForTop  ? 1 : 0));
			}
		}
		
		int[] indexesSelArr = ArrayUtils.toPrimitive(indexesSel);
		return indexesSelArr;
	}

	/**
	 * Compares filter ids pairwise, so the result follows the order of the selected list, and an
	 * id appearing twice in items yields both positions. For example, selecting [B] from [A, B]
	 * gives {1}, or {2} with plusOneForTop.
	 */
	public final int[] indexOfSelected(List<? extends SearchFilter> selectedItemIds,
			List<? extends SearchFilter> items, boolean plusOneForTop, boolean useZeroWhenNull) {
		
		if (selectedItemIds == null || selectedItemIds.isEmpty() || items == null) {
			if (useZeroWhenNull) {
				return new int[] { 0 };
			} else {
				return new int[] {};
			}			
		}
		
		//get indexes of specified item and put in a list first
		List<Integer> indexesSel = new ArrayList<>(selectedItemIds.size());
		for (int i = 0; i < selectedItemIds.size(); i++) {
			for (int j = 0; j < items.size(); j++) {
				if (selectedItemIds.get(i).getFilterId().equals(items.get(j).getFilterId())) {
					indexesSel.add((j) + (plusOneForTop  ? 1 : 0));
				}
			}
		}
		
		int[] indexesSelArr = ArrayUtils.toPrimitive(indexesSel);
		return indexesSelArr;
	}
	
	/**
	 * Search filters are matched by filter ID, anything else by equality.
	 */
	public final int indexOfSelected(Object selectedItemId, List items) {
		// Returns the first position whose filter id matches. If no id matches, or the value is
		// not a SearchFilter, the result falls back to List.indexOf, which compares with equals
		// and returns -1 when the value is not found.
		if (selectedItemId instanceof SearchFilter) {
			SearchFilter compSearch = (SearchFilter) selectedItemId;
			for (int i = 0; i < items.size(); i++) {
				Object item = items.get(i);
				
				if (item instanceof SearchFilter) {
					SearchFilter item2 = (SearchFilter) item;
					if (Strings.equal(compSearch.getFilterId(), item2.getFilterId())) {
						return i;
					}
				}
			}
		}
		
		return items.indexOf(selectedItemId);
	}
	
	/**
	 * StateListDrawable uses the first state set that matches, so the icon shows while checked or
	 * pressed. The empty catch-all set must be added last or it would shadow the others.
	 */
	public final void initBonusPoints() {
		final Drawable icon = IconDrawable.inflate(getResources(), 2132082691);
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_checked }, icon);
		sld.addState(new int[] { android.R.attr.state_pressed }, icon);
		sld.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		bonusPoints.setCheckMarkDrawable(sld);
	}
	
	/**
	 * Wire radio group behavior to sort buttons.
	 */
	public final void initSortButtons() {
		// Toggles inside the RadioGroup are not RadioButtons, so the group cannot keep them
		// exclusive itself; radioToggleGrouper and toggleGrouper do it.
		RadioGroup sortRadioGroup = fragmentView.findViewById(R.id.sortRadioGroup);
		sortRadioGroup.setOnCheckedChangeListener(radioToggleGrouper);
		for (int i = 0; i < sortRadioGroup.getChildCount(); i++) {
			ToggleButton toggle = ((ToggleButton) sortRadioGroup.getChildAt(i));
			
			switch (toggle.getId()) {
				case R.id.sortRadioBest:
					bestSortToggle = toggle;
					// A null tag means that checking Best stores a null sort, which
					// setSelectedSort displays as Best.
					toggle.setTag(null);
					break;

				case R.id.sortRadioDistance:
					distanceSortToggle = toggle;
					toggle.setTag(SortType.Distance);
					break;

				case R.id.sortRadioRating:
					ratingSortToggle = toggle;
					toggle.setTag(SortType.Rating);
					break;
			}
			
			toggle.setOnClickListener(toggleGrouper);
			
			// Only the toggle that becomes checked writes the sort; the unchecks fired by
			// radioToggleGrouper are ignored.
			toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked) {
					getSelectedFilters().setSort((SortType) buttonView.getTag());
					
					setClearAllToggle();									  
				}
			});
		}
	}

	/**
	 * Child 0 of the distance group is skipped by the tagging loop below; children 1 and up each
	 * get one value from the helper's distance list.
	 */
	public final void initDistanceButtons() {
		distanceGroup = fragmentView.findViewById(R.id.distanceRadioGroup);
		distanceGroup.setOnCheckedChangeListener(radioToggleGrouper);

		TextView distance = fragmentView.findViewById(R.id.distanceTitle);
		DistanceHelper helper = DistanceHelper.create();
		// The title is drawn in two colors: the label, then the unit abbreviation in parentheses.
		CharSequence twoColoredText = TextManipulators.getTwoColoredText(
			getString(2131887692),
			ContextCompat.getColor(getContext(), 2131100471),
			"(" + helper.abbrev() + ")",
			ContextCompat.getColor(getContext(), 2131100470)
		);

		distance.setText(twoColoredText);

		float[] distanceFilters = helper.getDistanceFilters();

		ToggleButton nearbySearchToggle = fragmentView.findViewById(R.id.distanceFilterNearbySearch);
		nearbySearchToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				// Choosing nearby search removes the distance cutoff and turns off map distance.
				getSelectedFilters().setDistanceCutoff(null);
				getSelectedFilters().setMapDistance(false);
				
				setClearAllToggle();
			}
		});
		nearbySearchToggle.setOnClickListener(toggleGrouper);

		int index = 0;
		// Drops trailing zeros and keeps at most two decimals; for example, 5 shows as "5", 2.5 as
		// "2.5" and 1.234 as "1.23".
		DecimalFormat distanceFormatter = new DecimalFormat("##.##");

		for (int i = 1; i < distanceGroup.getChildCount(); i++) {
			ToggleButton distanceFilterButton =  (ToggleButton) distanceGroup.getChildAt(i);

			// index trails i by one because child 0 has no entry, so the distance list needs at
			// least getChildCount() - 1 values.
			final float filterValue = distanceFilters[index];

			String formattedDistance = distanceFormatter.format(filterValue);

			distanceFilterButton.setText(formattedDistance);
			distanceFilterButton.setTextOn(formattedDistance);
			distanceFilterButton.setTextOff(formattedDistance);
			// The tag is the boxed Float that setSelectedDistance later compares with the stored
			// cutoff.
			distanceFilterButton.setTag(filterValue);

			//allow user change distance range for search
			distanceFilterButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked) {
					getSelectedFilters().setDistanceCutoff(filterValue);
					getSelectedFilters().setMapDistance(false);
					setClearAllToggle();
				}
			});
			
			distanceFilterButton.setOnClickListener(toggleGrouper);
			index++;
		}
	}
	
	/**
	 * Fires whenever the group's checked id changes, and leaves checked exactly the child whose id
	 * equals checkedId. An id of 0 matches no child, so it unchecks them all.
	 */
	private RadioGroup.OnCheckedChangeListener radioToggleGrouper = (radioGroup, checkedId) -> {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			ToggleButton toggle = ((ToggleButton) radioGroup.getChildAt(i));
			toggle.setChecked(toggle.getId() == checkedId);
		}
	};

	/**
	 * A ToggleButton flips its own state before this runs, so clicking the checked one would
	 * uncheck it. RadioGroup.check ignores the id that is already checked, so checking 0 first
	 * forces a real change, and the second call then re-checks the clicked toggle.
	 */
	private View.OnClickListener toggleGrouper = (view) -> {
		//route the click through the parent radio group so only one toggle stays checked
		((RadioGroup) view.getParent()).check(0);
		((RadioGroup) view.getParent()).check(view.getId());
	};

	/**
	 * Gather strings for the list of amenities that can be filtered on.
	 */
	public final ArrayList<String> getAmenities() {
		final ArrayList<String> items = new ArrayList<>();
		// Entry 0 uses the same string resource as the price list's ANY entry and is never stored
		// as a selection. A new list is built on every call, so matching in setSelectedAmenities
		// relies on string equality.
		items.add(ResourceHelper.getString(2131886221));
		
		String textWifi = ResourceHelper.getString(2131886714);
		items.add(textWifi);
		
		return items;
	}
}
