/*
 * Callback with two outcomes of a confirmation: go ahead, or cancel.
 */
package com.galdano.sdk.interfaces;

public interface ConfirmationDialogListener {
    void proceed();

    void cancel();
}
