/*
 * Tests CreditManager's pending-credit record, which is cached in preferences. It is fetched from
 * the backend only when the cache holds no credits, and it is cleared by a transfer. The steps
 * depend on each other and must run in this order.
 */
package com.galdano.sdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.models.PendingCredits;
import com.galdano.sdk.utils.PrefsUtil;
import com.google.gson.Gson;

import org.junit.Test;

public class CreditManagerTest extends SdkTestBase {

    @Test
    public void pendingCreditsAreFetchedWhenNeededAndTransferred() throws Exception {
        signIn("ana");
        CreditManager.createInstance(app);
        final CreditManager credits = CreditManager.getInstance();
        // The request is asynchronous. The backend answers with the account's pending transaction
        // id and 50 credits.
        credits.requestPendingCredits();
        until(() -> credits.getPendingCredits() != null);
        String transaction = backend.account("ana").pendingTransaction;
        assertEquals(transaction, credits.getPendingCredits().getTransactionId());
        assertEquals(50, credits.getPendingCredits().getCredits());

        // a cached record with credits is not asked again; one without credits is
        backend.account("ana").pendingTransaction = "tx-later";
        // The cache still holds 50 credits, so no new fetch happens. After the pause the id is
        // still the first one, not the new one on the backend.
        credits.requestPendingCredits();
        Thread.sleep(300);
        until(() -> true);
        assertEquals(transaction, credits.getPendingCredits().getTransactionId());
        // Overwriting the cache with a zero-credit record makes the next request fetch again,
        // which picks up the newer transaction id.
        PrefsUtil.saveString(app, "PREFS_GALDANO", "PREFS_PENDING_CREDITS", "{\"credits\":0,\"transactionId\":\"tx-spent\"}");
        credits.requestPendingCredits();
        until(() -> "tx-later".equals(credits.getPendingCredits().getTransactionId()));

        // the transfer reports the cached amount and clears it
        Calls calls = new Calls();
        // The transfer reports the cached 50 as a Long, clears the cache, and raises the backend
        // balance to 50.
        credits.transferPendingCredits(credits.getPendingCredits(), calls);
        assertEquals(50L, calls.nth(0));
        assertNull(credits.getPendingCredits());
        assertEquals(50, backend.account("ana").balance);

        // the server has nothing pending now: that record is not valid and is not stored
        credits.requestPendingCredits();
        Thread.sleep(300);
        until(() -> true);
        assertNull(credits.getPendingCredits());

        // A transaction the backend does not know is refused with the backend's message.
        credits.transferPendingCredits(new Gson().fromJson("{\"credits\":5,\"transactionId\":\"tx-none\"}", PendingCredits.class), calls);
        assertEquals("error: No pending credits for this transaction", calls.nth(1));
    }
}
