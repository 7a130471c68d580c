/*
 * Single-method hook asked to load the next page of a list.
 */
package com.galdano.sdk.interfaces;

public interface ListLoaderListener {
    void loadNextPage();
}
