package com.valnorex.rakuten;

import com.valnorex.rakuten.Service.SocketNetworkService;

public final class StaticGameRunnable implements Runnable {
    public final int mode;

    /**
     * There is no owner because every target is static. Mode 0 sends moveY, 1 selects side,
     * 2 selects bird, and any other value selects front.
     */
    public StaticGameRunnable(int mode) {
        this.mode = mode;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game.sendCameraSide();
            case 2 -> Activity_Game.sendCameraBird();
            default -> Activity_Game.sendCameraFront();
            case 0 -> SocketNetworkService.instance.getSocketHelper().moveY();
        }
    }
}
