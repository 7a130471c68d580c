package com.cymevel.elitehero01.util;

/**
 * Outcome of a billing operation: the store's response code (0 ok, 1 user cancelled, 3 billing
 * unavailable, 7 item already owned, 8 not owned) or one of IabHelper's own negative codes.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
