/*
 * Android service that owns the control-socket connection for one machine and fans incoming frames
 * out to screens. Static fields hold the state shared across screens: the Property settings, the
 * running instance and the two listener slots. Screens call setBundleData and the set-interface
 * methods before starting the service, because onStartCommand connects at once using
 * property.machineInfo. Frames arrive on the socket's receive thread in onReceived and are split
 * by type into one switch per frame family. Every result is posted through dispatch, so listeners
 * only run on the main thread. Two volatile flags, cleared on each connect and each connect
 * success, hold close and cut reports to one each.
 */
package com.valnorex.rakuten.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Keeps the control socket of one machine open while the lobby enters it and while the game screen
 * runs. On start it connects SocketHelper to machineInfo.controller_ip:controller_port, sends
 * AuthRequest once connected, and turns every frame SocketHelper reports
 * (onReceived(type, status, bundle)) into one SocketReceiverInterface call, delivered on the main
 * thread to the receiver registered last (the lobby's, then the game screen's).
 *
 * Status numbers that pick the callback (the stand-in control server uses the same table):
 *
 * | frame (type)            | status | callback                                         |
 * |-------------------------|--------|--------------------------------------------------|
 * | 1 MachineStatus         | 1      | initXWaiting (X button armed)                    |
 * |                         | 2      | machineStatusWaitingFront (Y button armed)       |
 * |                         | 3      | machineStatusMovingArm                           |
 * |                         | 4      | procForZWaiting (Z button armed)                 |
 * |                         | 5      | procForMovingZ (second Z: down-stop)             |
 * |                         | 6      | procForZMove                                     |
 * |                         | 7      | stopCtrlZ                                        |
 * |                         | 9      | machineStatusError                               |
 * | 2 ProcessMessage        | 1      | processGameAvailable                             |
 * |                         | 2      | processFail (no prize: continue offer)           |
 * |                         | 3      | processTimeOut                                   |
 * |                         | 4      | processAbnormalEndLock (message = seconds left)  |
 * |                         | 5      | processAbnormalEndUnLock                         |
 * |                         | 6      | processCPChargeLock (message = seconds left)     |
 * |                         | 7      | processCPChargeUnlock                            |
 * |                         | 8      | processAdminMaintenanceLock                      |
 * |                         | 9      | processAdminMaintenanceUnlock                    |
 * |                         | 10     | processPrizeoutUnlock                            |
 * |                         | 11     | processExitGame                                  |
 * |                         | 12     | processCantPlayAnymore5S (message shown)         |
 * |                         | 13     | processGamerInUse                                |
 * | 5 AuthMessage           | any    | auth(status, message): 1 free, 2 viewer,         |
 * |                         |        | 3 resume (game sends moveY twice), 7 maintenance |
 * | 6 PrizeOut              | bits   | processPrizeOut(b, noStock = bit 1,              |
 * |                         |        | extra = bit 2): 0 prize, 1 out of stock, 2 extra |
 * | 11 Session              | 100    | sessionCameraChange (message "0"/"1"/"2")        |
 * |                         | 301    | sessionViewingPeople                             |
 * |                         | 501    | update (waiting count changed)                   |
 * |                         | 510    | sessionRemainingTime (message = seconds left)    |
 * |                         | 511    | sessionGamerInUse                                |
 * |                         | 601    | sessionAccumulatedPlayCount                      |
 * | 13 PayResponse          | 1      | paymentResponseOK (current_money stored)         |
 * |                         | 2      | paymentResponseNeedCP                            |
 * |                         | 3      | paymentResponseInUse                             |
 * |                         | 4      | paymentResponseLimitTotalPlay                    |
 * |                         | 5      | paymentResponseCPCharge                          |
 * | 15 ReservationResponse  | any    | reservation (waiting_number -1 none, 0 your turn)|
 * | 16 CLOSE_SOCKET (local) | any    | closeSocket, once per connection                 |
 * | 401                     | 401    | processExitGame                                  |
 *
 * Other statuses are logged and dropped.
 */
public class SocketNetworkService extends Service {

