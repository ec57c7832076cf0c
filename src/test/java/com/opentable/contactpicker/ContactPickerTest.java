/*
 * Runs ContactPickerActivity in invite-guests mode against a fake contacts provider registered
 * under the ContactsContract authority. It then checks the contact list and the selected-contacts
 * strip through their view holders. The provider answers every query with the same four rows,
 * projected onto whatever columns the caller asks for. setUp waits until the adapter holds items,
 * then lays the list out at a fixed size so each position has a bound holder. Clicks on list rows
 * and strip items change one selection, and both lists show the change after another layout pass.
 */
package com.opentable.contactpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Picking guests to invite from the device's address book. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

    /** The device's contacts: one data row per phone number or e-mail address, in the columns asked for. */
    public static class Contacts extends ContentProvider {
        /**
         * Column names in the order of each ROWS entry; query looks each projected name up here to
         * find the value's index in a row.
         */
        static final String[] COLUMNS = {CommonDataKinds.Contactables.CONTACT_ID, CommonDataKinds.Contactables.DISPLAY_NAME,
                CommonDataKinds.Contactables.MIMETYPE, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.NORMALIZED_NUMBER,
                CommonDataKinds.Phone.TYPE};
        /**
         * Four data rows for three contacts. Contact 2 has both a phone row and an e-mail row.
         * Contact 3 has a null normalized number, yet the list still shows it formatted with a +1
         * prefix.
         */
        static final Object[][] ROWS = {
                {"1", "zoe Park", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "415-555-0111", "+14155550111", CommonDataKinds.Phone.TYPE_MOBILE},
                {"2", "Bruno Diaz", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "415-555-0122", "+14155550122", CommonDataKinds.Phone.TYPE_HOME},
                {"2", "Bruno Diaz", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bruno@example.com", null, 0},
                {"3", "Beth Ode", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "415-555-0133", null, CommonDataKinds.Phone.TYPE_WORK},
        };

        /**
         * Selection, arguments and sort are ignored, so any filtering or ordering the picker shows
         * is done by the app, not by this query.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column missing from COLUMNS gets null instead of failing; for
                    // example, a projection of MIMETYPE plus an unknown column yields the row's
                    // MIME type and null.
                    int column = Arrays.asList(COLUMNS).indexOf(projection[i]);
                    values[i] = column < 0 ? null : row[column];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider reports itself created; the write methods do
         * nothing, and the picker only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Kept so the tests can reach the same activity instance that setUp built.
     */
    private ActivityController<ContactPickerActivity> controller;
    private RecyclerView contacts;

    @Before
    public void setUp() throws InterruptedException {
        // Registered before the activity is built, so the picker's contacts query reaches
        // Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start builds the launching Intent for the chosen mode; the plain host activity supplies
        // the context for it.
        controller = Robolectric.buildActivity(ContactPickerActivity.class,
                ContactPickerActivity.start(host, ContactPickerContract.Mode.INVITE_GUESTS)).setup();
        contacts = controller.get().findViewById(R.id.contacts_recycler_view);
        // Polls up to 500 rounds, each idling the main looper and sleeping 10 ms (about 5 s at
        // most), until the adapter exists and has items. It does not fail on timeout and leaves
        // that to the assertions.
        for (int i = 0; i < 500 && (contacts.getAdapter() == null || contacts.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null.
        layout(contacts);
    }

    /**
     * Idles the main looper first so pending adapter updates apply. It then forces an exact 1080
     * by 2000 pixel layout, tall enough for every row here to be bound.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    /**
     * Reads the text of a TextView in the holder bound at a position; it throws if that position
     * has not been laid out.
     */
    private String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsPhoneContactsByNameUnderLetterHeaders() {
        // e-mail rows are left out; names sort ignoring case
        assertEquals(3, contacts.getAdapter().getItemCount());
        // Four rows become three items: the e-mail row is dropped, and name order puts contact 3
        // first, contact 2 second and contact 1, whose name starts lowercase, last.
        assertEquals("Beth Ode", text(contacts, 0, R.id.contact_picker_name));
        assertEquals("Bruno Diaz", text(contacts, 1, R.id.contact_picker_name));
        assertEquals("zoe Park", text(contacts, 2, R.id.contact_picker_name));
        // Only the first row of each letter shows its header. The second B row keeps the view but
        // INVISIBLE rather than GONE, so it still takes up its space. The lowercase z name gets an
        // uppercase Z header.
        assertEquals("B", text(contacts, 0, R.id.contact_picker_section_header));
        assertEquals(View.INVISIBLE, contacts.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.contact_picker_section_header).getVisibility());
        assertEquals("Z", text(contacts, 2, R.id.contact_picker_section_header));
        // Numbers are shown in a formatted international form, including contact 3's, whose
        // normalized column is null.
        assertEquals("+1 (415) 555-0133", text(contacts, 0, R.id.contact_picker_info));
        assertEquals("+1 (415) 555-0111", text(contacts, 2, R.id.contact_picker_info));
        // Labels come from Phone.TYPE: TYPE_HOME shows as Home and TYPE_MOBILE as Mobile.
        assertEquals("Home", text(contacts, 1, R.id.contact_picker_info_type));
        assertEquals("Mobile", text(contacts, 2, R.id.contact_picker_info_type));
    }

    @Test
    public void pickedContactsShowInTheStripAndLeaveItWhenTapped() {
        // The strip stays GONE while nothing is picked.
        RecyclerView selected = controller.get().findViewById(R.id.selected_contacts_recycler_view);
        assertEquals(View.GONE, selected.getVisibility());

        // The last row is picked before the first, so the strip's order (position 0 first) shows
        // it follows list position, not pick order.
        contacts.findViewHolderForAdapterPosition(2).itemView.performClick();
        contacts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The strip only becomes visible after the clicks, so it needs its own layout pass before
        // its holders exist.
        layout(selected);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(2, selected.getAdapter().getItemCount());
        // the strip keeps the list's order and shows initials and first names
        assertEquals("BO", text(selected, 0, R.id.circTextview));
        // The strip's name is cut at the first space and keeps its original case.
        assertEquals("zoe", text(selected, 1, R.id.textViewName));

        // Tapping a strip item unpicks it. After layout the list rebinds from the same selection:
        // position 0's checkbox is cleared and position 2's stays checked.
        selected.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(contacts);
        assertEquals(1, selected.getAdapter().getItemCount());
        assertFalse(((CheckBox) contacts.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.contact_picker_checkbox)).isChecked());
        assertTrue(((CheckBox) contacts.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.contact_picker_checkbox)).isChecked());
    }
}
