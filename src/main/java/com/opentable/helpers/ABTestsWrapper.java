package com.opentable.helpers;

import com.opentable.utils.ABTests;

/**
 * ABTests as an object that presenters are handed.
 */
public class ABTestsWrapper {

    public void recordTest(ABTests.Test test) {
        ABTests.recordTest(test);
    }
}
