package com.opentable.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.opentable.R;
import com.opentable.contactpicker.data.Contact;
import com.opentable.models.Restaurant;

import java.util.ArrayList;
import java.util.List;

/** Intents that hand a message to another app: a text to share, an SMS inviting friends to a booking. */
public final class IntentDefinitionHelper {

    private IntentDefinitionHelper() {
    }

    public static Intent getShareIntent(String message) {
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, message);
    }

    /** An SMS with no recipient yet, inviting friends to the booking through its invitation link. */
    public static Intent getInviteFriendsSmsIntent(Context context, int partySize, Restaurant restaurant, String inviteLink) {
        String name = restaurant != null ? restaurant.getName() : "";
        String body = context.getString(R.string.invite_friends_sms_body, partySize, name, inviteLink);
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                .putExtra("sms_body", body);
    }

    /** The same SMS to the phones of the contacts picked for it. */
    public static Intent getInviteFriendsSmsIntent(Context context, int partySize, Restaurant restaurant, String inviteLink,
                                                   List<? extends Contact> contacts) {
        List<String> numbers = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getPhoneNumber() != null && contact.getPhoneNumber().getNumber() != null) {
                numbers.add(contact.getPhoneNumber().getNumber());
            }
        }
        return getInviteFriendsSmsIntent(context, partySize, restaurant, inviteLink)
                .setData(Uri.parse("smsto:" + TextUtils.join(";", numbers)));
    }
}
