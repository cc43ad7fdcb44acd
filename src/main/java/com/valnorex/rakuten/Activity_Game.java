/*
 * Runs the live crane game screen: it shows the machine's video stream and lets the user watch,
 * reserve a turn, pay with points or tickets, steer the crane with X/Y/Z buttons or a joystick,
 * and answer continue, charge, prize and error alerts. setInit registers a socket receiver and a
 * connect listener with SocketNetworkService, and the package-visible final methods such as
 * handleByPlayStatus, didShowAlert, startBtnFlicker and endPaymentTimer are what change the
 * screen. Several Handlers share the activity's fields: instantUIHandler runs the continue
 * countdown, btnHandler blinks control images, paymentHandler times out a payment, networkHandler
 * watches for pongs and newsHandler cycles titles. closeActivity sends the exit reason, detaches
 * the socket listeners and finishes.
 */
package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorex.rakuten.JsonParse.PlayTicketInfo;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;

import escape.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One instance handles both every click, through onClick, and every control-button touch, through
 * onTouch. setLayout and the button-state helpers attach or detach it on each view, so whether a
 * control reacts depends on whether this listener is currently set on that view.
 */
public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {
    static final String TAG = "Activity_Game";

    /**
     * Stays null until the surface callback creates the player, so every use in this class checks
     * for null first; onResume and surfaceCreated start it, onPause pauses it and onDestroy
     * releases it.
     */
    MediaPlayer mVideoStreamPlayer;

    private SurfaceView mSurfaceView;

    private TextView crane_game_value;
    private TextView crane_watch_count;
    private TextView crane_total_point;
    private TextView crane_total_ticket;
    ImageView icon_connection;
    StyledTextView news_title;
    HorizontalScrollView news_scroll;
    private ImageView btn_camera_direction;
    private ImageView btn_camera_bird;
    private TextView crane_play_time;
    private View layout_play_ui;
    private View layout_play_now;
    private View layout_preparation;

    /**
     * Overlay for the start countdown images; animListener hides it when an animation ends and
     * most layout switches hide it too.
     */
    private LinearLayout crane_count_layout;
    ImageView crane_count_img;
    /**
     * btn_start and btn_starting form a pair, as do btn_continue and btn_continuing:
     * startPaymentTimer swaps in the "-ing" image while a payment is pending and endPaymentTimer
     * swaps it back.
     */
    private ImageView btn_start;
    private ImageView btn_starting;
    private TextView text_view_playprice;
    private TextView text_view_playticket;
    private TextView text_view_playprice_camp;
    private TextView crane_total_point_camp;

    /**
     * Shown only when property.po_auto_type is above 0, with text_compensation holding
     * "accumulated/needed" counts, for example "3/10".
     */
    private View view_compensation;
    TextView text_compensation;

    private ImageView btn_cp_chage;
    private View layout_rezerve;
    private TextView crane_reserve_total_no;
    private TextView text_reserve_value;

    private ImageView btn_reservation;
    private View crane_viewer_continue_layout;
    private ImageView btn_continue;
    private ImageView btn_continuing;
    private TextView crane_continue_timelimit;

    ImageView crane_btn_move_x;
    ImageView crane_btn_move_y;
    ImageView crane_btn_move_z;
    ImageView btn_joystick;

    private ImageView space_start;
    private ImageView space_starting;

    private ProgressBar loadingIndicator;

    private View view_setting_pop;
    private ImageView btn_close_setting;
    private ImageView btn_setting;
    private ImageView btn_vib_one;
    private ImageView btn_vib_on;
    private ImageView btn_vib_off;
    /**
     * Image ids are held in fields because updateConfigureResourceID and the changeLang helpers
     * reassign them by play type, orientation and language. For the vibration trio, the "_active"
     * image marks the pattern currently selected.
     */
    private int DrawableBtnVibOnCircle = R.drawable.v_btn_new_vib_on;
    private int DrawableBtnVibOnCircleOn = R.drawable.v_btn_new_vib_on_active;
    private int DrawableBtnVibOneCircle = R.drawable.v_btn_new_vib_one;
    private int DrawableBtnVibOneCircleOn = R.drawable.v_btn_new_vib_one_active;
    private int DrawableBtnVibOffCircle = R.drawable.v_btn_new_vib_off;
    private int DrawableBtnVibOffCircleOn = R.drawable.v_btn_new_vib_off_active;

    private int DrawableBtnCtrlLeftDisable = R.drawable.v_btn_ctrlleft_disable;
    private int DrawableBtnCtrlLeftOnAct = R.drawable.v_btn_ctrlleft_on_act;
    private int DrawableBtnCtrlLeftOnNor = R.drawable.v_btn_ctrlleft_on_nor;

    private int DrawableBtnCtrlRightDisable = R.drawable.v_btn_ctrlright_disable;
    private int DrawableBtnCtrlRightOnAct = R.drawable.v_btn_ctrlright_on_act;
    private int DrawableBtnCtrlRightOnNor = R.drawable.v_btn_ctrlright_on_nor;

    private int DrawableBtnCtrlUpDisable = R.drawable.v_btn_ctrlup_disable;
    private int DrawableBtnCtrlUpOnAct = R.drawable.v_btn_ctrlup_on_act;
    private int DrawableBtnCtrlUpOnNor = R.drawable.v_btn_ctrlup_on_nor;

    /**
     * Z-button images start as the up-arrow images; updateConfigureResourceID replaces them only
     * for the GONE, JOYSTICK and CLENA play types, so DEFAULT and POCHITORE keep these.
     */
    int DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrlup_disable;
    private int DrawableBtnCtrlZOnAct = R.drawable.v_btn_ctrlup_on_act;
    int DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrlup_on_nor;

    /**
     * Reservation images are set twice: updateConfigureResourceID picks fixed drawables by
     * orientation, and changeLangLand or changeLangPort then loads language-specific ids.
     * Whichever ran last decides what setReserveLayoutType shows; handleByPlayStatus for play mode
     * calls updateConfigureResourceID again after changeLang has run.
     */
    private int DrawableBtnReservation = R.drawable.v_btn_reservation;
    private int DrawableBtnReservationFull = R.drawable.v_btn_reservefull;
    private int DrawableBtnReservationCancel = R.drawable.v_btn_reservation_cancel;
    private int DrawableBGReservationType = R.drawable.v_space_reserve;

    private ImageView btn_useSP;
    private ImageView btn_useSP_disabled;
    private ImageView btn_useTicket;

    private ImageView btn_question;
    private ImageView btn_question_disable;

    private View space_ticket_info;
    private View btn_ticket_info;

    public static final int BTN_DIV_X = 0;
    public static final int BTN_DIV_Y = 1;
    public static final int BTN_DIV_Z = 2;
    public static final int BTN_DIV_CATCH = 3;

    /**
     * The two blink phases that btnHandler stores in a control's view tag; startBtnFlickerAction
     * always sets ON1 before a blink so the handler's Integer cast has a value to read.
     */
    public static final int BTN_IMG_ON1 = 1;
    public static final int BTN_IMG_ON2 = 2;

    /**
     * Set true when the user confirms the prize-out or no-stock alert; closeActivity combines it
     * with curPlayMode and IS_NO_STOCK to pick the exit reason sent to the server. Being static,
     * its value is shared with later instances of this screen.
     */
    private static boolean PRIZEOUT_GOTOPRIZELIST;

    /**
     * Mode the screen is in. handleByPlayStatus writes it only after its switch, closeActivity
     * uses it to index CRANE_MODE_STRING, and setLayout hides the preparation view when it is
     * above -1. Being static, a new instance starts with the mode left by the previous one.
     */
    public static int curPlayMode = Values.CRANE_MODE_READY;
    private float layoutScaleMul;
    /**
     * Key passed with each requestPay; setInit logs only whether it is empty, never its value.
     */
    static String sAuth = "";

    /**
     * Message codes for instantUIHandler: UPDATE ticks the continue countdown once a second, BREAK
     * cancels it and gives up the turn.
     */
    final int UPDATE_CONTINUE_TIME_LIMIT = 1000;
    final int BREAK_CONTINUE_TIME_LIMIT_UNLOCK = 9001;

    public static String getAuth() {
        return sAuth;
    }

    /**
     * The order below matters: updateConfigureResourceID runs before the layout is inflated so the
     * drawable fields are ready for setLayout, and the init-timeout runnable is posted before
     * anything that could stall.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        updateConfigureResourceID();

        addTracker("ゲーム画面");

        // The spinner stays up until connection succeeds or the timeout runnable fires after
        // Values.TIME_LIMIT and shows the connection error; closeActivity removes the runnable if
        // the screen closes first.
        showViewProgress();
        currentHandlePostRunnable = createPostInitTimeLimit();
        instantUIHandler.postDelayed(currentHandlePostRunnable, Values.TIME_LIMIT);

        // Locks the screen to the orientation it opened in.
        if (isLandscapeOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        setContentView(R.layout.activity_game);

        // Every step after this guard reads serviceList, so when it is null the close is posted
        // through instantUIHandler and onCreate returns before any view lookup.
        continueCount = SocketNetworkService.property.continue_count_limit;

        if (SocketNetworkService.property.serviceList == null) {
            CloseHandler(false);
            return;
        }

        useRequestTime = false;

        setLayout();

        // setInit must follow setLayout because it writes to the views setLayout found. An intent
        // status of 1 opens the ready layout; any other value, including the default 6 when no
        // extra is passed, goes through changeViewerMode, which can close the screen when the
        // viewer limit is exceeded.
        setInit();
        int status = getIntent().getIntExtra("g_status", 6);

        if (status == 1) {
            handleByPlayStatus(Values.CRANE_MODE_READY);
        } else {
            changeViewerMode();
        }

        showSettingPopup(false);

        // Seeds the continue countdown from the shared property; onResume reopens the continue
        // popup while property.limit is above 0.
        continueTimeLimit = SocketNetworkService.property.limit;

        // Asking for ticket payment falls back to points when the service has no ticket price or
        // the user has too few tickets.
        setPaymentType(PaymentType.ticket);

        setMultiLangImage(R.id.btn_camera_direction, "@btn_camera_direction_front");
    }

    /**
     * Builds a new receiver bound to this activity on each call, so the one registered in setInit
     * and the ones onConfigurationChanged creates to replay a control step are separate objects
     * that share only this activity's fields.
     */
    private SocketNetworkService.SocketReceiverInterface createSocketReceiverInterface() {
        // The receiver in GameSocketReceiver implements SocketReceiverInterface as SocketNetworkService
        // calls it; every UI change is posted to socketInterfaceHandler.
        return new GameSocketReceiver(this);
    }

    /**
     * Runs on the BREAK message. Unlike continueCountDownComplete it ignores the waiting queue: in
     * the continue, play or countdown-ready modes it sends a give-up and always falls back to
     * viewer mode.
     */
    private void breakContinueCountDown() {
        continueTimeLimit = 0;

        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }

        // Clearing isMyResume and property.limit stops onResume from reopening the continue popup
        // later.
        SocketNetworkService.property.isMyResume = false;

        SocketNetworkService.property.limit = 0;

        if (curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP
                || curPlayMode == Values.CRANE_MODE_PLAY
                || curPlayMode == Values.CRANE_MODE_COUNTDOWN_READY) {

            SocketNetworkService.instance.getSocketHelper()
                    .giveupPlay(SocketNetworkService.property.serviceList.service_product_id);

            changeViewerMode();
        }
    }

    // Shows the connection error if initialisation does not finish in time
    Runnable createPostInitTimeLimit() {
        // Clearing currentHandlePostRunnable here tells closeActivity that nothing is left to
        // remove from the handler.
        return () -> {
            dismissViewProgress();
            currentHandlePostRunnable = null;
            didShowAlert(Values.DIALOG_SOCKET_CONNECTION_ERR);
        };
    }

    /**
     * Called from onResume to close an outside app that the charge dialog opened. If closing
     * throws, the dialog reference is dropped; the open flag is cleared in both cases.
     */
    private void closeChargeItems() {
        if (isOpenChargeDialog && dialog_game_charge != null) {
            try {
                dialog_game_charge.closeStartedExternalApp();
            } catch (Exception e) {
                dialog_game_charge = null;
            }

            isOpenChargeDialog = false;
        }
    }

    /**
     * Runs when the countdown passes zero. The next mode depends on the queue: in the continue
     * popup, 0 people waiting gives ready and 1 or more gives viewer; in countdown-ready, up to 1
     * waiting gives ready and 2 or more gives viewer. In play mode no mode change happens here,
     * but the give-up below is still sent.
     */
    private void continueCountDownComplete() {
        continueTimeLimit = 0;

        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }

        SocketNetworkService.property.isMyResume = false;

        SocketNetworkService.property.limit = 0;

        // Read once, before any mode change, so both branches compare against the same count.
        int cou = SocketNetworkService.instance.getWaitPeople();
        // The mode the countdown expired in; the branch below moves curPlayMode away from it.
        int expiredMode = curPlayMode;

        if (curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP) {
            if (cou > 0) {
                changeViewerMode();
            } else {
                handleByPlayStatus(Values.CRANE_MODE_READY);
            }
        } else if (curPlayMode == Values.CRANE_MODE_COUNTDOWN_READY) {
            if (cou > 1) {
                changeViewerMode();
            } else {
                handleByPlayStatus(Values.CRANE_MODE_READY);
            }
        }

        // The give-up goes out when the countdown expired in mode 0, 2 or 15.
        if (expiredMode == Values.CRANE_MODE_CONTINUE_POPUP
                || expiredMode == Values.CRANE_MODE_PLAY
                || expiredMode == Values.CRANE_MODE_COUNTDOWN_READY) {
            SocketNetworkService.instance.getSocketHelper()
                    .giveupPlay(SocketNetworkService.property.serviceList.service_product_id);
        }
    }

    /**
     * Wraps closeActivity so it can be posted; the flag says whether a result intent is set.
     */
    private Runnable createCloseHandleRunnable(final boolean isResult) {
        return new Runnable() {
            @Override
            public void run() {
                closeActivity(isResult);
            }
        };
    }


    /**
     * Posts the close instead of running it, so it runs after the current handler message. Once
     * closeActivity has set instantUIHandler to null, further calls do nothing.
     */
    final void CloseHandler(boolean isResult) {
        if (instantUIHandler != null) {
            instantUIHandler.post(createCloseHandleRunnable(isResult));
        }
    }


    /**
     * Despite the parameter name, the value goes straight to postDelayed as milliseconds; callers
     * pass 1000 or 3000, so closes follow one or three seconds later.
     */
    private void CloseHandler(boolean isResult, long second) {
        if (instantUIHandler != null) {
            instantUIHandler.postDelayed(createCloseHandleRunnable(isResult), second);
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run on the UI thread.
     * closeActivity sets the field to null, and CloseHandler, the countdown layouts and onClick
     * treat null as "closing".
     */
    @SuppressLint("HandlerLeak")
    Handler instantUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Both queued message kinds are removed first, so no late tick can run after the
                // countdown is broken.
                case BREAK_CONTINUE_TIME_LIMIT_UNLOCK:
                    removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                    removeMessages(BREAK_CONTINUE_TIME_LIMIT_UNLOCK);
                    breakContinueCountDown();
                    break;

                // Decrements first, then checks. Starting from 3 the ticks show 2, 1 and 0, and
                // the fourth tick reaches -1 and completes, about four seconds after the chain
                // started.
                case UPDATE_CONTINUE_TIME_LIMIT: {
                    continueTimeLimit--;

                    if (continueTimeLimit >= 0) {
                        crane_continue_timelimit.setText(String.format("%d", continueTimeLimit));

                        boolean isAlertShowing = (alert != null) ? alert.isShowing() : false;
                        if (isAlertShowing) {
                            // Example: 125 seconds gives min 2 and sec 5, shown as "02:05".
                            int min = (continueTimeLimit / 60) % 60;
                            int sec = continueTimeLimit % 60;

                            String content;

                            // Only three alert types get live text from the countdown; for any
                            // other NOW_ALERT_TYPE, including 0 after a dismissal, the open alert
                            // is left unchanged.
                            switch (NOW_ALERT_TYPE) {
                                // Campaign booths skip the update. In the continue popup the text
                                // includes the waiting count; in other modes only the seconds
                                // follow the localized prompt, appended directly with no
                                // separator.
                                case Values.DIALOG_NEED_CP:
                                    if (!MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()) {
                                        if (curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP) {
                                            content = String.format(MLString.localized("#game_ordering_cp"),
                                                    MLString.localized("#game_cp_unit"));

                                            content += "\n\n";

                                            content += String.format("%d %s",
                                                    SocketNetworkService.instance.getWaitPeople(),
                                                    MLString.localized("#dialog_continue_reserve_no"));

                                            content += String.format("%d", continueTimeLimit);

                                        } else {
                                            content = String.format(MLString.localized("#game_ordering_cp"),
                                                    MLString.localized("#game_cp_unit"));

                                            content += "\n";

                                            content += String.format("%d", continueTimeLimit);
                                        }

                                        alert.updateMessage(content);
                                    }

                                    break;

                                // Both lock alerts show the remaining time as mm:ss appended to
                                // their localized message.
                                case Values.DIALOG_ABNORMAL_LOCK:
                                    content = MLString.localized("#waiting_resume_player");
                                    content += String.format("%02d:%02d", min, sec);

                                    alert.updateMessage(content);
                                    break;

                                case Values.DIALOG_CHARGE_LOCK_FOR_VIEWER:
                                    content = MLString.localized("#mess_player_charge");
                                    content += String.format("%02d:%02d", min, sec);

                                    alert.updateMessage(content);
                                    break;
                            }

                        }

                        // Clearing any queued tick before queuing the next keeps a single chain
                        // running even if a layout method queued one too.
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                        sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);

                    } else {
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);

                        continueCountDownComplete();
                    }

                    break;
                }
            }
        }
    };

    /**
     * A viewer without a reservation is sent away when the viewer count exceeds the limit: with a
     * limit of 50, the 51st viewer gets a toast and the screen closes with no result. A reserved
     * user always reaches viewer mode.
     */
    final void changeViewerMode() {
        SocketNetworkService.instance.getViewingPeople();

        if (!isReserved
                && (SocketNetworkService.instance.getViewingPeople() > SocketNetworkService.property.watch_people_limit)) {
            globals.makeToast(MLString.localized("#viewer_full_bye"));
            closeActivity(false);
            return;
        }

        handleByPlayStatus(Values.CRANE_MODE_VIEWER);
    }

    /**
     * Each call first disables the question button and clears m_bMiniStart; only the cases that
     * call setQuestionEnable(true) re-enable it, so viewer, countdown and error modes leave it
     * disabled. curPlayMode is written after the switch, so code inside a case still sees the
     * previous mode, and unknown values are stored as-is.
     */
    final void handleByPlayStatus(int playMod) {
        m_bMiniStart = false;
        setQuestionEnable(false);

        switch (playMod) {
            case Values.CRANE_MODE_CONTINUE_POPUP:
                // The charge request goes out only when useRequestTime is set, which the question
                // button does during play. Asking a question while playing and then reaching this
                // popup replaces continueTimeLimit with continue_charge_time_limit once per
                // activity.
                if (is_firstCharge && useRequestTime) {
                    useRequestTime = false;
                    is_firstCharge = false;

                    continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                    SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                }
                showLawText(View.VISIBLE);

                // Reset so the next turn starts with the first-press Z images.
                is_firstZ = true;

                is_timeout = is_endControl = false;

                soundHelper.playViewer();

                // Stops the play timer and any button blink left over from the turn.
                countDownTimerHelper.stopTimer();
                btnHandler.removeCallbacksAndMessages(null);
                isPayable = true;
                visibleLayoutContinue();
                setQuestionEnable(true);

                break;

            case Values.CRANE_MODE_READY:
                showLawText(View.VISIBLE);
                isPayable = true;
                useRequestTime = false;
                soundHelper.playViewer();
                crane_play_time.setText("00:00");
                countDownTimerHelper.stopTimer();
                btnHandler.removeCallbacksAndMessages(null);
                visibleLayoutIdle();
                setQuestionEnable(true);
                break;

            // The timer and game sound start only when the timer is not already running.
            // Re-entering play, as onConfigurationChanged does, keeps the remaining time instead
            // of restarting it.
            case Values.CRANE_MODE_PLAY:
                showLawText(View.GONE);
                if (!countDownTimerHelper.IsRunning()) {
                    soundHelper.stopAll();
                    soundHelper.playGamer();
                    countDownTimerHelper.stopTimer();
                    countDownTimerHelper.startTimer(SocketNetworkService.property.play_time_limit);
                }

                // Refreshes the Z images for the current is_firstZ before the play layout shows
                // the Z button.
                updateConfigureResourceID();
                btnHandler.removeCallbacksAndMessages(null);
                visibleLayoutPlayGame();
                setQuestionEnable(true);
                break;

            // Unlike the other active modes, the question button is not re-enabled here, so it
            // stays disabled through the start countdown.
            case Values.CRANE_MODE_COUNTDOWN:
                showLawText(View.GONE);
                m_bMiniStart = true;

                soundHelper.stopAll();
                soundHelper.playStartEffect();

                visibleLayoutPlayReady();
                startCountDownAnims();
                break;

            case Values.CRANE_MODE_PRIZE:
                setQuestionEnable(true);
                break;

            case Values.CRANE_MODE_CANT_PLAY_ANYMORE:
                showLawText(View.VISIBLE);
                break;

            // Also resets the per-turn control flags like the continue popup, but never sends the
            // charge request.
            case Values.CRANE_MODE_COUNTDOWN_READY:
                is_firstZ = true;

                is_timeout = is_endControl = false;
                useRequestTime = false;

                soundHelper.playViewer();
                countDownTimerHelper.stopTimer();
                btnHandler.removeCallbacksAndMessages(null);
                isPayable = true;
                visibleLayoutCountdownReady();

                setQuestionEnable(true);
                break;

            case Values.CRANE_MODE_ERR:
                didShowAlert(Values.DIALOG_SOCKET_CONNECTION_ERR);
                break;

            case Values.CRANE_MODE_RESUME:
                visibleLayoutIdle();
                break;

            // The question button stays disabled in viewer mode because this case does not
            // re-enable it.
            case Values.CRANE_MODE_VIEWER:
                showLawText(View.VISIBLE);
                soundHelper.playViewer();
                crane_play_time.setText("00:00");
                countDownTimerHelper.stopTimer();
                btnHandler.removeCallbacksAndMessages(null);
                visibleLayoutViewer();
                break;

            default:
                break;
        }

        curPlayMode = playMod;
    }


    /**
     * Rotation re-inflates the layout, so every view field is looked up again and the socket
     * listeners are registered again with a fresh receiver. The current mode is then replayed to
     * restore its layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateConfigureResourceID();

        // updateConfigureResourceID has to run before this so the new views get the right
        // orientation images.
        setContentView(R.layout.activity_game);

        setLayout();
        setInit();

        soundHelper.stopEffectSound();

        // The new layout's return button has no click listener; onStart binds it only once, after
        // a delay.
        bindReturnListButtonAction();
        handleByPlayStatus(curPlayMode);

        refreshUserCP();

        // Blink messages are dropped; the active control is rebuilt from control_level below.
        // Levels other than 1, 2 or 3, such as 4 after Z was pressed, stay as setInit left them,
        // with every control disabled.
        btnHandler.removeMessages(0);
        btnHandler.removeMessages(1);
        btnHandler.removeMessages(2);
        btnHandler.removeMessages(3);

        // Level 1 restarts the X blink and level 2 the Y blink.
        if (control_level == 1) {
            startBtnFlicker(true);
        } else if (control_level == 2) {
            startBtnFlicker(false);

        } else if (control_level == 3) {
            switch (NOW_PLAY_TYPE) {
                case "JOYSTICK": {
                    createSocketReceiverInterface().machineStatusWaitingFront(null);
                }
                break;

                case "GONE": {
                    createSocketReceiverInterface().procForZWaiting(null);
                }
                break;

                case "CLENA": {
                    createSocketReceiverInterface().procForMovingZ(null);
                }
                break;

                default: {
                    procAllDisableButton();
                }
            }
        }

        showSettingPopup(is_showSetting);
    }

    /**
     * Blocks further pay requests for five seconds. A tap on start at 0 s sends the request; a
     * second tap at 3 s finds isPayable false and is ignored. The request carries sAuth, the
     * chosen payment type and the product id.
     */
    private void procConsumeRequestPay() {
        isPayable = false;
        delay(5000, new Runnable() {
            @Override
            public void run() {
                isPayable = true;
            }
        });
        SocketNetworkService.instance.getSocketHelper().requestPay(sAuth, paymentType,
                SocketNetworkService.property.serviceList.service_product_id);
    }

    /**
     * Only message 0 is handled; it is a once-a-second poll of the time since the last pong.
     */
    @SuppressLint("HandlerLeak")
    Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {
                    // "More than 5.1" means over 5.1 seconds have passed since the last pong. On timeout the poll removes its own
                    // messages and stops. Otherwise it checks again each second. pong() refreshes
                    // m_timeoutLast.
                    if (diffSeconds(m_timeoutLast, new Date()) > 5.1) {
                        // Marks the connection as lost through the icon and m_timeoutCount; the
                        // poll does not restart by itself.
                        setMultiLangImage(icon_connection, "@icon_connection_goo");
                        m_timeoutCount = 1;
                        removeCallbacksAndMessages(null);
                    } else {
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
                break;
            }
        }
    };

    /**
     * Reset in setInit so the watchdog does not count the time spent before a re-init.
     */
    Date m_timeoutLast = new Date();
    int m_timeoutCount = 0;

    /**
     * The init-timeout runnable, kept so closeActivity can remove it; null once it has run.
     */
    Runnable currentHandlePostRunnable = null;
    /**
     * Built on the main thread with the activity, so runnables posted to it from socket callbacks
     * run on the UI thread.
     */
    Handler socketInterfaceHandler = new Handler();

    /**
     * On return to the screen: restarts music, closes any outside app opened for charging, clears
     * the paid flag, and reopens the continue popup if a continue countdown was left running.
     */
    @Override
    public void onResume() {
        super.onResume();

        MyApplication.activityResumed();
        System.out.println("Tavrin onResume");

        if (!soundHelper.isPlayingBGM()) {
            soundHelper.restartBGM();
        }

        closeChargeItems();

        MyApplication.getInstance().getGlobalData().setIsDonePay(false);

        if (SocketNetworkService.property.limit > 0) {
            handleByPlayStatus(Values.CRANE_MODE_CONTINUE_POPUP);
        }

        // The mode-specific resume sound plays only if music is still not playing after the
        // restart attempt; play mode uses 1, every other mode 2.
        if (!soundHelper.isPlayingBGM()) {
            switch (curPlayMode) {
                case Values.CRANE_MODE_READY:
                    soundHelper.playOnResume(2);
                    break;
                case Values.CRANE_MODE_CONTINUE_POPUP:
                    soundHelper.playOnResume(2);
                    break;
                case Values.CRANE_MODE_PLAY:
                    soundHelper.playOnResume(1);
                    break;
                case Values.CRANE_MODE_VIEWER:
                    soundHelper.playOnResume(2);
                    break;
                default:
                    soundHelper.playOnResume(2);
                    break;
            }
        }
        showFullScreen();

        if (mVideoStreamPlayer != null) {
            mVideoStreamPlayer.start();
        }
        isLandscapeOrientation();
    }

    /**
     * Pauses music and the stream; onResume restarts both.
     */
    @Override
    public void onPause() {
        super.onPause();

        MyApplication.activityPaused();

        soundHelper.pauseBGM();
        if (mVideoStreamPlayer != null) {
            mVideoStreamPlayer.pause();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    /**
     * Attaches the player to each newly created surface and starts it. setInit adds this callback
     * before GameSurfaceCallback, so this one runs first for the same surface event.
     */
    private SurfaceHolder.Callback CreateSurfaceHolder() {
        return new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mVideoStreamPlayer != null) {
                    mVideoStreamPlayer.setSurface(holder.getSurface());
                    mVideoStreamPlayer.start();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

        };
    }

    // Cycles through the news titles
    @SuppressLint("HandlerLeak")
    public Handler newsHandler = new GameNewsHandler(this);

    /**
     * Only the buttons that were visible get their "-ing" image: in the continue popup, with
     * btn_start hidden, only btn_continuing appears. The first payment check follows one second
     * later.
     */
    private void startPaymentTimer() {
        showIndicator();

        int startHLBNV = btn_start.getVisibility();
        int contHLBNV = btn_continue.getVisibility();

        btn_start.setVisibility(View.GONE);
        btn_continue.setVisibility(View.GONE);

        if (startHLBNV == View.VISIBLE) {
            btn_starting.setVisibility(View.VISIBLE);
        }
        if (contHLBNV == View.VISIBLE) {
            btn_continuing.setVisibility(View.VISIBLE);
        }
        paymentHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Restores both buttons to VISIBLE whatever they were before, hides the pending images, stops
     * the payment poll and resets its counter. The balance is reloaded so the new totals are
     * shown.
     */
    final void endPaymentTimer() {
        hideIndicator();
        btn_start.setVisibility(View.VISIBLE);
        btn_continue.setVisibility(View.VISIBLE);

        refreshUserCP();

        // space_start and space_starting are looked up only on portrait phones, where this guard
        // is true.
        if (!isLandscape && !globals.methods.isTablet(this)) {
            space_start.setVisibility(View.VISIBLE);
            space_starting.setVisibility(View.GONE);
        }

        btn_starting.setVisibility(View.GONE);
        btn_continuing.setVisibility(View.GONE);

        paymentHandler.removeMessages(0);
        paymentCount = 0;
    }

    // Shows the payment error after the payment has not been answered for five seconds
    @SuppressLint("HandlerLeak")
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // paymentCount starts at 0 and each tick adds 1, so ticks at 1 to 5 seconds
                    // raise it to 5 and the tick at 6 seconds shows the error. endPaymentTimer
                    // removing message 0 first stops this.
                    if (paymentCount == 5) {
                        didShowAlert(Values.DIALOG_PAYMENT_ERROR);
                        removeMessages(0);
                        break;
                    }

                    paymentCount++;
                    sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    /**
     * Blinks the active control by flipping its image every 500 ms. Every message is ignored once
     * is_timeout is set, which ends any blink chain.
     */
    @SuppressLint("HandlerLeak")
    public Handler btnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (is_timeout) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The tag must already hold a phase; startBtnFlickerAction sets ON1 before X
                    // may blink. The normal image is chosen from machineInfo.move_type, which
                    // notifyChangeValues also uses to set IS_LEFT, so both images agree.
                    if (((Integer) crane_btn_move_x.getTag()) == BTN_IMG_ON1) {
                        if (IS_LEFT) {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnAct);
                        } else {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnAct);
                        }
                        crane_btn_move_x.setTag(BTN_IMG_ON2);
                    } else {
                        if (SocketNetworkService.property.machineInfo.move_type.equals("L")) {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnNor);
                        } else {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnNor);
                        }
                        crane_btn_move_x.setTag(BTN_IMG_ON1);
                    }
                    btnHandler.sendEmptyMessageDelayed(0, 500);
                    break;

                case 1:
                    // is_endControl stops the Y blink at its next tick and is cleared at the same
                    // time, so a later blink can run.
                    if (is_endControl) {
                        is_endControl = false;

                    } else {
                        if (crane_btn_move_y != null) {
                            if (((Integer) crane_btn_move_y.getTag()) == BTN_IMG_ON1) {
                                crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnAct);
                                crane_btn_move_y.setTag(BTN_IMG_ON2);
                            } else {
                                crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnNor);
                                crane_btn_move_y.setTag(BTN_IMG_ON1);
                            }
                        }
                        btnHandler.sendEmptyMessageDelayed(1, 500);
                    }

                    break;
            }
        }
    };

    /**
     * True until the first Z press of a turn. It picks the Z images in updateConfigureResourceID:
     * rotate versus down-stop for GONE, down versus down-stop for JOYSTICK.
     */
    private boolean is_firstZ = true;
    /**
     * Set when the play timer ends or procTimeout runs; blocks touches, blinks and startBtnFlicker
     * for the rest of the turn.
     */
    boolean is_timeout = false;
    /**
     * Set once Y is released in DEFAULT or POCHITORE play, or at timeout; touches are ignored
     * while it is set.
     */
    private boolean is_endControl = false;
    /**
     * Set by the question button during play; the next continue popup then requests the charge
     * extension once.
     */
    private boolean useRequestTime = false;

    /**
     * Chosen from the machine id in notifyChangeValues: 22, 4, 5 and 9 give JOYSTICK, 6 gives
     * GONE, 7 gives CLENA and 8 gives POCHITORE. Other ids keep the previous value, which is
     * DEFAULT at start. It decides which controls show and which stop command is sent.
     */
    String NOW_PLAY_TYPE = "DEFAULT";
    /**
     * Machine 4 enables Z on its first joystick move and sends no stopZ; machine 9 swaps the Z
     * image on release.
     */
    private int NOW_MACHINE_ID = 4;

    /**
     * -1 until setReserveLayoutType runs; then 0 is reserve, 1 is full and 2 is cancel, which also
     * switches the wait text to "position/total".
     */
    private int RESERVE_TYPE = -1;
    private boolean waitingClick = false;

    boolean m_bLockStatus = false;

    /**
     * True only while the start countdown mode is shown.
     */
    boolean m_bMiniStart = false;

    private PaymentType paymentType = PaymentType.point;

    /**
     * The dialog shown last. didShowAlert replaces it, and the countdown tick rewrites its text.
     */
    private Dialog_Alert alert = null;

    private boolean is_dialog_lock = false;
    /**
     * One-shot text for the prize and no-stock alerts, cleared as soon as an alert uses it.
     */
    private String alert_msg = null;
    /**
     * Type of the open alert, 0 for none; set by didShowAlert, cleared on dismissal, and read by
     * the countdown tick.
     */
    private int NOW_ALERT_TYPE = 0;

    /**
     * Kept so onResume can close the outside app it opened and closeChargeDialog can dismiss it.
     */
    private DialogNoticeWebpage dialog_game_charge = null;
    private boolean isOpenChargeDialog = false;

    /**
     * True while the user holds a reservation. notifyChangeValues can set it, the continue and
     * countdown-ready layouts clear it because the turn has come, and cancelling clears it.
     */
    boolean isReserved = false;

    /**
     * Gates the start and continue buttons; cleared for five seconds after each pay request.
     */
    boolean isPayable = false;

    /**
     * Server text for the cannot-play alert; when empty, a localized default is used instead.
     */
    String messageFromCO = "";
    int news_idx = 0;

    /**
     * Must run after setLayout, since it writes to the views found there. Listeners are registered
     * before notifyChangeValues so no socket update arrives unhandled, and all controls start
     * disabled until a blink or Z step enables one.
     */
    private void setInit() {
        UtilLog.info("authkey : " + (TextUtils.isEmpty(sAuth) ? "empty" : "set"));

        SocketNetworkService.setSocketReceiverInterface(createSocketReceiverInterface());
        SocketNetworkService.setSocketConnectInterface(createSocketConnectInterface());
        setTimer();
        setNews();
        notifyChangeValues();

        procAllDisableButton();
        initVideoLayoutSize();

        // Both callbacks go on the holder of the view just looked up, so after rotation the new
        // surface gets them too.
        mSurfaceView.getHolder().addCallback(CreateSurfaceHolder());
        // GameSurfaceCallback creates the stream player on the first surface change.
        mSurfaceView.getHolder().addCallback(new GameSurfaceCallback(this));

        StyledTextView txtTitle = (StyledTextView) getViewById(R.id.gift_name);

        if (txtTitle != null) {
            txtTitle.setText(SocketNetworkService.property.serviceList.service_title);
        }

        // Reset so the watchdog counts from this re-init rather than from an earlier one.
        m_timeoutLast = new Date();
        m_timeoutCount = 0;
        setMultiLangImage(icon_connection, "@icon_connection_goo");
    }

    /**
     * Looks up every view and binds clicks, so it must follow setContentView and runs again after
     * rotation. space_start is looked up only on landscape tablets and portrait phones, and
     * space_starting only on portrait phones.
     */
    private void setLayout() {
        crane_game_value = (TextView) getViewById(R.id.crane_game_value);
        crane_watch_count = (TextView) getViewById(R.id.crane_watch_count);
        crane_total_point = (TextView) getViewById(R.id.text_user_cp);
        crane_total_ticket = (TextView) getViewById(R.id.text_user_ticket);
        icon_connection = (ImageView) getViewById(R.id.icon_connection);
        news_title = (StyledTextView) getViewById(R.id.news_title);
        news_scroll = (HorizontalScrollView) getViewById(R.id.news_scroll);
        btn_camera_direction = (ImageView) getViewById(R.id.btn_camera_direction);
        btn_camera_direction.setOnClickListener(this);
        // Camera buttons start enabled; changeCameraDirection disables them.
        is_cameraEnable = true;
        btn_camera_bird = (ImageView) getViewById(R.id.btn_camera_bird);
        btn_camera_bird.setOnClickListener(this);
        crane_play_time = (TextView) getViewById(R.id.crane_play_time);
        layout_play_ui = getViewById(R.id.layout_play_ui);
        layout_play_now = getViewById(R.id.layout_play_now);
        layout_preparation = getViewById(R.id.layout_preparation);
        crane_count_layout = (LinearLayout) getViewById(R.id.crane_count_layout);
        crane_count_layout.setOnClickListener(this);
        crane_count_img = (ImageView) getViewById(R.id.crane_count_img);
        btn_start = (ImageView) getViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        text_view_playprice = (TextView) getViewById(R.id.text_play_price);
        text_view_playticket = (TextView) getViewById(R.id.text_play_priceticket);
        findViewById(R.id.btn_PrizeInfo).setOnClickListener(this);
        btn_cp_chage = (ImageView) getViewById(R.id.btn_cp_chage);
        btn_cp_chage.setOnClickListener(this);
        crane_reserve_total_no = (TextView) getViewById(R.id.crane_reserve_total_no);
        btn_reservation = (ImageView) getViewById(R.id.btn_reservation);
        btn_reservation.setOnClickListener(this);
        crane_viewer_continue_layout = getViewById(R.id.crane_viewer_continue_layout);
        btn_continue = (ImageView) getViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);
        crane_continue_timelimit = (TextView) getViewById(R.id.crane_continue_timelimit);
        layout_rezerve = getViewById(R.id.layout_rezerve);
        text_reserve_value = (TextView) getViewById(R.id.text_reserve_value);
        crane_btn_move_x = (ImageView) getViewById(R.id.crane_btn_move_x);
        crane_btn_move_y = (ImageView) getViewById(R.id.crane_btn_move_y);
        crane_btn_move_z = (ImageView) getViewById(R.id.crane_btn_move_z);
        btn_joystick = (ImageView) getViewById(R.id.crane_btn_joystick);
        mSurfaceView = (SurfaceView) getViewById(R.id.crane_surface);
        btn_continuing = (ImageView) getViewById(R.id.btn_continuing);
        btn_starting = (ImageView) getViewById(R.id.btn_starting);
        loadingIndicator = (ProgressBar) getViewById(R.id.loading_indicator);
        text_compensation = (TextView) getViewById(R.id.crane_compensation);
        view_compensation = getViewById(R.id.view_compensation);
        if (globals.methods.isTablet(this)) {
            if (isLandscapeOrientation()) {
                space_start = (ImageView) getViewById(R.id.space_start);
            }
        } else if (!isLandscapeOrientation()) {
            space_starting = (ImageView) getViewById(R.id.space_starting);
            space_start = (ImageView) getViewById(R.id.space_start);
        }
        btn_vib_off = (ImageView) getViewById(R.id.btn_vib_off);
        btn_vib_on = (ImageView) getViewById(R.id.btn_vib_on);
        btn_vib_one = (ImageView) getViewById(R.id.btn_vib_one);
        btn_vib_off.setOnClickListener(this);
        btn_vib_on.setOnClickListener(this);
        btn_vib_one.setOnClickListener(this);
        view_setting_pop = getViewById(R.id.pop_settting_wrap);
        btn_close_setting = (ImageView) getViewById(R.id.btn_close_setting);
        btn_close_setting.setOnClickListener(this);
        btn_setting = (ImageView) getViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(this);
        getViewById(R.id.playview_law).setOnClickListener(this);
        updateBtnViveResource();
        btn_useSP = (ImageView) getViewById(R.id.btn_usecp);
        btn_useSP.setOnClickListener(this);
        btn_useTicket = (ImageView) getViewById(R.id.btn_useticket);
        btn_useTicket.setOnClickListener(this);
        btn_useSP_disabled = (ImageView) getViewById(R.id.btn_usecp_disabled);
        btn_ticket_info = getViewById(R.id.btn_ticketinfo);
        btn_ticket_info.setOnClickListener(this);
        space_ticket_info = getViewById(R.id.space_TicketInfo);
        space_ticket_info.setVisibility(View.GONE);
        btn_question = (ImageView) getViewById(R.id.btn_question);
        btn_question.setOnClickListener(this);
        btn_question_disable = (ImageView) getViewById(R.id.btn_question_disable);
        // The disabled question image is not clickable; setQuestionEnable swaps it with the live
        // button.
        btn_question_disable.setEnabled(false);
        text_view_playprice_camp = (TextView) getViewById(R.id.text_play_price_camp);
        crane_total_point_camp = (TextView) getViewById(R.id.text_user_cp_camp);
        // Screen size is stored for centring the web popups.
        screenWidth = globals.methods.getScreenWidth(this);
        screenHeight = globals.methods.getScreenHeight(this);
        if (curPlayMode > -1) {
            layout_preparation.setVisibility(View.GONE);
        }
        // changeLang runs after the views exist because it sets images on them and reloads the
        // reservation ids.
        changeLang();
        setVisibleCampingUI(MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint());
    }

    /**
     * The touch listener returns false, so the scroll view still handles the touch itself. The
     * news cycle starts two seconds later only when the list has items, and pending cycles are
     * cleared first so a re-init does not start a second one.
     */
    private void setNews() {
        news_scroll.setOnTouchListener((v, event) -> false);
        if (globals.contents.newsList.size() > 0) {
            newsHandler.removeCallbacksAndMessages(null);
            newsHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * The timer is created only once and survives rotation. Its listener reads fields such as
     * crane_play_time when it fires, so after setLayout it writes to the new views.
     */
    private void setTimer() {
        if (countDownTimerHelper == null) {
            countDownTimerHelper = new CountDownTimerHelperForGame();
            countDownTimerHelper.setTimerListener(new CountDownTimerHelperForGame.TimerListener() {
                // When play time runs out: controls are disabled and the stop command matches the
                // axis still moving, stopZ for GONE and CLENA and stopY for every other play type.
                @Override
                public void onTimerFinished() {
                    crane_play_time.setText("00:00");
                    if (btnHandler != null) {
                        btnHandler.removeCallbacksAndMessages(null);
                    }
                    is_endControl = true;
                    is_timeout = true;
                    soundHelper.stopEffectSound();
                    procAllDisableButton();
                    if (!NOW_PLAY_TYPE.equals("GONE") && !NOW_PLAY_TYPE.equals("CLENA")) {
                        SocketNetworkService.instance.getSocketHelper().stopY();
                        return;
                    }
                    SocketNetworkService.instance.getSocketHelper().stopZ();
                }

                @Override
                public void onTimerTic(String time) {
                    crane_play_time.setText(time);
                }
            });
        }
    }

    private SocketNetworkService.SocketConnectInterface createSocketConnectInterface() {
        return new GameSocketConnectListener(this);
    }

    /**
     * Only portrait tablets fit the video to the notice area. The resize is posted so it runs
     * after layout, when the area's width is known.
     */
    private void initVideoLayoutSize() {
        final ViewGroup noticeArea = (ViewGroup) getViewById(R.id.notice_area);

        if (globals.methods.isTablet(Activity_Game.this) && !isLandscapeOrientation()) {
            // tablet in portrait: fit the video to the notice area width
            noticeArea.post(() -> resizeVideoLayoutTo(noticeArea));
        }
    }

    /**
     * During a game (true) the charge button loses its click listener and gets disabled images;
     * otherwise the listener and normal images return. The campaign button is updated only on
     * landscape tablets and portrait phones, and outside a game it always gets the disabled image.
     */
    private void updateBtnChangeResource(boolean isGame) {

        ImageView btnChageCamp = (ImageView) getViewById(R.id.btn_cp_chage_camp);

        if (isGame) {
            btn_cp_chage.setOnClickListener(null);

            if (globals.methods.isTablet(Activity_Game.this)) {
                if (isLandscapeOrientation()) {

                    setMultiLangImage(btn_cp_chage, "@h_ipad_btn_cp_chage_disable");
                    setMultiLangImage(btnChageCamp, "@h_ipad_btn_cp_chage_disable");

                } else {

                    setMultiLangImage(btn_cp_chage, "@v_ipad_btn_cp_chage_disable");

                }
            } else {
                if (isLandscapeOrientation()) {

                    setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage_disable");

                } else {

                    setMultiLangImage(btn_cp_chage, "@v_btn_cp_chage_disable");
                    setMultiLangImage(btnChageCamp, "@v_btn_cp_chage_disable");

                }
            }
        } else {
            btn_cp_chage.setOnClickListener(this);

            if (globals.methods.isTablet(Activity_Game.this)) {
                if (isLandscapeOrientation()) {

                    setMultiLangImage(btn_cp_chage, "@h_ipad_btn_cp_chage");

                    setMultiLangImage(btnChageCamp, "@h_ipad_btn_cp_chage_disable");

                } else {

                    setMultiLangImage(btn_cp_chage, "@v_ipad_btn_cp_chage");

                }
            } else {
                if (isLandscapeOrientation()) {

                    setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");

                } else {

                    setMultiLangImage(btn_cp_chage, "@v_btn_cp_chage");
                    setMultiLangImage(btnChageCamp, "@v_btn_cp_chage_disable");

                }
            }
        }
    }

    /**
     * Pattern 0 highlights off, 1 highlights one and 2 highlights on; any other value leaves the
     * images unchanged. The null check covers calls made before setLayout found the buttons.
     */
    private void updateBtnViveResource() {
        if (btn_vib_off != null && btn_vib_on != null && btn_vib_one != null) {
            int vibePattern = globals.prefs.getVibePettern();
            if (vibePattern == 0) {
                btn_vib_off.setImageResource(DrawableBtnVibOffCircleOn);
                btn_vib_one.setImageResource(DrawableBtnVibOneCircle);
                btn_vib_on.setImageResource(DrawableBtnVibOnCircle);
            } else if (vibePattern == 1) {
                btn_vib_off.setImageResource(DrawableBtnVibOffCircle);
                btn_vib_one.setImageResource(DrawableBtnVibOneCircleOn);
                btn_vib_on.setImageResource(DrawableBtnVibOnCircle);
            } else if (vibePattern == 2) {
                btn_vib_off.setImageResource(DrawableBtnVibOffCircle);
                btn_vib_one.setImageResource(DrawableBtnVibOneCircle);
                btn_vib_on.setImageResource(DrawableBtnVibOnCircleOn);
            }
        }
    }

    /**
     * Returns true when the click must be ignored. With the 500 ms window, a tap at 0 ms passes,
     * one at 300 ms is ignored, and one at 600 ms passes again.
     */
    final boolean waitButtonClick() {
        return waitButtonClick(500);
    }

    // Ignores further clicks until the delay has passed
    private boolean waitButtonClick(int delay) {
        if (waitingClick) {
            return true;
        }
        waitingClick = true;
        // The reset is posted to a Handler on the calling thread's looper; onClick calls this on
        // the main thread.
        new Handler().postDelayed(this::clearWaitingClickAction, delay);
        return false;
    }

    /**
     * Stops blinks, turns off the joystick and removes touch listeners, so no control reacts
     * afterwards. The Z image uses the current DrawableBtnCtrlZDisable, so it follows the latest
     * updateConfigureResourceID.
     */
    void disableAllButtonsAction() {
        btnHandler.removeCallbacksAndMessages(null);
        procJoyStickButtonState(false);

        crane_btn_move_z.setOnTouchListener(null);
        crane_btn_move_x.setOnTouchListener(null);
        crane_btn_move_y.setOnTouchListener(null);

        if (IS_LEFT) {
            crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
        } else {
            crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);

        }
        crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);
        crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
    }

    boolean isPlayer = false;

    /**
     * Reloads the balance on each start. The return button is bound 1.5 s later, so it ignores
     * taps until then.
     */
    @Override
    public void onStart() {
        super.onStart();

        refreshUserCP();

        delay(1500, this::bindReturnListButtonAction);
    }

    /**
     * For GONE, the Z button shows rotate before the first press and down-stop after; JOYSTICK
     * shows down then down-stop; CLENA always shows down-stop. Reservation images follow
     * orientation, with a square background for portrait tablets.
     */
    private void updateConfigureResourceID() {
        switch (NOW_PLAY_TYPE) {
            case "GONE":

                if (is_firstZ) {

                    DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_rotate_disable;
                    DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_rotate_nor;

                } else {
                    DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
                    DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
                }
                break;
            case "JOYSTICK":

                if (is_firstZ) {

                    DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrldown_disable;
                    DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrldown_on_nor;

                } else {
                    DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
                    DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
                }
                break;
            case "CLENA":

                DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
                DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;

                break;
        }

        if (isLandscapeOrientation()) {
            DrawableBtnReservation = R.drawable.h_btn_reservation_circle;
            DrawableBtnReservationFull = R.drawable.h_btn_reservation_full_circle;
            DrawableBtnReservationCancel = R.drawable.h_btn_reservation_cancle_circle;
            DrawableBGReservationType = R.drawable.h_space_reserve;

        } else {

            DrawableBtnReservation = R.drawable.v_btn_reservation;
            DrawableBtnReservationFull = R.drawable.v_btn_reservefull;
            DrawableBtnReservationCancel = R.drawable.v_btn_reservation_cancel;

            DrawableBGReservationType = R.drawable.v_space_reserve;

            if (globals.methods.isTablet(this)) {
                DrawableBGReservationType = R.drawable.v_space_reserve_square;

            }
        }
    }

    void clearWaitingClickAction() {
        waitingClick = false;
    }

    /**
     * Sends STOP only while a move is active, so repeated releases send it once. Clearing the
     * direction returns the joystick to its neutral image.
     */
    private void stopJoyStick() {

        if (!IS_MOVING) {
            return;
        }
        JOYSTICK_DIRECTION = "";

        changeJoyStickImage();
        soundHelper.stopJoyStickVibe();
        soundHelper.stopJoyStickEffect();
        SocketNetworkService.instance.getSocketHelper().moveJoyStick("STOP");
        IS_MOVING = false;
    }

    /**
     * An empty or unknown direction gives the neutral joystick image.
     */
    private void changeJoyStickImage() {
        int resId = JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_UP) ? R.drawable.v_btn_joystick_up
                : JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_UP) ? R.drawable.v_btn_joystick_right_up
                : JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT) ? R.drawable.v_btn_joystick_right
                : JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_DOWN) ? R.drawable.v_btn_joystick_right_down
                : JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_DOWN) ? R.drawable.v_btn_joystick_down
                : JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_DOWN) ? R.drawable.v_btn_joystick_left_down
                : JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT) ? R.drawable.v_btn_joystick_left
                : JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_UP) ? R.drawable.v_btn_joystick_left_up
                : R.drawable.v_btn_joystick;
        btn_joystick.setImageResource(resId);
    }

    /**
     * Ticket payment is allowed only when the service has a ticket price and the user has enough
     * tickets; otherwise the type becomes point. Example: price 2 tickets, user holds 1, so point
     * is used and the disabled point image replaces both toggles. The visible button shows the
     * current type, and tapping it switches to the other.
     */
    private void setPaymentType(PaymentType type) {
        boolean useTicket = false;

        if (SocketNetworkService.property.serviceList.price_ticket > 0) {
            if (isEnoughTicket()) {
                useTicket = true;
            }
        }
        if (!useTicket) {
            type = PaymentType.point;
        }

        btn_useSP_disabled.setVisibility(View.INVISIBLE);

        if (type == PaymentType.point) {
            btn_useSP.setVisibility(View.VISIBLE);
            btn_useTicket.setVisibility(View.INVISIBLE);
            if (!useTicket) {
                btn_useSP.setVisibility(View.INVISIBLE);
                btn_useSP_disabled.setVisibility(View.VISIBLE);
            }
        } else {
            btn_useTicket.setVisibility(View.VISIBLE);
            btn_useSP.setVisibility(View.INVISIBLE);
        }

        this.paymentType = type;
    }

    /**
     * Equal counts are enough: a price of 3 with 3 tickets returns true.
     */
    private boolean isEnoughTicket() {
        int ticket = globals.prefs.getUserTicketCount();
        return SocketNetworkService.property.serviceList.price_ticket <= ticket;
    }

    /**
     * A null instantUIHandler means a close has already run, so a second call returns at once. The
     * exit reason distinguishes prize-out by tap, stock-out by tap or timer, and a plain close
     * naming the current mode.
     */
    final void closeActivity(boolean isSend) {

        if (instantUIHandler == null) {
            return;
        }

        SocketHelper helper = SocketNetworkService.instance.getSocketHelper();

        if (curPlayMode == Values.CRANE_MODE_PRIZE && IS_NO_STOCK && PRIZEOUT_GOTOPRIZELIST) {
            helper.sendExitMessage("By user touch in stock 0");
        } else if (curPlayMode == Values.CRANE_MODE_PRIZE && IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST) {
            helper.sendExitMessage("By app timer in stock 0");
        } else if (curPlayMode == Values.CRANE_MODE_PRIZE && !IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST) {
            helper.sendExitMessage("By user touch in prizeout");
        } else {
            // If the mode lookup in CRANE_MODE_STRING throws, for example for a mode outside the
            // table, the reason falls back to "nil".
            try {
                helper.sendExitMessage("By user close in Status=" + Values.CRANE_MODE_STRING[curPlayMode]);
            } catch (Exception e) {
                e.printStackTrace();
                helper.sendExitMessage("By user close in Status=nil");
            }
        }

        // Listeners are removed before the remaining cleanup so later socket events cannot reach
        // this finishing activity.
        SocketNetworkService.setSocketReceiverInterface(null);
        SocketNetworkService.setSocketConnectInterface(null);

        helper = SocketNetworkService.instance.getSocketHelper();

        // Gives up only once the continue countdown has started ticking down: with
        // continue_time_limit 10, a close at 7 remaining sends the give-up and a close at 10 does
        // not.
        if (curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP
                && continueTimeLimit < SocketNetworkService.property.continue_time_limit) {
            helper.giveupPlay(SocketNetworkService.property.serviceList.service_product_id);
        }

        if (instantUIHandler != null) {
            instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
        }
        if (currentHandlePostRunnable != null) {
            instantUIHandler.removeCallbacks(currentHandlePostRunnable);
        }
        // Nulling the handler makes CloseHandler a no-op and closeActivity return early from here
        // on.
        instantUIHandler = null;

        if (soundHelper != null) {
            soundHelper.stopAll();
        }

        // Only closes that carry a result report isPlayer back to the caller.
        if (isSend) {
            Intent Data = new Intent();
            Data.putExtra("isPlayer", isPlayer);
            setResult(RESULT_OK, Data);
        }

        SocketNetworkService.property.isMyResume = false;

        finish();
    }

    /**
     * Seconds left in the continue countdown; seeded from property.limit, replaced by
     * continue_charge_time_limit on the first charge request and decremented by each tick.
     */
    int continueTimeLimit = 0;

    int continueCount = 0;

    /**
     * Seconds with their fraction. For example, 5999 ms gives 5.999 and 6000 ms gives 6.0.
     */
    final double diffSeconds(Date prev, Date last) {
        return ((last.getTime() - prev.getTime()) / 1000.0);
    }

    /**
     * Dismisses the alert, stops sound, the timer and all handlers, and releases the player before
     * the socket service is closed and the base class is destroyed.
     */
    @Override
    public void onDestroy() {

        dismissAlert();

        if (soundHelper != null) {
            soundHelper.stopAll();
        }

        if (countDownTimerHelper != null) {
            countDownTimerHelper.stopTimer();
        }

        if (btnHandler != null) {
            btnHandler.removeCallbacksAndMessages(null);
        }

        if (newsHandler != null) {
            newsHandler.removeCallbacksAndMessages(null);
        }

        if (mVideoStreamPlayer != null) {
            mVideoStreamPlayer.release();
        }

        if (paymentHandler != null) {
            paymentHandler.removeCallbacksAndMessages(null);
        }

        if (networkHandler != null) {
            networkHandler.removeCallbacksAndMessages(null);
        }

        closeSocketNetworkService();

        super.onDestroy();
    }

    /**
     * Read by the prize-out confirmation: when it or isReserved is true, confirming asks about
     * leaving instead of closing.
     */
    private boolean IS_CONTINUE = false;

    /**
     * Any touch that no view consumes hides the ticket info panel; the touch itself is not
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        space_ticket_info.setVisibility(View.GONE);

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, final MotionEvent event) {

        // The method returns true for every action, so the view keeps receiving the MOVE and UP
        // events of a gesture it got DOWN for.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // atan2 gives an angle from -180 to 180 degrees around the joystick centre, and
                // abs folds it to 0 to 180, so the signs of rectX and rectY tell up from down.
                // Example: 40 px straight above gives rectX 0 and rectY -40, an angle of 90, and
                // rectX > rectY, so UP; 40 px below gives 90 with rectX < rectY, so DOWN.
                if (v.equals(btn_joystick) && !is_showSetting) {

                    float midX = btn_joystick.getWidth() / 2;
                    float midY = btn_joystick.getHeight() / 2;

                    float rectX = event.getX() - midX;
                    float rectY = event.getY() - midY;

                    double angle = Math.abs(Math.atan2(rectY, rectX) * (180 / Math.PI));

                    // On machine 4 the first joystick move also enables the catch button, moving
                    // the controls to level 3.
                    if (soundHelper.is_yWaiting == false && NOW_MACHINE_ID == 4) {
                        soundHelper.is_yWaiting = true;
                        control_level = 3;

                        crane_btn_move_z.setOnTouchListener(this);
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                    }

                    // checkChangeDirection clears IS_MOVING when the direction changes mid-drag,
                    // so the check below sends the new direction. Moving within the same sector
                    // sends nothing more.
                    if (angle > 67.5 && angle < 112.5 && rectX > rectY) {
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_UP;

                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    } else if (angle > 67.5 && angle < 112.5 && rectX < rectY) {
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_DOWN;
                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    } else if (angle > 157.5 && rectX < rectY) {
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT;
                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    } else if (angle < 22.5 && rectX > rectY) {
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT;
                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    } else if (angle > 112.5 && angle < 157.5 && rectX < 0 && rectY < 0) {
                        // The sector 112.5 to 157.5 above and left of centre. An angle exactly on
                        // a boundary, such as 67.5, matches no branch and leaves the previous
                        // direction in place.
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT_UP;
                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    } else if (angle > 22.5 && angle < 67.5 && rectX > 0 && rectY < 0) {
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT_UP;
                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    } else if (angle > 22.5 && angle < 67.5 && rectX > 0 && rectY > 0) {
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT_DOWN;
                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    } else if (angle < 157.5 && angle > 112.5 && rectX < 0 && rectY > 0) {
                        JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT_DOWN;
                        checkChangeDirection();
                        changeJoyStickImage();

                        if (!IS_MOVING) {
                            IS_MOVING = true;
                            moveJoyStick();
                        }

                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // After the turn has ended, releases do nothing, not even stop commands.
                if (is_endControl || is_timeout) {
                    break;
                }

                soundHelper.isButtonDown = false;

                // Releasing Y ends that axis for the turn: its listener is removed, the level
                // moves to 3 and stopY is sent. In DEFAULT and POCHITORE, is_endControl then
                // blocks further touches. Except in POCHITORE, the camera returns to the front
                // view 500 ms later.
                if (v.equals(this.crane_btn_move_y)) {
                    if (!is_showSetting) {
                        soundHelper.stopVibe(globals.prefs.getVibePettern());

                        crane_btn_move_y.setOnTouchListener(null);
                        this.control_level = 3;

                        crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);
                        switch (NOW_PLAY_TYPE) {
                            case "DEFAULT":
                            case "POCHITORE":
                                btnHandler.removeCallbacksAndMessages(null);
                                is_endControl = true;
                                break;
                        }

                        soundHelper.stopEffectSound();
                        SocketHelper socketHelper = SocketNetworkService.instance.getSocketHelper();
                        socketHelper.stopY();
                        if (camera_direction != 0 && NOW_PLAY_TYPE != "POCHITORE") {
                            changeCameraDirection(0, 500);
                        }
                    }

                } else if (v.equals(this.crane_btn_move_x)) {
                    if (!is_showSetting) {
                        soundHelper.stopVibe(globals.prefs.getVibePettern());

                        this.crane_btn_move_x.setOnTouchListener(null);
                        this.control_level = 2;

                        if (IS_LEFT) {
                            this.crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
                        } else {
                            this.crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);
                        }

                        soundHelper.stopEffectSound();
                        SocketHelper socketHelper = SocketNetworkService.instance.getSocketHelper();
                        socketHelper.stopX();

                        if (camera_direction != 1) {
                            changeCameraDirection(1, 500);
                        }
                    }

                } else if (v.equals(crane_btn_move_z)) {
                    if (!is_showSetting) {
                        soundHelper.stopVibe(globals.prefs.getVibePettern());

                        control_level = 4;
                        // On joystick machines other than 4 the release keeps the catch button's
                        // listener, so it stays pressable; machine 9 only swaps in the down-stop
                        // image.
                        if (NOW_PLAY_TYPE == "JOYSTICK" && NOW_MACHINE_ID != 4) {
                            if (NOW_MACHINE_ID == 9) {
                                is_firstZ = false;
                                updateConfigureResourceID();
                                crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                            }
                            return true;
                        }

                        this.crane_btn_move_z.setOnTouchListener(null);
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);

                        btnHandler.removeCallbacksAndMessages(null);
                        soundHelper.stopEffectSound();

                        // Machine 4 receives no stopZ on release.
                        if (NOW_MACHINE_ID != 4) {
                            SocketHelper socketHelper = SocketNetworkService.instance.getSocketHelper();
                            socketHelper.stopZ();
                        }
                        is_firstZ = false;
                    }
                } else if (v.equals(btn_joystick) && !is_showSetting) {
                    stopJoyStick();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (is_endControl || is_timeout) {
                    break;
                }

                soundHelper.isButtonDown = true;

                // Pressing Y or X sends the move, stops the blink and shows the solid pressed
                // image until release.
                if (v.equals(this.crane_btn_move_y)) {
                    if (!is_showSetting) {
                        soundHelper.playVibe(globals.prefs.getVibePettern());
                        soundHelper.playSW2Effect();

                        SocketHelper socketHelper = SocketNetworkService.instance.getSocketHelper();
                        socketHelper.moveY();

                        btnHandler.removeCallbacksAndMessages(null);

                        crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnNor);
                    }

                } else if (v.equals(this.crane_btn_move_x)) {
                    if (!is_showSetting) {
                        soundHelper.playVibe(globals.prefs.getVibePettern());
                        soundHelper.playSW1Effect();

                        SocketHelper socketHelper = SocketNetworkService.instance.getSocketHelper();
                        socketHelper.moveX();

                        btnHandler.removeCallbacksAndMessages(null);

                        if (IS_LEFT) {
                            this.crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnNor);
                        } else {
                            this.crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnNor);
                        }
                    }

                } else if (v.equals(crane_btn_move_z)) {
                    if (!is_showSetting) {

                        control_level = 4;
                        // Sound and vibration depend on the play type and, for GONE, on whether
                        // this is the first Z press; vibration pattern 0 gives no vibration.
                        switch (NOW_PLAY_TYPE) {
                            case "GONE":
                                if (is_firstZ) {
                                    soundHelper.playVibe(globals.prefs.getVibePettern());
                                    soundHelper.playRotateEffect();
                                } else {
                                    if (globals.prefs.getVibePettern() > 0) {
                                        soundHelper.playVibe(1);
                                    }
                                    soundHelper.playDownStopEffect();
                                }
                                break;
                            case "CLENA":
                                soundHelper.playDownStopEffect();
                                if (globals.prefs.getVibePettern() > 0) {
                                    soundHelper.playVibe(1);
                                }
                                break;
                        }

                        // Joystick machines get a CATCH command and the joystick is disabled;
                        // other types send moveZ and refresh the Z images for the next press.
                        if (NOW_PLAY_TYPE == "JOYSTICK") {
                            procJoyStickButtonState(false);
                            if (globals.prefs.getVibePettern() > 0) {
                                soundHelper.playVibe(1);
                            }
                            soundHelper.playDownStopEffect();

                            SocketHelper socketHelper = SocketNetworkService.instance.getSocketHelper();
                            socketHelper.moveJoyStick("CATCH");
                            btnHandler.removeCallbacksAndMessages(null);
                            is_firstZ = false;
                        } else {
                            SocketHelper socketHelper = SocketNetworkService.instance.getSocketHelper();
                            socketHelper.moveZ();
                            btnHandler.removeCallbacksAndMessages(null);
                            updateConfigureResourceID();
                        }
                    }
                }
                break;
        }

        return true;

    }

    /**
     * Keeps the last direction. A change while moving clears IS_MOVING so the caller re-sends; the
     * first direction after a reset is only recorded.
     */
    private void checkChangeDirection() {
        if (JOYSTICK_PREV_DIRECTION.equals("")) {
            JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;

            return;
        }

        if (!JOYSTICK_PREV_DIRECTION.equals(JOYSTICK_DIRECTION) && IS_MOVING) {

            JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
            IS_MOVING = false;
            return;
        } else {
            JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
            return;
        }

    }

    /**
     * Hides the count overlay when the animation it is attached to ends.
     */
    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (crane_count_layout != null) {
                crane_count_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };

    /**
     * Allows the charge-time request once per activity; whichever of the charge, question or
     * continue paths uses it first clears it.
     */
    boolean is_firstCharge = true;
    private int paymentCount = 0;

    /**
     * Builds one line per ticket entry. Japanese, Chinese and Korean fill the template with date
     * then count, English with count then date, and other languages fall back to "date : count",
     * for example "d : 2".
     */
    private String makeTicketInfoText() {
        StringBuilder builder = new StringBuilder("");
        ArrayList<PlayTicketInfo> tickets = globals.prefs.getFirst3Ticket();

        for (PlayTicketInfo t : tickets) {
            String dateString = t.date;
            String message;

            switch (LangUtil.getUserSettingLang()) {
                case ja:
                case zhHans:
                case zhHant:
                case ko:
                    message = String.format(
                            MLString.localized("#ticket_info_list"),
                            dateString,
                            t.num);
                    break;
                case en:
                    message = String.format(
                            MLString.localized("#ticket_info_list"),
                            t.num,
                            dateString);
                    break;
                default:
                    message = dateString + " : " + t.num;
                    break;

            }

            builder.append(message);
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Returns an empty string when no tickets exceed the listed ones, so the count view is blank.
     */
    private String makeTicketOtherInfoText() {
        int exceededTicketCount = globals.prefs.getTicketlater3Count();
        if (exceededTicketCount == 0) {
            return "";
        }

        return String.format(
                MLString.localized("#ticket_info_other"),
                exceededTicketCount);
    }

    /**
     * Vibration pattern 1 plays joystick vibration 2 and patterns above 1 play vibration 1;
     * pattern 0 plays none. The direction string is sent as-is.
     */
    private void moveJoyStick() {
        int vibePattern = globals.prefs.getVibePettern();

        if (vibePattern == 1) {
            soundHelper.playJoyStickVibe(2);
        } else if (vibePattern > 1) {
            soundHelper.playJoyStickVibe(1);
        }

        soundHelper.playJoyStickEffect();
        SocketNetworkService.instance.getSocketHelper().moveJoyStick(JOYSTICK_DIRECTION);

    }

    /**
     * 0 is front, 1 is side and 2 is bird, matching the cases in changeCameraDirection.
     */
    int camera_direction = 0;
    /**
     * Cleared on start and continue; when set, entering play mode below the level limit restarts
     * the X blink.
     */
    boolean is_xWaiting = false;

    // current step of the crane controls
    int control_level = 1;

    /**
     * While the settings popup is open, control touches and the start, continue and reserve clicks
     * are ignored.
     */
    private boolean is_showSetting = false;

    /**
     * btn_camera_direction taps are ignored while false; changeCameraDirection clears it and
     * setLayout sets it again.
     */
    boolean is_cameraEnable = true;
    private boolean is_setting = false;

    private int screenWidth = 0;
    private int screenHeight = 0;

    private CountDownTimerHelperForGame countDownTimerHelper;

    /**
     * Always shows the button. Type 0 can be tapped to reserve, type 1 shows full and ignores
     * taps, and type 2 can be tapped to cancel. Other values change only the stored type and the
     * wait text.
     */
    private void setReserveLayoutType(int type) {

        btn_reservation.setVisibility(View.VISIBLE);

        RESERVE_TYPE = type;

        switch (type) {
            case 0:
                btn_reservation.setImageResource(DrawableBtnReservation);
                btn_reservation.setOnClickListener(this);
                break;

            case 1:
                btn_reservation.setImageResource(DrawableBtnReservationFull);
                btn_reservation.setOnClickListener(null);
                break;

            case 2:
                btn_reservation.setImageResource(DrawableBtnReservationCancel);
                btn_reservation.setOnClickListener(this);
                break;
        }

        setWaitPeopleText();
    }

    /**
     * Negative server values are shown as 0. With a reservation the text is "position/total", for
     * example "2/5"; otherwise it is just the total, "5".
     */
    private void setWaitPeopleText() {
        int waitNumber = SocketNetworkService.instance.getWaitNumber();
        int waitPeople = SocketNetworkService.instance.getWaitPeople();
        if (waitNumber < 0) {
            waitNumber = 0;
        }
        if (waitPeople < 0) {
            waitPeople = 0;
        }
        if (RESERVE_TYPE == 2) {
            text_reserve_value.setText(waitNumber + "/" + waitPeople);
        } else {
            text_reserve_value.setText("" + waitPeople);
        }
        crane_reserve_total_no.setText(SocketNetworkService.instance.getWaitPeopleText());
    }

    /**
     * An existing reservation always shows cancel. Otherwise the queue is full when waiting
     * reaches the limit: with a limit of 5 and 5 waiting, the full image appears.
     */
    final void showReserveButton() {
        setVisibleReserveLayout(true);
        if (isReserved) {
            setReserveLayoutType(2);
            return;
        }
        if (SocketNetworkService.instance.getWaitPeople() >= SocketNetworkService.property.reserve_people_limit) {
            setReserveLayoutType(1);
            return;
        }
        setReserveLayoutType(0);
    }

    private void visibleLayoutViewer() {
        layout_play_ui.setVisibility(View.GONE);
        layout_play_now.setVisibility(View.GONE);
        layout_preparation.setVisibility(View.GONE);

        showReserveButton();

        updateBtnChangeResource(false);

        // In portrait INVISIBLE keeps the space the layout occupies; in landscape GONE removes it.
        // The same pattern repeats in the other layout methods.
        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

        crane_count_layout.setVisibility(View.GONE);
    }

    /**
     * Starts the continue tick chain. continueTimeLimit is not reset here, so re-entering the
     * popup resumes from the current value.
     */
    private void visibleLayoutContinue() {
        layout_play_ui.setVisibility(View.GONE);
        layout_rezerve.setVisibility(View.GONE);
        layout_play_now.setVisibility(View.GONE);
        layout_preparation.setVisibility(View.GONE);

        btn_continuing.setVisibility(View.GONE);

        updateBtnChangeResource(false);
        findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);

        crane_continue_timelimit.setText(Integer.toString(continueTimeLimit));
        crane_viewer_continue_layout.setVisibility(View.VISIBLE);
        crane_count_layout.setVisibility(View.GONE);
        if (isLandscapeOrientation()) {
            setMultiLangImage(btn_continue, "@h_btn_continue");
            setMultiLangImage(btn_continuing, "@h_btn_continue_preparation");
        } else {
            setMultiLangImage(btn_continue, "@v_btn_continue");
            setMultiLangImage(btn_continuing, "@v_btn_continue_preparation");
        }

        if (continueTimeLimit > 0) {
            instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
        }
        instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);

        // Reaching the continue popup means the turn has come, so any reservation is over.
        isReserved = false;
    }

    /**
     * Same as the continue layout but with start images, and it runs the same countdown.
     */
    private void visibleLayoutCountdownReady() {
        layout_play_ui.setVisibility(View.GONE);
        layout_rezerve.setVisibility(View.GONE);
        layout_play_now.setVisibility(View.GONE);
        layout_preparation.setVisibility(View.GONE);

        btn_continuing.setVisibility(View.GONE);

        updateBtnChangeResource(false);
        findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);

        crane_continue_timelimit.setText(Integer.toString(continueTimeLimit));
        crane_viewer_continue_layout.setVisibility(View.VISIBLE);
        crane_count_layout.setVisibility(View.GONE);

        if (isLandscapeOrientation()) {
            btn_continue.setImageResource(R.drawable.h_btn_start_circle);
            btn_continuing.setImageResource(R.drawable.h_btn_starting_circle);
        } else {
            btn_continue.setImageResource(R.drawable.v_btn_start);
            btn_continuing.setImageResource(R.drawable.v_btn_starting);
        }

        if (continueTimeLimit > 0) {
            instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
        }
        instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);

        isReserved = false;
    }

    /**
     * The return button is hidden and the charge button disabled during the start countdown, and
     * joystick movement is reset.
     */
    private void visibleLayoutPlayReady() {
        IS_MOVING = false;

        layout_play_ui.setVisibility(View.GONE);
        layout_play_now.setVisibility(View.GONE);
        layout_preparation.setVisibility(View.GONE);

        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

        findViewById(R.id.btn_ReturnList).setVisibility(View.GONE);
        setVisibleReserveLayout(false);

        updateBtnChangeResource(true);

        crane_count_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controls for the play type: the joystick and Z for JOYSTICK; X, Y and Z for GONE
     * and CLENA; only X and Y otherwise. A pending X wait restarts the X blink when the level is
     * still below 2 (GONE, CLENA) or 3 (other types).
     */
    private void visibleLayoutPlayGame() {
        switch (NOW_PLAY_TYPE) {
            case "JOYSTICK":
                btn_joystick.setImageResource(R.drawable.v_btn_joystick);
                crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
                IS_MOVING = false;
                crane_btn_move_x.setVisibility(View.GONE);
                crane_btn_move_y.setVisibility(View.GONE);
                crane_btn_move_z.setVisibility(View.VISIBLE);
                btn_joystick.setVisibility(View.VISIBLE);
                break;

            case "GONE":
            case "CLENA":

                if (is_xWaiting && control_level < 2) {
                    startBtnFlicker(true);
                }
                btn_joystick.setVisibility(View.GONE);
                crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
                crane_btn_move_z.setVisibility(View.VISIBLE);
                crane_btn_move_x.setVisibility(View.VISIBLE);
                crane_btn_move_y.setVisibility(View.VISIBLE);
                break;

            default:

                if (is_xWaiting && control_level < 3) {
                    startBtnFlicker(true);
                }
                btn_joystick.setVisibility(View.GONE);
                crane_btn_move_z.setVisibility(View.GONE);
                crane_btn_move_x.setVisibility(View.VISIBLE);
                crane_btn_move_y.setVisibility(View.VISIBLE);

                break;

        }

        layout_play_ui.setVisibility(View.VISIBLE);
        layout_play_now.setVisibility(View.GONE);

        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

        findViewById(R.id.btn_ReturnList).setVisibility(View.GONE);

        setVisibleReserveLayout(false);

        updateBtnChangeResource(true);

        crane_count_layout.setVisibility(View.GONE);
    }

    private void visibleLayoutIdle() {
        layout_play_now.setVisibility(View.VISIBLE);
        layout_preparation.setVisibility(View.GONE);
        layout_play_ui.setVisibility(View.GONE);

        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
        updateBtnChangeResource(false);

        crane_count_layout.setVisibility(View.GONE);
        setVisibleReserveLayout(false);
    }

    private void visibleGetPrize() {
    }

    /**
     * The first count image starts at once, with tag 3 on the image. If loading fails, including
     * on out-of-memory, the animation is skipped and play mode starts two seconds later.
     */
    private void startCountDownAnims() {
        try {
            crane_count_img.setTag(3);
            startAnimation(0, R.drawable.v_playani_1);

        } catch (Exception e) {
            new Handler().postDelayed(() -> handleByPlayStatus(Values.CRANE_MODE_PLAY), 2000);
        } catch (OutOfMemoryError e) {
            new Handler().postDelayed(() -> handleByPlayStatus(Values.CRANE_MODE_PLAY), 2000);
        }
    }

    /**
     * The get animation starts two seconds later. When it ends, the message is stored and the
     * no-stock or prize alert follows; on failure the screen returns to viewer mode after two
     * seconds.
     */
    private void startPrizeAnims(final String msg) {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_prize_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    // Turns each backslash followed by n into a real newline, so "A\nB" sent as
                    // text becomes two lines.
                    alert_msg = msg.replaceAll("\\\\n", "\n");
                    if (IS_NO_STOCK) {
                        didShowAlert(Values.DIALOG_NO_STOCK);
                        return;
                    }
                    didShowAlert(Values.DIALOG_PRIZE_OUT);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationStart(Animation anim) {
                }
            });
            startAnimation(2000, R.drawable.v_getani, animation);
        } catch (Exception e) {
            new Handler().postDelayed(this::changeViewerMode, 2000);
        } catch (OutOfMemoryError e) {
            new Handler().postDelayed(this::changeViewerMode, 2000);
        }
    }

    /**
     * Stops the timer, blinks and sound, then plays the prize sequence; IS_NO_STOCK at animation
     * end decides which alert follows.
     */
    final void showNoStockPopOver(String msg) {
        soundHelper.stopAll();
        soundHelper.playPrizeEffect();
        crane_play_time.setText("00:00");
        countDownTimerHelper.stopTimer();
        btnHandler.removeCallbacksAndMessages(null);
        visibleGetPrize();
        startPrizeAnims(msg);
    }

    /**
     * This variant plays the given animation; the two-argument one uses the shared count-up
     * animation.
     */
    private void startAnimation(int delay, final int resId, final Animation anim) {
        new Handler().postDelayed(() -> showCountAnimationAction(resId, anim), delay);
    }

    final void startAnimation(int delay, final int resId) {
        new Handler().postDelayed(() -> showCountImageAction(resId), delay);
    }

    /**
     * Re-applies the current type so a balance change takes effect: if tickets drop below the
     * price, ticket payment is switched back to point.
     */
    private void updateViewPaymentType() {
        setPaymentType(paymentType);
    }

    /**
     * Runs on the UI thread, so callers on socket threads can use it.
     */
    @SuppressLint("ClickableViewAccessibility")
    final void procAllDisableButton() {
        runOnUiThread(this::disableAllButtonsAction);
    }

    /**
     * Does nothing after a timeout or once the level passes 3. Non-joystick types disable every
     * control and then enable only Z. The joystick branch shows the joystick and Z and attaches
     * touch listeners to Z and the hidden X button.
     */
    @SuppressLint("ClickableViewAccessibility")
    final void initCtrlZButton() {
        if (!is_timeout && control_level <= 3) {
            updateConfigureResourceID();
            if (!NOW_PLAY_TYPE.equals("JOYSTICK")) {
                procAllDisableButton();
                crane_btn_move_x.setVisibility(View.VISIBLE);
                crane_btn_move_y.setVisibility(View.VISIBLE);
                crane_btn_move_z.setVisibility(View.VISIBLE);
                crane_btn_move_x.setOnTouchListener(null);
                crane_btn_move_y.setOnTouchListener(null);
                crane_btn_move_z.setOnTouchListener(this);
            } else {
                crane_btn_move_x.setVisibility(View.GONE);
                crane_btn_move_y.setVisibility(View.GONE);
                btn_joystick.setVisibility(View.VISIBLE);
                crane_btn_move_z.setVisibility(View.VISIBLE);
                crane_btn_move_x.setOnTouchListener(this);
                crane_btn_move_y.setOnTouchListener(null);
                crane_btn_move_z.setOnTouchListener(this);
            }
            crane_btn_move_z.setTag(1);
            crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    final void procJoyStickButtonState(boolean state) {
        if (state) {

            btn_joystick.setOnTouchListener(this);
            btn_joystick.setImageResource(R.drawable.v_btn_joystick);

        } else {

            btn_joystick.setOnTouchListener(null);
            btn_joystick.setImageResource(R.drawable.v_btn_joystick_disable);

        }
    }

    /**
     * Direction strings are sent to the server unchanged by moveJoyStick.
     */
    private boolean IS_MOVING = false;
    private String JOYSTICK_DIRECTION = "";
    private String JOYSTICK_MOVE_UP = "UP";
    private String JOYSTICK_MOVE_RIGHT_UP = "RIGHT_UP";
    private String JOYSTICK_MOVE_RIGHT = "RIGHT";
    private String JOYSTICK_MOVE_RIGHT_DOWN = "RIGHT_DOWN";
    private String JOYSTICK_MOVE_DOWN = "DOWN";
    private String JOYSTICK_MOVE_LEFT_DOWN = "LEFT_DOWN";
    private String JOYSTICK_MOVE_LEFT = "LEFT";
    private String JOYSTICK_MOVE_LEFT_UP = "LEFT_UP";
    private String JOYSTICK_PREV_DIRECTION = "";
    /**
     * True when machineInfo.move_type is "L"; picks left or right images for the X button.
     */
    private boolean IS_LEFT = false;

    boolean IS_NO_STOCK = false;

    /**
     * animListener is attached to the shared count-up animation, not to anim, which already
     * carries the prize listener from startPrizeAnims.
     */
    void showCountAnimationAction(final int resId, Animation anim) {
        crane_count_layout.setVisibility(View.VISIBLE);
        crane_count_img.setImageResource(resId);
        crane_count_img.startAnimation(anim);

        globals.anims.aniCountUp.setAnimationListener(animListener);

    }

    /**
     * After the charge dialog closes, the machine values and the user's balance are reloaded.
     */
    void onChargeDialogDismissAction(DialogInterface dialog) {

        notifyChangeValues();

        refreshUserCP();

        isOpenChargeDialog = false;

    }

    void applyFullScreenAction() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Applied 500 ms later, after focus or dialog changes have settled.
     */
    public void showFullScreen() {
        new Handler().postDelayed(this::applyFullScreenAction, 500);
    }

    /**
     * The listener is set right after the start call; the animation runs asynchronously, so its
     * end is still reported.
     */
    void showCountImageAction(int resId) {
        crane_count_img.setImageResource(resId);
        crane_count_img.startAnimation(globals.anims.aniCountUp);

        globals.anims.aniCountUp.setAnimationListener(new GameCountAnimationListener(this));
    }

    private void setVisibleReserveLayout(boolean isVisible) {

        layout_rezerve.setVisibility(isVisible ? View.VISIBLE : isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

    }

    /**
     * A campaign booth hides the normal price and points views and shows the campaign ones, or the
     * reverse; views missing from the current layout are skipped.
     */
    private void setVisibleCampingUI(boolean isCampaign) {
        Integer[] normalIds = {R.id.layout_play_price, R.id.layout_user_cp};
        Integer[] campaignIds = {R.id.layout_play_price_camp, R.id.layout_user_cp_camp};

        for (int i = 0; i < 2; i++) {
            Integer id = normalIds[i];
            if (id != null) {
                View view = findViewById(id);
                if (view != null) {
                    view.setVisibility(isCampaign ? View.GONE : View.VISIBLE);
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            Integer id = campaignIds[i];
            if (id != null) {
                View view = findViewById(id);
                if (view != null) {
                    view.setVisibility(isCampaign ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Clearing the type on dismissal stops the countdown from rewriting a closed alert.
     */
    void resetAlertType(DialogInterface dialog) {
        NOW_ALERT_TYPE = 0;
    }

    /**
     * Fits the video to a 4:3 box in the given width. The width is divided before multiplying, so
     * 800 gives 600 and 802 also gives 200 * 3 = 600.
     */
    private void resizeVideoLayoutTo(ViewGroup layout) {
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = layout.getWidth();
        lp.height = (layout.getWidth() / 4) * 3;

        mSurfaceView.setLayoutParams(lp);

        mSurfaceView.invalidate();
    }

    void bindReturnListButtonAction() {
        findViewById(R.id.btn_ReturnList).setOnClickListener(this);
    }

    static void sendCameraBird() {
        SocketNetworkService.instance.getSocketHelper().cameraBird();
    }

    /**
     * The disabled image is visible while the live button is INVISIBLE; onClick also checks this
     * before acting.
     */
    private void setQuestionEnable(boolean enable) {
        if (enable) {
            btn_question_disable.setVisibility(View.GONE);
            btn_question.setVisibility(View.VISIBLE);
        } else {
            btn_question_disable.setVisibility(View.VISIBLE);
            btn_question.setVisibility(View.INVISIBLE);
        }

    }

    static void sendCameraSide() {
        SocketNetworkService.instance.getSocketHelper().cameraSide();
    }

    static void sendCameraFront() {
        SocketNetworkService.instance.getSocketHelper().cameraFront();
    }


    /**
     * Records the direction at once but sends the camera command after the interval: (1, 500)
     * sends the side command half a second later.
     */
    public void changeCameraDirection(final int direction, final int interval) {
        is_cameraEnable = false;

        this.camera_direction = direction;

        switch (direction) {
            case 1:
                new Handler().postDelayed(Activity_Game::sendCameraSide, interval);
                break;
            case 2:
                new Handler().postDelayed(Activity_Game::sendCameraBird, interval);
                break;
            default:
                new Handler().postDelayed(Activity_Game::sendCameraFront, interval);
                break;
        }
    }

    /**
     * Applies images in order: common, orientation, device type, then device and orientation
     * together. The last group set wins for any view several groups touch.
     */
    public void changeLang() {
        changeLangCommon();
        if (isLandscapeOrientation()) {
            changeLangLand();
        } else {
            changeLangPort();
        }
        boolean tablet = globals.methods.isTablet(this);
        if (tablet) {
            changeLangTab();
        } else {
            changeLangPhone();
        }
        if (isLandscapeOrientation()) {
            if (tablet) {
                changeLangTabLand();
                return;
            }
            changeLangPhoneLand();
            return;
        }
        if (tablet) {
            changeLangTabPort();
            return;
        }
        changeLangPhonePort();
    }

    /**
     * The law notice is shown only in Japanese; other languages hide it.
     */
    private void changeLangCommon() {
        setMultiLangImage(R.id.btn_ReturnList, "@btn_returnlist");
        setMultiLangImage(R.id.btn_PrizeInfo, "@btn_prize_info");
        setMultiLangImage(btn_setting, "@btn_settings");
        setMultiLangText(R.id.txSettingTitle, "#settings_title");
        setMultiLangText(R.id.txTitleVib, "#settings_vib");
        TextView lawText = (TextView) findViewById(R.id.playview_law);
        if (LangUtil.getUserSettingLang() == LangUtil.SUPPORT_LANG.ja) {
            lawText.setText(R.string.playview_law);
            return;
        }
        lawText.setVisibility(View.GONE);
    }

    /**
     * Landscape reservation ids from the language dictionary replace those
     * updateConfigureResourceID chose.
     */
    private void changeLangLand() {
        setMultiLangImage(R.id.btn_continue, "@h_btn_continue");
        setMultiLangImage(R.id.btn_continuing, "@h_btn_continue_preparation");
        DrawableBtnReservation = MyApplication.getInstance().getMultiLangDictionary().getResourceId("@h_btn_reserve");
        DrawableBtnReservationFull = MyApplication.getInstance().getMultiLangDictionary()
                .getResourceId("@h_btn_reservefull");
        DrawableBtnReservationCancel = MyApplication.getInstance().getMultiLangDictionary()
                .getResourceId("@h_btn_reserve_cancel");
    }

    private void changeLangPhone() {
    }

    /**
     * Landscape phone images for the points, timer, reserve, payment, question and compensation
     * views.
     */
    private void changeLangPhoneLand() {
        setMultiLangImage(R.id.space_user_cp, "@h_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.space_timercontinue, "@h_space_timercontinue");
        setMultiLangImage(R.id.space_timer_play, "@h_space_timerplay");
        setMultiLangImage(R.id.space_reserve_type, "@h_space_reserve");
        setMultiLangImage(R.id.btn_useticket, "@h_btn_useticket");
        setMultiLangImage(R.id.btn_usecp, "@h_btn_useCp");
        setMultiLangImage(R.id.btn_usecp_disabled, "@h_btn_useCp_disable");
        setMultiLangImage(R.id.btn_question, "@h_btn_question");
        setMultiLangImage(R.id.btn_question_disable, "@h_btn_question_disable");
        setMultiLangImage(R.id.space_compensation, "@h_space_compensation");
    }

    /**
     * Portrait phone images, including the campaign views that exist only in this layout.
     */
    private void changeLangPhonePort() {
        setMultiLangImage(R.id.space_play_price_camp, "@v_space_play_price_camp");
        setMultiLangImage(R.id.space_user_cp, "@v_space_user_cp");
        setMultiLangImage(R.id.space_user_cp_camp, "@v_space_user_cp_camp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.space_timercontinue, "@v_space_timercontinue");
        setMultiLangImage(R.id.space_timer_play, "@v_space_timerplay");
        setMultiLangImage(R.id.space_reserve_type, "@v_space_reserve");
        setMultiLangImage(R.id.btn_useticket, "@v_btn_useticket");
        setMultiLangImage(R.id.btn_usecp, "@v_btn_useCp");
        setMultiLangImage(R.id.btn_usecp_disabled, "@v_btn_useCp_disable");
        setMultiLangImage(R.id.btn_usecp_disabled_camp, "@v_btn_useCp_disable");
        setMultiLangImage(R.id.btn_question, "@v_btn_question");
        setMultiLangImage(R.id.btn_question_disable, "@v_btn_question_disable");
        setMultiLangImage(R.id.space_compensation, "@v_space_compensation");
    }

    /**
     * Portrait reservation ids from the language dictionary replace those
     * updateConfigureResourceID chose.
     */
    private void changeLangPort() {
        setMultiLangImage(R.id.btn_continue, "@v_btn_continue");
        setMultiLangImage(R.id.btn_continuing, "@v_btn_continue_preparation");
        DrawableBtnReservation = MyApplication.getInstance().getMultiLangDictionary().getResourceId("@v_btn_reserve");
        DrawableBtnReservationFull = MyApplication.getInstance().getMultiLangDictionary()
                .getResourceId("@v_btn_reservefull");
        DrawableBtnReservationCancel = MyApplication.getInstance().getMultiLangDictionary()
                .getResourceId("@v_btn_reserve_cancel");
    }

    private void changeLangTab() {
    }

    /**
     * Landscape tablet images, including the campaign views.
     */
    private void changeLangTabLand() {
        setMultiLangImage(R.id.space_play_price_camp, "@h_ipad_space_play_price_camp");
        setMultiLangImage(R.id.space_user_cp, "@h_ipad_space_user_cp");
        setMultiLangImage(R.id.space_user_cp_camp, "@h_ipad_space_user_cp_camp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.space_timercontinue, "@h_ipad_space_timercontinue");
        setMultiLangImage(R.id.space_timer_play, "@h_ipad_space_timerplay");
        setMultiLangImage(R.id.space_reserve_type, "@h_ipad_space_reserve");
        setMultiLangImage(R.id.btn_useticket, "@h_ipad_btn_useticket");
        setMultiLangImage(R.id.btn_usecp, "@h_ipad_btn_useCp");
        setMultiLangImage(R.id.btn_usecp_disabled, "@h_ipad_btn_useCp_disable");
        setMultiLangImage(R.id.btn_usecp_disabled_camp, "@h_ipad_btn_useCp_disable");
        setMultiLangImage(R.id.btn_question, "@h_ipad_btn_question");
        setMultiLangImage(R.id.btn_question_disable, "@h_ipad_btn_question_disable");
        setMultiLangImage(R.id.space_compensation, "@h_ipad_space_compensation");
    }

    /**
     * Portrait tablet images; this layout has no campaign views to set.
     */
    private void changeLangTabPort() {
        setMultiLangImage(R.id.space_user_cp, "@v_ipad_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.space_timercontinue, "@v_ipad_space_timercontinue");
        setMultiLangImage(R.id.space_timer_play, "@v_ipad_space_timerplay");
        setMultiLangImage(R.id.space_reserve_type, "@v_ipad_space_reserve");
        setMultiLangImage(R.id.btn_useticket, "@v_ipad_btn_useticket");
        setMultiLangImage(R.id.btn_usecp, "@v_ipad_btn_useCp");
        setMultiLangImage(R.id.btn_usecp_disabled, "@v_ipad_btn_useCp_disable");
        setMultiLangImage(R.id.btn_question, "@v_ipad_btn_question");
        setMultiLangImage(R.id.btn_question_disable, "@v_ipad_btn_question_disable");
        setMultiLangImage(R.id.space_compensation, "@v_ipad_space_compensation");
    }

    /**
     * Each call dismisses the previous alert and records the new type before building the dialog,
     * so the countdown tick can update its text. The dialog is shown only while the activity is
     * visible, but a set comfirmObject schedules an automatic close either way.
     */
    final void didShowAlert(int type) {

        dismissViewProgress();
        dismissAlert();

        crane_count_layout.setVisibility(View.GONE);

        String objectTitle = MLString.localized("#btn_confirm");
        // non-null: the activity is closed automatically after the alert
        String comfirmObject = null;

        String cancelTitle = MLString.localized("#btn_cancel");
        boolean useNoButton = true;
        String alertMSG;

        NOW_ALERT_TYPE = type;

        Dialog_Alert.AlertResultListener listener = null;

        switch (type) {
            // Confirming reports an error result and closes; there is no cancel button.
            case Values.DIALOG_PAYMENT_ERROR:
                objectTitle = MLString.localized("#back_prizelist");
                alertMSG = MLString.localized("#payment_err_msg");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        Intent Data = new Intent();
                        Data.putExtra("isErr", true);
                        setResult(RESULT_ERR, Data);

                        CloseHandler(false);
                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };

                useNoButton = false;
                break;

            // Closes automatically after three seconds with an error result, even if the user
            // never confirms.
            case Values.DIALOG_SOCKET_CONNECTION_ERR:

                alertMSG = MLString.localized("#err_socket_connection");

                objectTitle = MLString.localized("#back_prizelist");
                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        Intent Data = new Intent();
                        Data.putExtra("isErr", true);
                        setResult(RESULT_ERR, Data);
                        CloseHandler(false);
                    }

                    @Override
                    public void onCancelAlertResult() {
                    }

                };

                useNoButton = false;
                comfirmObject = "1";

                break;

            // Confirming gives up the turn, then closes one second later.
            case Values.DIALOG_EXIT_IN_CONTINUE:

                alertMSG = MLString.localized("#game_exit_game_yes_no");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        SocketNetworkService.instance.getSocketHelper()
                                .giveupPlay(SocketNetworkService.property.serviceList.service_product_id);
                        CloseHandler(false, 1000);
                    }

                    @Override
                    public void onCancelAlertResult() {
                        alert.cancel();
                    }
                };
                break;

            // Cancelling during prize mode shows the prize alert again.
            case Values.DIALOG_EXIT_IN_RESERVE:

                alertMSG = MLString.localized("#dialog_reserve_cancel");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        SocketNetworkService.instance.getSocketHelper()
                                .giveupPlay(SocketNetworkService.property.serviceList.service_product_id);

                        CloseHandler(false, 1000);
                    }

                    @Override
                    public void onCancelAlertResult() {
                        alert.cancel();

                        if (curPlayMode == Values.CRANE_MODE_PRIZE) {
                            didShowAlert(Values.DIALOG_PRIZE_OUT);
                        }
                    }
                };
                break;

            case Values.DIALOG_ADMIN_LOCK:

                alertMSG = MLString.localized("#game_admin_lock");
                objectTitle = MLString.localized("#back_prizelist");
                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        CloseHandler(false);

                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };
                useNoButton = false;
                comfirmObject = "1";
                break;

            // Campaign booths get a close-only notice; others get the charge prompt, whose
            // countdown text the tick keeps updated.
            case Values.DIALOG_NEED_CP:

                if (MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()) {

                    objectTitle = MLString.localized("#close");

                    alertMSG = String.format(
                            MLString.localized("#campaign_point_shortage"),
                            MLString.localized("#game_cp_unit")
                            , MLString.localized("#game_cp_unit")
                            , MLString.localized("#game_cp_unit")
                    );

                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onConfirmAlertResult() {
                        }

                        @Override
                        public void onCancelAlertResult() {
                        }
                    };

                    useNoButton = false;

                } else {

                    alertMSG = String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit"));

                    alertMSG += "\n";

                    objectTitle = MLString.localized("#dialog_confirm_charge");

                    // GameChargeAlertListener debounces the tap and opens the charge items 500 ms later.
                    listener = new GameChargeAlertListener(this);

                }

                break;

            // Uses the stored prize message when one exists. Confirming closes with a result;
            // otherwise the screen closes by itself after three seconds.
            case Values.DIALOG_NO_STOCK:
                alertMSG = (alert_msg == null)
                        ? MLString.localized("#game_status_prizeout_maintenance_message")
                        : alert_msg;

                alert_msg = null;

                objectTitle = MLString.localized("#back_prizelist");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {

                        PRIZEOUT_GOTOPRIZELIST = true;
                        closeActivity(true);

                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };
                useNoButton = false;
                comfirmObject = "1";
                break;

            // The tick appends the remaining mm:ss to this message while it is open.
            case Values.DIALOG_ABNORMAL_LOCK:
                alertMSG = MLString.localized("#waiting_resume_player");

                objectTitle = MLString.localized("#back_prizelist");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {

                        CloseHandler(false);

                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };

                useNoButton = false;
                break;

            case Values.DIALOG_CHARGE_LOCK_FOR_VIEWER:

                alertMSG = MLString.localized("#mess_player_charge");

                objectTitle = MLString.localized("#back_prizelist");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {

                        CloseHandler(false);

                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };

                useNoButton = false;
                break;

            // Confirming opens the charge page. The first time in the continue popup it also
            // requests the longer charge countdown and marks the resume.
            case Values.DIALOG_CHARGE_LOCK_FOR_GAMER:

                alertMSG = String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit"));

                alertMSG += "\n";

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {

                        showChargeItems();
                        if (curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP && is_firstCharge
                                && !SocketNetworkService.property.isMyResume) {

                            is_firstCharge = false;
                            SocketNetworkService.property.isMyResume = true;
                            continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                            SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                        }
                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };
                break;

            // A user holding a reservation or continuing is asked about leaving the queue instead
            // of closing straight away.
            case Values.DIALOG_PRIZE_OUT:
                alertMSG = (alert_msg == null)
                        ? MLString.localized("#game_status_prizeout_maintenance_message")
                        : alert_msg;

                alert_msg = null;

                objectTitle = MLString.localized("#back_prizelist");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        if (isReserved || IS_CONTINUE) {
                            didShowAlert(Values.DIALOG_EXIT_IN_RESERVE);
                        } else {
                            PRIZEOUT_GOTOPRIZELIST = true;
                            closeActivity(true);
                        }
                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };

                useNoButton = false;
                break;

            case Values.DIALOG_CANNOT_PLAY:
                alertMSG = TextUtils.isEmpty(messageFromCO)
                        ? MLString.localized("#dialog_cannot_play")
                        : messageFromCO;

                objectTitle = MLString.localized("#back_prizelist");
                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        closeActivity(false);
                    }

                    @Override
                    public void onCancelAlertResult() {
                    }
                };

                useNoButton = false;
                comfirmObject = "1";
                break;

            // Confirming cancels on the server, then resets the button to reserve; the check in
            // showReserveButton may show full instead.
            case Values.DIALOG_CANCEL_RESERVE:

                alertMSG = MLString.localized("#dialog_reserve_cancel");

                listener = new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {

                        isReserved = false;

                        SocketNetworkService.instance.requestCancelReservation();

                        setReserveLayoutType(0);

                        showReserveButton();
                    }

                    @Override
                    public void onCancelAlertResult() {
                        alert.cancel();
                    }
                };
                break;

            // Unknown types show an empty message with the default buttons.
            default:
                alertMSG = "";
                break;
        }

        alert = new Dialog_Alert(this);
        alert.setMsg(alertMSG);
        alert.setConfirmTitle(objectTitle);
        alert.setCancelTitle(cancelTitle);

        alert.setIsUseCancelBtn(useNoButton);

        alert.setAlertListener(listener);
        // Not cancelable, and the key listener consumes back presses, so only the buttons can
        // close the dialog.
        alert.setCancelable(false);

        alert.setOnDismissListener(this::resetAlertType);
        alert.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        if (MyApplication.isActivityVisible()) {
            dismissViewProgress();
            try {
                alert.show();
            } catch (Exception e) {
                // the window may already be gone
            }
        }

        // A set comfirmObject marks the types that close on their own after three seconds;
        // no-stock and cannot-play close with a result.
        if (comfirmObject != null) {
            switch (type) {
                case Values.DIALOG_NO_STOCK:
                case Values.DIALOG_CANNOT_PLAY:
                    CloseHandler(true, 3000);
                    break;

                case Values.DIALOG_SOCKET_CONNECTION_ERR:
                    Intent Data = new Intent();
                    Data.putExtra("isErr", true);
                    setResult(RESULT_ERR, Data);
                    CloseHandler(false, 3000);
                    break;

                default:
                    CloseHandler(false, 3000);
                    break;
            }
        }

    }

    /**
     * Acts only on a showing alert; one built while the activity was hidden keeps its reference
     * and type.
     */
    final void dismissAlert() {
        if (alert != null && alert.isShowing()) {
            alert.cancel();
            alert.dismiss();
            alert = null;
            alert_msg = null;
            NOW_ALERT_TYPE = 0;
            is_dialog_lock = false;
        }
    }

    /**
     * Pending blinks are cleared first. Joystick play enables only the joystick. For X, only X is
     * enabled with the phase tag at ON1; for Y, only Y is enabled and the camera icon shows side.
     */
    private void startBtnFlickerAction(boolean isAxcisXYZ) {
        btnHandler.removeCallbacksAndMessages(null);
        if (NOW_PLAY_TYPE == "JOYSTICK") {
            crane_btn_move_z.setOnTouchListener(null);
            btn_joystick.setOnTouchListener(this);
            btn_joystick.setImageResource(R.drawable.v_btn_joystick);
            setMultiLangImage(R.id.btn_camera_direction, "@btn_camera_direction_front");
            return;
        } else if (isAxcisXYZ) {
            crane_btn_move_x.setOnTouchListener(this);
            crane_btn_move_y.setOnTouchListener(null);
            setMultiLangImage(R.id.btn_camera_direction, "@btn_camera_direction_front");

            crane_btn_move_x.setTag(BTN_IMG_ON1);

            if (IS_LEFT) {
                crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnNor);
            } else {
                crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnNor);
            }

            crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);
        } else {
            crane_btn_move_x.setOnTouchListener(null);
            crane_btn_move_y.setOnTouchListener(this);
            setMultiLangImage(R.id.btn_camera_direction, "@btn_camera_direction_side");

            crane_btn_move_y.setTag(BTN_IMG_ON1);

            crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnNor);

            if (IS_LEFT) {
                crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
            } else {
                crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);
            }
        }
    }

    /**
     * Ignored after a timeout so controls stay disabled.
     */
    @SuppressLint("ClickableViewAccessibility")
    final void startBtnFlicker(boolean isAxcisXYZ) {
        if (is_timeout) {
            return;
        }
        startBtnFlickerAction(isAxcisXYZ);

    }

    /**
     * The station number comes from machineInfo.no without its "dai_" prefix: "dai_7" gives 7. If
     * parsing fails, the rest of the try block is skipped, so play type, IS_LEFT and compensation
     * keep their previous values and the number shows as 0.
     */
    final void notifyChangeValues() {
        int daiNo = 0;
        try {
            daiNo = Integer.parseInt(SocketNetworkService.property.machineInfo.no.replace("dai_", ""));
            int machineId = SocketNetworkService.property.serviceList.machine_id;
            boolean isTopCamera = SocketNetworkService.property.is_topCamera;
            btn_camera_bird.setVisibility(isTopCamera ? View.VISIBLE : View.GONE);
            NOW_MACHINE_ID = machineId;
            switch (machineId) {
                case 22:
                case 4:
                case 5:
                case 9:
                    NOW_PLAY_TYPE = "JOYSTICK";
                    break;
                case 6:
                    NOW_PLAY_TYPE = "GONE";
                    break;
                case 7:
                    NOW_PLAY_TYPE = "CLENA";
                    break;
                case 8:
                    NOW_PLAY_TYPE = "POCHITORE";
                    camera_direction = 2;
                    break;
                default:
                    break;
            }
            IS_LEFT = SocketNetworkService.property.machineInfo.move_type.equals("L");

            if (SocketNetworkService.property.po_auto_type > 0) {
                view_compensation.setVisibility(View.VISIBLE);
            } else {
                view_compensation.setVisibility(View.GONE);
            }
            text_compensation.setText(SocketNetworkService.property.accumulated_play_count + "/"
                    + SocketNetworkService.property.po_auto_count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // %03d pads and %S uppercases: 7 with dai_display "a" shows "007A".
        crane_game_value.setText(String.format("%03d%S", daiNo,
                SocketNetworkService.property.serviceList.dai_display));
        crane_watch_count.setText("" + SocketNetworkService.instance.getViewingPeople());
        SocketNetworkService.instance.getWaitPeoplesText();
        SocketNetworkService.instance.getWaitNumberText();
        SocketNetworkService.instance.getWaitPeople();
        SocketNetworkService.instance.getWaitNumber();
        // Marks a reservation when the user's position is within the queue: position 2 of 5 sets
        // it. This method never clears it.
        if (SocketNetworkService.instance.getWaitNumber() > 0
                && SocketNetworkService.instance.getWaitPeople() >= SocketNetworkService.instance.getWaitNumber()) {
            isReserved = true;
        }
        setWaitPeopleText();
        text_view_playprice.setText("" + SocketNetworkService.property.serviceList.service_price);
        text_view_playprice_camp.setText("" + SocketNetworkService.property.serviceList.service_price);
        // A ticket price of 0 is shown as "--".
        if (SocketNetworkService.property.serviceList.price_ticket == 0) {
            text_view_playticket.setText("--");
        } else {
            text_view_playticket.setText("" + SocketNetworkService.property.serviceList.price_ticket);
        }
        setUserCPtoView();
    }

    /**
     * Opens the prize info page for the service code and product index, sized from 100 dp around
     * the screen centre; closing it restores full screen.
     */
    private void showGiftInfo() {
        String url = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.OVERLAY_GIFT_INFO.getValue()
                + "?sc="
                + SocketNetworkService.property.serviceList.service_code
                + "&pi="
                + SocketNetworkService.property.serviceList.product_idx;

        DialogNoticeWebpage popUp = new DialogNoticeWebpage(this, url);

        popUp.activity_game = this;

        popUp.popHelper.setViewLeft(screenWidth / 2);
        popUp.popHelper.setViewTop(screenHeight / 2);

        popUp.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
        popUp.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));

        popUp.show();

        popUp.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("Tavrin on Dismiss");
                showFullScreen();
            }
        });
    }

    /**
     * Opens the inquiry page with the station number and service title as query parameters.
     */
    private void showAskView() {
        String stationNo = SocketNetworkService.property.getDaiNumber();
        String comment = SocketNetworkService.property.serviceList.service_title;

        String params = "&dai=" + stationNo
                + "&title=" + comment;

        String url = Activity_Web.createAskWebViewURL(this, URLs.URL_ASK, params);

        DialogNoticeWebpage popUp = new DialogNoticeWebpage(this, url,
                R.drawable.continue_modal_frame_03);

        popUp.popHelper.setViewLeft(screenWidth / 2);
        popUp.popHelper.setViewTop(screenHeight / 2);

        popUp.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
        popUp.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));

        popUp.show();

    }

    private void showLawView() {
        String url = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.OVERLAY_LAW.getValue();
        DialogNoticeWebpage popUp = new DialogNoticeWebpage(this, url);
        popUp.popHelper.setViewLeft(screenWidth / 2);
        popUp.popHelper.setViewTop(screenHeight / 2);
        popUp.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
        popUp.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
        popUp.show();
    }

    /**
     * Only Japanese shows the law notice; other languages always hide it.
     */
    private void showLawText(int visibility) {
        if (LangUtil.getUserSettingLang() == LangUtil.SUPPORT_LANG.ja) {
            getViewById(R.id.playview_law).setVisibility(visibility);
            return;
        }
        getViewById(R.id.playview_law).setVisibility(View.GONE);
    }

    /**
     * The dialog is tracked so onResume can close the outside app it opens and a dismissal reloads
     * balances.
     */
    final void showChargeItems() {
        String url = Constants.WEBVIEW_HOST + LangUtil.getLangPath()
                + URLs.URL_PURCHASE.getValue();

        DialogNoticeWebpage chargeDialog = new DialogNoticeWebpage(this, url,
                R.drawable.continue_modal_frame_03);

        chargeDialog.popHelper.setViewLeft(screenWidth / 2);
        chargeDialog.popHelper.setViewTop(screenHeight / 2);

        chargeDialog.popHelper.setViewWidth(globals.methods
                .convertDPtoPX(100));
        chargeDialog.popHelper.setViewHeight(globals.methods
                .convertDPtoPX(100));

        isOpenChargeDialog = true;
        dialog_game_charge = chargeDialog;

        chargeDialog.setOnDismissListener(this::onChargeDialogDismissAction);
        chargeDialog.show();

    }

    /**
     * The runnable is posted to a Handler on the calling thread's looper.
     */
    final void delay(long delay, Runnable run) {
        Handler handler = new Handler();

        handler.postDelayed(run, delay);
    }

    public static void setAuth(String auth) {
        Activity_Game.sAuth = auth;
    }

    private void showSettingPopup(boolean isVisible) {
        if (isVisible) {
            is_showSetting = true;
            view_setting_pop.setVisibility(View.VISIBLE);
        } else {
            is_showSetting = false;
            view_setting_pop.setVisibility(View.GONE);
        }
    }

    private void showIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * A null or already-closed dialog throws inside the try and is ignored; the state is reset
     * either way.
     */
    public void closeChargeDialog() {
        try {
            dialog_game_charge.dismiss();
        } catch (Exception e) {

        }

        isOpenChargeDialog = false;
        dialog_game_charge = null;
    }

    private void refreshUserCP() {
        ApiRequester.requestAPIUserPoint(globals, this);
    }

    /**
     * Copies the drawing cache before disabling it, because the cache bitmap belongs to the view.
     * Returns null when the view has no cache.
     */
    public Bitmap getViewCapture(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawingCache);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Write errors are printed and the
     * stream is closed in every case.
     */
    public void saveCapture(View view, File file) {
        Bitmap viewCapture = getViewCapture(view);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file, false);
            viewCapture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Results other than OK are not passed on to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back does nothing; leaving goes through the return button and its confirmations.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Every click is debounced for 500 ms before it is dispatched.
        if (waitButtonClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_PrizeInfo:
                showGiftInfo();
                return;
            // A reserved user is asked to confirm leaving the queue, a user in the continue or
            // countdown-ready mode is asked to confirm giving up, and anyone else closes at once.
            case R.id.btn_ReturnList:
                if (isReserved) {
                    didShowAlert(Values.DIALOG_EXIT_IN_RESERVE);
                    return;
                }
                if (curPlayMode != Values.CRANE_MODE_CONTINUE_POPUP && curPlayMode != Values.CRANE_MODE_COUNTDOWN_READY) {
                    CloseHandler(false);
                    return;
                }
                didShowAlert(Values.DIALOG_EXIT_IN_CONTINUE);
                return;
            case R.id.btn_camera_bird:
                if (camera_direction != 2 && is_cameraEnable) {
                    changeCameraDirection(2, 0);
                }
                break;
            // Toggles front and side; from the bird view it goes to front.
            case R.id.btn_camera_direction:
                if (!is_cameraEnable) {
                    break;
                }
                if (camera_direction == 0) {
                    camera_direction = 1;
                } else {
                    camera_direction = 0;
                }
                changeCameraDirection(camera_direction, 0);
                return;
            case R.id.btn_close_setting:
                showSettingPopup(false);
                return;
            // A payable tap resets the control level and pays. The countdown tick is removed
            // whenever the handler exists, even when the payment was blocked.
            case R.id.btn_continue:
                if (is_showSetting) {
                    break;
                }
                if (isPayable) {
                    control_level = 1;
                    is_xWaiting = false;
                    startPaymentTimer();
                    procConsumeRequestPay();
                }
                if (instantUIHandler == null) {
                    break;
                }
                instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                return;
            case R.id.btn_cp_chage:
                showChargeItems();
                if (curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP && is_firstCharge
                        && !SocketNetworkService.property.isMyResume) {
                    is_firstCharge = false;
                    SocketNetworkService.property.isMyResume = true;
                    continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                    SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                    return;
                }
                break;
            case R.id.btn_question:
                if (btn_question_disable.getVisibility() == View.VISIBLE) {
                    break;
                }
                // In the continue popup this triggers the charge-time request once; during play it
                // only sets useRequestTime for the next popup.
                if (curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP && is_firstCharge && !SocketNetworkService.property.isMyResume) {
                    is_firstCharge = false;
                    continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                    SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                } else if (curPlayMode == Values.CRANE_MODE_PLAY && is_firstCharge) {
                    useRequestTime = true;
                }
                showAskView();
                return;
            // Point payment with too few points shows the charge prompt: a price of 100 with 80
            // points. Ticket payment skips the check.
            case R.id.btn_reservation:
                if (is_showSetting) {
                    break;
                }
                if (!isReserved) {
                    if (paymentType == PaymentType.point
                            && globals.prefs.getUserCP() < SocketNetworkService.property.serviceList.service_price) {
                        didShowAlert(Values.DIALOG_NEED_CP);
                        return;
                    }
                    SocketNetworkService.instance.requestReservation();
                    return;
                }
                didShowAlert(Values.DIALOG_CANCEL_RESERVE);
                return;
            // Saves the video frame as a PNG named by timestamp; mkdir creates only the last
            // folder.
            case R.id.btn_screen_shot: {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                Date date = new Date(System.currentTimeMillis());
                File file = new File(Environment.getExternalStorageDirectory() + "/CloudCatcher/"
                        + format.format(date) + ".png");
                file.getParentFile().mkdir();
                saveCapture(mSurfaceView, file);
                Toast.makeText(this, format.format(date), Toast.LENGTH_SHORT).show();
                return;
            }
            case R.id.btn_setting:
                showSettingPopup(true);
                return;
            // The second pay path: it also clears useRequestTime, so a question asked earlier no
            // longer extends a later continue.
            case R.id.btn_start:
                if (is_showSetting || !isPayable) {
                    break;
                }
                control_level = 1;
                is_xWaiting = false;
                useRequestTime = false;
                startPaymentTimer();
                procConsumeRequestPay();
                return;
            case R.id.btn_ticketinfo:
                updateTicketInfo();
                space_ticket_info.setVisibility(View.VISIBLE);
                return;
            // The visible button shows the current type, so tapping it switches to the other.
            case R.id.btn_usecp:
                setPaymentType(PaymentType.ticket);
                return;
            case R.id.btn_useticket:
                setPaymentType(PaymentType.point);
                return;
            // Stores pattern 0, 2 or 1 and updates the highlighted button.
            case R.id.btn_vib_off:
                globals.prefs.setVibePettern(0);
                updateBtnViveResource();
                return;
            case R.id.btn_vib_on:
                globals.prefs.setVibePettern(2);
                updateBtnViveResource();
                return;
            case R.id.btn_vib_one:
                globals.prefs.setVibePettern(1);
                updateBtnViveResource();
                return;
            case R.id.playview_law:
                showLawView();
                return;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        showFullScreen();
    }

    /**
     * Same end-of-turn state as the timer's finish, but no stop command is sent.
     */
    public void procTimeout() {
        countDownTimerHelper.stopTimer();
        crane_play_time.setText("00:00");
        if (btnHandler != null) {
            btnHandler.removeCallbacksAndMessages(null);
        }
        is_endControl = true;
        is_timeout = true;
        procAllDisableButton();
    }

    /**
     * The balance goes to both the normal and campaign views, then payment buttons are re-checked
     * against the new ticket count.
     */
    public void setUserCPtoView() {
        String userCP = Integer.toString(globals.prefs.getUserCP());
        if (crane_total_point != null) {
            crane_total_point.setText(userCP);
        }
        if (crane_total_point_camp != null) {
            crane_total_point_camp.setText(userCP);
        }
        int userTicketCount = globals.prefs.getUserTicketCount();
        if (crane_total_ticket != null) {
            crane_total_ticket.setText(Integer.toString(userTicketCount));
        }
        updateViewPaymentType();
    }

    /**
     * Fills the ticket panel from preferences before onClick makes it visible.
     */
    public void updateTicketInfo() {
        TextView titleView = (TextView) getViewById(R.id.ticket_info_title);
        TextView listView = (TextView) getViewById(R.id.ticket_info_list);
        TextView countView = (TextView) getViewById(R.id.ticket_info_count);
        TextView commentView = (TextView) getViewById(R.id.ticket_info_comment);
        listView.setText(makeTicketInfoText());
        countView.setText(makeTicketOtherInfoText());
        titleView.setText(MLString.localized("#ticket_info_title"));
        commentView.setText(MLString.localized("#ticket_info_comment"));
    }
}
