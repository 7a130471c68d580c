/*
 * Tracks whether the host game is playing, paused or stopped, and pairs each change with the
 * matching FrameManager drawer and frame settings. Every method calls FrameManager.getInstance, so
 * FrameManager must be created and initialised first.
 */
package com.galdano.sdk.managers;

import com.galdano.sdk.fragments.DrawerMenuFragment;

/** The host game's play status; each change reaches the host's OnGameStatusChangeListener. */
public class GameManager {
    public enum GameStatus { PLAYING, PAUSED, STOPPED }

    /**
     * Starts as STOPPED and is changed in this class only through setStatus; FrameManager reads it
     * when the drawer closes.
     */
    public static GameStatus gameStatus = GameStatus.STOPPED;

    /** The game shows and plays; the side menu stays closed until the game opens it. */
    public static void startGamePlay() {
        setStatus(GameStatus.PLAYING);
        FrameManager.getInstance().applyDrawerAction(DrawerMenuFragment.DrawerAction.CLOSED_LOCKED);
        FrameManager.getInstance().restoreScreenOrientationLock(false);
    }

    public static void pauseGamePlay(DrawerMenuFragment.DrawerAction drawerAction) {
        setStatus(GameStatus.PAUSED);
        FrameManager.getInstance().applyDrawerAction(drawerAction);
    }

    public static void stopGamePlay(FrameManager.ActiveFrame activeFrame, DrawerMenuFragment.DrawerAction drawerAction) {
        setStatus(GameStatus.STOPPED);
        FrameManager.getInstance().switchActiveFrame(activeFrame);
        FrameManager.getInstance().applyDrawerAction(drawerAction);
    }

    private static void setStatus(GameStatus status) {
        gameStatus = status;
        GaldanoApiClient client = GaldanoApiClient.getInstance();
        // Either the client or its listener may be absent, in which case the change is only
        // stored.
        if (client != null && client.getOnGameStatusChangeListener() != null) {
            client.getOnGameStatusChangeListener().onGameStatusChanged(status);
        }
    }
}
