/*
 * Parses one Photo with four sizes from JSON using Gson, then checks which size URL urlForSize and
 * urlForSquareSize pick for a requested width.
 */
package com.opentable.dataservices.mobilerest.model.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class PhotoTest {

    /**
     * The sizes are listed unsorted (widths 100, 640, 320, 300), so the expected picks cannot come
     * from list position alone.
     */
    private final Photo photo = new Gson().fromJson("{\"id\":\"p1\",\"sizes\":["
            + "{\"width\":100,\"height\":100,\"url\":\"http://img/s100\"},"
            + "{\"width\":640,\"height\":480,\"url\":\"http://img/w640\"},"
            + "{\"width\":320,\"height\":240,\"url\":\"http://img/w320\"},"
            + "{\"width\":300,\"height\":300,\"url\":\"http://img/s300\"}]}", Photo.class);

    /** The smallest size that fills the width is picked; past the widest, the widest. */
    @Test
    public void picksSmallestSizeThatFits() {
        // For 310, widths 100 and 300 are too narrow and 320 is the smallest that fills it. 2000
        // exceeds every width, so the widest (640) is used. For 50, the 100 size is enough.
        assertEquals("http://img/w320", Photo.urlForSize(photo, 310, false));
        assertEquals("http://img/w640", Photo.urlForSize(photo, 2000, false));
        assertEquals("http://img/s100", Photo.urlForSize(photo, 50, false));
    }

    /** Square requests only take square sizes. */
    @Test
    public void squareSizesOnly() {
        // Only 100x100 and 300x300 are square. For 200, 300 is the smallest square that fills it;
        // 1000 is wider than any square, so the widest square, 300, is used.
        assertEquals("http://img/s300", Photo.urlForSquareSize(photo, 200));
        assertEquals("http://img/s300", Photo.urlForSquareSize(photo, 1000));
        // A null photo yields null instead of throwing.
        assertNull(Photo.urlForSize(null, 100, false));
    }
}
