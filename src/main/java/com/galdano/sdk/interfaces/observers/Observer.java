package com.galdano.sdk.interfaces.observers;

/** Something that attaches to a {@link Subject} to hear of its events. */
public interface Observer {
}
