/*
 * Checks that a ManualLocation put in an Intent survives a real Parcel round trip with its
 * subclass, location type and description intact.
 */
package com.opentable.models;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualLocationTest {

    @Test
    public void aChosenPlaceComesBackWholeFromAnIntent() {
        ManualLocation paris = new ManualLocation(48.85, 2.35, "Paris");
        Intent intent = new Intent().putExtra("manualLocation", paris);

        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        // Rewinds so that the Bundle is read from the start of the bytes just written.
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // The Bundle needs this class loader to recreate the ManualLocation stored in it.
        read.setClassLoader(ManualLocation.class.getClassLoader());
        ParcelableBaseLocation back = read.getParcelable("manualLocation");
        parcel.recycle();

        assertEquals(paris, back);
        // Although it is read back through the base type, the object must still be a
        // ManualLocation.
        assertEquals(ManualLocation.class, back.getClass());
        assertEquals(LocationType.MANUAL, back.getLocationType());
        assertEquals("Paris", back.getDescription());
    }
}
