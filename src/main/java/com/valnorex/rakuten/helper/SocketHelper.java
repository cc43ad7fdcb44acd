/*
 * Keeps one TCP connection to a controller and exchanges length-prefixed protobuf frames over it.
 * Each request method builds a Messages object, getStream wraps it in an 8-byte header (payload
 * length, then protocol number, both little-endian fixed32) followed by the payload, and send
 * writes it on a single-thread executor so frames leave in call order. connectSocket opens the
 * socket on a background thread, retrying on IOException, then starts connectReceiver. The
 * receiver thread rebuilds frames from the byte stream, parses each one by protocol number and
 * hands it to the SocketReceiveListener. The socket, isOnCraning, cameraIndex, the listeners and
 * the people counters are shared by caller, connect, receive and send threads, and closeSocket
 * clears both listeners.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.protobuff.Messages;
import com.valnorex.rakuten.utils.Infomation;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton from getInstance. connectSocket uses whatever controller_ip and
 * controller_port setIP last stored, and every request method quietly returns while socket is
 * null.
 */
public class SocketHelper {
    /**
     * Protocol number written into the frame header for AuthRequest payloads by requestAuth.
     */
    public static final int AUTH_REQUEST_VALUE = 4;
    public static final String CP_CHARGE_REQUEST = "CP_CHARGE_REQUEST";
    /**
     * Protocol number for PayRequest frames, shared by requestPay, giveupPlay and
     * requestCPChargeCancel.
     */
    public static final int PAYMENT_REQUEST_VALUE = 12;
    /**
     * Never sent on the wire. The receive loop passes it as the status argument of onReceived when
     * the socket is null or a read or parse throws.
     */
    public static final int CLOSE_SOCKET = 16;

    /**
     * Index i holds the label "i:NAME" for protocol number i, from 0 to 16, in the same numbering
     * the receive switch uses.
     */
    public static final String[] MESSAGE_TYPE_ID_NAME = {"0:not defined Message", "1:MACHINE_STATUS_VALUE", "2:PROCESS_MESSAGE_VALUE", "3:ERROR_MESSAGE_VALUE", "4:not defined Message", "5:AUTH_MESSAGE_VALUE", "6:not defined Message", "7:not defined Message", "8:CHANGE_CAMERA_VALUE", "9:MOVE_VALUE", "10:EXIT_VALUE", "11:SESSION_VALUE", "12:not defined Message", "13:PAYMENT_RESPONSE_VALUE", "14:RESERVATION_REQUEST_VALUE", "15:RESERVATION_RESPONSE_VALUE", "16:CLOSE_SOCKET"};

    /**
     * Camera indices sent as camera_index in ChangeCamera and kept in cameraIndex. Only
     * VIDEO_DIV_SIDE changes behaviour elsewhere, because moveJoyStick remaps directions for it.
     */
    public static final int VIDEO_DIV_FRONT = 0;
    public static final int VIDEO_DIV_SIDE = 1;
    public static final int VIDEO_DIV_BIRD = 2;

    /**
     * Null until connectSocket succeeds, and set back to null by closeSocket only when close()
     * does not throw. Most request methods test it for null before building a frame.
     */
    public Socket socket;
    /**
     * Loop condition for the receive thread. setInit sets it to true, and closeSocket sets it to
     * false so the loop stops at its next check.
     */
    public boolean isOnCraning = true;
    /**
     * The port is stored as text and turned into an int with globals.methods.convertStrToInt only
     * at the moment the socket is created.
     */
    public String controller_ip = "";
    public String controller_port = "0";
    /**
     * The three counters are kept as strings and overwritten on the receive thread by
     * AUTH_MESSAGE, SESSION and RESERVATION_RESPONSE frames, then read by other code.
     */
    public String viewing_people = "";
    public String wait_people = "";
    public String wait_number = "";

    private static SocketHelper mInstance;
    /**
     * The context given on the first getInstance call is kept for the life of the singleton.
     * closeSocket uses it to dismiss a progress view when it is an Activity_Base.
     */
    private Context context;
    private Globals globals;
    private Thread receiveThread = null;
    // 送信は1本のスレッドで順番に行う(移動と停止の順序が入れ替わらないように)
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Camera most recently requested through cameraBird, cameraFront or cameraSide, set before the
     * request is sent and not confirmed by any reply. closeSocket resets it to 0, which is the
     * front camera.
     */
    private int cameraIndex = 0;
    private SocketConnectListener socketConnectListener;
    private SocketReceiveListener socketReceiveListener;
    /**
     * right camera key map
     */
    private static HashMap<String, String> JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT;

    /**
     * left camera key map
     */
    private static HashMap<String, String> JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT;

    /**
     * Counts consecutive IOException failures while connecting. A success resets it, and so does
     * giving up after the fourth attempt.
     */
    private int retryConnetCount;