    // MachineStatus (1)
    public static final int MACHINE_X_WAITING = 1;
    /**
     * onMachineStatus compares these values with the frame's status. Changing one changes which
     * status reaches that callback.
     */
    public static final int MACHINE_WAITING_FRONT = 2;
    public static final int MACHINE_MOVING_ARM = 3;
    public static final int MACHINE_Z_WAITING = 4;
    public static final int MACHINE_MOVING_Z = 5;
    public static final int MACHINE_Z_MOVE = 6;
    public static final int MACHINE_STOP_Z = 7;
    public static final int MACHINE_ERROR = 9;

    // ProcessMessage (2)
    public static final int PROCESS_GAME_AVAILABLE = 1;
    public static final int PROCESS_FAIL = 2;
    public static final int PROCESS_TIME_OUT = 3;
    public static final int PROCESS_ABNORMAL_END_LOCK = 4;
    public static final int PROCESS_ABNORMAL_END_UNLOCK = 5;
    public static final int PROCESS_CP_CHARGE_LOCK = 6;
    public static final int PROCESS_CP_CHARGE_UNLOCK = 7;
    public static final int PROCESS_ADMIN_MAINTENANCE_LOCK = 8;
    public static final int PROCESS_ADMIN_MAINTENANCE_UNLOCK = 9;
    public static final int PROCESS_PRIZEOUT_UNLOCK = 10;
    public static final int PROCESS_EXIT_GAME = 11;
    public static final int PROCESS_CANT_PLAY_ANYMORE_5S = 12;
    public static final int PROCESS_GAMER_IN_USE = 13;

    // PrizeOut (6): bit flags
    public static final int PRIZE_OUT_NO_STOCK = 1;
    /**
     * These are bit masks tested with & in onReceived, so status 3 sets both noStock and
     * extraPrize, while status 0 sets neither.
     */
    public static final int PRIZE_OUT_EXTRA = 2;

    // Session (11)
    public static final int SESSION_CAMERA_CHANGE = 100;
    /**
     * Session statuses are sparse codes, not a sequence. Only these six reach a callback; any
     * other value is logged in onSession.
     */
    public static final int SESSION_VIEWING_PEOPLE = 301;
    public static final int SESSION_WAIT_PEOPLE = 501;
    public static final int SESSION_REMAINING_TIME = 510;
    public static final int SESSION_GAMER_IN_USE = 511;
    public static final int SESSION_ACCUMULATED_PLAY_COUNT = 601;

    // PayResponse (13)
    public static final int PAY_OK = 1;
    public static final int PAY_NEED_CP = 2;
    public static final int PAY_IN_USE = 3;
    public static final int PAY_LIMIT_TOTAL_PLAY = 4;
    public static final int PAY_CP_CHARGE = 5;

    /**
     * onReceived uses this as a frame type, not as a status. A frame of type 401 ends the game
     * whatever its status.
     */
    public static final int EXIT_GAME = 401;

    /**
     * The machine being played and its settings from AuthMessage.dai_config. It lives as long as
     * the process: the lobby clears limit before each connection, the game screen reads it.
     */
    public static Property property = new Property();

    /**
     * The running service (set in onCreate). It is kept after onDestroy, so a screen that is
     * closing can still reach the shared SocketHelper.
     */
    public static SocketNetworkService instance;

    /**
     * The listener slots are static, so whichever screen set them last receives events, and they
     * outlive service restarts until replaced. A null slot makes dispatch and dispatchConnect drop
     * the event.
     */
    private static SocketReceiverInterface socketReceiverInterface;
    private static SocketConnectInterface socketConnectInterface;

    /** Seconds left on the server's continue / resume clock (Session 510, lock messages). */
    public int continueTimerValue = 0;

    /**
     * Set in onCreate. getSocketHelper fetches it again if it is still null, which is why members
     * go through the getter rather than this field.
     */
    private SocketHelper socketHelper;
    /**
     * Bound to the main looper, so every posted listener call runs on the UI thread. onDestroy
     * clears its queue, so calls still pending never reach a screen after the service stops.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The receive loop reports CLOSE_SOCKET over and over once the socket is gone, and
    // SocketHelper reports a cut connection from several places: each reaches the screen once per
    // connection.
    private volatile boolean isCloseSocketNotified = false;
    /**
     * volatile so that a reset made in connect is seen by the thread that reports frames and
     * connection events.
     */
    private volatile boolean isCutConnectNotified = false;

