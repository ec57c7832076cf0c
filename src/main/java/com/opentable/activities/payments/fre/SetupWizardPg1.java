package com.opentable.activities.payments.fre;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.opentable.R;
import com.opentable.activities.payments.AddACard;
import com.opentable.activities.payments.SetupPayments;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentCard;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentRegistrationStatus;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;

import java.util.ArrayList;
import java.util.List;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Target of the payments intro screen's submit buttons: the first page of the setup wizard
 * (SetupPg1Fragment), where a card is added by photo (card.io's scanner, then the card form
 * filled from the scan) or typed in the card form. Once the card is on the payments account, the
 * rest of the setup (registration, phone) follows in SetupPayments.
 */
public class SetupWizardPg1 extends AppCompatActivity implements SetupPg1Fragment.FragmentListener
{
    static final int REQUEST_SCAN = 3101;
    static final int REQUEST_ADD_CARD = 3102;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_setup_wizard);
        if (savedInstanceState == null)
        {
            User user = UserProvider.get();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pay_setup_container, SetupPg1Fragment.newInstance(user != null ? user.getEmail() : null), SetupPg1Fragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onPg1FragmentAction(SetupPg1Fragment.ACTION action)
    {
        if (action == SetupPg1Fragment.ACTION.TAKE_PHOTO)
        {
            startActivityForResult(new Intent(this, CardIOActivity.class)
                    .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true), REQUEST_SCAN);
        }
        else
        {
            startActivityForResult(AddACard.start(this), REQUEST_ADD_CARD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
        {
            CreditCard scanned = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            startActivityForResult(AddACard.start(this).putExtra(AddACard.EXTRA_SCANNED_CARD, scanned), REQUEST_ADD_CARD);
        }
        else if (requestCode == REQUEST_ADD_CARD && resultCode == RESULT_OK && data != null)
        {
            PaymentCard card = data.getParcelableExtra("paymentCard");
            PaymentDetails details = UserProvider.getPaymentDetails();
            if (card != null && details != null)
            {
                List<PaymentCard> cards = details.getCards() != null ? details.getCards() : new ArrayList<PaymentCard>();
                cards.add(card);
                details.setCards(cards);
                // As in SetupPayments: adding a card moves registration on to the phone step.
                details.setRegistrationStatus(PaymentRegistrationStatus.PHONE_NUMBER_MISSING);
                UserProvider.persistPaymentDetails(details);
            }
            startActivity(SetupPayments.start(this));
            finish();
        }
    }
}
