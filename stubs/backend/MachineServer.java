// Stand-in for the prize machines' control server (not rebuilt here): a TCP server on 127.0.0.1 that
// speaks the control-socket protocol of helper/SocketHelper (frames of uint32 LE payload length,
// uint32 LE message type, protobuf payload from src/main/proto/messages.proto). It authenticates users
// against BackendServer's data, takes payment from their points or tickets, follows the claw from the
// Move frames and decides each catch from where the claw drops, and keeps every machine's player,
// viewers and queue across connections. Status numbers are those of Service/SocketNetworkService.
package backend;

import static com.valnorex.rakuten.Service.SocketNetworkService.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.MessageLite;
import com.valnorex.rakuten.protobuff.Messages;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;

public class MachineServer {

    static final int MAX_CONNECTIONS = 32, MAX_FRAME = 64 * 1024;
    /** The claw moves on a GRID x GRID floor from cell (0,0), one cell per CELL_MS while a direction is held. */
    static final int GRID = 10;
    static final long CELL_MS = 100;
    /** dai_config sent when the machine's entry in machine_info_list has none (its "dai_config" object overrides). */
    static final String DEFAULT_CONFIG = "{\"continue_count_limit\":3,\"continue_time_limit\":10,\"continue_charge_time_limit\":60,"
            + "\"preinserting_timeout\":10,\"play_time_limit\":30,\"watch_people_limit\":100,\"reserve_people_limit\":10,"
            + "\"is_topCamera\":true,\"po_auto_type\":0,\"po_auto_count\":0,\"priority_time_limit\":10,\"po_continue_type\":0}";

    /** FREE: anyone may pay. TURN: the first in the queue may. PLAY: the claw moves. CONTINUE: the player may pay again. */
    enum Phase { FREE, TURN, PLAY, CONTINUE }

    static final class Machine {
        final String no;
        final JsonObject info;
        Phase phase = Phase.FREE;
        Conn player;
        final List<Conn> conns = new ArrayList<>(), queue = new ArrayList<>();
        final Map<Integer, Integer> plays = new HashMap<>(); // user_id -> paid plays since the last prize
        int epoch, sentPeople;  // epoch changes with every phase change; a timer of an older epoch does nothing
        boolean charging;       // the player buys points in the continue window; the others are locked
        double x, y;            // the claw, in cells
        int dx, dy;             // the direction held since `since`
        long since;
        boolean steered;        // the stick has moved in this play

        Machine(String no, JsonObject info) { this.no = no; this.info = info; }
    }

    static final class Conn {
        final Socket socket;
        final OutputStream out;
        JsonObject user, service;
        Machine m;
        String key = "";
        int lastNumber, lastPeople; // the queue place and size this connection was last told

        Conn(Socket socket) throws IOException { this.socket = socket; this.out = socket.getOutputStream(); }
    }