    /**
     * Connection-state callbacks, posted through dispatchConnect. onSocketCutConnect is sent once
     * per connection, while the other two are sent every time SocketHelper reports them.
     */
    public interface SocketConnectInterface {
        void onSocketConnectSuccess();

        void onSocketCutConnect();

        void onSocketNoConnect();
    }

    /**
     * One method per handled frame, chosen by the switches below. Every method except update and
     * auth receives the frame's Bundle, or an empty Bundle if the frame carried none.
     */
    public interface SocketReceiverInterface {
        void update();

        void paymentResponseOK(Bundle bundle);

        void paymentResponseLimitTotalPlay(Bundle bundle);

        void paymentResponseInUse(Bundle bundle);

        void paymentResponseCPCharge(Bundle bundle);

        void paymentResponseNeedCP(Bundle bundle);

        void machineStatusWaitingFront(Bundle bundle);

        void machineStatusMovingArm(Bundle bundle);

        void machineStatusError(Bundle bundle);

        void closeSocket(Bundle bundle);

        void processPrizeOut(Bundle bundle, Boolean noStock, Boolean extraPrize);

        void processGameAvailable(Bundle bundle);

        void processAdminMaintenanceUnlock(Bundle bundle);

        void processPrizeoutUnlock(Bundle bundle);

        void processCPChargeUnlock(Bundle bundle);

        void processAbnormalEndUnLock(Bundle bundle);

        void processExitGame(Bundle bundle);

        void processFail(Bundle bundle);

        void processTimeOut(Bundle bundle);

        void processCantPlayAnymore5S(Bundle bundle);

        void processAbnormalEndLock(Bundle bundle);

        void processCPChargeLock(Bundle bundle);

        void processAdminMaintenanceLock(Bundle bundle);

        void processGamerInUse(Bundle bundle);

        void sessionGamerInUse(Bundle bundle);

        void sessionViewingPeople(Bundle bundle);

        void sessionRemainingTime(Bundle bundle);

        void sessionCameraChange(Bundle bundle);

        void sessionAccumulatedPlayCount(Bundle bundle);

        void initXWaiting(Bundle bundle);

        void reservation(Bundle bundle);

        void procForZMove(Bundle bundle);

        void procForZWaiting(Bundle bundle);

        void procForMovingZ(Bundle bundle);

        void stopCtrlZ(Bundle bundle);

        /**
         * Receives the raw AuthMessage status and the bundle's "message" string, which is empty
         * when the key is missing.
         */
        void auth(int res_status, String message);
    }

    /**
     * Machine settings. dai_config is a JSON object whose keys are the field names below; a key
     * that is missing keeps the current value.
     */
    public static class Property {
        /**
         * setBundleData is the only writer of these two fields. connect reads the controller
         * address from machineInfo, and ConnectListener reads serviceList.service_product_id for
         * the auth request.
         */
        public ServiceList serviceList;
        public MachineInfo machineInfo;

        /** Seconds left of the player's continue window when the screen (re)opens; 0 = none. */
        public int limit = 0;
        /**
         * resetConfig zeroes every field from here down, apart from limit, for a new machine.
         * setAuthMessageConfig fills each of the int fields except accumulated_play_count, which
         * only setAccumulatedPlayCount changes.
         */
        public int continue_count_limit = 0;
        public int continue_time_limit = 0;
        public int continue_charge_time_limit = 0;
        public int preinserting_timeout = 0;
        public int play_time_limit = 0;
        public int watch_people_limit = 0;
        public int reserve_people_limit = 0;
        public int po_auto_type = 0;
        public int accumulated_play_count = 0;
        public int po_auto_count = 0;
        public int priority_time_limit = 0;
        public int po_continue_type = 0;

        /** A CP charge (continue extension) request is in flight. */
        public boolean isMyResume = false;
        public boolean is_topCamera = false;

