/*
 * Host callback that GameManager.setStatus invokes with each new GameStatus value.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.managers.GameManager;

public interface OnGameStatusChangeListener {
    void onGameStatusChanged(GameManager.GameStatus status);
}
