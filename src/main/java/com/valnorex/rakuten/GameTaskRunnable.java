package com.valnorex.rakuten;

import com.valnorex.rakuten.global.Values;

// Runs one of several game callbacks, picked by mode.
public final class GameTaskRunnable implements Runnable {
    public final int mode;
    public final Activity_Game game;

    /**
     * Modes 0 to 7 each pick a named action. Any other value, including a negative one, runs
     * the init time-out.
     */
    public GameTaskRunnable(Activity_Game game, int mode) {
        this.mode = mode;
        this.game = game;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> game.handleByPlayStatus(Values.CRANE_MODE_PLAY);
            case 2 -> game.handleByPlayStatus(Values.CRANE_MODE_PLAY);
            case 3 -> game.applyFullScreenAction();
            case 4 -> game.disableAllButtonsAction();
            case 5 -> game.bindReturnListButtonAction();
            case 6 -> game.changeViewerMode();
            case 7 -> game.clearWaitingClickAction();
            case 0 -> game.isPayable = true;
            default -> game.createPostInitTimeLimit().run();
        }
    }

}