        /**
         * Each optInt passes the current value as the fallback, so a key that is absent or
         * unreadable as a number leaves its field unchanged. For example, {"play_time_limit":60}
         * changes only play_time_limit. A null or empty string returns before parsing, and text
         * that is not a JSON object is logged and leaves every field as it was.
         */
        public void setAuthMessageConfig(String daiConfig) {
            if (daiConfig == null || daiConfig.isEmpty()) {
                return;
            }
            try {
                JSONObject config = new JSONObject(daiConfig);
                continue_count_limit = config.optInt("continue_count_limit", continue_count_limit);
                continue_time_limit = config.optInt("continue_time_limit", continue_time_limit);
                continue_charge_time_limit = config.optInt("continue_charge_time_limit", continue_charge_time_limit);
                preinserting_timeout = config.optInt("preinserting_timeout", preinserting_timeout);
                play_time_limit = config.optInt("play_time_limit", play_time_limit);
                watch_people_limit = config.optInt("watch_people_limit", watch_people_limit);
                reserve_people_limit = config.optInt("reserve_people_limit", reserve_people_limit);
                po_auto_type = config.optInt("po_auto_type", po_auto_type);
                po_auto_count = config.optInt("po_auto_count", po_auto_count);
                priority_time_limit = config.optInt("priority_time_limit", priority_time_limit);
                po_continue_type = config.optInt("po_continue_type", po_continue_type);
                // true/false, or 1/0
                Object topCamera = config.opt("is_topCamera");
                // Accepts a Boolean as is, any nonzero Number as true, and the strings "true" (any
                // case) or "1" as true. A missing key or any other type leaves is_topCamera
                // unchanged.
                if (topCamera instanceof Boolean) {
                    is_topCamera = (Boolean) topCamera;
                } else if (topCamera instanceof Number) {
                    is_topCamera = ((Number) topCamera).intValue() != 0;
                } else if (topCamera instanceof String) {
                    is_topCamera = "true".equalsIgnoreCase((String) topCamera) || "1".equals(topCamera);
                }
            } catch (JSONException e) {
                UtilLog.info("dai_config is not JSON: " + daiConfig);
            }
        }

        public void setAccumulatedPlayCount(int count) {
            accumulated_play_count = count;
        }

        /**
         * The machine number for the inquiry form: "dai_018" gives "018".
         */
        public String getDaiNumber() {
            // Returns "" when no machine or no number is set. replace removes every occurrence of
            // the prefix, not only a leading one.
            if (machineInfo == null || machineInfo.no == null) {
                return "";
            }
            return machineInfo.no.replace("dai_", "");
        }

        /**
         * Leaves limit, serviceList and machineInfo untouched; setBundleData assigns the latter
         * two right after calling this.
         */
        private void resetConfig() {
            continue_count_limit = 0;
            continue_time_limit = 0;
            continue_charge_time_limit = 0;
            preinserting_timeout = 0;
            play_time_limit = 0;
            watch_people_limit = 0;
            reserve_people_limit = 0;
            po_auto_type = 0;
            accumulated_play_count = 0;
            po_auto_count = 0;
            priority_time_limit = 0;
            po_continue_type = 0;
            isMyResume = false;
            is_topCamera = false;
        }
    }

    /**
     * Replaces the single receiver slot, and null stops delivery. Events already posted go to
     * whichever receiver is set when they run, not when they were posted.
     */
    public static void setSocketReceiverInterface(SocketReceiverInterface receiverInterface) {
        socketReceiverInterface = receiverInterface;
    }

    public static void setSocketConnectInterface(SocketConnectInterface connectInterface) {
        socketConnectInterface = connectInterface;
    }

    /**
     * The machine to connect to on the next start. isNewMachine clears the settings of the previous
     * machine (the new AuthMessage fills them again).
     */
    public static void setBundleData(ServiceList serviceList, MachineInfo machineInfo, boolean isNewMachine) {
        // The reset runs before the assignments, so a reused machine (isNewMachine false) keeps
        // the settings from its last AuthMessage until a new one arrives.
        if (isNewMachine) {
            property.resetConfig();
        }
        property.serviceList = serviceList;
        property.machineInfo = machineInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is published before any connection exists, so screens can call the request and
        // count methods as soon as the service is created.
        instance = this;
        socketHelper = SocketHelper.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reconnects and closes any open connection first. START_NOT_STICKY
        // means the system does not recreate the service by itself after killing it.
        connect();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Pending listener calls are dropped first; then the listeners are detached and the socket
        // is closed, so nothing reaches a screen that is going away.
        mainHandler.removeCallbacksAndMessages(null);
        // Closed quietly: the screen that stopped the service is going away.
        closeQuietly();
        super.onDestroy();
    }

