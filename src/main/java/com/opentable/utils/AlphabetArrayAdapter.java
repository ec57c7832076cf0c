package com.opentable.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// ArrayAdapter that sorts its items and indexes them by first letter
public class AlphabetArrayAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {
    /**
     * Section 0 is the space, catching anything before A.
     */
    protected String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // leading space => catch-all first section
    protected char[] firstCharacters;
    /**
     * The collator is static and shared by every instance, so its strength applies to all of them.
     */
    protected static Collator collator = Collator.getInstance();
    static {
        // PRIMARY: case and accent insensitive
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Sorts in place. With keepFirstFirst, whatever is first before sorting stays first.
     */
    protected static <T> List<T>sort(List<T> list, final boolean keepFirstFirst) {
        Collections.sort(list, new Comparator<T>() {
            // Compare with the collator, optionally keeping the first item first
            @Override
            public int compare(Object object1, Object object2) {
                return (keepFirstFirst && (object1 == list.get(0))) ? -1 : (keepFirstFirst && (object2 == list.get(0))) ? 1 : collator.compare(Strings.toString(object1).toUpperCase(), Strings.toString(
                    object2).toUpperCase());
            }
        });
        return list;
    }

    public AlphabetArrayAdapter(Context context, int textViewResourceId, List<T> objects, boolean keepFirstFirst) {
        super(context, textViewResourceId, sort(objects, keepFirstFirst));
        // Holds the first characters in sorted order for the section search; an empty string maps
        // to a space.
        firstCharacters = new char[objects.size()];
        for (int k = 0; k < objects.size(); k++) {
            String firstString = objects.get(k).toString();
            firstCharacters[k] = (firstString.length() > 0) ? firstString.charAt(0) : ' ';
        }
    }

    @Override
    public int getPositionForSection(int section) {
        final char testFor = alphabet.charAt(section);
        // Collator-based scan for the first item not before the letter; a miss gives the nearest
        // following item.
        int pos = 0;
        while (pos < firstCharacters.length - 1 && collator.compare(Character.toString(firstCharacters[pos]), Character.toString(testFor)) < 0)
            pos++;
        if (pos == 0 || section == 0) { // First position, or top of ABC (alphabet[0] is a blank)?
            pos = 0;
        } else {
            // Go back up from the position the scan found to make sure
            // We return the first one in the list
            while (pos > 0) {
                // An item whose text is empty is compared as a space.
                if (collator.compare(Character.toString(testFor).toUpperCase(), Character.toString(firstCharacters[pos - 1]).toUpperCase()) != 0)
                    break;
                pos--;
            }
        }
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getSectionForPosition(getItem(position).toString());
    }

    public int getSectionForPosition(String value) {
        for (int pos = 0; pos < alphabet.length(); pos++) {
            String targetLetter = Character.toString(alphabet.charAt(pos)).toUpperCase();
            // An empty value is compared as a space; a letter with no match falls into section 0.
            if (collator.compare((value.length() > 0 ? value.substring(0, 1) : " ").toUpperCase(), targetLetter) == 0)
                return pos;
        }
        // If no match, just return top of ABC
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] packed = new String[alphabet.length()];
        for (int pos = 0; pos < alphabet.length(); pos++) {
            packed[pos] = Character.toString(alphabet.charAt(pos));
        }
        return packed;
    }
}
