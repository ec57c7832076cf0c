package com.opentable.activities.payments.fre;

import android.app.Activity;

/**
 * Target of the payments intro screen's submit buttons.
 */
public class SetupWizardPg1 extends Activity
{
}
