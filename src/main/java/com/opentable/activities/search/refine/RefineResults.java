package com.opentable.activities.search.refine;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.opentable.R;
import com.opentable.activities.search.FilterState;
import com.opentable.dataservices.mobilerest.model.Cuisine;
import com.opentable.dataservices.mobilerest.model.DinersChoice;
import com.opentable.dataservices.mobilerest.model.HasIntIdNamePair;
import com.opentable.dataservices.mobilerest.model.HasStringIdNamePair;
import com.opentable.dataservices.mobilerest.model.Neighborhood;
import com.opentable.dataservices.mobilerest.model.Offer;
import com.opentable.dataservices.mobilerest.model.SearchRequest.SortType;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.utils.ArrayUtils;
import com.opentable.ui.view.ExclusiveMultipleChoiceSpinner;
import com.opentable.ui.view.ExclusiveMultipleChoiceSpinner.Mode;
import com.opentable.ui.view.ExclusiveMultipleChoiceSpinner.MultiSpinnerListener;
import com.opentable.ui.view.TextManipulators;
import com.opentable.utils.Objects;
import com.opentable.utils.Strings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Fragment that provides a way for the user to refine the search results.
 */
public class RefineResults extends DialogFragment {
	
	/**
	 * Built once when the class loads, so the price labels reflect the resources and currency at
	 * that moment.
	 */
	private static final EnumMap priceBandMap = getPriceEnumMap();
    private static final String PARAM_FILTER_STATE = "filter-state";
    private static final String PARAM_SHOW_DISTANCES = "filter-distances";
    private boolean showDistances;
	/**
	 * Null hides the whole view, see setFilterState.
	 */
	private FilterState filterState; // All available filtering options

    public static RefineResults newInstance(FilterState filterState, boolean showDistances) {
		RefineResults refineResults = new RefineResults();
		refineResults.setStyle(STYLE_NORMAL, R.style.opentable_dialog);

        Bundle args = new Bundle();
        args.putParcelable(PARAM_FILTER_STATE, filterState);
        args.putBoolean(PARAM_SHOW_DISTANCES, showDistances);
        refineResults.setArguments(args);

        return refineResults;
    }

	private ToggleButton sortRating;
	private ToggleButton sortDistance;
	private ToggleButton sortName;

	// Filter Lists
	private ExclusiveMultipleChoiceSpinner sNeighborhood;
	private ExclusiveMultipleChoiceSpinner sCategory;
	private ExclusiveMultipleChoiceSpinner sPrice;
	private ExclusiveMultipleChoiceSpinner sSpecialOffers;
	private ExclusiveMultipleChoiceSpinner sCuisines;

	private ToggleButton[] distanceButtons;
	
	// Clear all feature - this only applies to list filter. Clear all does not apply to Sort
	private CheckedTextView clearAllToggle;

	/**
	 * The resource text is followed directly by the label, e.g. "all" + "%s".
	 */
	private final String allTemplate = ResourceHelper.getString(R.string.all_descriptor) + "%s";

	// local filter arrays used to store user's selection
	private String[] cuisineIds; 
	private int[] neighborhoodIds;
	private String category;
	private int[] priceBandIds;
	private int[] offerTypeIds;
	private boolean show1000ptOnly;

