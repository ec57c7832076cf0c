package com.opentable.dialogs.tos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.helpers.HtmlHelper;
import com.opentable.models.User;
import com.opentable.utils.FeatureConfig;

/**
 * Asks the diner to accept the current terms of use and privacy policy. Accepting is remembered
 * for the diner and the terms' version, and the host (activity or parent fragment) goes on;
 * declining closes the dialog and the host stays where it was.
 */
public class TOSDialog extends DialogFragment {

    private static final String EXTRA_SOURCE = "source";
    /** The version of the terms a diner accepted is kept under this prefix and the diner's e-mail. */
    static final String PREF_ACCEPTED_TOS = "ACCEPTED_TOS_";
    /** The server's startup configuration names the current terms' version under this key. */
    static final String KEY_TOS_VERSION = "tosVersion";
    private static final String DEFAULT_TOS_VERSION = "1";

    private TOSAnalytics.SOURCE source;
    private TOSAnalytics analytics;

    public static TOSDialog newInstance(TOSAnalytics.SOURCE source) {
        TOSDialog dialog = new TOSDialog();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SOURCE, source);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Shown while terms are asked for and this diner has not accepted the current version; not
     * before the startup configuration came in.
     */
    public static boolean shouldShow(@Nullable FeatureConfig featureConfig, @Nullable User user, @NonNull SharedPreferences sp) {
        if (featureConfig == null || !featureConfig.isFeatureEnabled("termsAndConditions", true) || user == null || user.getEmail() == null) {
            return false;
        }
        return !currentVersion(featureConfig).equals(sp.getString(PREF_ACCEPTED_TOS + user.getEmail().toLowerCase(), null));
    }

    private static String currentVersion(FeatureConfig featureConfig) {
        String version = featureConfig.getConfiguredValue(KEY_TOS_VERSION, String.class);
        return version != null ? version : DEFAULT_TOS_VERSION;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getArguments() != null ? (TOSAnalytics.SOURCE) getArguments().getSerializable(EXTRA_SOURCE) : null;
        analytics = new TOSAnalytics();
        if (savedInstanceState == null) {
            analytics.shown(source);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tos, container, false);
        TextView message = view.findViewById(R.id.tos_message);
        message.setText(new HtmlHelper().fromHtml(getString(R.string.tos_message)));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.tos_accept).setOnClickListener(v -> accept());
        view.findViewById(R.id.tos_decline).setOnClickListener(v -> {
            analytics.declined(source);
            dismiss();
        });
        return view;
    }

    private void accept() {
        analytics.accepted(source);
        User user = com.opentable.helpers.UserDetailManager.get().getUser();
        FeatureConfig featureConfig = com.opentable.utils.FeatureConfigManager.get().getFeatureConfig();
        if (user != null && user.getEmail() != null && featureConfig != null) {
            OpenTableApplication.getSharedPreferences().edit()
                    .putString(PREF_ACCEPTED_TOS + user.getEmail().toLowerCase(), currentVersion(featureConfig))
                    .apply();
        }
        TOSDialogListener listener = listener();
        dismiss();
        if (listener != null) {
            listener.onTermsAccepted();
        }
    }

    @Nullable
    private TOSDialogListener listener() {
        Fragment parent = getParentFragment();
        if (parent instanceof TOSDialogListener.TOSListenerHolder) {
            return ((TOSDialogListener.TOSListenerHolder) parent).getTosListener();
        }
        if (getActivity() instanceof TOSDialogListener.TOSListenerHolder) {
            return ((TOSDialogListener.TOSListenerHolder) getActivity()).getTosListener();
        }
        return null;
    }
}
