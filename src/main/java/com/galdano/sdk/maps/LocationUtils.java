package com.galdano.sdk.maps;

public class LocationUtils {
    /** Hears the country code detected for the device. */
    public interface LocationListener {
        void locationIsReady(String countryDetected);
    }
}