	private View fragmentView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		fragmentView = inflater.inflate(R.layout.refine_results, container, false);
		return fragmentView;
	}

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state takes priority over the creation arguments, so selections made before a
        // recreation are restored instead of the original FilterState.
        final Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        showDistances = bundle.getBoolean(PARAM_SHOW_DISTANCES, true);

        sortDistance = (ToggleButton) fragmentView.findViewById(R.id.sort_distance);
        sortName = (ToggleButton) fragmentView.findViewById(R.id.sort_name);
        sortRating = (ToggleButton) fragmentView.findViewById(R.id.sort_rating);

        sNeighborhood = (ExclusiveMultipleChoiceSpinner) fragmentView.findViewById(R.id.spinner_neighborhood);
        sCategory = (ExclusiveMultipleChoiceSpinner) fragmentView.findViewById(R.id.spinner_category);
        sPrice = (ExclusiveMultipleChoiceSpinner) fragmentView.findViewById(R.id.spinner_price);
        sSpecialOffers = (ExclusiveMultipleChoiceSpinner) fragmentView.findViewById(R.id.spinner_special_offers);
        sCuisines = (ExclusiveMultipleChoiceSpinner) fragmentView.findViewById(R.id.spinner_cuisine);

        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(ResourceHelper.getString(R.string.filters));
            dialog.setCanceledOnTouchOutside(true);
        }

        // Must run after the views above are looked up, because setFilterState fills the spinners,
        // the sort buttons and the distance buttons.
        setFilterState((FilterState) bundle.getParcelable(PARAM_FILTER_STATE)); // call after view init above!
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the user's current picks into filterState first; otherwise the saved parcel would
        // hold the state as it was when the dialog opened.
        assignFilterValues();
        outState.putParcelable(PARAM_FILTER_STATE, filterState);
        outState.putBoolean(PARAM_SHOW_DISTANCES, showDistances);
    }

    private void initializeFilters() {
        initCuisine();
        initNeighborhoods();
        initCategories();
        initPrices();
        initSpecialOffers();
    }

    private void initializePreferences() {
        initSortButtons();
        initDistanceButtons();
    }

    public FilterState getFilterState() {
        return filterState;
    }

	public void setFilterState(final FilterState filterState) {
		this.filterState = filterState;

        if (this.filterState != null) {
            setLocalFiltersFromFilterState();
            // The init methods read the local arrays, so those must be copied from filterState
            // first.
            initializeFilters(); // Cannot initialize until local filters set!
            initializePreferences();
            initializeClearAllToggle();
            fragmentView.setVisibility(View.VISIBLE);
        } else {
            fragmentView.setVisibility(View.GONE);
        }
    }

    public void assignFilterValues() {
        if (filterState != null) {
            filterState.setSort(getSort());
            filterState.setSelectedNeighborhoodIds(neighborhoodIds);
            filterState.setSelectedDinersChoice(category);
            filterState.setSelectedPriceBandIds(priceBandIds);
            filterState.setOnlyPop(show1000ptOnly);
            filterState.setSelectedOfferTypeIds(offerTypeIds);
            filterState.setSelectedCuisineIds(cuisineIds);
            // Distance is written only when the distance buttons were built; otherwise
            // distanceButtons is null.
            if (showDistances) filterState.setDistance(getDistance(), true);
        }
    }

	private void initializeClearAllToggle() {
		clearAllToggle = (CheckedTextView) fragmentView.findViewById(R.id.clear_all);
		clearAllToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The toggle is checked while any list filter is set, so a click on it clears the
				// filters and rebuilds the spinners; sort and distance are not touched.
				if (clearAllToggle.isChecked()) {
					clearLocalFilters();
					initializeFilters();
					// clear the toggle (user action)
					clearAllToggle.setChecked(false);
				}
			}
		});
		clearAllToggle.setText(Strings.titleCase(getString(R.string.clear_all)));
		setClearAllToggle();
	}

	private void setLocalFiltersFromFilterState() {
		cuisineIds = filterState.getSelectedCuisineIds();
		neighborhoodIds = filterState.getSelectedNeighborhoodIds();
		category = filterState.getSelectedDinersChoice();
		priceBandIds = filterState.getSelectedPriceBandIds();
		offerTypeIds = filterState.getSelectedOfferTypeIds();
		show1000ptOnly = filterState.getOnlyPop();
	}

	private void clearLocalFilters() {
		cuisineIds = null;
		neighborhoodIds = null;
		category = null;
		priceBandIds = null;
		offerTypeIds = null;
		show1000ptOnly = false;
	}

	private void setClearAllToggle() {
		if (isLocalFilterSelected()) {
			clearAllToggle.setChecked(true);
		} else {
			clearAllToggle.setChecked(false);	
		}
	}

	/**
	 * Empty arrays count as no selection, the same as null.
	 */
	private boolean isLocalFilterSelected() {
		return ((cuisineIds != null && cuisineIds.length > 0) 
				|| (neighborhoodIds != null && neighborhoodIds.length > 0)
				|| !TextUtils.isEmpty(category)
				|| (priceBandIds != null && priceBandIds.length > 0)
				|| (offerTypeIds != null && offerTypeIds.length > 0)
				|| show1000ptOnly);
	}
	
	/**
	 * Initialize drop-down menu with <code>Cuisines</code> in the Filter State.
	 * <p>
	 * User selection of items will be saved to the FilterState object.
	 */
	public void initCuisine() {
		final ArrayList<Cuisine> cuisines = filterState.getCuisines();

		if (cuisines != null && cuisines.size() > 0) {
			sCuisines.setVisibility(View.VISIBLE);
			// Quantity 2 picks the plural form of the label.
			final String labelText = ResourceHelper.getQuantityString(R.plurals.cuisines, 2);

			final ArrayList<String> names = new ArrayList<String>();
			// Label 0 is always the "All" entry, so object labels start at index 1; selections are
			// matched back by name, not position.
			names.add(Strings.titleCase(String.format(allTemplate, labelText)));
			for (Cuisine c : cuisines) {
				names.add(c.getName());
			}

			sCuisines.setItems(names, labelText,
					new MultiSpinnerListener() {
						@Override
						public void onItemsSelected(final int[] selected) {
							cuisineIds = getSelectedStringIds(cuisines, names, selected);
							setClearAllToggle();
						}
					}, 
					getSelectedIndexes(cuisines, names, cuisineIds),
					Mode.MULTI);
		} else {
			sCuisines.setVisibility(View.GONE);
		}
	}

	/**
	 * Initialize drop-down menu with <code>Neighborhoods</code> in the Filter State.
	 * <p>
	 * User selection of items will be saved to the FilterState object.
	 */
	private void initNeighborhoods() {
		final List<Neighborhood> neighborhoods = filterState.getNeighborhoods();

		if (neighborhoods != null && neighborhoods.size() > 0) {
			sNeighborhood.setVisibility(View.VISIBLE);
			final String labelText = ResourceHelper.getQuantityString(R.plurals.neighborhoods, 2);

			final ArrayList<String> names = new ArrayList<String>();
			names.add(Strings.titleCase(String.format(allTemplate, labelText)));
			for (Neighborhood n : neighborhoods) {
				names.add(n.getName());
			}

			sNeighborhood.setItems(names, labelText,
					new MultiSpinnerListener() {
						@Override
						public void onItemsSelected(final int[] selected) {
							neighborhoodIds = getSelectedIntIds(neighborhoods, names, selected);
							setClearAllToggle();
						}
					}, 
					getSelectedIndexes(neighborhoods, names, neighborhoodIds, Mode.MULTI), 
					Mode.MULTI);
		} else {
			sNeighborhood.setVisibility(View.GONE);
		}
	}

	/**
	 * Initialize drop-down menu with <code>Diner's Choice Categories</code> in the Filter State.
	 * <p>
	 * User selection of items will be saved to the FilterState object.
	 */
	private void initCategories() {
		final List<DinersChoice> dinersChoice = filterState.getDinersChoice();

		if (dinersChoice != null && dinersChoice.size() > 0) {
			sCategory.setVisibility(View.VISIBLE);
			final String labelText = ResourceHelper.getQuantityString(R.plurals.categories, 2);

			final ArrayList<String> names = new ArrayList<String>();
			names.add(Strings.titleCase(String.format(allTemplate, labelText)));
			for (DinersChoice dc : dinersChoice) {
				names.add(dc.getName());
			}

			sCategory.setItems(names, labelText,
					new MultiSpinnerListener() {
						@Override
						public void onItemsSelected(final int[] selected) {
							if ((selected != null) && (selected.length > 0) && (selected[0] >= 0)) {
								// Index 0 is the "All" entry and maps to null, meaning no
								// category; an empty or negative selection leaves the category as
								// it was.
								category = ArrayUtils.contains(selected, 0) ? null : names.get(selected[0]);
							}
							setClearAllToggle();
						}
					}, 
					TextUtils.isEmpty(category) ? new int[]{0} : new int[]{names.indexOf(category)}, 
					Mode.RADIO);
		} else {
			sCategory.setVisibility(View.GONE);
		}
	}

	/**
	 * Initialize drop-down menu with <code>Price Levels</code> .
	 * <p>
	 * User selection of items will be saved to the FilterState object.
	 */
	private void initPrices() {
		// EnumMap iterates in declaration order, so label position equals PRICE_BAND ordinal,
		// which getPriceBandIds and getPriceBandIndexes rely on.
		sPrice.setItems(
				new ArrayList<String>(priceBandMap.values()), 
				getString(R.string.price), 
				new MultiSpinnerListener() {
					@Override
					public void onItemsSelected(final int[] selected) {
						priceBandIds = getPriceBandIds(selected);
						setClearAllToggle();
					}
				}, 
				getPriceBandIndexes(priceBandIds), 
				Mode.MULTI);
	}

	/**
	 * Initialize drop-down menu with <code>Special Offers</code> in the Filter State.
	 * <p>
	 * User selection of items will be saved to the FilterState object.
	 */
	private void initSpecialOffers() {
		final List<Offer> offers = filterState.getOffers();
		final boolean hasPop = filterState.hasPop();
		final boolean hasOffers = (offers != null && offers.size() > 0);

		final ArrayList<String> names = new ArrayList<String>();
		
		if (hasPop || hasOffers) {
			sSpecialOffers.setVisibility(View.VISIBLE);
			
			// The 1000-point entry is added first so it sits at index 0 ahead of the offers.
			if (hasPop) names.add(getString(R.string.thousand_point_tables));
			int[] selectedIndexes = new int[0];

			if (hasOffers) {
				for (Offer offer : offers) {
					names.add(offer.getName());
				}
				selectedIndexes = getSelectedIndexes(offers, names, offerTypeIds, Mode.MULTI_NO_EXCLUSIVE);
			}
			
			// When hasPop is true the 1000-point entry is always name 0, so index 0 marks it as
			// selected.
			if (show1000ptOnly) selectedIndexes = ArrayUtils.appendInt(selectedIndexes, 0);

			sSpecialOffers.setItems(names, ResourceHelper.getQuantityString(R.plurals.special_offers, 2), 
					new MultiSpinnerListener() {
				@Override
				public void onItemsSelected(final int[] selected) {
					// index 0 is the 1000-point entry only when it was added
					show1000ptOnly = hasPop && ArrayUtils.contains(selected, 0);
					// Offer ids are only rebuilt when offers exist; otherwise the previous
					// offerTypeIds stay as they are.
					if (hasOffers) {
						offerTypeIds = getSelectedIntIds(offers, names, selected);
					}
					setClearAllToggle();
				}
			}, 
			selectedIndexes, 
			Mode.MULTI_NO_EXCLUSIVE);
		} 
	}

	/**
	 * Method to initialize the sort radio buttons/checkboxes.
	 * 
	 */
	private void initSortButtons() {
		// Initialize the Sort Checkbox
		switch (filterState.getSort()) {

		case Distance:
			sortDistance.setChecked(true);
			sortName.setChecked(false);
			sortRating.setChecked(false);
			break;

		case Name:
			sortDistance.setChecked(false);
			sortName.setChecked(true);
			sortRating.setChecked(false);
			break;

		case BayesianAverage:
			sortDistance.setChecked(false);
			sortName.setChecked(false);
			sortRating.setChecked(true);
			break;
		}
		makeRadioGroup(sortDistance, sortName, sortRating);
	}


	/**
	 * Initialize buttons list for Distance sort options. 
	 */
	public void initDistanceButtons() {
		final TextView header = (TextView) fragmentView.findViewById(R.id.tv_distance);
		final ViewGroup buttonGroup = (ViewGroup) fragmentView.findViewById(R.id.distanceToggleGroup);
		if (showDistances) {
			header.setText(TextManipulators.getTwoColoredText(
					getString(R.string.sort_distance),
					getResources().getColor(R.color.text_normal),
					"(" + DomainHelper.getDistanceUnits().abbrev() + ")",
					getResources().getColor(R.color.text_inactive)));

			final float distance = filterState.getDistance();
			final float[] distances = filterState.getDistances();
			final int size = distances.length;
			distanceButtons = new ToggleButton[size];
			int checkedIndex = 0;
			for (final float d : distances) {
				if (d == distance) break;
				checkedIndex++;
			}
			// If the stored distance is not one of the offered values, the middle option is
			// checked, e.g. 5 distances give index 2 and 4 distances give index 2.
			if (checkedIndex == size) checkedIndex = size / 2;

			final DecimalFormat fmt = new DecimalFormat("##.##");
			int index = 0, count = buttonGroup.getChildCount();
			for (int i=0; i<count; i++) {
				final View v = buttonGroup.getChildAt(i);
				if (v instanceof ToggleButton) {
					final ToggleButton b = (ToggleButton) v;
					// index counts only ToggleButton children of the group, so other views in the
					// group do not shift the mapping to distances; the group must hold at least
					// distances.length toggle buttons, or this throws.
					final float d = distances[index];
					final String text = fmt.format(d);
					b.setTextOn(text);
					b.setTextOff(text);
					b.setTag(d);
					b.setChecked(index == checkedIndex);
					distanceButtons[index] = b;
					index++;
				}
			}
			makeRadioGroup(distanceButtons);

		} else {
			header.setVisibility(View.GONE);
			buttonGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Method to create a group of radio buttons out of checkboxes passed to this method.
	 * 
	 * @param buttons List of buttons.
	 */
	private void makeRadioGroup(final ToggleButton... buttons) {
		for (final ToggleButton button : buttons) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View clickedToggleButton) {
					for (final ToggleButton b : buttons) {
						// Only the clicked button stays checked; clicking an already checked one
						// keeps it checked, so the group cannot be emptied by clicking.
						b.setChecked(Objects.equals(b, clickedToggleButton));
					}
				}
			});
		}
	}

	/**
	 * Helper methods to handle logic around the <code>sortOptions</code> field.
	 * 
	 * @return Sort Option, the user has chosen.
	 */
	private SortType getSort() {
		// If more than one button is checked, distance wins over name, and name over rating; with
		// none checked the sort is null.
		return sortDistance.isChecked() ? SortType.Distance :
			sortName.isChecked() ? SortType.Name :
				sortRating.isChecked() ? SortType.BayesianAverage : null;
	}

	private float getDistance() {
		for (ToggleButton b : distanceButtons) {
			if (b.isChecked()) {
				return  (Float) b.getTag();
			}
		}
		// Returns 0 when no distance button is checked.
		return 0;
	}

	public static enum PRICE_BAND{  
		ANY(0), 
		TWO(2),
		THREE(3),
		FOUR(4);

		// declaring private variable for getting values
		private final int id;

		/**
		 * Enum Constructor
		 */
		PRICE_BAND(final int id){  
			this.id=id;  
		}

		/**
		 * Getter method to return the value for a particular <code>enum</code>
		 * 
		 * @return Integer value of the <code>enum</code>
		 */
		public int getValue() {      
			return id;    
		} 

		public static PRICE_BAND getById(final int id) {
			for(PRICE_BAND p : values()) {
				if (p.id == id) return p;
			}
			// Unknown ids resolve to ANY rather than null, so callers always get a band.
			return ANY;
		}
	} 

	private static EnumMap getPriceEnumMap() {
		EnumMap<PRICE_BAND,String> priceBandMap = new EnumMap<PRICE_BAND,String> (PRICE_BAND.class);
		for(PRICE_BAND p : PRICE_BAND.values()) {
			if (PRICE_BAND.ANY == p) {
				priceBandMap.put(p,ResourceHelper.getString(R.string.all));
			} else {
				priceBandMap.put(p,DomainHelper.getCurrencySymbols(String.valueOf(p.getValue())));
			}
		}
		return priceBandMap;
	}

	/**
	 * Get indexes of selected items by matching selectedIds with the corresponding filter objects and spinnerLabels matching filter objects.
	 * @param spinnerMode mode of the spinner. If not 'MULTI_NO_EXCLUSIVE' the first location will be set to true to show "All".
	 */
	private <T extends HasIntIdNamePair> int[] getSelectedIndexes(
            final List<T> filterObjs, final ArrayList<String> spinnerLabels, final int[] selectedIds, final Mode spinnerMode) {
		int[] retArray= new int[0];
		for (final T o : filterObjs) {
			if (ArrayUtils.contains(selectedIds, o.getId())) {
				retArray = ArrayUtils.appendInt(retArray, spinnerLabels.indexOf(o.getName()));
			}
		}
		// Only exclusive modes fall back to index 0 ("All"); MULTI_NO_EXCLUSIVE has no "All"
		// entry, so it may return an empty array.
		if ((retArray.length == 0) && (spinnerMode != Mode.MULTI_NO_EXCLUSIVE)) retArray = new int[]{0};
		return retArray;
	}

	/**
	 * Get indexes of selected items by matching selectedIds with the corresponding filter objects and spinnerLabels matching filter objects.
	 * If nothing matches, the first location is selected to show "All".
	 */
	private <T extends HasStringIdNamePair> int[] getSelectedIndexes(
            final List<T> filterObjs, final ArrayList<String> spinnerLabels, final String[] selectedIds) {
		int[] retArray= new int[0];
		for (final T o : filterObjs) {
			if (ArrayUtils.contains(selectedIds, o.getId())) {
				retArray = ArrayUtils.appendInt(retArray, spinnerLabels.indexOf(o.getName()));
			}
		}
		// With no match, index 0 ("All") is selected, so the spinner never starts with nothing
		// chosen.
		if (retArray.length == 0) retArray = new int[]{0};
		return retArray;
	}

	/**
	 * Maps the selected spinner indexes to the ids of the filter objects whose names match the selected labels.
	 * 
	 * @param filterObjs Filter objects that need to be searched.
	 * @param selected 	 Driven by selection made by the user.
	 * @return Ids of the filter objects matching the user's selection, or null if nothing is selected.
	 */
	private <T extends HasIntIdNamePair> int[] getSelectedIntIds(
            final List<T> filterObjs, final ArrayList<String> spinnerLabels, final int[] selected) {
		int retArray[] = null;
		if ((selected != null) && (selected.length > 0)) {
			retArray = new int[0];
			for (final int s : selected) {
				// Matching is by name, so two objects sharing a name both get their ids added for
				// one selected label.
				final String name = spinnerLabels.get(s);
				for (final T o : filterObjs) {
					if (o.getName().equals(name)) {
						retArray = ArrayUtils.appendInt(retArray, o.getId());
					}
				}
			}
		}
		return retArray;
	}

	/**
	 * Maps the selected spinner indexes to the ids of the filter objects whose names match the selected labels.
	 * 
	 * @param filterObjs Filter objects that need to be searched.
	 * @param selected 	 Driven by selection made by the user.
	 * @return Ids of the filter objects matching the user's selection, or null if nothing is selected.
	 */
	private <T extends HasStringIdNamePair> String[] getSelectedStringIds(
            final List<T> filterObjs, final ArrayList<String> spinnerLabels, final int[] selected) {
		String retArray[] = null;
		if ((selected != null) && (selected.length > 0)) {
			retArray = new String[0];
			for (final int s : selected) {
				final String name = spinnerLabels.get(s);
				for (final T o : filterObjs) {
					if (o.getName().equals(name)) {
						retArray = ArrayUtils.appendString(retArray, o.getId());
					}
				}
			}
		}
		return retArray;
	}


	private int[] getPriceBandIndexes(final int[] priceBandIds) {
		int[] retIndex = new int[0];
		if (priceBandIds != null) {
			for (int i: priceBandIds) {
				// Ids are turned into ordinals, e.g. id 3 (THREE) gives index 2; an unknown id
				// falls back to ANY and so selects index 0.
				retIndex = ArrayUtils.appendInt(retIndex, PRICE_BAND.getById(i).ordinal());
			}
		}
		// An empty or null selection shows "All" (index 0).
		if (retIndex.length == 0) retIndex = new int[]{0};
		return retIndex;
	}

	private int[] getPriceBandIds(final int[] selected) {
		int[] retArray = null;
		// Picking "All" (index 0) stores null, meaning no price filter; otherwise each index maps
		// back to its band value, e.g. index 2 gives 3.
		if (!ArrayUtils.contains(selected, 0)) {
			retArray = new int[0];
			for(int s : selected) {
				retArray = ArrayUtils.appendInt(retArray, PRICE_BAND.values()[s].getValue());
			}
		}
		return retArray;
	}

}
