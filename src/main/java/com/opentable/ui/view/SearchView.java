package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/**
 * The action bar's search box, whose text field (with its drop-down of suggestions) and keyboard
 * the screen that fills the suggestions reaches.
 */
public class SearchView extends androidx.appcompat.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The field that the query is typed in. */
    public SearchAutoComplete getAutoCompleteTextView() {
        return findViewById(androidx.appcompat.R.id.search_src_text);
    }

    public void setImeVisibility(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(getAutoCompleteTextView(), 0);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
