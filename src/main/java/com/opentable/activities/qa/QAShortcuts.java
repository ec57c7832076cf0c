/*
 * Shows a list of QA screens, and tapping a row starts that screen's intent. onCreate builds the
 * intents and the row labels once, in two arrays kept in the same order.
 */
package com.opentable.activities.qa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.opentable.R;

/**
 * The QA hub: lists the QA screens; a tap opens one.
 */
public class QAShortcuts extends QABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_shortcuts);
        setTitle(R.string.qa_home_menu_text);

        // The row position indexes both arrays, so any new screen needs its intent and its label
        // at the same index in each.
        final Intent[] screens = {QAValueLookups.start(this)};
        String[] names = {getString(R.string.qa_value_lookups)};
        ListView list = (ListView) findViewById(R.id.qa_shortcuts_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(screens[position]));
    }

    public static Intent start(Context context) {
        return new Intent(context, QAShortcuts.class);
    }
}
