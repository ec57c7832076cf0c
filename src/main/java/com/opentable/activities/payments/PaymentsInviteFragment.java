/*
 * Shows the payments invite layout and adds a credit-card icon, tinted with the primary color, to
 * its "show me" text view.
 */
package com.opentable.activities.payments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.ui.view.IconUtils;

public class PaymentsInviteFragment extends Fragment
{
    private TextView startPaymentsView;
    private View fragmentView;

    public PaymentsInviteFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated with container as parent for its layout params only; the framework
        // attaches it to container.
        fragmentView = inflater.inflate(R.layout.payments_invite, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // fragmentView is set in onCreateView, which the framework calls before this method, so
        // the lookup depends on that order and would fail on a null view otherwise.
        startPaymentsView = (TextView) fragmentView.findViewById(R.id.payments_show_me);
        IconUtils.prependIcon(R.string.icon_credit_card, getResources().getColor(R.color.primary_color), startPaymentsView);
    }

}
