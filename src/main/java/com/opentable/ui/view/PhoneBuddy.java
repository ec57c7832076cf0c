/*
 * Pairs a country spinner with a number field in one horizontal row inflated from a layout. The
 * spinner's list starts from a string-array resource and grows when a number arrives with a
 * country it lacks. setPhoneNumber fills both parts, and getPhoneNumber builds a new PhoneNumber
 * from them. Every country pick or text edit, including those caused by setPhoneNumber or
 * initWithoutNumber, reaches the single ChangeListener through notifyChange.
 */
package com.opentable.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.PhoneNumber;
import com.opentable.helpers.CountryHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A diner's phone number: the country it belongs to and the number itself.
 */
public class PhoneBuddy extends LinearLayout {

    /** Told whenever the number or its country changes. */
    public interface ChangeListener {
        void onPhoneNumberChanged();
    }

    private final Spinner countryPicker;
    private final EditText phoneInputField;
    private final List<String> countryIds;
    private final ArrayAdapter<String> countryAdapter;
    private int phoneNumberType;
    private ChangeListener changeListener;

    public PhoneBuddy(Context context) {
        this(context, null);
    }

    public PhoneBuddy(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.phone_buddy, this, true);
        countryPicker = findViewById(R.id.phone_buddy_country);
        phoneInputField = findViewById(R.id.phone_buddy_number);
        // The ids are copied into an ArrayList because the list from Arrays.asList cannot grow,
        // while selectCountry appends unknown ids. The adapter wraps this same list, so additions
        // appear after notifyDataSetChanged.
        countryIds = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.phone_buddy_country_ids)));
        countryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countryIds);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryPicker.setAdapter(countryAdapter);
        // Selects the default country before either listener is attached.
        selectCountry(null);
        countryPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                notifyChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        phoneInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for setText called from code as well as for typing.
                notifyChange();
            }
        });
    }

    /** An empty number in the market's own country. */
    public void initWithoutNumber() {
        phoneInputField.setText("");
        selectCountry(null);
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        if (phoneNumber == null) {
            initWithoutNumber();
            return;
        }
        // The type is only carried through: getPhoneNumber copies it into the object it builds,
        // and initWithoutNumber leaves it unchanged.
        phoneNumberType = phoneNumber.getPhoneNumberType();
        selectCountry(phoneNumber.getCountryId());
        // The country is chosen first and then the text is set. A null number shows as an empty
        // field.
        phoneInputField.setText(phoneNumber.getNumber() == null ? "" : phoneNumber.getNumber());
    }

    /** A new object with the number as entered (trimmed) and the chosen country. */
    public PhoneNumber getPhoneNumber() {
        PhoneNumber phoneNumber = new PhoneNumber();
        // The number is trimmed, so "  555 1234 " becomes "555 1234". The country is the spinner's
        // selected string from countryIds.
        phoneNumber.setNumber(phoneInputField.getText().toString().trim());
        phoneNumber.setCountryId((String) countryPicker.getSelectedItem());
        phoneNumber.setPhoneNumberType(phoneNumberType);
        return phoneNumber;
    }

    public EditText getPhoneInputField() {
        return phoneInputField;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** Picks the given country, the market's own when none is given; an unknown one joins the list. */
    private void selectCountry(String countryId) {
        // A null or empty id falls back to the market's default code from CountryHelper.
        String id = countryId == null || countryId.isEmpty()
                ? CountryHelper.getInstance().getDefaultPhoneCountryCode() : countryId;
        // The contains check keeps an id from being added twice. An id missing from the resource
        // array is appended to the end and selected there.
        if (!countryIds.contains(id)) {
            countryIds.add(id);
            countryAdapter.notifyDataSetChanged();
        }
        // Passing false asks the spinner not to animate the change.
        countryPicker.setSelection(countryIds.indexOf(id), false);
    }

    private void notifyChange() {
        // When no listener is set, changes are dropped.
        if (changeListener != null) {
            changeListener.onPhoneNumberChanged();
        }
    }
}
