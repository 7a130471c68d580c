/*
 * NotifierSubject casts each of its observers to this type before calling showNotifications.
 */
package com.galdano.sdk.interfaces.observers;

public interface ObserverNotifications extends Observer {
    void showNotifications();
}