    static {
        // Side-camera direction remaps used by moveJoyStick. The LEFT map turns each direction 90
        // degrees counter-clockwise, for example UP to LEFT and LEFT to DOWN. The RIGHT map turns
        // each one clockwise, for example UP to RIGHT and RIGHT to DOWN.
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT = new HashMap<>();
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT = new HashMap<>();

        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT_UP", "LEFT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("UP", "LEFT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT_UP", "LEFT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT", "DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT", "UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT_DOWN", "RIGHT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("DOWN", "RIGHT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT_DOWN", "RIGHT_UP");

        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT_UP", "RIGHT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("UP", "RIGHT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT_UP", "RIGHT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT", "UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT", "DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT_DOWN", "LEFT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("DOWN", "LEFT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT_DOWN", "LEFT_DOWN");
    }

    /**
     * onSocketConnectSuccess fires after the socket opens and the receiver starts.
     * onSocketCutConnect comes from closeSocket and from send's reconnect paths. onSocketNoConnect
     * fires when a connect attempt gives up.
     */
    public interface SocketConnectListener {
        void onSocketConnectSuccess();

        void onSocketCutConnect();

        void onSocketNoConnect();
    }

    public void setSocketConnectListener(SocketConnectListener listener) {
        this.socketConnectListener = listener;
    }

    /**
     * status is the frame's protocol number, or CLOSE_SOCKET, or EXIT_GAME. result is usually the
     * decoded message's status field. Callbacks run on the receive thread, not the Android main
     * thread.
     */
    public interface SocketReceiveListener {
        // please single event
        // if it needs many data, use bundle
        void onReceived(int status, int result, Bundle data);
    }

    public void setSocketReceiveListener(SocketReceiveListener listener) {
        this.socketReceiveListener = listener;
    }

    /**
     * Lazily creates the instance without locking. Any context passed after the first call is
     * ignored.
     */
    public static SocketHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SocketHelper(context);
        }
        return mInstance;
    }

    /**
     * Caches Globals, which supplies the port converter and the stored user id and key used by
     * requestAuth.
     */
    private SocketHelper(Context context) {
        this.context = context;
        globals = Globals.getInstance(context);
        retryConnetCount = 0;
    }


