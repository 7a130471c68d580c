package com.galdano.sdk.interfaces.observers;

public interface ObserverBackButton extends Observer {
    /** True when the back press was handled here. */
    boolean managedBackButton();
}
