/*
 * Stand-in for the game's portal server. The real server is not rebuilt: this is a small HTTP
 * server on this machine, for runs and tests only, left out of the MIDlet jar. It answers each
 * request the client (game.PortalClient) sends with the packets the client reads, in the layouts
 * PortalClient.handlePacket reads them, built from the request's own parameters, with images (PNG)
 * and sounds (MIDI) made by code. The launch enters stage 1 and shows its map; a stage is entered
 * (6601) only when it changes, and always with its map, so every root list has a map under it. Every
 * part of the game is reachable from the splash through the map and the main menu (packet 7101).
 *
 * Request body: a writeUTF string (2-byte length, then the text) of form fields. Response: header
 * stringdatalength = length of the text part; body = text part (packets "<length>\n<packet>") then
 * the binary part (image and sound bytes in read order). A request it cannot answer gets an empty
 * body, and so does every request while setDown(true). While setDropping(true), each connection is
 * closed without an answer; setDelay(ms) holds each answer back that long.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class PortalServer {
    /** Arcade titles: action games 1..16 (type 10100), cloth games 1..3 (10400), sequence games 20..26 (10700). */
    private static final String[] ACTION = {"", "Healthy food", "Help in cafe", "Escape girl", "Fly plane",
            "Land plane", "Find house", "No sweet", "Catch Elle", "Drive fire engine", "Rex swim", "Rex photo",
            "Baxter fish", "Smack the butt", "Rex swim 2", "Rex jog", "Escape girl 2"};
    private static final String[] CLOTH = {"", "Rex dressing", "Dressing room", "Card game"};
    private static final String[] SEQUENCE = {"Jacky sing", "Jacky drum", "Jacky dance", "Rex fire",
            "Kai office", "Kai mod", "Rex kiss"};
    private static final String[] PLACES = {"Cafe", "Shop", "Club", "Park"};

    private final int wantedPort;
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private volatile boolean down, dropping;
    private volatile long delay;
    private int sessions;
    private int users;
    private int stage;                  // the client's stage, 0 before the launch
    private int heartbeats;
    private int pendingLocation = -1;   // building whose scene waits for its [Confirm]
    private String lastKey;             // last request without StepBack/LoadingPic/JSESSIONID
    private Reply lastReply;

    public PortalServer(int port) {
        wantedPort = port;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/vboynostream/index.jsp";
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public void setDropping(boolean dropping) {
        this.dropping = dropping;
    }

    public void setDelay(long ms) {
        delay = ms;
    }

    public static void main(String[] args) {
        PortalServer s = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply = null;
        long wait = delay;
        try {
            String request = new DataInputStream(ex.getRequestBody()).readUTF();
            synchronized (requests) {
                requests.add(request);
            }
            if (dropping) {
                ex.close();
                return;
            }
            Thread.sleep(wait);
            if (!down)
                reply = answer(request, ex.getRequestHeaders().getFirst("userId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] text = reply == null ? new byte[0] : reply.text.toByteArray();
        byte[] bin = reply == null ? new byte[0] : reply.bin.toByteArray();
        ex.getResponseHeaders().set("stringdatalength", String.valueOf(text.length));
        if (reply != null && reply.userId != null)
            ex.getResponseHeaders().set("userId", reply.userId);
        ex.sendResponseHeaders(200, text.length + bin.length == 0 ? -1 : text.length + bin.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(text);
            out.write(bin);
        }
    }

    private synchronized Reply answer(String request, String userId) {
        Map<String, String> q = new HashMap<>();
        for (String field : request.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0)
                q.put(field.substring(0, eq), field.substring(eq + 1));
        }
        // a repeat (StepBack=Y) of the last request gets the same answer
        String key = request.replaceAll("&(StepBack|LoadingPic|JSESSIONID)=[^&]*", "");
        if ("Y".equals(q.get("StepBack")) && key.equals(lastKey))
            return lastReply;
        int type = num(q, "type", -1), ev = num(q, "eventId", 0);
        if (type != 6404)
            pendingLocation = -1;
        Reply r = new Reply();
        switch (type) {
            case 6000: // launch: session, a new user's id, images (splash last: "loading" drops the splash), stage 1
                r.userId = userId == null || userId.equals("-1") ? String.valueOf(1001 + users++) : userId;
                r.p(7901, "S" + (++sessions));
                r.p(7201, 3, named("loading", img(170, 170, 0x3050a0)), named("holeFill", img(150, 80, 0x202020)),
                        named("splash", img(176, 208, 0x804080)));
                stage = 0;
                enter(r, 1);
                break;
            case 6600: case 7300:
                mainMenu(r);
                break;
            case 9999:
                enter(r, num(q, "stage", 1));
                break;
            case 7100:
                if (!part(r, ev))
                    return null;
                break;
            case 6400:
                enter(r, 3);
                break;
            case 6404: { // building: a non-current one becomes current; the current one plays its
                         // scene, and its [Confirm] (the next 6404) completes it
                int loc = num(q, "locationId", 0);
                if (loc == pendingLocation) {
                    pendingLocation = -1;
                    r.p(6405, loc, 2);
                } else if (num(q, "isCritical", 0) == 1) {
                    pendingLocation = loc;
                    scene(r, 6201, "At the " + place(loc) + " (map " + num(q, "mapId", 0) + "). Confirm to finish here.",
                            loc, opt(0, 35, "Confirm", 0), opt(0, 46, "Cancel", 0), opt(0, 34, "Map", 0));
                } else {
                    r.p(6405, loc, 3);
                }
                break;
            }
            case 10500: // choice panel of 5 groups x 10 options, then their images
                choicePanel(r, ev);
                break;
            case 6300: case 8002: {
                String ans = decode(q.getOrDefault("QuizAns", ""));
                int id = num(q, "QuizId", 0);
                String verdict = id == 31 ? (ans.trim().equals("5") ? " - right!" : " - wrong, it is 5.") : ".";
                scene(r, 6201, "Quiz " + id + ", answer " + q.getOrDefault("QuizSequence", "-") + ": " + ans + verdict,
                        ans.length(), opt(0, 43, "Next question", 3), opt(0, 43, "Menu", 0));
                break;
            }
            case 7802:
                scene(r, 7801, "Game " + str(q, "gameId") + ": you chose " + (num(q, "choiceId", 0) == 1 ? "to say hello"
                        : "to tell a joke") + " (choice " + str(q, "choiceId") + "). Jacky laughs.", num(q, "choiceId", 0),
                        opt(0, 43, "Epilogue", 2), opt(0, 6, "Go to town", 0), opt(0, 14, "Restart", 0),
                        opt(0, 25, "Main menu", 0), opt(0, 2, "Replay", 0));
                break;
            case 9000:
                scene(r, 6201, "Heartbeat " + (++heartbeats) + " received.", heartbeats, opt(0, 43, "Menu", 0));
                break;
            case 7000: case 8500: { // shop / gallery: an icon sheet with one cell per row (7001/8501), the rows (8503)
                Object[][] rows = type == 7000
                        ? new Object[][]{{"Hat", 30, 7002, 1}, {"Bag", 50, 7002, 2}, {"Shoes", 80, 7002, 3},
                            {"Coins", 120, 0, 0}, {"Main menu", 0, 7100, 0}}
                        : new Object[][]{{"Beach photo", 1, 8502, 1}, {"Party photo", 2, 8502, 2},
                            {"Park photo", 3, 8502, 3}, {"Main menu", 0, 7100, 0}};
                byte[] sheet = img(16 * rows.length, 16, 0xc0a040);
                List<Object> areas = new ArrayList<>();
                for (int i = 0; i < rows.length; i++)
                    areas.addAll(Arrays.asList(16 * i, 0, 16, 16));
                r.p(type + 1, "-", sheet.length, rows.length, areas, sheet);
                r.p(8503, rows.length, rows);
                break;
            }
            case 7002:
                scene(r, 6201, "You bought item " + ev + ".", ev, opt(0, 36, "Back to list", 0), opt(0, 37, "Shop", 0),
                        opt(0, 38, "Gallery", 0), opt(0, 43, "Menu", 0));
                break;
            case 8502:
                scene(r, 6201, "Photo " + ev + " of the gallery.", ev, opt(0, 36, "Back to list", 0),
                        opt(0, 38, "Gallery", 0), opt(0, 43, "Menu", 0));
                break;
            case 10300:
                scene(r, 6201, "Level " + ev + " finished with " + str(q, "score") + " points.", num(q, "score", 0),
                        opt(0, 43, "Play again", 5), opt(0, 43, "Menu", 0));
                break;
            case 10600:
                part(r, 9);
                break;
            case 8400: // header countdown over the main menu
                r.p(8401, 0L, (long) (ev > 0 ? ev : 90));
                mainMenu(r);
                break;
            case 7400:
                if (ev == 1)
                    r.p(7401, 1);
                else
                    r.p(7401, 0, "Goodbye! You are logged out.");
                break;
            case 9200:
                r.p(9201);
                break;
            case 10100: case 10700: { // start (no score) or result of an action or sequence game
                boolean action = type == 10100;
                if (action ? ev < 1 || ev > 16 : ev < 20 || ev > 26)
                    return null;
                if (q.containsKey("score"))
                    result(r, action ? ACTION[ev] : SEQUENCE[ev - 20], "you scored " + q.get("score") + " points.");
                else if (action)
                    actionGame(r, ev);
                else
                    sequenceGame(r, ev);
                break;
            }
            case 10400:
                if (ev < 1 || ev > 3)
                    return null;
                clothGame(r, ev);
                break;
            case 10402: {
                if (ev < 1 || ev > 3)
                    return null;
                StringBuilder parts = new StringBuilder();
                for (int i = 1; i <= num(q, "totalPart", 0); i++)
                    parts.append(i > 1 ? ", " : "").append(q.getOrDefault("part" + i, "-"));
                result(r, CLOTH[ev], "your parts are " + parts + ".");
                break;
            }
            default:
                return null;
        }
        lastKey = key;
        lastReply = r;
        return r;
    }

    /** The parts reached with type=7100&eventId=n (main menu items and scene buttons of type 43). */
    private boolean part(Reply r, int n) {
        switch (n) {
            case 0:
                mainMenu(r);
                return true;
            case 1: // story: a choice (26) leads to 7802, plus replay, pause, menu and exit
                scene(r, 6201, "Chapter 1: Kai meets Jacky at the cafe. What should he do?", 1,
                        opt(1, 26, "Say hello", 1), opt(2, 26, "Tell a joke", 1), opt(0, 2, "Replay", 0),
                        opt(0, 45, "Pause", 0), opt(0, 43, "Menu", 0), opt(0, 32, "Exit", 0));
                return true;
            case 2:
                scene(r, 8001, "Epilogue: Kai and Jacky walk home.", 2, opt(0, 31, "Heartbeat", 0),
                        opt(0, 43, "Story", 1), opt(0, 43, "Menu", 0));
                return true;
            case 3: // quiz 31: the question, then the answer screen (mode 400)
                r.p(7201, 1, named("holeFill", img(150, 80, 0x202020))); // every request drops the back image
                r.p(6301, 31, "-", 1, "quiz", "null", "-", "Quiz 31: What is 2 + 3? Type the answer.", 0, 0);
                return true;
            case 4: case 8: { // movie lists: 7101 (rows play without frames) or 7003 (rows with frames)
                List<Object> items = new ArrayList<>(Arrays.asList(7100, 0, "Main menu"));
                for (int i = 1; i <= 3; i++) {
                    items.addAll(Arrays.asList((n == 4 ? "Trailer " : "Clip ") + i, "rtsp://127.0.0.1/movie" + i + ".3gp",
                            "-", (n == 4 ? "Trailer " : "Clip ") + i + " of the movie list.", 0, 3, opt(0, 2, "Replay", 0),
                            opt(0, 43, n == 4 ? "Movies" : "Clips", n), opt(0, 43, "Menu", 0)));
                    items.add(n == 4 ? 0 : frames(2, i));
                }
                r.p(n == 4 ? 7101 : 7003, 0, "-", 4, items);
                return true;
            }
            case 5: // composite tabs: level = tab id; 44 adds points (extra -1 reports 10300), 47/48 step
                r.p(10301, 0, "-", 3,
                        tab(0, "Round 1 of 3: pick a door.", opt(0, 44, "+10 points", 10), opt(0, 48, "Next>>", 0),
                                opt(-1, 44, "Finish", 0), opt(0, 43, "Menu", 0)),
                        tab(1, "Round 2 of 3: pick a key.", opt(0, 47, "<<Prev", 0), opt(1, 44, "+20 points", 20),
                                opt(0, 48, "Next>>", 0), opt(-1, 44, "Finish", 0)),
                        tab(2, "Round 3 of 3: open the box.", opt(0, 47, "<<Prev", 0), opt(-1, 44, "Finish +30", 30),
                                opt(0, 43, "Menu", 0)));
                return true;
            case 6: // the other tab packet: the client adds a Quit option to each tab
                r.p(10801, 2, tab(0, "Part 1 of 2: choose a song.", opt(0, 48, "Next>>", 0), opt(-1, 44, "Score +5", 5),
                                opt(0, 43, "Menu", 0)),
                        tab(1, "Part 2 of 2: sing it.", opt(0, 47, "<<Prev", 0), opt(-1, 44, "Score +15", 15)));
                return true;
            case 7:
                r.p(110, "Server message: the portal closes for maintenance. Press QUIT.");
                return true;
            case 9: { // arcade: all 26 minigames
                List<Object> items = new ArrayList<>();
                for (int t = 1; t <= 16; t++)
                    items.addAll(Arrays.asList(ACTION[t], 10100, t));
                for (int t = 3; t >= 1; t--)
                    items.addAll(Arrays.asList(CLOTH[t], 10400, t));
                for (int t = 20; t <= 26; t++)
                    items.addAll(Arrays.asList(SEQUENCE[t - 20], 10700, t));
                items.addAll(Arrays.asList("Main menu", 7100, 0));
                r.p(10601, 27, items);
                return true;
            }
            case 10:
                enter(r, 3);
                return true;
            case 11: // the client sends the launch (6000) again
                r.p(9101);
                return true;
            default:
                return false;
        }
    }

    private void mainMenu(Reply r) {
        r.p(7101, 0, "-", 17, 7100, 1, "Story", 7100, 4, "Movies", 7100, 8, "Clips", 7100, 3, "Quiz",
                6400, 0, "Town", 7000, 0, "Shop", 8500, 0, "Gallery", 7100, 5, "Tabs", 7100, 6, "Tabs 2",
                10600, 0, "Arcade", 8400, 90, "Countdown", 7100, 7, "Message", 9000, 0, "Heartbeat",
                9200, 0, "Wait screen", 7400, 0, "Log out", 7400, 1, "Exit", 7100, 11, "Relaunch");
    }

    /**
     * Shows the map of the stage: on a change of stage, 6601 and map 3 (6401) with its 4 buildings
     * (6403): a movie event, two code events and one without events; in the same stage the client
     * has the map, and 6401 shows it again. Each queues the map (727), so nothing else is sent with it.
     */
    private void enter(Reply r, int next) {
        if (next == stage) {
            byte[] map = img(340, 256, 0x407040);
            r.p(6401, 3, "-", map.length, 4, map);
            return;
        }
        stage = next;
        r.p(6601, stage);
        enter(r, stage);
        r.p(6403, 3, 4, "Kai", "Welcome to town! Pick a place and press FIRE.",
                building(1, 70, 60, 0, 0, 1, true, 1, "movie", "rtsp://127.0.0.1/cafe.3gp", "-",
                        "Jacky waves from the cafe door.", 0, 2, opt(0, 35, "Confirm", 0), opt(0, 46, "Cancel", 0)),
                building(2, 250, 60, 1, 1, 0, false, 1, 7000, 0, "-"),
                building(3, 70, 190, 1, 0, 0, false, 1, 10500, 1, "-"),
                building(4, 250, 190, 1, 0, 0, true, 0));
    }

    /** A 6403 location: id 300+slot, name, x, y, w, h, flag, completed, event, current, slot, image, events. */
    private static List<Object> building(int slot, int x, int y, int completed, int event, int current,
                                         boolean image, Object... events) {
        byte[] png = image ? img(40, 30, 0xa08040 + slot * 16) : new byte[0];
        List<Object> l = new ArrayList<>(Arrays.asList(300 + slot, PLACES[slot - 1], x, y, 40, 30, 0, completed,
                event, current, slot, "-", png.length, png));
        l.addAll(Arrays.asList(events));
        return l;
    }

    private static String place(int id) {
        return id > 300 && id <= 304 ? PLACES[id - 301] : "place " + id;
    }

    private void choicePanel(Reply r, int set) {
        String[] groups = {"Hair", "Tops", "Shoes", "Bags", "Gifts"};
        List<Object> l = new ArrayList<>();
        for (int g = 0; g < 5; g++) {
            l.add(groups[g]);
            for (int o = 0; o < 10; o++)
                l.addAll(Arrays.asList(o + 1, (g + o) % 2, groups[g] + " " + (o + 1),
                        "Item " + (o + 1) + " of " + groups[g] + " (set " + set + ").##It costs " + (10 * (o + 1)) + " coins."));
        }
        r.p(10501, 5, l);
        l = new ArrayList<>();
        for (int o = 1; o <= 10; o++) {
            byte[] png = img(40, 20, 0x2080c0 + o * 0x100a00);
            l.addAll(Arrays.asList(o, "-", png.length, 0, png));
        }
        r.p(10503, 10, l);
    }

    /** Result of a minigame: a scene. */
    private void result(Reply r, String title, String text) {
        scene(r, 6201, title + ": " + text, text.length(), opt(0, 43, "Arcade", 9), opt(0, 43, "Menu", 0));
    }

    /**
     * 10101: per level (3) the unit row (time limit s, level param, hits to win, miss limit, width,
     * track length), the spawn row (x, y, vx, vy, bounds x, y, w, h, speed cap, floor) and 8 layout
     * rows (type, image, x, y, vx, vy, frames, movement kind, value, lane) in the order they come
     * into view (actionLevel); then 20 images of the sizes the game draws them at (actionImage) and
     * the sounds 5..8.
     */
    private void actionGame(Reply r, int t) {
        List<Object> l = new ArrayList<>();
        for (int level = 0; level < 3; level++) {
            int[][] rows = actionLevel(t, level);
            for (int i = 0; i < rows.length; i++) {
                if (i == 2)
                    l.add(rows.length - 2);
                for (int v : rows[i])
                    l.add(v);
            }
        }
        List<Object> images = new ArrayList<>(List.of(20));
        for (int i = 0; i < 20; i++) {
            int[] size = actionImage(t, i);
            byte[] png = img(size[0], size[1], Color.HSBtoRGB((t * 7 + i) / 30f, 0.6f, 0.9f) & 0xffffff);
            images.addAll(Arrays.asList("-", png.length, png));
        }
        r.p(10101, t, 3, l, images, sounds());
    }

    /**
     * The rows of a level of action game t: the unit row, the spawn row and 8 layout rows. A layout
     * row's x and y count from the track's start; a row that falls or pops up has y = -vy * the frame
     * it comes into view at.
     */
    private static int[][] actionLevel(int t, int level) {
        int[][] r = new int[10][];
        switch (t) {
            case 1: { // Healthy food: healthy food (+) and junk (-) fall (kind 20) on the player at the bottom
                r[0] = ints(20, 0, new int[]{2, 1, 2}[level], new int[]{1, 1, 2}[level], 0, 0);
                r[1] = ints(76, 176, 8, 0, 0, 0, 176, 208, 0, 0);
                for (int i = 0; i < 4; i++) { // level 0: healthy left, junk right; level 1: side by side
                    int f = level == 0 ? 24 + 6 * i : 24 + 16 * i;
                    r[2 + 2 * i] = food(2, level == 0 ? 8 : 64, f, 10);
                    r[3 + 2 * i] = food(3, level == 0 ? 152 : 84, f, -20);
                }
                if (level == 2) // one healthy, then a pair whose junk takes all the energy
                    r = fill(r, food(2, 80, 24, 10), food(2, 64, 34, 10), food(3, 84, 34, -100), food(2, 30, 50, 10),
                            food(3, 120, 56, -20), food(2, 130, 62, 10), food(3, 40, 68, -20), food(2, 80, 74, 10));
                break;
            }
            case 2: { // Help in cafe: dishes (value > 0) for the customers (value 0) of their type; spills
                r[0] = ints(30, 0, level == 2 ? 2 : 1, 1, 0, 0);
                r[1] = ints(76, 100, 8, 8, 0, 40, 176, 150, 0, 0);
                int[][] cafe = {ints(5, 2, 8, 104, 0, 0, 1, 10, 10, 0), ints(6, 2, 150, 160, 0, 0, 1, 10, 10, 0),
                        ints(5, 3, 236, 96, -2, 0, 1, 30, 0, 0), ints(4, 4, 336, 60, -4, 0, 1, 30, -20, 0),
                        ints(6, 3, 276, 150, -2, 0, 1, 30, 0, 0), ints(4, 4, 456, 130, -4, 0, 1, 30, -20, 0),
                        ints(5, 2, 30, 170, 0, 0, 1, 10, 10, 0), ints(5, 3, 336, 60, -2, 0, 1, 30, 0, 0)};
                if (level == 1) { // a spill slides along the waiter's table first
                    cafe[7] = ints(4, 4, 368, 106, -8, 0, 1, 30, -100, 0);
                    java.util.Collections.rotate(Arrays.asList(cafe), 1);
                }
                r = fill(r, cafe);
                break;
            }
            case 3: case 15: case 16: { // runners: 5 lanes 20 apart (side 0..4); hazards (-50) and bonuses (+20)
                r[0] = ints(30, 0, 0, 0, 0, new int[]{720, 600, 960}[level]);
                // the start lane is the middle one, the bounds' top 2 lanes above it
                int start = t == 15 ? 120 : 140;
                r[1] = ints(20, start, 12, 20, 0, start - 40, 176, 104, 0, 0);
                // hazard and bonus lanes: Escape girl the start / top lane, Rex jog the bottom / start
                // lane (benches there are harmless, kind 10), Escape girl 2 the top / start lane
                // (its rows are drawn 30 higher)
                int hazard = t == 3 ? 140 : t == 15 ? 160 : 110, bonus = t == 3 ? 100 : t == 15 ? 120 : 150;
                int first = level == 1 ? 420 : 480;
                for (int i = 0; i < 8; i++) {
                    boolean bad = i % 2 == 0 || level == 1 && i == 1;
                    int x = first + 60 * i + (bad ? 0 : 20), type = 4 + i % 3;
                    r[2 + i] = ints(type, type, x, bad ? hazard : bonus, 0, 0, 1, !bad && t == 15 && i % 4 == 1 ? 10 : 30,
                            bad ? -50 : 20, 0);
                }
                break;
            }
            case 4: { // Fly plane: a cloud ahead of the plane, the rest on the right; clouds and birds crash
                r[0] = ints(30, 0, 0, 0, 0, level == 2 ? 500 : 300);
                r[1] = ints(76, 150, 6, -4, 0, 0, 176, 208, 0, 0);
                r = fill(r, ints(2, 2, 88, -202, 0, 0, 1, 10, -100, 0), ints(2, 2, 150, -240, 0, 0, 1, 10, -100, 0),
                        ints(4, 4, 150, -280, 0, 0, 1, 10, 10, 0), ints(3, 3, 150, -320, 0, 0, 1, 10, -100, 0),
                        ints(2, 2, 150, -360, 0, 0, 1, 10, -100, 0), ints(2, 2, 40, -420, 0, 0, 1, 10, -100, 0),
                        ints(3, 3, 120, -480, 0, 0, 1, 10, -100, 0), ints(2, 2, 88, -540, 0, 0, 1, 10, -100, 0));
                break;
            }
            case 5: { // Land plane: clouds on the right, the runway (type 10, kind 70) at the course end
                int length = level == 2 ? 400 : 200;
                r[0] = ints(30, 0, 0, 0, 8, length);
                r[1] = ints(76, 150, 4, -12, 0, 0, 176, 208, -20, -8);
                for (int i = 0; i < 7; i++)
                    r[2 + i] = ints(11, 11, 150, -20 - i * (length - 20) / 7, 0, 0, 1, 10, -30, 0);
                r[9] = ints(10, 10, 0, -length - 40, 0, 0, 1, 70, 0, 0);
                break;
            }
            case 6: { // Find house: houses (value 0, type = image 9..11) along the street, hazards above
                r[0] = ints(30, new int[]{10, 11, 9}[level], 0, 2, 0, level == 2 ? 900 : 700);
                r[1] = ints(40, 120, 8, 4, 0, 40, 176, 150, 0, 0);
                int[] houses = level == 0 ? ints(9, 0, 10, 0, 11, 9, 0, 10) : level == 1 ? ints(9, 10, 0, 11, 9, 0, 10, 11)
                        : ints(10, 11, 0, 9, 11, 0, 10, 9);
                for (int i = 0; i < 8; i++)
                    r[2 + i] = houses[i] == 0 ? ints(12, 12, 200 + 80 * i, 60, 0, 0, 1, 10, -20, 0)
                            : ints(houses[i], houses[i], 200 + 80 * i, 100, 0, 0, 1, 10, 0, 0);
                break;
            }
            case 7: { // No sweet: sweets (-20) in the start lane, fruit (+10) in the upper one
                r[0] = ints(30, 0, 0, 2, 0, level == 2 ? 700 : 500);
                r[1] = ints(40, 120, 10, 40, 0, 80, 176, 104, 0, 0);   // lanes 80, 120, 160
                int[] xs = level == 1 ? ints(200, 240, 300, 340, 380, 420, 440, 480) : ints(250, 300, 350, 400, 430, 460, 480, 490);
                for (int i = 0; i < 8; i++) {
                    boolean sweet = level == 1 ? i != 2 && i != 4 : i % 2 == 0;
                    r[2 + i] = ints(sweet ? 2 : 3, sweet ? 2 : 3, xs[i], sweet ? 124 : 84, 0, 0, 1, 10, sweet ? -20 : 10, 0);
                }
                break;
            }
            case 8: { // Catch Elle: the course; Elle runs ahead, hurdles (value -) in the side lanes
                r[0] = ints(40, 0, 0, 0, 0, 1200 + 300 * level);
                r[1] = ints(76, 150, 4, -4, 0, 0, 176, 208, -24, -4);
                for (int i = 0; i < 8; i++)
                    r[2 + i] = ints(9, 9, i % 2 == 0 ? 10 : 150, -300 - 250 * i, 0, 0, 1, 10, -10, 0);
                break;
            }
            case 9: { // Fire engine: burning houses (value = water they give) ahead of the engine
                // the water carried from the levels before counts: the targets are 20, 20 + 40, 60 + 60
                r[0] = ints(30, 0, level + 1, 0, new int[]{20, 60, 120}[level], new int[]{400, 500, 700}[level]);
                r[1] = ints(76, 150, 4, -2, 0, 0, 176, 208, -12, 0);
                int[] xs = level == 1 ? ints(10, 140, 10, 140, 10, 140, 10, 140) : ints(76, 20, 130, 76, 20, 130, 76, 20);
                for (int i = 0; i < 8; i++)
                    r[2 + i] = ints(9, 9, xs[i], 60 - 70 * i, 0, 0, 1, 10, 20, 0);
                break;
            }
            case 10: { // Rex swim: coins (type 5, 8 frames) near the top, hazards near the bottom
                r[0] = ints(30, 0, level == 2 ? 4 : 3, 0, 0, new int[]{600, 500, 800}[level]);
                r[1] = ints(20, 100, 10, 4, 0, 40, 176, 150, 0, 0);
                int first = level == 1 ? 300 : 400;
                for (int i = 0; i < 8; i++)
                    r[2 + i] = i % 3 == 2 ? ints(6, 6, first + 50 * i, 140, 0, 0, 2, 30, -20, 0)
                            : ints(5, 5, first + 50 * i, 42, 0, 0, 8, 30, 1, 0);
                break;
            }
            case 11: { // Rex photo: Rex (value 1) standing in view, passers-by (value 0) walking
                r[0] = ints(30, 0, level == 2 ? 3 : 2, 2, new int[]{4, 3, 5}[level], 0);
                r[1] = ints(68, 84, 8, 8, 0, 0, 176, 190, 0, 0);
                int[][] rex = {ints(2, 2, 80, 96, 0, 0, 1, 10, 1, 0), ints(2, 2, 12, 96, 0, 0, 1, 10, 1, 0)};
                int[][] walkers = {ints(3, 3, 236, 150, -3, 0, 1, 30, 0, 0), ints(3, 3, 296, 40, -3, 0, 1, 30, 0, 0)};
                r = level == 1 ? fill(r, walkers[0], walkers[1], rex[0], rex[1], ints(3, 3, 356, 150, -3, 0, 1, 30, 0, 0),
                        ints(3, 3, 416, 40, -3, 0, 1, 30, 0, 0), ints(2, 2, 130, 20, 0, 0, 1, 10, 1, 0),
                        ints(3, 3, 476, 150, -3, 0, 1, 30, 0, 0))
                        : fill(r, rex[0], rex[1], walkers[0], walkers[1], ints(3, 3, 356, 150, -3, 0, 1, 30, 0, 0),
                        ints(3, 3, 416, 40, -3, 0, 1, 30, 0, 0), ints(2, 2, 130, 20, 0, 0, 1, 10, 1, 0),
                        ints(3, 3, 476, 150, -3, 0, 1, 30, 0, 0));
                break;
            }
            case 12: { // Baxter fish: boat x, y, speed, hook speed; rod x 8..158, sea bed 200; fish (+) and boots (-)
                r[0] = ints(30, 0, level == 2 ? 3 : 2, 1, 0, 0);
                r[1] = ints(-100, 20, 6, 10, 8, 0, 150, 200, 0, 0);
                int[] first = level == 1 ? ints(7, 7, 68, 70, 0, 0, 1, 10, -1, 0) : ints(7, 7, 8, 70, 0, 0, 1, 10, -1, 0);
                r = fill(r, first, ints(6, 6, 87, 70 + (level == 1 ? 60 : 0), -1, 0, 1, 30, 10, 0),
                        ints(6, 6, 87, 100 + (level == 1 ? 60 : 0), -1, 0, 1, 30, 10, 0), ints(6, 6, 87, 130, -1, 0, 1, 30, 10, 0),
                        ints(6, 6, 256, 90, -2, 0, 1, 30, 10, 0), ints(6, 6, 296, 150, -2, 0, 1, 30, 10, 0),
                        ints(7, 7, 336, 120, -2, 0, 1, 30, -1, 0), ints(6, 6, 376, 80, -2, 0, 1, 30, 10, 0));
                break;
            }
            case 13: { // Smack the butt: butts (2 frames, kind 70) pop up at frame -y in the hole of their lane
                r[0] = ints(30, 0, level == 2 ? 4 : 3, 3, 30, 0);
                r[1] = ints(0, 180, 0, 0, 0, 0, 176, 208, 0, 0);
                int[] holes = ints(4, 0, 2, 1, 3, 4, 0, 2);
                for (int i = 0; i < 8; i++)
                    r[2 + i] = ints(2, 2, 0, -25 - 10 * i, 0, 1, 2, 70, 10, holes[(i + level) % 8]);
                break;
            }
            case 14: { // Rex swim 2: Rex (row 0, 3 frames) swims right at the depth of the first
                       // ladies; ladies (5 frames, +10) wait in the pool: in pairs, one at Rex's depth
                r[0] = ints(30, 0, level == 2 ? 3 : 2, 2, 0, 2000);
                r[1] = ints(60, 28, 4, 8, 0, 0, 176, 160, 0, 0);
                r[2] = ints(2, 2, 20, 72, 4, 0, 3, 30, 0, 0);
                int[] xs = level == 1 ? ints(160, 180, 400, 400, 600, 600, 800) : ints(200, 200, 400, 400, 600, 700, 800);
                for (int i = 0; i < 7; i++)
                    r[3 + i] = ints(3, 3, xs[i], i % 2 == 0 || level == 1 && i < 2 ? 72 : 100, 0, 0, 5, 30, 10, 0);
                break;
            }
            default:
                return null;
        }
        return r;
    }

    /** A food row of Healthy food: falls 8 px a frame and comes into view at frame f. */
    private static int[] food(int type, int x, int f, int value) {
        return ints(type, type, x, -8 * f, 0, 8, 1, 20, value, 0);
    }

    private static int[] ints(int... v) {
        return v;
    }

    /** r with rows 2.. set to the layout rows. */
    private static int[][] fill(int[][] r, int[]... rows) {
        System.arraycopy(rows, 0, r, 2, rows.length);
        return r;
    }

    /** Width and height of image i of action game t, as its game cuts and places it. */
    private static int[] actionImage(int t, int i) {
        int[][] sizes;   // {index, w, h}
        switch (t) {
            case 1: sizes = new int[][]{{1, 48, 24}, {2, 16, 16}, {3, 16, 16}}; break;
            case 2: sizes = new int[][]{{1, 48, 24}, {2, 16, 16}, {3, 24, 32}, {4, 24, 12}}; break;
            case 3: sizes = new int[][]{{0, 240, 208}, {3, 120, 24}, {4, 24, 24}, {5, 24, 24}, {6, 24, 24}}; break;
            case 4: sizes = new int[][]{{1, 24, 24}, {2, 32, 24}, {3, 16, 16}, {4, 24, 24}, {5, 4, 4}, {6, 96, 24}}; break;
            case 5: case 8: case 9:
                if (i < 8)
                    return ints(22, 104);
                sizes = t == 5 ? new int[][]{{8, 24, 24}, {9, 96, 24}, {10, 60, 80}, {11, 32, 24}}
                        : t == 8 ? new int[][]{{8, 16, 24}, {9, 24, 16}, {14, 72, 24}, {15, 16, 16}, {16, 16, 16}, {17, 48, 16}}
                        : new int[][]{{8, 48, 32}, {9, 24, 32}, {15, 32, 16}, {16, 72, 30}};
                break;
            case 6: sizes = new int[][]{{1, 48, 24}, {9, 40, 48}, {10, 40, 48}, {11, 40, 48}, {12, 16, 16}}; break;
            case 7: sizes = new int[][]{{1, 48, 24}, {2, 16, 16}, {3, 16, 16}}; break;
            case 10: sizes = new int[][]{{1, 24, 96}, {5, 128, 16}, {6, 24, 48}}; break;
            case 11: sizes = new int[][]{{1, 80, 40}, {2, 16, 16}, {3, 16, 24}}; break;
            case 12: sizes = new int[][]{{1, 176, 32}, {2, 16, 16}, {3, 12, 8}, {4, 32, 16}, {5, 8, 8}, {6, 48, 16}, {7, 16, 16}}; break;
            case 13: sizes = new int[][]{{1, 48, 24}, {2, 64, 32}}; break;
            case 14: sizes = new int[][]{{0, 176, 160}, {2, 24, 72}, {3, 24, 120}, {5, 120, 24}, {6, 24, 24}, {7, 24, 24}, {8, 16, 16}}; break;
            case 15: sizes = new int[][]{{1, 96, 24}, {4, 24, 24}, {5, 24, 24}, {6, 24, 24}}; break;
            case 16: sizes = new int[][]{{2, 96, 24}, {4, 24, 24}, {5, 24, 24}, {6, 24, 24}}; break;
            default: sizes = new int[0][];
        }
        for (int[] s : sizes)
            if (s[0] == i)
                return ints(s[1], s[2]);
        return i == 0 ? ints(176, 208) : ints(120, 24);
    }

    /**
     * 10701: 12 images (0 background, 1 idle strip, 2..5 action strips, 6..11 item strips of 24 px
     * cells), the sounds 5..8, then per round (3) 6+2*round items (x, y, time, w, h, kind, stack)
     * one second apart, stopping at the badge.
     */
    private void sequenceGame(Reply r, int t) {
        List<Object> l = new ArrayList<>();
        int kinds = t == 21 ? 5 : 4;
        for (int round = 0; round < 3; round++) {
            l.add(6 + 2 * round);
            for (int i = 0; i < 6 + 2 * round; i++)
                l.addAll(Arrays.asList(76, 13, 20 + i * 10, 24, 24, (i * 3 + round) % kinds, (i * 3 + round) % kinds));
        }
        r.p(10701, t, 3, chunks(t, 12), sounds(), l);
    }

    /** 10401: the board, then 3 strips (4 frames for type 1, 3 for type 2), or 3 + 4 cards for type 3. */
    private void clothGame(Reply r, int t) {
        byte[] board = img(170, 160, 0xe0d0c0);
        List<Object> l = new ArrayList<>(Arrays.asList(t, 0, "-", board.length, board, 0));
        for (int i = 0; i < (t == 3 ? 7 : 3); i++) {
            byte[] png = t == 3 ? img(36, 44, 0x8040c0 + i * 0x1010) : img(t == 1 ? 160 : 120, 24, 0xc04080 + i * 0x2010);
            l.addAll(Arrays.asList("-", png.length, png, 0));
        }
        r.p(10401, l);
    }

    /** Image chunks of a sequence game: [L -, I size, B] each. */
    private static List<Object> chunks(int t, int n) {
        List<Object> l = new ArrayList<>(List.of(n));
        for (int i = 0; i < n; i++) {
            int color = Color.HSBtoRGB((t * 7 + i) / 30f, 0.6f, 0.9f) & 0xffffff;
            byte[] png = i == 0 ? img(176, 208, 0xf0f0e0) : i < 6 ? img(120, 40, color) : img(96, 24, color);
            l.addAll(Arrays.asList("-", png.length, png));
        }
        return l;
    }

    /** Sound streams 5..8 (MIDI): [L id, I size, B] each. */
    private static List<Object> sounds() {
        List<Object> l = new ArrayList<>(List.of(4));
        for (int id = 5; id <= 8; id++) {
            byte[] mid = midi(55 + id * 2);
            l.addAll(Arrays.asList(id, mid.length, mid));
        }
        return l;
    }

    /** A scene packet (6201, 7801, 8001) with one entry of 3 frames. */
    private static void scene(Reply r, int protocol, String caption, int seed, Object[]... options) {
        r.p(protocol, 0, "-", 1, "scene", "rtsp://127.0.0.1/scene" + protocol + ".3gp", "-", caption, 0,
                options.length, options, frames(3, seed));
    }

    /** A 10301/10801 tab: id, -, locator, text, caption, frame type, options, 2 frames. */
    private static List<Object> tab(int id, String caption, Object[]... options) {
        return Arrays.asList(id, "-", "rtsp://127.0.0.1/tab" + id + ".3gp", "-", caption, 0, options.length, options,
                frames(2, id));
    }

    /** Frame count, then [L -, I size, I start ms, B] per frame. */
    private static List<Object> frames(int n, int seed) {
        List<Object> l = new ArrayList<>(List.of(n));
        for (int i = 0; i < n; i++) {
            byte[] png = img(150, 80, Color.HSBtoRGB((seed * 5 + i) / 17f, 0.5f, 0.8f) & 0xffffff);
            l.addAll(Arrays.asList("-", png.length, i * 1000, png));
        }
        return l;
    }

    private static Object[] opt(int extra, int buttonType, String label, int value) {
        return new Object[]{extra, buttonType, label, value};
    }

    /** A 7201 image: name, size, an unused int, the bytes. */
    private static Object[] named(String name, byte[] png) {
        return new Object[]{name, png.length, 0, png};
    }

    private static int num(Map<String, String> q, String key, int dflt) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (Exception e) {
            return dflt;
        }
    }

    private static String str(Map<String, String> q, String key) {
        return q.getOrDefault(key, "-");
    }

    /** QuizAns: each char is %hh of its low byte, after %hh of its high byte when that is not 0. */
    private static String decode(String s) {
        StringBuilder b = new StringBuilder();
        int[] bytes = Arrays.stream(s.split("%")).filter(p -> p.length() >= 2)
                .mapToInt(p -> Integer.parseInt(p.substring(0, 2), 16)).toArray();
        for (int i = 0; i < bytes.length; i++)
            b.append(bytes[i] < 0x20 && i + 1 < bytes.length ? (char) (bytes[i] << 8 | bytes[++i]) : (char) bytes[i]);
        return b.toString();
    }

    static byte[] img(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, rgb);
        for (int y = 0; y < h; y++)
            image.setRGB(0, y, w, 1, row, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A format-0 standard MIDI file: one note of a beat. */
    static byte[] midi(int note) {
        byte[] track = {0, (byte) 0xC0, 0, 0, (byte) 0x90, (byte) note, 100, 96, (byte) 0x80, (byte) note, 64,
                0, (byte) 0xFF, 0x2F, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0,
                (byte) track.length});
        out.writeBytes(track);
        return out.toByteArray();
    }

    /**
     * A response: the text part (packets "<length>\n<lines>") and the binary part. A packet's fields
     * are numbers (a line), strings (a line; empty or null sent as "-") and byte arrays (appended to
     * the binary part); lists and arrays of fields are flattened in order.
     */
    private static final class Reply {
        final ByteArrayOutputStream text = new ByteArrayOutputStream();
        final ByteArrayOutputStream bin = new ByteArrayOutputStream();
        String userId;

        Reply p(int protocol, Object... fields) {
            StringBuilder packet = new StringBuilder().append(protocol).append('\n');
            add(packet, fields);
            byte[] b = packet.toString().getBytes(StandardCharsets.UTF_8);
            text.writeBytes((b.length + "\n").getBytes(StandardCharsets.US_ASCII));
            text.writeBytes(b);
            return this;
        }

        private void add(StringBuilder packet, Object f) {
            if (f instanceof byte[])
                bin.writeBytes((byte[]) f);
            else if (f instanceof Object[])
                for (Object o : (Object[]) f)
                    add(packet, o);
            else if (f instanceof List)
                for (Object o : (List<?>) f)
                    add(packet, o);
            else {
                String s = f == null ? "" : f.toString().replace('\n', ' ').replace('\r', ' ');
                packet.append(s.isEmpty() ? "-" : s).append('\n');
            }
        }
    }
}
