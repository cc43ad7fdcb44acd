package com.valnorex.rakuten;

// Runs one of the game event handlers, picked by mode.
public final class GameEventRunnable implements Runnable {
    public final int mode;
    public final Activity_Game.AnonymousClass11 owner;

    /**
     * Every handler receives the same owner, and mode alone picks the handler. Modes 0 to 25 each
     * name a handler. Any other value, including a negative one, runs runFallbackEvent.
     */
    public GameEventRunnable(Activity_Game.AnonymousClass11 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game.AnonymousClass11.runProcessAdminMaintenanceLock(owner);
            case 2 -> Activity_Game.AnonymousClass11.runMachineStatusError(owner);
            case 3 -> Activity_Game.AnonymousClass11.runSessionViewingPeople(owner);
            case 4 -> Activity_Game.AnonymousClass11.runUpdate(owner);
            case 5 -> Activity_Game.AnonymousClass11.runStopCtrlZ(owner);
            case 6 -> Activity_Game.AnonymousClass11.runCloseSocket(owner);
            case 7 -> Activity_Game.AnonymousClass11.runInitXWaiting(owner);
            case 8 -> Activity_Game.AnonymousClass11.runProcessTimeOut(owner);
            case 9 -> Activity_Game.AnonymousClass11.runProcessAbnormalEndUnLock(owner);
            case 10 -> Activity_Game.AnonymousClass11.runProcessAbnormalEndLock(owner);
            case 11 -> Activity_Game.AnonymousClass11.runProcForZWaiting(owner);
            case 12 -> Activity_Game.AnonymousClass11.runProcessCPChargeLock(owner);
            case 13 -> Activity_Game.AnonymousClass11.runProcessCPChargeUnlock(owner);
            case 14 -> Activity_Game.AnonymousClass11.runSessionRemainingTime(owner);
            case 15 -> Activity_Game.AnonymousClass11.runProcessFail(owner);
            case 16 -> Activity_Game.AnonymousClass11.runProcessPrizeoutUnlock(owner);
            case 17 -> Activity_Game.AnonymousClass11.runPaymentResponseCPCharge(owner);
            case 18 -> Activity_Game.AnonymousClass11.runSessionGamerInUse(owner);
            case 19 -> Activity_Game.AnonymousClass11.runMachineStatusMovingArm(owner);
            case 20 -> Activity_Game.AnonymousClass11.runMachineStatusWaitingFront(owner);
            case 21 -> Activity_Game.AnonymousClass11.runPaymentResponseOK(owner);
            case 22 -> Activity_Game.AnonymousClass11.runProcessAdminMaintenanceUnlock(owner);
            case 23 -> Activity_Game.AnonymousClass11.runPaymentResponseLimitTotalPlay(owner);
            case 24 -> Activity_Game.AnonymousClass11.runProcForMovingZ(owner);
            case 25 -> Activity_Game.AnonymousClass11.runReservation(owner);
            // Case 0 comes after 25 but still matches exactly, because case order does not decide
            // which branch runs.
            case 0 -> Activity_Game.AnonymousClass11.runPaymentResponseNeedCP(owner);
            // If a new mode is added without its own case, it falls back here without any error.
            // Each event number must stay unique.
            default -> Activity_Game.AnonymousClass11.runFallbackEvent(owner);
        }
    }

}
