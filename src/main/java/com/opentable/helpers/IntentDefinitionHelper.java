package com.opentable.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.opentable.R;
import com.opentable.models.Restaurant;

/**
 * Intents that hand a reservation to other apps.
 */
public final class IntentDefinitionHelper {
    private IntentDefinitionHelper() {
    }

    /** A text message to the guests: the table's size, the restaurant and the invitation's link to answer. */
    public static Intent getInviteFriendsSmsIntent(Context context, int partySize, Restaurant restaurant, String inviteLink) {
        String name = restaurant != null ? restaurant.getName() : "";
        String text = context.getResources().getQuantityString(R.plurals.invite_friends_sms_text, partySize,
                partySize, name, inviteLink);
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
    }
}