    private final BackendServer backend; // its lock guards the data and all the state here
    private final ServerSocket server;
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "machine-timer"));
    private final Map<String, Machine> machines = new HashMap<>();
    private final List<Conn> all = new ArrayList<>();
    private volatile boolean running = true;
    private int keys;

    public MachineServer(BackendServer backend) throws IOException {
        this.backend = backend;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        backend.setControllerPort(server.getLocalPort());
        daemon(this::acceptLoop, "machine-accept").start();
    }

    public void stop() {
        running = false;
        try { server.close(); } catch (IOException ignored) { }
        timers.shutdownNow();
        synchronized (backend) {
            for (Conn c : new ArrayList<>(all)) close(c);
        }
    }

    private void camera(Conn c, Messages.ChangeCamera r) {
        if (c.m != null && c.key.equals(r.getAuthKey())) session(c, SESSION_CAMERA_CHANGE, String.valueOf(r.getCameraIndex()));
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true); // never keeps a test's JVM alive
        return t;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                synchronized (backend) {
                    if (all.size() >= MAX_CONNECTIONS || !running) { s.close(); continue; }
                    Conn c = new Conn(s);
                    all.add(c);
                    daemon(() -> readLoop(c), "machine-conn").start();
                }
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void readLoop(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            byte[] head = new byte[8];
            while (running) {
                in.readFully(head);
                ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int len = b.getInt(), type = b.getInt();
                if (len < 0 || len > MAX_FRAME || type == 10) break; // 10 = Exit
                byte[] body = new byte[len];
                in.readFully(body);
                synchronized (backend) {
                    if (type == 4) auth(c, Messages.AuthRequest.parseFrom(body));
                    else if (type == 8) camera(c, Messages.ChangeCamera.parseFrom(body)); // answered with the camera shown
                    else if (type == 9) move(c, Messages.Move.parseFrom(body));
                    else if (type == 12) pay(c, Messages.PayRequest.parseFrom(body));
                    else if (type == 14) reserve(c, Messages.ReservationRequest.parseFrom(body));
                }
            }
        } catch (IOException ignored) { // closed by the app or by stop()
        } finally {
            synchronized (backend) {
                close(c);
            }
        }
    }

    private void auth(Conn c, Messages.AuthRequest r) {
        JsonObject u = backend.user(r.getUserId());
        JsonObject svc = find(backend.data.getAsJsonArray("service_list"), "service_product_id", String.valueOf(r.getServiceProductId()));
        JsonObject mi = svc == null ? null : find(backend.data.getAsJsonArray("machine_info_list"), "no", svc.get("dai_no").getAsString());
        Machine m = mi == null ? null : machines.computeIfAbsent(mi.get("no").getAsString(), no -> new Machine(no, mi));
        String code = m == null ? "" : m.no.replace("dai_", "");
        JsonElement ps = backend.data.getAsJsonObject("play_status").get(code);
        Messages.AuthMessage.Builder a = Messages.AuthMessage.newBuilder();
        if (c.m != null || u == null || m == null || !u.get("user_key").getAsString().equals(r.getUserPassword())
                || (u.has("banned") && u.get("banned").getAsBoolean()) || m.conns.size() >= config(m).get("watch_people_limit").getAsInt()) {
            send(c, 5, a.setStatus(0).setMessage(m != null && u != null ? "refused or full" : "invalid user or machine").build());
            return;
        }
        if (ps != null && (ps.getAsInt() == 3 || ps.getAsInt() == 5)) { // the lobby's "checking" statuses: maintenance
            send(c, 5, a.setStatus(7).setMessage(backend.baseUrl() + "/maintenance?dai=" + code).build());
            return;
        }
        c.user = u;
        c.service = svc;
        c.m = m;
        c.key = "K" + (++keys) + "-" + Long.toHexString(System.nanoTime() & 0xffffff);
        m.conns.add(c);
        boolean free = m.phase == Phase.FREE; // FREE has an empty queue
        c.lastNumber = free ? 0 : -1;
        c.lastPeople = m.queue.size();
        send(c, 5, a.setStatus(free ? 1 : 2).setMessage(svc.get("service_title").getAsString()).setAuthkey(c.key)
                .setViewingPeople(m.conns.size()).setWaitingPeople(m.queue.size())
                .setAccumulatedPlayCount(m.plays.getOrDefault(userId(c), 0)).setDaiConfig(config(m).toString()).build());
        for (Conn o : others(m, c)) session(o, SESSION_VIEWING_PEOPLE, String.valueOf(m.conns.size()));
    }

    private void pay(Conn c, Messages.PayRequest r) {
        Machine m = c.m;
        if (m == null) return;
        String key = r.getAuthKey();
        if (key.equals("-1") && m.player == c) free(m);                 // give up the play or the continue window,
        else if (key.equals("-1")) leaveQueue(c);                       // or the turn or the place in line
        else if (key.equals("-2") && m.player == c) unlockCharge(m);    // the point purchase was cancelled
        if (key.equals("-1") || key.equals("-2")) return;
        Messages.PayResponse.Builder p = Messages.PayResponse.newBuilder();
        boolean mayPlay = c.key.equals(key) && (m.phase == Phase.FREE
                || (m.phase == Phase.TURN && m.queue.get(0) == c) || (m.phase == Phase.CONTINUE && m.player == c));
        int status = mayPlay ? PAY_OK : PAY_IN_USE;
        if (mayPlay && r.getPayMethod() == 2) {
            JsonElement t = c.service.get("price_ticket");
            if (t == null || t.isJsonNull() || t.getAsInt() <= 0 || !takeTickets(c.user, t.getAsInt())) status = PAY_NEED_CP;
        } else if (mayPlay) {
            int price = c.service.get("service_price").getAsInt(), points = c.user.get("user_point").getAsInt();
            if (points < price) status = PAY_NEED_CP;
            else c.user.addProperty("user_point", points - price);
        }
        p.setStatus(status).setMessage(status == PAY_OK ? "" : status == PAY_IN_USE ? "someone else is playing" : "not enough to pay")
                .setCurrentMoney(c.user.get("user_point").getAsInt()).setPlayTicket(c.user.get("play_ticket").toString());
        send(c, 13, p.build());
        if (status != PAY_OK) return;
        if (m.phase == Phase.TURN) m.queue.remove(0);
        unlockCharge(m);
        m.player = c;
        m.phase = Phase.PLAY;
        m.x = m.y = m.dx = m.dy = 0;
        m.steered = false;
        m.since = System.nanoTime();
        session(c, SESSION_ACCUMULATED_PLAY_COUNT, String.valueOf(m.plays.merge(userId(c), 1, Integer::sum)));
        machineStatus(c, MACHINE_X_WAITING);
        setPlayStatus(m, 2);
        broadcastQueue(m, null);
        // The countdown runs before the play clock; a claw still up after both drops where it is.
        arm(m, config(m).get("play_time_limit").getAsInt() + 10, () -> drop(m));
    }

    /** The play types of Activity_Game.notifyChangeValues: machines 4, 5, 9, 22 have a stick; 6, 7 a Z step after Y. */
    private static boolean stick(Conn c) { return List.of(4, 5, 9, 22).contains(c.service.get("machine_id").getAsInt()); }

    private static boolean zStep(Conn c) { return List.of(6, 7).contains(c.service.get("machine_id").getAsInt()); }

    private void move(Conn c, Messages.Move mv) {
        Machine m = c.m;
        if (m == null || m.player != c || m.phase != Phase.PLAY || !c.key.equals(mv.getAuthKey())) return;
        travel(m);
        int t = mv.getMoveType();
        if (t == 20) {
            drop(m);
        } else if (stick(c)) { // UP 1, RIGHT 2, DOWN 4, LEFT 8 and their pairs; STOP 0
            m.dx = (t & 2) != 0 ? 1 : (t & 8) != 0 ? -1 : 0;
            m.dy = (t & 1) != 0 ? 1 : (t & 4) != 0 ? -1 : 0;
            if (t != 0 && !m.steered) machineStatus(c, MACHINE_WAITING_FRONT); // the catch button is armed
            m.steered |= t != 0;
        } else if (t == 1 || t == 3) { // moveX / moveY: the claw travels until the button is released
            m.dx = t == 1 ? 1 : 0;
            m.dy = t == 3 ? 1 : 0;
        } else if (t == 2) {
            m.dx = 0;
            machineStatus(c, MACHINE_WAITING_FRONT);
        } else if (t == 4 && zStep(c)) {
            m.dy = 0;
            machineStatus(c, MACHINE_Z_WAITING);
        } else if (t == 4 || t == 6) {
            drop(m);
        }
    }

    /** Moves the claw by the time its current direction was held. */
    private static void travel(Machine m) {
        long now = System.nanoTime();
        double cells = (now - m.since) / 1e6 / CELL_MS;
        m.x = Math.max(0, Math.min(GRID - 0.001, m.x + m.dx * cells));
        m.y = Math.max(0, Math.min(GRID - 0.001, m.y + m.dy * cells));
        m.since = now;
    }

    /**
     * The claw goes down where it is and catches the prize when it stops within one cell of the prize's
     * cell: "prize_cell" [x, y] of the machine's data, else (2 + product_idx, 2 + product_idx). A machine
     * with po_auto_type > 0 also gives the prize on a user's po_auto_count-th play without one.
     */
    private void drop(Machine m) {
        Conn c = m.player;
        if (c == null || m.phase != Phase.PLAY) return;
        travel(m);
        m.dx = m.dy = 0;
        int cx = (int) m.x, cy = (int) m.y, px = 2 + c.service.get("product_idx").getAsInt(), py = px;
        machineStatus(c, stick(c) || zStep(c) ? MACHINE_STOP_Z : MACHINE_MOVING_ARM);
        if (m.info.has("prize_cell")) {
            px = m.info.getAsJsonArray("prize_cell").get(0).getAsInt();
            py = m.info.getAsJsonArray("prize_cell").get(1).getAsInt();
        }
        JsonObject cfg = config(m);
        boolean won = (Math.abs(cx - px) <= 1 && Math.abs(cy - py) <= 1) || (cfg.get("po_auto_type").getAsInt() > 0
                && m.plays.getOrDefault(userId(c), 0) >= cfg.get("po_auto_count").getAsInt());
        if (won) {
            String name = c.user.get("user_name").getAsString();
            Messages.PrizeOut prize = Messages.PrizeOut.newBuilder().setStatus(0).setName(name)
                    .setMessage(name + " got " + c.service.get("service_title").getAsString()).build();
            for (Conn o : new ArrayList<>(m.conns)) send(o, 6, prize);
            m.plays.remove(userId(c));
            process(others(m, c), PROCESS_PRIZEOUT_UNLOCK, "");
            free(m);
        } else {
            process(List.of(c), PROCESS_FAIL, "missed at " + cx + "," + cy);
            m.phase = Phase.CONTINUE;
            process(new ArrayList<>(m.conns), PROCESS_GAME_AVAILABLE, "");
            arm(m, cfg.get("continue_time_limit").getAsInt() + 3, () -> free(m));
        }
    }

    private void reserve(Conn c, Messages.ReservationRequest r) {
        Machine m = c.m;
        if (m == null || !c.key.equals(r.getAuthKey())) return;
        JsonObject cfg = config(m);
        if (r.getType().equals("1") && m.player != c && !m.queue.contains(c)
                && m.queue.size() < cfg.get("reserve_people_limit").getAsInt()) {
            m.queue.add(c);
            if (m.phase == Phase.FREE) free(m);
        } else if (r.getType().equals("0")) {
            leaveQueue(c);
        } else if (r.getType().equals("11") && m.player == c && m.phase == Phase.CONTINUE) {
            // the player buys points: the continue window is extended, the others are locked meanwhile
            int secs = cfg.get("continue_charge_time_limit").getAsInt();
            m.charging = true;
            session(c, SESSION_REMAINING_TIME, String.valueOf(secs));
            process(others(m, c), PROCESS_CP_CHARGE_LOCK, String.valueOf(secs));
            arm(m, secs + 3, () -> free(m));
        }
        broadcastQueue(m, c);
    }

    private void leaveQueue(Conn c) {
        Machine m = c.m;
        int at = m.queue.indexOf(c);
        if (at < 0) return;
        m.queue.remove(at);
        if (at == 0 && m.phase == Phase.TURN) free(m);
        else broadcastQueue(m, null);
    }

    /** The play is over: the machine goes to the first in the queue (for priority_time_limit) or is free. */
    private void free(Machine m) {
        unlockCharge(m);
        m.player = null;
        m.phase = m.queue.isEmpty() ? Phase.FREE : Phase.TURN;
        m.epoch++;
        if (m.phase == Phase.TURN) {
            Conn head = m.queue.get(0);
            arm(m, config(m).get("priority_time_limit").getAsInt() + 3, () -> leaveQueue(head));
        }
        setPlayStatus(m, m.phase == Phase.FREE ? 1 : 2);
        process(new ArrayList<>(m.conns), PROCESS_GAME_AVAILABLE, "");
        broadcastQueue(m, null);
    }

    private void unlockCharge(Machine m) {
        if (!m.charging) return;
        m.charging = false;
        process(others(m, m.player), PROCESS_CP_CHARGE_UNLOCK, "");
    }

    /**
     * Tells each connection but the player its place: 0 your turn (or the machine is free), n the n-th
     * in line, -1 not queued while the machine is taken. Sent on change, and always to force.
     */
    private void broadcastQueue(Machine m, Conn force) {
        int people = m.queue.size();
        for (Conn o : new ArrayList<>(m.conns)) {
            if (o == m.player && o != force) continue;
            int at = m.queue.indexOf(o);
            int number = o == m.player ? 0 : at < 0 ? (m.phase == Phase.FREE ? 0 : -1) : (m.phase == Phase.TURN ? at : at + 1);
            if (o == force || number != o.lastNumber || people != o.lastPeople) {
                o.lastNumber = number;
                o.lastPeople = people;
                send(o, 15, Messages.ReservationResponse.newBuilder().setStatus(at >= 0 || o == m.player ? 1 : 0)
                        .setWaitingPeople(people).setWaitingNumber(number).build());
            }
        }
        if (people != m.sentPeople) {
            m.sentPeople = people;
            for (Conn o : new ArrayList<>(m.conns)) session(o, SESSION_WAIT_PEOPLE, String.valueOf(people));
        }
    }

    /** Runs r after seconds unless the machine's phase changed meanwhile. */
    private void arm(Machine m, int seconds, Runnable r) {
        int epoch = ++m.epoch;
        if (running) timers.schedule(() -> {
            synchronized (backend) {
                if (running && m.epoch == epoch) r.run();
            }
        }, seconds, TimeUnit.SECONDS);
    }

    /** The lobby's poll shows 2 (in play) or 1 (free), unless the data holds another status. */
    private void setPlayStatus(Machine m, int status) {
        JsonObject ps = backend.data.getAsJsonObject("play_status");
        String code = m.no.replace("dai_", "");
        int now = ps.has(code) ? ps.get(code).getAsInt() : 1;
        if (now == 1 || now == 2) ps.addProperty(code, status);
    }

    /** Uses tickets of batches ([date, count]) not yet expired, the earliest first. */
    private static boolean takeTickets(JsonObject user, int price) {
        String today = LocalDate.now().toString();
        JsonArray batches = user.getAsJsonArray("play_ticket");
        List<JsonArray> usable = new ArrayList<>();
        int have = 0;
        for (JsonElement e : batches) {
            if (e.getAsJsonArray().get(0).getAsString().compareTo(today) >= 0) {
                usable.add(e.getAsJsonArray());
                have += e.getAsJsonArray().get(1).getAsInt();
            }
        }
        if (have < price) return false;
        usable.sort((a, b) -> a.get(0).getAsString().compareTo(b.get(0).getAsString()));
        for (JsonArray batch : usable) {
            int take = Math.min(price, batch.get(1).getAsInt());
            batch.set(1, new JsonPrimitive(batch.get(1).getAsInt() - take));
            price -= take;
        }
        for (int i = batches.size() - 1; i >= 0; i--) if (batches.get(i).getAsJsonArray().get(1).getAsInt() <= 0) batches.remove(i);
        return true;
    }

    private static JsonObject config(Machine m) {
        JsonObject cfg = JsonParser.parseString(DEFAULT_CONFIG).getAsJsonObject();
        if (m.info.has("dai_config")) m.info.getAsJsonObject("dai_config").entrySet().forEach(e -> cfg.add(e.getKey(), e.getValue()));
        return cfg;
    }

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static int userId(Conn c) { return c.user.get("user_id").getAsInt(); }

    private static List<Conn> others(Machine m, Conn c) {
        List<Conn> l = new ArrayList<>(m.conns);
        l.remove(c);
        return l;
    }

    private void machineStatus(Conn c, int status) { send(c, 1, Messages.MachineStatus.newBuilder().setStatus(status).build()); }

    private void process(List<Conn> to, int status, String message) {
        Messages.ProcessMessage p = Messages.ProcessMessage.newBuilder().setStatus(status).setMessage(message).build();
        for (Conn o : to) send(o, 2, p);
    }

    private void session(Conn c, int status, String message) { send(c, 11, Messages.Session.newBuilder().setStatus(status).setMessage(message).build()); }

    private void send(Conn c, int type, MessageLite msg) {
        byte[] body = msg.toByteArray();
        try {
            c.out.write(ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length).putInt(type).put(body).array());
            c.out.flush();
        } catch (IOException e) {
            close(c);
        }
    }

    /** The connection ends: a player's play ends with it, a place in the queue is given up. */
    private void close(Conn c) {
        if (!all.remove(c)) return;
        try { c.socket.close(); } catch (IOException ignored) { }
        Machine m = c.m;
        if (m == null || !running) return;
        m.conns.remove(c);
        if (m.player == c) free(m);
        else leaveQueue(c);
        for (Conn o : new ArrayList<>(m.conns)) session(o, SESSION_VIEWING_PEOPLE, String.valueOf(m.conns.size()));
    }
}
