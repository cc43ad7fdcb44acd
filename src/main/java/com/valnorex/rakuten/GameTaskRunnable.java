package com.valnorex.rakuten;

// Runs one of several game callbacks, picked by mode.
public final class GameTaskRunnable implements Runnable {
    public final int mode;
    public final Activity_Game game;

    /**
     * Modes 0 to 7 each pick a named action. Any other value, including a negative one, runs
     * onInitTimeout.
     */
    public GameTaskRunnable(Activity_Game game, int mode) {
        this.mode = mode;
        this.game = game;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game.restartPlayFromCountdownAlt(game);
            case 2 -> Activity_Game.restartPlayFromCountdown(game);
            case 3 -> Activity_Game.applyFullScreen(game);
            case 4 -> Activity_Game.disableAllButtons(game);
            case 5 -> Activity_Game.bindReturnListButton(game);
            case 6 -> Activity_Game.switchToViewer(game);
            case 7 -> Activity_Game.clearWaitingClick(game);
            case 0 -> Activity_Game.enablePay(game);
            default -> Activity_Game.onInitTimeout(game);
        }
    }

}
