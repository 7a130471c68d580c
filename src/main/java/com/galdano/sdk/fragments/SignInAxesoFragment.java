/*
 * Runs the sign-in form: it checks that both fields are filled, registers on the EventBus and
 * sends the sign-in request, and onEventMainThread(SignInResponse) then handles the reply on the
 * main thread. On success the session is saved, the analytics user id and the optional log-status
 * listener are updated, notifications are fetched and the game is loaded; a failure shows an error
 * dialog. The two links open the recover-password and sign-up screens with back navigation
 * enabled. onStop unregisters and cancels the pending sign-in, so a reply that arrives after the
 * fragment stops is not delivered here.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.NotificationManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.SignInResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

public class SignInAxesoFragment extends BaseFragment {
    private EditText username;
    private EditText password;
    private Button login;
    private TextView recoverPassword;
    private TextView signUpAxeso;

    public static SignInAxesoFragment newInstance(Bundle args) {
        SignInAxesoFragment myFragment = new SignInAxesoFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), "Sign In");

        View rootView = inflater.inflate(R.layout.signin_axeso, container, false);

        username = (EditText) rootView.findViewById(R.id.username);
        password = (EditText) rootView.findViewById(R.id.password);
        // Pressing the keyboard's done action on the password field submits the form, just as the
        // login button does.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    performLogin();
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after performLogin.
                return false;
            }
        });

        login = (Button) rootView.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });

        recoverPassword = (TextView) rootView.findViewById(R.id.recoverPassword);
        recoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);

                // Indicates the toolbar to show the back navigation
                args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_RECOVER_PASSWORD, args, true);
            }
        });

        signUpAxeso = (TextView) rootView.findViewById(R.id.signUpAxeso);
        // The string resource holds HTML markup, so fromHtml is used to render it as styled text
        // instead of showing the raw tags.
        signUpAxeso.setText(Html.fromHtml(getString(R.string.login_signup_button)));
        signUpAxeso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);

                // Indicates the toolbar to show the back navigation
                args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_SIGNUP_AXESO, args, true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(getString(R.string.login_screen_title));
    }

    @Override
    public void onStop() {
        super.onStop();

        //Unregister to the bus
        EventBus.getDefault().unregister(this);

        //Cancel the request in case it is necessary
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_SIGN_IN);
    }

    /**
     * Empty means zero length, so a field holding only spaces counts as filled and is sent. The
     * request goes out only when both fields are filled.
     */
    private void performLogin() {
        if (!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
            AnalyticsManager.trackEvent(getActivity().getApplicationContext(), "Sign In", "Click", "Vexo sign in", 0);
            showLoader(true);
            // The keyboard is hidden so it does not cover the loader while the request is running.
            Helpers.hideKeyboard(getActivity().getApplicationContext(), username);

            //Registers the current class on the event bus to use its callbacks
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // The endpoint constant tags the request so that onStop can cancel it by the same key.
            RequestManager.getInstance(getActivity().getApplicationContext()).signIn(username.getText().toString(), password.getText().toString(), RequestManager.ENDPOINT_SIGN_IN);
        }
        else {
            // Each empty field gets its own inline error, and one warning dialog follows. For
            // example, username "a" with an empty password marks only the password field.
            if (username.getText().toString().isEmpty()) {
                username.setError(getString(R.string.validation_sign_in_no_empty_fields));
            }
            if (password.getText().toString().isEmpty()) {
                password.setError(getString(R.string.validation_sign_in_no_empty_fields));
            }

            DialogHelper.showWarningMessage(getActivity(), null, getString(R.string.validation_sign_in_no_empty_fields));
        }
    }

    public void onEventMainThread(SignInResponse response) {
        CLog.i("Vexo5", "onEvent callback received: SignInResponse");
        // The loader is hidden before the branch, so it disappears on both success and failure.
        showLoader(false);
        if (BaseResponse.isOkAndWellFormed(response)) {
            // The response message is a JSON string, and it is parsed into the Session that
            // everything below depends on.
            Session session = new Gson().fromJson(response.getMessage(), Session.class);
            SessionManager.getInstance().saveSession(session);

            //Send the user info to the GA tracker
            AnalyticsManager.setGaTrackerUserId(getActivity().getApplicationContext(), session.getUser().getEmail());

            //Release possible google api client connections
            SessionManager.getInstance().googleHelper.release();

            // The listener is optional, so the host is notified only if it registered one.
            if (GaldanoApiClient.getInstance().getOnUserLogStatusChangeListener() != null) {
                GaldanoApiClient.getInstance().getOnUserLogStatusChangeListener().loggedIn(session.getPublicUser());
            }

            //Once the new session is saved in the local database, sends the request to get the user notifications
            NotificationManager.getInstance().getNewNotifications();

            //Once received the response, loads the necessary resources for the game
            FrameManager.getInstance().loadGame(true);
        }
        else {
            // A null response has no message, so a generic request-failed text is shown in its
            // place.
            String message = (response != null) ? response.getMessage() : getString(R.string.error_request_failed);
            DialogHelper.showErrorMessage(getActivity(), null, message);
        }
    }
}
