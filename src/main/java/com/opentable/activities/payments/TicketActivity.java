package com.opentable.activities.payments;

/**
 * A dining-flow screen of the ticket: like the welcome and the table search, tapping the bar on
 * it opens no further dining screen.
 */
public class TicketActivity extends DiningModeActivity {
}