    public SocketHelper getSocketHelper() {
        if (socketHelper == null) {
            socketHelper = SocketHelper.getInstance(getApplicationContext());
        }
        return socketHelper;
    }

    public void requestReservation() {
        getSocketHelper().requestReservation();
    }

    public void requestCancelReservation() {
        getSocketHelper().requestCancelReservation();
    }

    /**
     * The counts are strings kept on SocketHelper. Here parseInt turns empty or non-numeric text
     * into 0.
     */
    public int getWaitPeople() {
        return parseInt(getSocketHelper().wait_people, 0);
    }

    public int getViewingPeople() {
        return parseInt(getSocketHelper().viewing_people, 0);
    }

    /**
     * Position in the queue: -1 not queued, 0 your turn, n the n-th.
     */
    public int getWaitNumber() {
        // The default of -1 matters because connect sets wait_number to "". That empty value must
        // read as not queued, not as 0, which means it is your turn.
        return parseInt(getSocketHelper().wait_number, -1);
    }

    public String getWaitPeopleText() {
        return String.valueOf(getWaitPeople());
    }

    public String getWaitPeoplesText() {
        return getWaitPeopleText();
    }

    public String getWaitNumberText() {
        int waitNumber = getWaitNumber();
        // Not queued (-1) shows as an empty string; 0 and above show as the number, for example 2
        // gives "2".
        return waitNumber < 0 ? "" : String.valueOf(waitNumber);
    }

    /**
     * The order matters. An open socket is closed quietly first, so its listeners cannot fire into
     * the new session. Next, the once-only flags and the queue number are reset. Only then are new
     * listeners attached and the connection started.
     */
    private void connect() {
        MachineInfo machineInfo = property.machineInfo;
        SocketHelper helper = getSocketHelper();
        if (!helper.isSocketClosed()) {
            // a connection left from an earlier start
            closeQuietly();
        }
        isCloseSocketNotified = false;
        isCutConnectNotified = false;
        helper.wait_number = "";
        helper.setSocketConnectListener(new ConnectListener());
        helper.setSocketReceiveListener(this::onReceived);
        // Reads property.machineInfo, so setBundleData must have run before the service is
        // started.
        helper.setIP(machineInfo.controller_ip, machineInfo.controller_port);
        helper.connectSocket();
    }

    /**
     * Listeners are detached before closeSocket, so any event SocketHelper raises while closing
     * has no one to reach.
     */
    private void closeQuietly() {
        SocketHelper helper = getSocketHelper();
        helper.setSocketConnectListener(null);
        helper.setSocketReceiveListener(null);
        helper.closeSocket();
    }

    private class ConnectListener implements SocketHelper.SocketConnectListener {
        @Override
        public void onSocketConnectSuccess() {
            // Auth is requested before screens hear of the connection, using the product ID from
            // the serviceList set in setBundleData. The server answers with an AuthMessage frame
            // that goes to auth.
            isCloseSocketNotified = false;
            isCutConnectNotified = false;
            getSocketHelper().requestAuth(property.serviceList.service_product_id);
            dispatchConnect(SocketConnectInterface::onSocketConnectSuccess);
        }

        @Override
        public void onSocketCutConnect() {
            if (isCutConnectNotified) {
                return;
            }
            isCutConnectNotified = true;
            dispatchConnect(SocketConnectInterface::onSocketCutConnect);
        }

        /**
         * Not deduplicated: every failed connect attempt reaches the listener.
         */
        @Override
        public void onSocketNoConnect() {
            dispatchConnect(SocketConnectInterface::onSocketNoConnect);
        }
    }