    /**
     * Builds one outgoing frame: 4 bytes of payload length, 4 bytes of protocol, then the payload,
     * which is the layout the receive loop parses. For example, a 10-byte Move payload with
     * protocol 9 gives an 18-byte frame whose first 4 bytes encode 10 and next 4 encode 9. An
     * IOException at any step is only printed, and the stream built so far is still returned.
     */
    private ByteArrayOutputStream getStream(byte[] message, int protocol) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CodedOutputStream ob = CodedOutputStream.newInstance(output);
        try {
            ob.writeFixed32NoTag(message.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ob.writeFixed32NoTag(protocol);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ob.writeRawBytes(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // CodedOutputStream buffers internally, so without this flush the
            // ByteArrayOutputStream would be returned short or empty.
            ob.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Re-enables the receive loop and clears the stored auth key. Requests made before the next
     * AUTH_MESSAGE arrives therefore carry an empty auth key.
     */
    private void setInit() {
        isOnCraning = true;
        Activity_Game.setAuth("");
    }

    /**
     * Sends a ChangeCamera frame with protocol 8 and video spec 0. cameraIndex is updated before
     * send, so it changes even if the write later fails.
     */
    public void cameraBird() {
        if (socket == null) {
            return;
        }
        cameraIndex = VIDEO_DIV_BIRD;
        UtilLog.info("cameraBird");
        Messages.ChangeCamera.Builder changeCamera = Messages.ChangeCamera.newBuilder();
        changeCamera.setAuthKey(Activity_Game.getAuth());
        changeCamera.setCameraIndex(VIDEO_DIV_BIRD);
        changeCamera.setVideoSpec(0);
        byte[] message = changeCamera.build().toByteArray();
        ByteArrayOutputStream output = getStream(message, 8);
        send(output.toByteArray());
    }

    /**
     * Same frame as cameraBird but with the front index. Selecting front also turns off the
     * side-camera joystick remap.
     */
    public void cameraFront() {
        if (socket == null) {
            return;
        }
        UtilLog.info("cameraFront");
        cameraIndex = VIDEO_DIV_FRONT;
        Messages.ChangeCamera.Builder changeCamera = Messages.ChangeCamera.newBuilder();
        changeCamera.setAuthKey(Activity_Game.getAuth());
        changeCamera.setCameraIndex(VIDEO_DIV_FRONT);
        changeCamera.setVideoSpec(0);
        byte[] message = changeCamera.build().toByteArray();
        ByteArrayOutputStream output = getStream(message, 8);
        send(output.toByteArray());
    }

    /**
     * Selects the side camera, after which moveJoyStick remaps every direction key through the
     * keymaps.
     */
    public void cameraSide() {
        if (socket == null) {
            return;
        }
        cameraIndex = VIDEO_DIV_SIDE;
        UtilLog.info("cameraSide");
        Messages.ChangeCamera.Builder changeCamera = Messages.ChangeCamera.newBuilder();
        changeCamera.setAuthKey(Activity_Game.getAuth());
        changeCamera.setCameraIndex(VIDEO_DIV_SIDE);
        changeCamera.setVideoSpec(0);
        byte[] message = changeCamera.build().toByteArray();
        ByteArrayOutputStream output = getStream(message, 8);
        send(output.toByteArray());
    }

    /**
     * Ends the session from whatever thread calls it, whether caller, receive loop, connect thread
     * or send executor. It hides any progress view, closes the socket, gives the connect listener
     * a final onSocketCutConnect, drops both listeners, stops the receive loop and resets the
     * camera to front.
     */
    public void closeSocket() {
        UtilLog.info("Armiwa closeSocket");
        // Only an Activity_Base that is not finishing has its progress dismissed. The dismissal
        // runs on the calling thread.
        if (this.context instanceof Activity_Base) {
            if (!((Activity_Base) this.context).isFinishing()) {
                if (((Activity_Base) this.context).isShowingProgress()) {
                    ((Activity_Base) this.context).dismissViewProgress();
                }
            }
        }

        // If close() throws, the field keeps pointing at the socket, and isSocketClosed reports it
        // through socket.isClosed().
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The listener is notified before it is cleared, so this is the last connect callback
        // until a new one is set.
        if (this.socketConnectListener != null) {
            this.socketConnectListener.onSocketCutConnect();
        }
        // Callers must register listeners again after every closeSocket if they want further
        // callbacks.
        this.socketReceiveListener = null;
        this.socketConnectListener = null;

        isOnCraning = false;
        cameraIndex = 0;
    }

    /**
     * Starts a new receive thread and stops the previous one. A frame can span several reads or
     * share a read with other frames, so unparsed bytes carry over between iterations in
     * readBuffer.
     */
    public void connectReceiver() {
        UtilLog.info("Enter to receive loop");
        // kill old receive loop
        if (receiveThread != null && receiveThread.isAlive()) {
            // interrupt() sets the flag but does not unblock a java.net.Socket read. The old
            // thread leaves only after its current read returns, and it then skips closeSocket
            // because it is interrupted.
            receiveThread.interrupt();
        }

        receiveThread = new Thread() {
            public void run() {
                // Bytes received but not yet parsed, starting at a frame boundary. Null means
                // nothing is pending.
                byte[] readBuffer = null;
                // An interrupted loop has been replaced by a newer one, which owns the socket.
                while (isOnCraning && !isInterrupted()) {
                    try {

                        // With no socket, each pass reports CLOSE_SOCKET and loops again for as
                        // long as isOnCraning stays true.
                        if (socket == null) {
                            UtilLog.info("Socket is null @ recv loop");

                            if (socketReceiveListener != null) {
                                socketReceiveListener.onReceived(SocketHelper.CLOSE_SOCKET, 0, null);
                            }

                            continue;
                        }

                        // At most 1024 bytes are taken per read, so a larger frame is gathered
                        // over several passes through readBuffer.
                        byte[] recv_buf = new byte[1024];
                        InputStream input = socket.getInputStream();
                        UtilLog.info("socket Wait to receive a message...");
                        // Blocks until data arrives. It returns -1 once the controller closes its
                        // side, which ends the loop below.
                        int receiveMessageSize = input.read(recv_buf);
                        UtilLog.info("readByteCount:" + receiveMessageSize);

                        if (receiveMessageSize > 0) {
                            // TCP stream

                            byte[] ori_stream_buffer;
                            // New bytes are appended to any pending ones. For example, 5 pending
                            // bytes plus 20 read gives a 25-byte buffer that is parsed from its
                            // start.
                            if (readBuffer == null) {
                                ori_stream_buffer = new byte[receiveMessageSize];
                                System.arraycopy(recv_buf, 0, ori_stream_buffer, 0, receiveMessageSize);

                            } else {
                                ori_stream_buffer = new byte[readBuffer.length + receiveMessageSize];
                                System.arraycopy(readBuffer, 0, ori_stream_buffer, 0, readBuffer.length);
                                System.arraycopy(recv_buf, 0, ori_stream_buffer, readBuffer.length, receiveMessageSize);

                            }

                            readBuffer = ori_stream_buffer.clone();

                            UtilLog.info("readBuffer.length:" + readBuffer.length);

                            // At least 8 bytes are needed before the length and protocol header
                            // can be read. Shorter remainders wait for the next read.
                            while (readBuffer != null && readBuffer.length >= 8) {
                                // TCP stream parsing loop
                                // not exits this loop untill complete the parsing...

                                CodedInputStream ib = CodedInputStream.newInstance(readBuffer);
                                // msglen counts only the payload, so a whole frame is 8 + msglen
                                // bytes. For example, msglen 12 means a 20-byte frame, and a
                                // 30-byte buffer leaves 10 bytes for the next frame.
                                int msglen = ib.readFixed32();
                                UtilLog.info("TCP stream check. msglen:" + msglen);

                                int full_packet_size = 8 + msglen;

                                // The frame is incomplete, so readBuffer is kept whole and the
                                // header is parsed again from byte 0 after the next read.
                                if (readBuffer.length < full_packet_size) {
                                    // need wait to receipt other packets ; recovery a buffer for append next other stream
                                    // full_packet_size not satisfied payload length
                                    UtilLog.info("RECV 3:");
                                    // not demaged remain packets

                                    break;

                                } else {
                                    // readBuffer.length >= full_packet_size

                                    int protocolnumber = ib.readFixed32();
                                    UtilLog.info("PB2 header:" + protocolnumber);

                                    // readRawBytes : raw readed; consumed bytes
                                    // message is not include header byte
                                    byte[] message = ib.readRawBytes(msglen);
                                    UtilLog.info("payload.length:" + message.length);

                                    // The buffer is trimmed before dispatch, so a parse exception
                                    // below loses only the current frame and not the bytes after
                                    // it.
                                    if (readBuffer.length == full_packet_size) {
                                        UtilLog.info("Fitted packet size in TCP stream");
                                        // all mesage consumed; empty a buffer

                                        readBuffer = null;
                                    } else {
                                        UtilLog.info("multi-messages in TCP stream");
                                        // exists next part of packets
                                        byte[] current_recv_buffer = new byte[readBuffer.length - full_packet_size];
                                        System.arraycopy(readBuffer, full_packet_size, current_recv_buffer, 0, current_recv_buffer.length);
                                        readBuffer = current_recv_buffer.clone();
                                    }

                                    Messages.MachineStatus status;
                                    Messages.ProcessMessage process;
                                    Messages.AuthMessage auth;
                                    Messages.Session session;
                                    Messages.PrizeOut prizeout;
                                    Messages.PayResponse payResponse;
                                    Messages.ReservationResponse reservation;

                                    Bundle bundle = null;

                                    // Dispatches on the header's protocol number. Each handled
                                    // case passes that number as onReceived's status and the
                                    // message's own status field as result. Protocols 3, 8, 9, 10
                                    // and 14 are only logged.
                                    switch (protocolnumber) {
                                        case 1: // MACHINE_STATUS
                                            // MACHINE_STATUS sends no Bundle. Only the status
                                            // value reaches the listener.
                                            status = Messages.MachineStatus.parseFrom(message);

                                            UtilLog.info("RECV MACHINE_STATUS:" + status);

                                            if (socketReceiveListener != null) {
                                                socketReceiveListener.onReceived(1, status.getStatus(), null);
                                            }

                                            break;
                                        case 2: // PROCESS_MESSAGE
                                            process = Messages.ProcessMessage.parseFrom(message);

                                            bundle = new Bundle();
                                            bundle.putString("message", process.getMessage());

                                            UtilLog.info("RECV PROCESS_MESSAGE:" + process);
                                            if (socketReceiveListener != null) {
                                                socketReceiveListener.onReceived(2, process.getStatus(), bundle);
                                            }
                                            break;
                                        case 3: // ERROR_MESSAGE
                                            UtilLog.info("RECV 2:");
                                            break;
                                        case 5: // AUTH_MESSAGE
                                            // Stores the auth key that later camera, move and
                                            // reservation requests copy via
                                            // Activity_Game.getAuth(). It also sets the viewer and
                                            // waiting counts, the play count and the machine
                                            // configuration before notifying the listener.
                                            auth = Messages.AuthMessage.parseFrom(message);

                                            SocketNetworkService.property.setAuthMessageConfig(auth.getDaiConfig());
                                            Activity_Game.setAuth(auth.getAuthkey());
                                            viewing_people = String.valueOf(auth.getViewingPeople());
                                            wait_people = String.valueOf(auth.getWaitingPeople());
                                            SocketNetworkService.property.setAccumulatedPlayCount(auth.getAccumulatedPlayCount());

                                            UtilLog.info("RECV AUTH_MESSAGE:" + auth);

                                            if (socketReceiveListener != null) {
                                                UtilLog.info("RECV 1:");

                                                Bundle auth_bundle = new Bundle();
                                                auth_bundle.putString("message", auth.getMessage());
                                                socketReceiveListener.onReceived(5, auth.getStatus(), auth_bundle);
                                            }
                                            break;
                                        case 8: // CHANGE_CAMERA
                                        case 9: // MOVE
                                        case 10: // EXIT
                                            UtilLog.info("RECV 2:");
                                            break;
                                        case 11: // SESSION
                                            // The session status decides how the message text is
                                            // used. For some statuses it updates a counter, for
                                            // others it goes into the Bundle. For viewing and
                                            // waiting people, the listener gets an empty Bundle
                                            // and must read viewing_people or wait_people.
                                            session = Messages.Session.parseFrom(message);
                                            bundle = new Bundle();

                                            switch (session.getStatus()) {
                                                case SocketNetworkService.SESSION_CAMERA_CHANGE:
                                                    bundle.putString("message", session.getMessage());
                                                    break;
                                                case SocketNetworkService.SESSION_VIEWING_PEOPLE:
                                                    viewing_people = session.getMessage();
                                                    break;
                                                case SocketNetworkService.SESSION_WAIT_PEOPLE:
                                                    wait_people = session.getMessage();
                                                    break;
                                                case SocketNetworkService.SESSION_ACCUMULATED_PLAY_COUNT:
                                                    // Non-numeric text makes parseInt throw. The outer
                                                    // catch then reports CLOSE_SOCKET with result 200,
                                                    // and parsing resumes with the next frame.
                                                    SocketNetworkService.property.setAccumulatedPlayCount(Integer.parseInt(session.getMessage()));
                                                    bundle.putString("message", session.getMessage());
                                                    break;
                                                case SocketNetworkService.SESSION_REMAINING_TIME:
                                                case SocketNetworkService.SESSION_GAMER_IN_USE:
                                                    bundle.putString("message", session.getMessage());
                                                    break;
                                            }

                                            UtilLog.info("RECV SESSION:" + session);

                                            if (socketReceiveListener != null) {
                                                socketReceiveListener.onReceived(11, session.getStatus(), bundle);
                                            }

                                            break;
                                        case 13: // PAYMENT_RESPONSE
                                            // Payment replies carry three Bundle keys: "message",
                                            // "current_money" as an int and "play_ticket".
                                            payResponse = Messages.PayResponse.parseFrom(message);

                                            bundle = new Bundle();
                                            bundle.putString("message", payResponse.getMessage());
                                            bundle.putInt("current_money", payResponse.getCurrentMoney());
                                            bundle.putString("play_ticket", payResponse.getPlayTicket());

                                            UtilLog.info("RECV PAYMENT_RESPONSE:" + payResponse);
                                            if (socketReceiveListener != null) {
                                                socketReceiveListener.onReceived(13, payResponse.getStatus(), bundle);
                                            }
                                            break;
                                        case 14: // RESERVATION_REQUEST
                                            UtilLog.info("RECV 2:");
                                            break;
                                        case 15: // RESERVATION_RESPONSE
                                            // Only the counters are updated here. The listener
                                            // gets a null Bundle and must read wait_people and
                                            // wait_number.
                                            reservation = Messages.ReservationResponse.parseFrom(message);
                                            wait_people = String.valueOf(reservation.getWaitingPeople());
                                            wait_number = String.valueOf(reservation.getWaitingNumber());

                                            UtilLog.info("RECV RESERVATION_REQUEST:" + reservation);

                                            if (socketReceiveListener != null) {
                                                socketReceiveListener.onReceived(15, reservation.getStatus(), null);
                                            }

                                            break;
                                        case 6: // PRIZEOUT
                                            // PRIZEOUT puts the message and name strings into the
                                            // Bundle under "message" and "name".
                                            prizeout = Messages.PrizeOut.parseFrom(message);

                                            bundle = new Bundle();
                                            bundle.putString("message", prizeout.getMessage());
                                            bundle.putString("name", prizeout.getName());

                                            UtilLog.info("RECV PRIZEOUT_MESSAGE:" + prizeout);
                                            if (socketReceiveListener != null) {
                                                socketReceiveListener.onReceived(6, prizeout.getStatus(), bundle);
                                            }
                                            break;
                                        // EXIT_GAME is a SocketNetworkService constant and is
                                        // passed as both status and result, with no payload
                                        // decoded.
                                        case SocketNetworkService.EXIT_GAME:
                                            if (socketReceiveListener != null) {
                                                socketReceiveListener.onReceived(SocketNetworkService.EXIT_GAME, SocketNetworkService.EXIT_GAME, null);
                                            }
                                            break;
                                        // An unknown protocol drops readBuffer, so any bytes after
                                        // this frame in the same buffer are discarded and parsing
                                        // restarts with the next read.
                                        default:
                                            UtilLog.info("RECV out of msg:" + new String(recv_buf, 0, receiveMessageSize, "UTF-8"));

                                            // demage remain packets
                                            readBuffer = null;
                                            break;
                                    }

                                    UtilLog.info("RECV 4:");
                                }
                            }
                        } else if (receiveMessageSize == -1) {
                            // End of stream leaves the while loop, and the socket is then closed
                            // below.
                            UtilLog.info("socket closed by controller");
                            break;
                        }
                    } catch (Exception e) {
                        // Any failure reports CLOSE_SOCKET with result 200 and keeps looping. This
                        // covers a read IOException, a protobuf parse error or a listener
                        // exception.
                        UtilLog.info("Exception @ recv loop" + e);
                        e.printStackTrace();
                        if (socketReceiveListener != null) {
                            socketReceiveListener.onReceived(SocketHelper.CLOSE_SOCKET, 200, null);
                        }
                    }

                }

                // A loop that ended by break or by isOnCraning turning false closes the socket
                // itself, which also clears the listeners.
                if (!isInterrupted()) closeSocket();
                UtilLog.info("Call closeSocket() & Exit socket recv loop");
            }
        };
        receiveThread.start();
    }

    /**
     * setInit runs at once on the caller's thread, and the blocking connect runs on a new thread.
     * On IOException, each retry waits 1 second and calls connectSocket again, which means a new
     * thread and another setInit. The count goes 0, 1, 2, 3, so the fourth failure reports
     * onSocketNoConnect, for four attempts in all.
     */
    public void connectSocket() {
        setInit();
        Thread thread = new Thread() {
            public void run() {

                try {
                    // The Socket constructor blocks until the TCP connection is made or fails,
                    // which is why it runs off the caller's thread.
                    socket = new Socket(controller_ip, globals.methods.convertStrToInt(controller_port));
                    UtilLog.info("socket Connected:" + socket.getLocalSocketAddress());
                    // The receiver starts before the success callback, so frames that arrive right
                    // away are already read.
                    connectReceiver();
                    retryConnetCount = 0;
                    if (socketConnectListener != null) {
                        socketConnectListener.onSocketConnectSuccess();
                    }
                } catch (UnknownHostException e) {
                    if (socketConnectListener != null) {
                        socketConnectListener.onSocketNoConnect();
                    }
                } catch (IOException e) {
                    if (retryConnetCount == 3) {
                        UtilLog.info("통신불가");
                        retryConnetCount = 0; // the next connection retries again
                        if (socketConnectListener != null) {
                            socketConnectListener.onSocketNoConnect();
                        }
                    } else {
                        UtilLog.info("재접속");
                        retryConnetCount++;
                        try {
                            Thread.sleep(1000);
                            connectSocket();
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (socketConnectListener != null) {
                        socketConnectListener.onSocketNoConnect();
                    }
                    closeSocket();
                }
            }
        };
        thread.start();
    }

    /**
     * Sends a PayRequest whose auth key field holds the literal "-1" instead of the session key,
     * along with the given product id.
     */
    public void giveupPlay(int serviceProductId) {
        if (socket == null) {
            return;
        }

        String auth = String.valueOf(-1);
        Messages.PayRequest.Builder payrequest = Messages.PayRequest.newBuilder();
        payrequest.setAuthKey(auth);
        payrequest.setServiceProductId(serviceProductId);
        byte[] message = payrequest.build().toByteArray();
        ByteArrayOutputStream output = getStream(message, PAYMENT_REQUEST_VALUE);
        send(output.toByteArray());
    }

    /**
     * True when there is no socket or the current one has been closed.
     */
    public boolean isSocketClosed() {
        if (socket == null) {
            return true;
        } else {
            if (socket.isClosed()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Turns a direction name into a Move frame with protocol 9. On the side camera, every key
     * except CATCH and STOP is first remapped using machineInfo.move_type: "L" picks the left map
     * and any other value picks the right map. For example, with the side camera and move type
     * "L", "UP" becomes "LEFT" and is sent as 8.
     */
    public void moveJoyStick(String _key) {
        if (socket == null) {
            return;
        }

        UtilLog.info("moveJoyStick");
        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());

        if (cameraIndex == VIDEO_DIV_SIDE) {         // side
            if (!_key.equals("CATCH") && !_key.equals("STOP")) {
                if (SocketNetworkService.property.machineInfo.move_type.equals("L")) {       // left
                    _key = JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.get(_key);
                } else {                // right
                    _key = JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.get(_key);
                }
            }
        }

        // Straight directions use 1, 2, 4 and 8 for UP, RIGHT, DOWN and LEFT, and each diagonal is
        // the sum of its two parts. For example, RIGHT_UP is 1 + 2 = 3 and LEFT_DOWN is 4 + 8 =
        // 12. CATCH sends 20.
        if (_key.equals("UP")) {
            move.setMoveType(1);
        } else if (_key.equals("RIGHT_UP")) {
            move.setMoveType(3);
        } else if (_key.equals("RIGHT")) {
            move.setMoveType(2);
        } else if (_key.equals("RIGHT_DOWN")) {
            move.setMoveType(6);
        } else if (_key.equals("DOWN")) {
            move.setMoveType(4);
        } else if (_key.equals("LEFT_DOWN")) {
            move.setMoveType(12);
        } else if (_key.equals("LEFT")) {
            move.setMoveType(8);
        } else if (_key.equals("LEFT_UP")) {
            move.setMoveType(9);
        } else if (_key.equals("CATCH")) {
            move.setMoveType(20);
        } else {
            // STOP or any other key
            move.setMoveType(0);
        }

        if (String.valueOf(move.getMoveType()).isEmpty()) {
            return;
        }

        byte[] message = move.build().toByteArray();
        ByteArrayOutputStream output = getStream(message, 9);
        send(output.toByteArray());
    }

    /**
     * Sends a bare Move with type 1 under protocol 9, the same code moveJoyStick uses for UP, with
     * no camera remap.
     */
    public void moveX() {
        if (socket == null) {
            return;
        }

        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(1);
        byte[] message = move.build().toByteArray();
        ByteArrayOutputStream output = getStream(message, 9);
        send(output.toByteArray());
    }

    /**
     * Sends Move type 3, the code moveJoyStick uses for RIGHT_UP, with no camera remap.
     */
    public void moveY() {
        if (socket == null) {
            return;
        }

        Messages.Move.Builder moveY = Messages.Move.newBuilder();
        moveY.setAuthKey(Activity_Game.getAuth());
        moveY.setMoveType(3);
        byte[] messageY = moveY.build().toByteArray();
        ByteArrayOutputStream outputY = getStream(messageY, 9);
        send(outputY.toByteArray());
    }

    /**
     * Sends Move type 5, a code that moveJoyStick never produces.
     */
    public void moveZ() {
        if (socket == null) {
            return;
        }

        Messages.Move.Builder moveZ = Messages.Move.newBuilder();
        moveZ.setAuthKey(Activity_Game.getAuth());
        moveZ.setMoveType(5);
        byte[] messageZ = moveZ.build().toByteArray();
        ByteArrayOutputStream outputZ = getStream(messageZ, 9);
        send(outputZ.toByteArray());
    }

    /**
     * Sends the stored user id and key, partner code, device type, product id, a
     * "brand:release:sdk" device string and a language code: ko 3, en 2, zhHans 4, zhHant 5,
     * anything else 1.
     */
    public void requestAuth(int serviceProductId) {
        if (socket == null) {
            return;
        }

        UtilLog.info("requestAuth");
        Messages.AuthRequest.Builder auth = Messages.AuthRequest.newBuilder();
        auth.setUserId(globals.prefs.getUserId());
        auth.setUserPassword(globals.prefs.getUserKey());
        auth.setPartnerCode("" + Activity_Base.getPartnerCode());
        auth.setUserDevice(Activity_Base.getUserDevice());
        auth.setServiceProductId(serviceProductId);

        // If building the device string or reading the language throws, those fields stay unset
        // and the request is still sent.
        try {
            auth.setDeviceInfo(Infomation.getQnaModelBrand()
                    + ":" + Build.VERSION.RELEASE
                    + ":" + Build.VERSION.SDK_INT);

            switch (LangUtil.getUserSettingLang()) {
                case ko:
                	/* 한국어 */
                    auth.setLanguage(3);
                    break;
                case en:
                	/* 영어 */
                    auth.setLanguage(2);
                    break;
                case zhHans:
                	/* 중국어 간체 */
                    auth.setLanguage(4);
                    break;
                case zhHant:
                	/* 중국어 정체 */
                    auth.setLanguage(5);
                    break;
                default:
                    auth.setLanguage(1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilLog.info("authrequest : " + auth.getUserId() + ", language = " + auth.getLanguage());
        byte[] message = auth.build().toByteArray();
        ByteArrayOutputStream output = getStream(message, AUTH_REQUEST_VALUE);
        send(output.toByteArray());
    }

    /**
     * Sends a PayRequest with the literal auth key "-2" and priceplanId as the product id, under
     * the payment protocol.
     */
    public void requestCPChargeCancel(int priceplanId, int virtualPartnerCode) {
        if (socket == null) {
            return;
        }


        UtilLog.info("CPChargeCancel payrequest");
        Messages.PayRequest.Builder payrequest = Messages.PayRequest.newBuilder();

        payrequest.setAuthKey("-2");
        payrequest.setServiceProductId(priceplanId);
        UtilLog.info("CPChargeCancel payrequest : " + payrequest.getAuthKey() + ", " + payrequest.getServiceProductId());

        ByteArrayOutputStream output = getStream(payrequest.build().toByteArray(), PAYMENT_REQUEST_VALUE);
        send(output.toByteArray());
    }

    /**
     * The three reservation methods send the same ReservationRequest under protocol 14 and differ
     * only in the type string: "11" here, "0" for requestCancelReservation and "1" for
     * requestReservation.
     */
    public void requestCPChargeRequest() {
        if (socket == null) {
            return;
        }

        UtilLog.info("reserveRequest");
        Messages.ReservationRequest.Builder reserve = Messages.ReservationRequest.newBuilder();

        reserve.setAuthKey(Activity_Game.getAuth());
        reserve.setType("11");

        ByteArrayOutputStream output = getStream(reserve.build().toByteArray(), 14);

        UtilLog.info("reserveRequest : " + reserve.getAuthKey());
        send(output.toByteArray());
    }

    /**
     * Reservation request with type "0", carrying the current session auth key.
     */
    public void requestCancelReservation() {
        if (socket == null) {
            return;
        }

        UtilLog.info("reserveRequest");
        Messages.ReservationRequest.Builder reserve = Messages.ReservationRequest.newBuilder();

        reserve.setAuthKey(Activity_Game.getAuth());
        reserve.setType("0");
        UtilLog.info("reserveRequest : " + reserve.getAuthKey());
        ByteArrayOutputStream output = getStream(reserve.build().toByteArray(), 14);
        send(output.toByteArray());
    }

    /**
     * The caller supplies the auth key. The ticket payment type sends pay method 2, and every
     * other type sends 1.
     */
    public void requestPay(String authKey, PaymentType paymentType, int serviceProductId) {
        if (socket == null) {
            return;
        }

        UtilLog.info("payrequest");
        Messages.PayRequest.Builder payrequest = Messages.PayRequest.newBuilder();
        payrequest.setAuthKey(authKey);
        payrequest.setServiceProductId(serviceProductId);

        switch (paymentType) {
            case ticket:
                payrequest.setPayMethod(2);
                break;
            default:
                payrequest.setPayMethod(1);
                break;
        }

        UtilLog.info("payrequest : " + payrequest.getAuthKey() + ", " + payrequest.getServiceProductId());
        ByteArrayOutputStream output = getStream(payrequest.build().toByteArray(), PAYMENT_REQUEST_VALUE);
        send(output.toByteArray());
    }

    /**
     * Reservation request with type "1". The answer comes back as RESERVATION_RESPONSE, protocol
     * 15, on the receive thread.
     */
    public void requestReservation() {
        if (socket == null) {
            return;
        }

        UtilLog.info("reserveRequest");
        Messages.ReservationRequest.Builder reserve = Messages.ReservationRequest.newBuilder();

        reserve.setAuthKey(Activity_Game.getAuth());
        reserve.setType("1");
        UtilLog.info("reserveRequest : " + reserve.getAuthKey());

        ByteArrayOutputStream output = getStream(reserve.build().toByteArray(), 14);
        send(output.toByteArray());
    }

    /**
     * Delivers one finished frame. With no socket, it starts a connect and reports a cut
     * connection, and the frame is not queued or resent. With a connected socket, the write is
     * queued on sendExecutor so writes never overlap and keep their call order.
     */
    public void send(final byte[] message) {

        if (socket == null) {
            connectSocket();

            if (socketConnectListener != null) {
                socketConnectListener.onSocketCutConnect();
            }
            return;
        }

        // A socket that exists but never connected is torn down and a new connect is started. This
        // frame is dropped as well.
        if (socket.isConnected()) {
            // The socket of this send; the field may be cleared before the queued send runs.
            final Socket target = socket;
            sendExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        OutputStream oos = target.getOutputStream();
                        oos.write(message);
                        oos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A socket that was closed on purpose before this send is not reconnected.
                        if (target != socket) return;
                        closeSocket();
                        connectSocket();
                        if (socketConnectListener != null) {
                            socketConnectListener.onSocketCutConnect();
                        }
                    }
                }
            });

        } else {
            closeSocket();
            connectSocket();

            if (socketConnectListener != null) {
                socketConnectListener.onSocketCutConnect();
            }
        }
    }

    /**
     * Sends an Exit frame under protocol 10 carrying the given reason, or nothing when the reason
     * is empty. Because there is no null check on socket here, calling it while disconnected makes
     * send start a new connect.
     */
    public void sendExitMessage(String message) {
        UtilLog.info("Armiwa sendExitMessage message=" + message.toString());
        Messages.Exit.Builder exit = Messages.Exit.newBuilder();
        exit.setReason(message.toString());
        if (exit.getReason().isEmpty()) {
            return;
        }
        byte[] messageByte = exit.build().toByteArray();
        ByteArrayOutputStream output = getStream(messageByte, 10);
        send(output.toByteArray());
    }

    /**
     * Only stores the address and re-enables the receive loop. Nothing connects until
     * connectSocket is called.
     */
    public void setIP(String ip, String port) {
        controller_ip = ip;
        controller_port = port;
        setInit();
    }

    /**
     * Sends Move type 2, the same code moveJoyStick uses for RIGHT.
     */
    public void stopX() {
        if (socket == null) {
            return;
        }

        Messages.Move.Builder moveStop = Messages.Move.newBuilder();
        moveStop.setAuthKey(Activity_Game.getAuth());
        moveStop.setMoveType(2);
        byte[] messageStop = moveStop.build().toByteArray();
        ByteArrayOutputStream outputStop = getStream(messageStop, 9);
        send(outputStop.toByteArray());
    }

    /**
     * Sends Move type 4, the code moveJoyStick uses for DOWN.
     */
    public void stopY() {
        if (socket == null) {
            return;
        }

        Messages.Move.Builder moveStop = Messages.Move.newBuilder();
        moveStop.setAuthKey(Activity_Game.getAuth());
        moveStop.setMoveType(4);
        byte[] messageStop = moveStop.build().toByteArray();
        ByteArrayOutputStream outputStop = getStream(messageStop, 9);
        send(outputStop.toByteArray());
    }

    /**
     * Sends Move type 6, the code moveJoyStick uses for RIGHT_DOWN.
     */
    public void stopZ() {
        if (socket == null) {
            return;
        }
        Messages.Move.Builder moveStop = Messages.Move.newBuilder();
        moveStop.setAuthKey(Activity_Game.getAuth());
        moveStop.setMoveType(6);
        byte[] messageStop = moveStop.build().toByteArray();
        ByteArrayOutputStream outputStop = getStream(messageStop, 9);
        send(outputStop.toByteArray());
    }

    /**
     * Variant header in which the string replaces the fixed32 protocol number. writeStringNoTag
     * writes a varint byte count and then the UTF-8 bytes, so "ab" takes 3 bytes and the header is
     * no longer a fixed 8 bytes.
     */
    private ByteArrayOutputStream getStream(byte[] message, String auth) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CodedOutputStream ob = CodedOutputStream.newInstance(output);
        try {
            ob.writeFixed32NoTag(message.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ob.writeStringNoTag(auth);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ob.writeRawBytes(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ob.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }
}
