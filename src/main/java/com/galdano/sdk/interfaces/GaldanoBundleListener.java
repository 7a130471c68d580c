/*
 * Callback delivering the list of GaldanoBundle items, or an error message on failure.
 */
package com.galdano.sdk.interfaces;

import java.util.List;

import com.galdano.sdk.models.GaldanoBundle;

public interface GaldanoBundleListener {
    void onSuccess(List<GaldanoBundle> bundles);

    void onError(String message);
}
