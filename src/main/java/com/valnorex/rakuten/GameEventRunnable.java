/*
 * Wraps one GameSocketReceiver handler in a Runnable so it can be posted and run later. The int
 * mode given at construction alone decides which handler runs, and it cannot change afterwards
 * because the field is final.
 */
package com.valnorex.rakuten;

// Runs one of the game event handlers, picked by mode.
public final class GameEventRunnable implements Runnable {
    public final int mode;
    public final GameSocketReceiver owner;

    /**
     * Every handler receives the same owner, and mode alone picks the handler. Modes 0 to 25 each
     * name a handler. Any other value, including a negative one, runs procForZMove.
     */
    public GameEventRunnable(GameSocketReceiver owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        // Each handler except update is called with a null argument rather than event data, so any
        // handler reached from here runs without its usual input.
        switch (mode) {
            case 1 -> owner.processAdminMaintenanceLock(null);
            case 2 -> owner.machineStatusError(null);
            case 3 -> owner.sessionViewingPeople(null);
            // Mode 4 is the only case that calls a method taking no argument.
            case 4 -> owner.update();
            case 5 -> owner.stopCtrlZ(null);
            case 6 -> owner.closeSocket(null);
            case 7 -> owner.initXWaiting(null);
            case 8 -> owner.processTimeOut(null);
            case 9 -> owner.processAbnormalEndUnLock(null);
            case 10 -> owner.processAbnormalEndLock(null);
            case 11 -> owner.procForZWaiting(null);
            case 12 -> owner.processCPChargeLock(null);
            case 13 -> owner.processCPChargeUnlock(null);
            case 14 -> owner.sessionRemainingTime(null);
            case 15 -> owner.processFail(null);
            case 16 -> owner.processPrizeoutUnlock(null);
            case 17 -> owner.paymentResponseCPCharge(null);
            case 18 -> owner.sessionGamerInUse(null);
            case 19 -> owner.machineStatusMovingArm(null);
            case 20 -> owner.machineStatusWaitingFront(null);
            case 21 -> owner.paymentResponseOK(null);
            case 22 -> owner.processAdminMaintenanceUnlock(null);
            case 23 -> owner.paymentResponseLimitTotalPlay(null);
            case 24 -> owner.procForMovingZ(null);
            case 25 -> owner.reservation(null);
            // Arrow cases never fall through and their order does not matter, so mode 0 and
            // default placed last still match only their own values.
            case 0 -> owner.paymentResponseNeedCP(null);
            default -> owner.procForZMove(null);
        }
    }

}
