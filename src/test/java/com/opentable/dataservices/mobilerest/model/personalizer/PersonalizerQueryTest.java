package com.opentable.dataservices.mobilerest.model.personalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.opentable.OpenTableApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PersonalizerQueryTest {

    /** A new search starts from the party size and time the app holds, and goes back to the caller in an Intent. */
    @Test
    public void globalQueryFollowsAppStateAndTravelsInIntent() {
        Date when = new Date(1_900_000_000_000L);
        OpenTableApplication.getGlobalDTPState().postNewCovers(5);
        OpenTableApplication.getGlobalDTPState().postNewDateTime(when, true);

        PersonalizerQuery query = PersonalizerQuery.getGlobalPersonalizerQuery();
        assertEquals(5, query.getCovers());
        assertEquals(when, query.getDateTime());
        assertTrue(query.isUserSetTime());

        query.setTerm("sushi");
        PersonalizerQuery back = query.bundleIntoIntent().getParcelableExtra("PersonalizerQuery");
        assertEquals(query, back);
    }

    /** A clone is equal but changing it leaves the original alone. */
    @Test
    public void deepCloneIsIndependent() {
        PersonalizerQuery query = new PersonalizerQuery();
        query.setPrimaryQuery(new PersonalizerAutocompleteResult("1", "Italian", PersonalizerSectionType.TYPE));
        PersonalizerQuery clone = query.deepClone();
        assertEquals(query, clone);
        assertNotSame(query.getPrimaryQuery(), clone.getPrimaryQuery());
        clone.setPage(3);
        assertEquals(1, query.getPage());
    }
}
