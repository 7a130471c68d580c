/*
 * Recovery screen. The email is checked locally, then the request goes out through RequestManager.
 * The reply arrives as a RecoverPasswordResponse event on the greenrobot EventBus. The fragment
 * registers itself on the bus just before sending. In onStop it unregisters and cancels any
 * request still running. On success it shows an info dialog and goes back through
 * managedBackButton; on failure it shows the reply's message.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.DataHelper;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.RecoverPasswordResponse;

import de.greenrobot.event.EventBus;

/** Asks the platform to send the account's password recovery to its email. */
public class RecoverPasswordFragment extends BaseFragment {
    private EditText email;

    public static RecoverPasswordFragment newInstance(Bundle args) {
        RecoverPasswordFragment fragment = new RecoverPasswordFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), "Recover Password");
        View rootView = inflater.inflate(R.layout.recover_password, container, false);
        email = (EditText) rootView.findViewById(R.id.recoverEmail);
        rootView.findViewById(R.id.recoverSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid email never reaches the network; the field shows the validation error
                // instead.
                if (DataHelper.validateEmail(email.getText().toString())) {
                    showLoader(true);
                    // Registering an already-registered subscriber throws in EventBus, and each
                    // tap of the send button comes through here, so registration happens only
                    // once.
                    if (!EventBus.getDefault().isRegistered(RecoverPasswordFragment.this)) {
                        EventBus.getDefault().register(RecoverPasswordFragment.this);
                    }
                    // The endpoint constant also serves as the key that onStop cancels by.
                    RequestManager.getInstance(getActivity().getApplicationContext())
                            .recoverPassword(email.getText().toString(), RequestManager.ENDPOINT_RECOVER_PASSWORD);
                } else {
                    email.setError(getString(R.string.validation_sign_up_email));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(getString(R.string.recover_password_title));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the screen is stopped, responses stop reaching it, and the cancelled request cannot
        // deliver a stale reply later.
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_RECOVER_PASSWORD);
    }

    /**
     * EventBus finds this method by its name and event type and calls it on the main thread, so
     * the loader and dialogs can be touched here.
     */
    public void onEventMainThread(RecoverPasswordResponse response) {
        showLoader(false);
        if (BaseResponse.isOk(response)) {
            DialogHelper.showInfoMessage(getActivity(), null, getString(R.string.recover_password_sent));
            // Pops back only when the screen was opened with the can-go-back argument; otherwise
            // the screen stays after the info dialog.
            managedBackButton();
        } else {
            DialogHelper.showErrorMessage(getActivity(), null, response.getMessage());
        }
    }
}