    /**
     * Runs on the socket's receive thread.
     */
    private void onReceived(int type, int status, Bundle data) {
        // A missing bundle becomes an empty one, so every receiver can read keys without null
        // checks. The lambdas below capture this final reference.
        final Bundle bundle = data != null ? data : new Bundle();
        switch (type) {
            case 1: // MACHINE_STATUS
                onMachineStatus(status, bundle);
                break;
            case 2: // PROCESS_MESSAGE
                onProcessMessage(status, bundle);
                break;
            case 5: // AUTH_MESSAGE
                dispatch(r -> r.auth(status, bundle.getString("message", "")));
                break;
            case 6: // PRIZEOUT
                // Example: status 3 (binary 11) gives noStock true and extraPrize true, status 1
                // gives only noStock, and status 0 is an ordinary prize.
                dispatch(r -> r.processPrizeOut(bundle, (status & PRIZE_OUT_NO_STOCK) != 0,
                        (status & PRIZE_OUT_EXTRA) != 0));
                break;
            case 11: // SESSION
                onSession(status, bundle);
                break;
            case 13: // PAYMENT_RESPONSE
                onPayResponse(status, bundle);
                break;
            case 15: // RESERVATION_RESPONSE
                dispatch(r -> r.reservation(bundle));
                break;
            case SocketHelper.CLOSE_SOCKET:
                if (isCloseSocketNotified) {
                    return;
                }
                // The flag is set before dispatch, so later CLOSE_SOCKET reports return above
                // until connect or a connect success clears it.
                isCloseSocketNotified = true;
                // ends the receive loop, which otherwise keeps reporting the lost socket
                getSocketHelper().isOnCraning = false;
                dispatch(r -> r.closeSocket(bundle));
                break;
            case EXIT_GAME:
                dispatch(r -> r.processExitGame(bundle));
                break;
            default:
                UtilLog.info("SocketNetworkService: unhandled type " + type + " status " + status);
                break;
        }
    }

    private void onMachineStatus(int status, Bundle bundle) {
        switch (status) {
            // Each status maps to exactly one callback. Status 8 and any value not listed fall
            // through to the log.
            case MACHINE_X_WAITING:
                dispatch(r -> r.initXWaiting(bundle));
                break;
            case MACHINE_WAITING_FRONT:
                dispatch(r -> r.machineStatusWaitingFront(bundle));
                break;
            case MACHINE_MOVING_ARM:
                dispatch(r -> r.machineStatusMovingArm(bundle));
                break;
            case MACHINE_Z_WAITING:
                dispatch(r -> r.procForZWaiting(bundle));
                break;
            case MACHINE_MOVING_Z:
                dispatch(r -> r.procForMovingZ(bundle));
                break;
            case MACHINE_Z_MOVE:
                dispatch(r -> r.procForZMove(bundle));
                break;
            case MACHINE_STOP_Z:
                dispatch(r -> r.stopCtrlZ(bundle));
                break;
            case MACHINE_ERROR:
                dispatch(r -> r.machineStatusError(bundle));
                break;
            default:
                UtilLog.info("SocketNetworkService: unhandled machine status " + status);
                break;
        }
    }

    private void onProcessMessage(int status, Bundle bundle) {
        switch (status) {
            case PROCESS_GAME_AVAILABLE:
                dispatch(r -> r.processGameAvailable(bundle));
                break;
            case PROCESS_FAIL:
                dispatch(r -> r.processFail(bundle));
                break;
            case PROCESS_TIME_OUT:
                dispatch(r -> r.processTimeOut(bundle));
                break;
            case PROCESS_ABNORMAL_END_LOCK:
                // Lock messages carry the seconds left. Unreadable text keeps the previous
                // continueTimerValue, whereas Session 510 falls back to 0.
                continueTimerValue = parseInt(bundle.getString("message"), continueTimerValue);
                dispatch(r -> r.processAbnormalEndLock(bundle));
                break;
            case PROCESS_ABNORMAL_END_UNLOCK:
                dispatch(r -> r.processAbnormalEndUnLock(bundle));
                break;
            case PROCESS_CP_CHARGE_LOCK:
                continueTimerValue = parseInt(bundle.getString("message"), continueTimerValue);
                dispatch(r -> r.processCPChargeLock(bundle));
                break;
            case PROCESS_CP_CHARGE_UNLOCK:
                dispatch(r -> r.processCPChargeUnlock(bundle));
                break;
            case PROCESS_ADMIN_MAINTENANCE_LOCK:
                dispatch(r -> r.processAdminMaintenanceLock(bundle));
                break;
            case PROCESS_ADMIN_MAINTENANCE_UNLOCK:
                dispatch(r -> r.processAdminMaintenanceUnlock(bundle));
                break;
            case PROCESS_PRIZEOUT_UNLOCK:
                dispatch(r -> r.processPrizeoutUnlock(bundle));
                break;
            case PROCESS_EXIT_GAME:
                dispatch(r -> r.processExitGame(bundle));
                break;
            case PROCESS_CANT_PLAY_ANYMORE_5S:
                dispatch(r -> r.processCantPlayAnymore5S(bundle));
                break;
            case PROCESS_GAMER_IN_USE:
                dispatch(r -> r.processGamerInUse(bundle));
                break;
            default:
                UtilLog.info("SocketNetworkService: unhandled process status " + status);
                break;
        }
    }

