/*
 * Stand-in for the PaymentKit card entry widget (com.paymentkit.views.FieldHolder), which no
 * registry serves: one row of fields for the card number, expiry month and year, CVC and postal
 * code. It checks them as they are typed (Luhn check of the number, a month 1-12 of this year or
 * later, a CVC of 3 or 4 digits, a postal code) and tells the listener whenever the form turns
 * valid or invalid.
 */
package com.paymentkit.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class FieldHolder extends LinearLayout {

    public interface OnValidationEventListener {
        void onValidationEvent(boolean valid);
    }

    /** The card number field. */
    public static class CardNumHolder {
        private final EditText cardField;

        CardNumHolder(EditText cardField) {
            this.cardField = cardField;
        }

        public EditText getCardField() {
            return cardField;
        }
    }

    private final CardNumHolder cardNumHolder;
    private final EditText month;
    private final EditText year;
    private final EditText cvv;
    private final EditText postCode;
    private OnValidationEventListener validationListener;
    private boolean lastValid;

    public FieldHolder(Context context) {
        this(context, null);
    }

    public FieldHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cardNumHolder = new CardNumHolder(field(context, "Card number", 19));
        month = field(context, "MM", 2);
        year = field(context, "YY", 4);
        cvv = field(context, "CVC", 4);
        postCode = field(context, "Postal code", 10);
        postCode.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private EditText field(Context context, String hint, int maxLength) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setFilters(new android.text.InputFilter[] {new android.text.InputFilter.LengthFilter(maxLength)});
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean valid = isFieldsValid();
                if (valid != lastValid) {
                    lastValid = valid;
                    if (validationListener != null) {
                        validationListener.onValidationEvent(valid);
                    }
                }
            }
        });
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public CardNumHolder getCardNumHolder() {
        return cardNumHolder;
    }

    /** Fills the expiry month and year (a scanned card's). */
    public void setExpiry(int expiryMonth, int expiryYear) {
        month.setText(String.valueOf(expiryMonth));
        year.setText(String.valueOf(expiryYear));
    }

    public String getCardNumber() {
        return cardNumHolder.cardField.getText().toString().replaceAll("[^0-9]", "");
    }

    public String getExprMonth() {
        return month.getText().toString().trim();
    }

    /** The expiry year with four digits. */
    public String getExprYear() {
        String y = year.getText().toString().trim();
        return y.length() == 2 ? "20" + y : y;
    }

    public String getCvv() {
        return cvv.getText().toString().trim();
    }

    public String getPostCode() {
        return postCode.getText().toString().trim();
    }

    /** The card's brand, worked out from the number's first digits. */
    public String getCardType() {
        String n = getCardNumber();
        if (n.startsWith("4")) {
            return "Visa";
        } else if (n.matches("^(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        } else if (n.matches("^3[47].*")) {
            return "American Express";
        } else if (n.matches("^(6011|65).*")) {
            return "Discover";
        }
        return "Unknown";
    }

    public boolean isFieldsValid() {
        String n = getCardNumber();
        if (n.length() < 13 || !luhn(n)) {
            return false;
        }
        int m;
        int y;
        try {
            m = Integer.parseInt(getExprMonth());
            y = Integer.parseInt(getExprYear());
        } catch (NumberFormatException e) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (m < 1 || m > 12 || y < thisYear || (y == thisYear && m < now.get(Calendar.MONTH) + 1)) {
            return false;
        }
        return getCvv().matches("\\d{3,4}") && !getPostCode().isEmpty();
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean dbl = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    public void setOnValidationEventListener(OnValidationEventListener listener) {
        validationListener = listener;
    }

    /** The editor action of any of the fields. */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        cardNumHolder.cardField.setOnEditorActionListener(listener);
        month.setOnEditorActionListener(listener);
        year.setOnEditorActionListener(listener);
        cvv.setOnEditorActionListener(listener);
        postCode.setOnEditorActionListener(listener);
    }
}
