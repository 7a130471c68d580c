package com.galdano.sdk.models;

/** Credits the user earned that wait to be transferred to the balance, under one transaction. */
public class PendingCredits extends BaseModel {
    private long credits;
    private String transactionId;

    public long getCredits() {
        return credits;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /** A record worth keeping: it names its transaction and has no negative amount. */
    public boolean validateData() {
        return transactionId != null && !transactionId.isEmpty() && credits >= 0;
    }

    /** Credits are still waiting here, so there is no need to ask the server again. */
    public boolean validateCredits() {
        return validateData() && credits > 0;
    }
}
