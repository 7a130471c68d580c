/*
 * Unit tests for two helpers: detecting the device's country code, and creating purchase tokens
 * that are bound to one product.
 */
package com.galdano.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private String country;

    /**
     * The callback writes the field, and the method returns right after the call. A result
     * therefore only shows up if the callback runs synchronously; otherwise the field's earlier
     * value, at first null, comes back.
     */
    private String countryOf(Location location) {
        Helpers.getLocationCountryCode(app, location, detected -> country = detected);
        return country;
    }

    @Test
    public void withoutALocationTheNetworksCountryElseTheLocales() {
        // With no location and no network country, the default locale's country is used. Once the
        // network reports "fr", the result is upper-cased to "FR".
        assertEquals(Locale.getDefault().getCountry(), countryOf(null));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
        assertEquals("FR", countryOf(null));
    }

    @Test
    public void purchasePayloadTokenIsBoundToItsProduct() {
        String token = EncryptionHelper.getEncryptedToken("gems_small");
        // A token validates only against the product it was made for and only unaltered. One extra
        // character or a null token fails.
        assertTrue(EncryptionHelper.validateEncryptedToken("gems_small", token));
        assertFalse(EncryptionHelper.validateEncryptedToken("gems_large", token));
        assertFalse(EncryptionHelper.validateEncryptedToken("gems_small", token + "x"));
        assertFalse(EncryptionHelper.validateEncryptedToken("gems_small", null));
    }
}
