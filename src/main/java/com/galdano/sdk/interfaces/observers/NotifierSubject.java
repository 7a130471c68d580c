package com.galdano.sdk.interfaces.observers;

/** Tells the attached views that the menu notifications changed. */
public class NotifierSubject extends Subject {
    public void showNotifications() {
        for (Observer observer : getObservers()) {
            ((ObserverNotifications) observer).showNotifications();
        }
    }
}