    private void onSession(int status, Bundle bundle) {
        switch (status) {
            case SESSION_CAMERA_CHANGE:
                dispatch(r -> r.sessionCameraChange(bundle));
                break;
            case SESSION_VIEWING_PEOPLE:
                dispatch(r -> r.sessionViewingPeople(bundle));
                break;
            case SESSION_WAIT_PEOPLE:
                // update takes no bundle, so a receiver must read the new count itself, for
                // example through getWaitPeople.
                dispatch(SocketReceiverInterface::update);
                break;
            case SESSION_REMAINING_TIME:
                // The value is also copied into property.limit, so a screen opened later starts
                // from the same remaining seconds. A message of "45" gives 45, and a missing or
                // non-numeric message gives 0.
                continueTimerValue = parseInt(bundle.getString("message"), 0);
                property.limit = continueTimerValue;
                dispatch(r -> r.sessionRemainingTime(bundle));
                break;
            case SESSION_GAMER_IN_USE:
                dispatch(r -> r.sessionGamerInUse(bundle));
                break;
            case SESSION_ACCUMULATED_PLAY_COUNT:
                dispatch(r -> r.sessionAccumulatedPlayCount(bundle));
                break;
            default:
                UtilLog.info("SocketNetworkService: unhandled session status " + status);
                break;
        }
    }

    private void onPayResponse(int status, Bundle bundle) {
        switch (status) {
            case PAY_OK:
                // The balance after payment; a campaign booth that plays with its own points keeps
                // the campaign balance in prefs.
                if (bundle.containsKey("current_money")
                        && !MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()) {
                    Globals.getInstance(getApplicationContext()).prefs.setUserCP(bundle.getInt("current_money"));
                }
                dispatch(r -> r.paymentResponseOK(bundle));
                break;
            case PAY_NEED_CP:
                dispatch(r -> r.paymentResponseNeedCP(bundle));
                break;
            case PAY_IN_USE:
                dispatch(r -> r.paymentResponseInUse(bundle));
                break;
            case PAY_LIMIT_TOTAL_PLAY:
                dispatch(r -> r.paymentResponseLimitTotalPlay(bundle));
                break;
            case PAY_CP_CHARGE:
                dispatch(r -> r.paymentResponseCPCharge(bundle));
                break;
            default:
                UtilLog.info("SocketNetworkService: unhandled pay status " + status);
                break;
        }
    }

    /**
     * Hands one receiver call to the main thread; the receiver registered at that moment gets it.
     */
    private void dispatch(Consumer<SocketReceiverInterface> call) {
        mainHandler.post(() -> {
            SocketReceiverInterface receiver = socketReceiverInterface;
            if (receiver != null) {
                call.accept(receiver);
            }
        });
    }

    /**
     * Works like dispatch but for the connection listener slot. The slot is read when the post
     * runs, and a null slot drops the call.
     */
    private void dispatchConnect(Consumer<SocketConnectInterface> call) {
        mainHandler.post(() -> {
            SocketConnectInterface listener = socketConnectInterface;
            if (listener != null) {
                call.accept(listener);
            }
        });
    }

    /**
     * Trims before parsing, so " 12 " gives 12. Null, empty or non-numeric text such as "abc" or
     * "1.5" returns defaultValue instead of throwing.
     */
    private static int parseInt(String value, int defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
