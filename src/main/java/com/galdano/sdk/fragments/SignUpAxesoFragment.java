/*
 * Drives the sign-up form, where the username and email are each checked twice: first locally when
 * the field loses focus, then on the server through an async request. Submitting runs the local
 * checks in order (username, email, then the two passwords) and sends the sign-up request only if
 * all three pass. Replies come back as three event types that EventBus delivers to the matching
 * onEventMainThread overloads while the fragment is registered. Every path that sends a request
 * registers first, and onStop unregisters and cancels all three endpoints. A taken username brings
 * up a list of suggestions to choose from, and a duplicate account on sign-up offers password
 * recovery.
 */
package com.galdano.sdk.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.galdano.sdk.helpers.DataHelper;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.ConfirmationDialogListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.UserNameSuggestion;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.SignUpResponse;
import com.galdano.sdk.models.responses.ValidateEmailResponse;
import com.galdano.sdk.models.responses.ValidateUsernameResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

public class SignUpAxesoFragment extends BaseFragment {
    private EditText username;
    private EditText email;
    private EditText password;
    private EditText repeatPassword;
    private Button signup;

    public static SignUpAxesoFragment newInstance(Bundle args) {
        SignUpAxesoFragment myFragment = new SignUpAxesoFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), "Sign Up Vexo");

        View rootView = inflater.inflate(R.layout.signup_axeso, container, false);

        username = (EditText) rootView.findViewById(R.id.username);
        email = (EditText) rootView.findViewById(R.id.email);
        password = (EditText) rootView.findViewById(R.id.password);
        repeatPassword = (EditText) rootView.findViewById(R.id.repeatPassword);
        signup = (Button) rootView.findViewById(R.id.signUp);

        // Focus-change listeners fire both when a field gains focus and when it loses it. Only the
        // loss of focus with non-empty text triggers a check, so an empty field shows no error
        // until submission.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String nickname = ((EditText) v).getText().toString();
                if (!hasFocus && !nickname.isEmpty()) {
                    //Validate first the nickname
                    if (DataHelper.validateUsername(nickname)) {
                        // Remove previous error messages
                        username.setError(null);

                        //Registers the current class on the event bus to use its callbacks
                        if (!EventBus.getDefault().isRegistered(SignUpAxesoFragment.this)) {
                            EventBus.getDefault().register(SignUpAxesoFragment.this);
                        }

                        //Check if an email has been already introduced
                        String emailString = null;
                        if (DataHelper.validateEmail(email.getText().toString())) {
                            emailString = email.getText().toString();
                        }

                        //Performs the corresponding request
                        RequestManager.getInstance(getActivity().getApplicationContext()).validateUsername(nickname, emailString, RequestManager.ENDPOINT_VALIDATE_USERNAME);
                    } else {
                        // The same format arguments, 4 and 12, are passed here and in
                        // performSignUp so both messages read the same.
                        username.setError(getString(R.string.validation_sign_up_username, 4, 12));
                    }
                }
            }
        });

        // This mirrors the username listener: the local email check comes first, and the server
        // request is sent only if it passes.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String emailString = ((EditText) v).getText().toString();
                if (!hasFocus && !emailString.isEmpty()) {
                    if (DataHelper.validateEmail(emailString)) {
                        // Remove previous error messages
                        email.setError(null);

                        //Registers the current class on the event bus to use its callbacks
                        if (!EventBus.getDefault().isRegistered(SignUpAxesoFragment.this)) {
                            EventBus.getDefault().register(SignUpAxesoFragment.this);
                        }

                        //Performs the corresponding request
                        RequestManager.getInstance(getActivity().getApplicationContext()).validateEmail(emailString, RequestManager.ENDPOINT_VALIDATE_EMAIL);
                    } else {
                        email.setError(getString(R.string.validation_sign_up_email));
                    }
                }
            }
        });

        // Done on the repeat-password field submits the form, with the same masking and unconsumed
        // return as in sign-in.
        repeatPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    performSignUp();
                }

                return false;
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSignUp();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(getString(R.string.sign_up_galdano_title));
    }

    @Override
    public void onStop() {
        super.onStop();

        //Unregister to the bus
        EventBus.getDefault().unregister(this);

        //Cancel the request in case it is necessary
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_VALIDATE_USERNAME);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_VALIDATE_EMAIL);
        // Any of the three requests may still be in flight, so all three are cancelled, not just
        // the last one sent.
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_SIGN_UP);
    }

    /**
     * The click is tracked before any validation, so failed attempts are counted too. Checks stop
     * at the first failure: with both a bad username and a bad email, only the username error and
     * its dialog appear.
     */
    private void performSignUp() {
        AnalyticsManager.trackEvent(getActivity().getApplicationContext(), "Sign Up Vexo", "Click", "Vexo sign up", 0);
        if (DataHelper.validateUsername(username.getText().toString())) {
            if (DataHelper.validateEmail(email.getText().toString())) {
                // validatePassword receives both entries, so the match between them and the
                // password rule are checked together and yield a single error.
                if (DataHelper.validatePassword(password.getText().toString(), repeatPassword.getText().toString())) {
                    // Remove previous error messages
                    password.setError(null);
                    repeatPassword.setError(null);

                    //Show the 'loading' icon
                    showLoader(true);
                    Helpers.hideKeyboard(getActivity().getApplicationContext(), username);

                    //Registers the current class on the event bus to use its callbacks
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }

                    //Performs the corresponding request
                    RequestManager.getInstance(getActivity().getApplicationContext()).signUp(username.getText().toString(), password.getText().toString(), email.getText().toString(), RequestManager.ENDPOINT_SIGN_UP);
                } else {
                    // The same argument 6 fills the message in both inline errors and in the
                    // dialog.
                    password.setError(getString(R.string.validation_sign_up_password, 6));
                    repeatPassword.setError(getString(R.string.validation_sign_up_password, 6));
                    DialogHelper.showWarningMessage(getActivity(), null, getString(R.string.validation_sign_up_password, 6));
                }
            } else {
                email.setError(getString(R.string.validation_sign_up_email));
                DialogHelper.showWarningMessage(getActivity(), null, getString(R.string.validation_sign_up_email));
            }
        } else {
            username.setError(getString(R.string.validation_sign_up_username, 4, 12));
            DialogHelper.showWarningMessage(getActivity(), null, getString(R.string.validation_sign_up_username, 4, 12));
        }
    }

    public void onEventMainThread(ValidateUsernameResponse response) {
        CLog.i("Vexo5", "onEvent callback received for class: ValidateUsernameResponse");
        // A success is only logged; any error the focus check left on the username field stays as
        // it is.
        if (BaseResponse.isOk(response)) {
            CLog.i("Vexo5", "This username is available");
        } else {
            // Any failure other than already-exists falls to the generic branch below.
            if (response.getStatus() == RequestManager.RESPONSE_ACOUNT_ALREADY_EXISTS) {
                CLog.w("Vexo5", "This username is NOT available");
                // Failures while parsing the suggestions or building the dialog are caught and
                // only logged, so in that case the user sees no inline error or dialog.
                try {
                    //Retrieves the suggested usernames
                    UserNameSuggestion userNameSuggestion = new Gson().fromJson(response.getMessage(), UserNameSuggestion.class);
                    final String[] suggestions = userNameSuggestion.getSuggestedArray();

                    CLog.i("Vexo5", "Playbox suggestions received (" + suggestions.length + "): " + userNameSuggestion.getSuggested().toString());

                    if (suggestions.length > 0) {
                        // Show suggestions to the user
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.sign_up_username_suggestions_title));
                        // Passing -1 means no item starts out selected. Choosing an item puts it
                        // in the field and dismisses the dialog.
                        builder.setSingleChoiceItems(suggestions, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                //Set the selected nickname on the nickname edit text field
                                CLog.i("Vexo5", "Selected suggestion: " + suggestions[item]);
                                // setText does not fire the focus listener, so a chosen suggestion
                                // is not sent for server validation until the field loses focus
                                // again.
                                username.setText(suggestions[item]);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // An empty suggestion list falls back to a plain already-in-use error on
                        // the field.
                        username.setError(getString(R.string.sign_up_username_already_in_use));
                    }
                } catch (Exception e) {
                    CLog.e("Vexo5", "Error parsing the validate username response JSON");
                }
            } else {
                // Other failures show the message both in a dialog and as the username field's
                // inline error.
                String message = (response != null) ? response.getMessage() : getString(R.string.error_request_failed);
                DialogHelper.showErrorMessage(getActivity(), null, message);
                username.setError(message);
            }
        }
    }

    public void onEventMainThread(ValidateEmailResponse response) {
        CLog.i("Vexo5", "onEvent callback received for class: ValidateEmailResponse");
        if (BaseResponse.isOk(response)) {
            CLog.i("Vexo5", "This email is available");
        }
        else {
            // A rejected email shows the server's message in a dialog and as the field's error,
            // just as the generic username failure does.
            String message = (response != null) ? response.getMessage() : getString(R.string.error_request_failed);
            DialogHelper.showErrorMessage(getActivity(), null, message);
            email.setError(message);
        }
    }

    public void onEventMainThread(SignUpResponse response) {
        CLog.i("Vexo5", "onEvent callback received: SignUpResponse");
        // The loader is hidden before the branch, so both outcomes clear it.
        showLoader(false);
        if (BaseResponse.isOk(response)) {
            // On success an info dialog is shown and the landing screen is loaded with null
            // arguments.
            DialogHelper.showInfoMessage(getActivity(), null, getString(R.string.sign_up_successful_validate_email));
            //Send the user to the landing screen
            ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_LANDING, null, false);
        } else {
            if (response.getStatus() == RequestManager.RESPONSE_ACOUNT_ALREADY_EXISTS) {
                // An already-existing account brings up a confirmation whose proceed opens
                // password recovery with back navigation, the same arguments the sign-in screen
                // uses; cancel leaves the form as it is.
                DialogHelper.showConfirmationDialog(getActivity(), 0, null, getString(R.string.error_sign_up_account_already_exists), true, 1, new ConfirmationDialogListener() {
                    @Override
                    public void proceed() {
                        Bundle args = new Bundle();
                        args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                        args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                        ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_RECOVER_PASSWORD, args, true);
                    }

                    @Override
                    public void cancel() {
                        //Do nothing
                    }
                });
            } else {
                // A null response falls back to the generic request-failed text.
                String message = (response != null) ? response.getMessage() : getString(R.string.error_request_failed);
                DialogHelper.showErrorMessage(getActivity(), null, message);
            }
        }
    }
}
