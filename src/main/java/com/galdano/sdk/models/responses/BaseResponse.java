package com.galdano.sdk.models.responses;

import com.galdano.sdk.managers.RequestManager;

/**
 * A server reply as RequestManager posts it: a status (RequestManager.RESPONSE_*) and a message,
 * which on success holds the reply's data as JSON.
 */
public class BaseResponse {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BaseResponse set(int status, String message) {
        this.status = status;
        this.message = message;
        return this;
    }

    public static boolean isOk(BaseResponse response) {
        return response != null && response.status == RequestManager.RESPONSE_OK;
    }

    /** OK and carrying data to read. */
    public static boolean isOkAndWellFormed(BaseResponse response) {
        return isOk(response) && response.message != null && !response.message.isEmpty();
    }
}
