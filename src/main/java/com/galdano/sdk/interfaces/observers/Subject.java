package com.galdano.sdk.interfaces.observers;

import java.util.ArrayList;
import java.util.List;

public class Subject {
    private final List<Observer> observers = new ArrayList<Observer>();

    /** A copy, so observers may attach or detach while it is walked. */
    public List<Observer> getObservers() {
        return new ArrayList<Observer>(observers);
    }

    public void attach(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void detach(Observer observer) {
        observers.remove(observer);
    }
}
