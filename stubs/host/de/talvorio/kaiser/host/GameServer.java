// Stand-in for the game's server (test host only): a small HTTP server on 127.0.0.1 that reads the
// encrypted requests DownloadTask sends to /kaiser-master.php and answers plain JSON from a game
// state kept in memory. It is not the game: an action only changes the values the request names.
package de.talvorio.kaiser.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {

    /** Answers one function. req holds the decrypted request plus "query" (the URL's parameters). */
    public interface Handler {
        JSONObject handle(JSONObject req, World world, Player player) throws Exception;
    }

    public static final String TD = "#TD#";
    public static final String T = "#T#";

    public final Map<Integer, World> worlds = new LinkedHashMap<>();
    /** The data file worlds.json (task, survey, shop, prices, welcome, …). */
    public JSONObject data;
    /** Values every new player starts with (from worlds.json "playerDefaults"). */
    public final Map<String, String> playerDefaults = new LinkedHashMap<>();
    /** Purchase tokens the server accepted (BOUGHT), waiting for CHECKPINNW: token → PIN. */
    public final Map<String, String> purchases = new HashMap<>();
    /** Devices that got their free private world (BOUGHT). */
    public final java.util.Set<String> freeWorldDevices = new java.util.HashSet<>();
    /** PINs for a new world (from CHECKPINNW) that CREATEWORLD may still use. */
    public final java.util.Set<String> newWorldPins = new java.util.HashSet<>();
    /** Contact requests received (SENDCONTACTREQ): "playerId: text". */
    public final List<String> contacts = new ArrayList<>();
    /** Every request seen, for tests: the decrypted request JSON (with "query"). */
    public final List<JSONObject> log = new ArrayList<>();
    /** While set, the server answers only an error status, like a server that is down: the app gets an empty reply. */
    public volatile boolean down;

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> needsPlayer = new HashMap<>();
    private final HttpServer http;
    private final SecretKeySpec key;
    private int nextPlayerId = 100;

    public GameServer(int port) throws Exception {
        key = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(md5("CRYPT_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8)), "AES");
        load();
        MainFunctions.register(this);
        ScreenFunctions.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port); see getPort(). */
    public static GameServer start(int port) throws Exception {
        GameServer s = new GameServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the system property kaiser.server, e.g. "127.0.0.1:4711". */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a function that needs a known player (the request's "id" in the URL's world). */
    public void on(String fun, Handler h) {
        handlers.put(fun, h);
        needsPlayer.put(fun, true);
    }

    /** Registers a function that runs without a player (world and player may be null). */
    public void onAny(String fun, Handler h) {
        handlers.put(fun, h);
        needsPlayer.put(fun, false);
    }

    public synchronized Player newPlayer(World w, String name) {
        Player p = new Player(String.valueOf(nextPlayerId++), name);
        p.values.putAll(playerDefaults);
        p.set("year", w.year);
        w.players.put(p.id, p);
        return p;
    }

    /** Joins rows of fields with #TD# and the rows with #T# (the client's list format). */
    public static String rows(List<? extends Object[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (Object[] row : rows) {
            if (sb.length() > 0) {
                sb.append(T);
            }
            sb.append(row(row));
        }
        return sb.toString();
    }

    public static String row(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(TD);
            }
            sb.append(fields[i]);
        }
        return sb.toString();
    }

    public static JSONObject error(String text) throws Exception {
        return new JSONObject().put("Error", text);
    }

    public static JSONObject result(String requestResult) throws Exception {
        return new JSONObject().put("RequestResult", requestResult);
    }

    /** The same hex digest as ActivityMain.md5. */
    public static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void load() throws Exception {
        try (InputStream in = GameServer.class.getResourceAsStream("worlds.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject defaults = data.getJSONObject("playerDefaults");
        for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
            String k = it.next();
            playerDefaults.put(k, defaults.getString(k));
        }
        JSONArray ws = data.getJSONArray("worlds");
        for (int i = 0; i < ws.length(); i++) {
            JSONObject o = ws.getJSONObject(i);
            World w = new World(o.getInt("id"), o.getString("nameDe"), o.getString("nameEn"));
            w.pin = o.optString("pin", "");
            w.year = o.optString("year", "1");
            w.maxPlayers = o.optInt("maxPlayers", 0);
            w.color = o.optString("color", "no");
            w.paid = o.optBoolean("paid", false);
            worlds.put(w.id, w);
            JSONArray ps = o.optJSONArray("players");
            for (int j = 0; ps != null && j < ps.length(); j++) {
                JSONObject po = ps.getJSONObject(j);
                Player p = newPlayer(w, po.getString("name"));
                p.sex = po.optString("sex", "M");
                p.title = po.optString("title", "Fair");
                p.password = po.optString("password", "");
                JSONObject vs = po.optJSONObject("values");
                for (Iterator<String> it = vs == null ? null : vs.keys(); it != null && it.hasNext(); ) {
                    String k = it.next();
                    p.set(k, vs.get(k));
                }
                JSONArray yp = po.optJSONArray("yearPoints");
                for (int k = 0; yp != null && k < yp.length(); k++) {
                    JSONArray e = yp.getJSONArray(k);
                    p.yearPoints.add(new String[]{e.getString(0), e.getString(1), e.getString(2)});
                }
            }
            JSONArray cs = o.optJSONArray("chat");
            for (int j = 0; cs != null && j < cs.length(); j++) {
                w.chat(w.byName(cs.getJSONObject(j).getString("from")), cs.getJSONObject(j).getString("text"));
            }
        }
    }

    /** Runs one decrypted request and returns the reply (always with appVersionCheck). */
    public synchronized JSONObject answer(JSONObject req) throws Exception {
        log.add(req);
        JSONObject query = req.getJSONObject("query");
        String fun = req.optString("fun");
        World w = worlds.get(Integer.parseInt(query.optString("worldId", "-1")));
        Player p = w == null ? null : w.player(req.optString("id"));
        JSONObject reply;
        Handler h = handlers.get(fun);
        if (h == null) {
            reply = error("unknown");
        } else if (needsPlayer.get(fun) && w == null) {
            reply = error("World does not exist");
        } else if (needsPlayer.get(fun) && p == null) {
            reply = new JSONObject().put("userCheck", "1");
        } else {
            reply = h.handle(req, w, p);
        }
        if (reply == null) {
            reply = new JSONObject();
        }
        return reply.put("appVersionCheck", "true");
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        try {
            if (down) {
                throw new IllegalStateException("server down");
            }
            if (!ex.getRequestURI().getPath().endsWith("/kaiser-master.php")) {
                throw new IllegalArgumentException("no such page");
            }
            JSONObject query = new JSONObject();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            JSONObject req = new JSONObject(decrypt(new JSONObject(body.toString("UTF-8")).getString("data")));
            req.put("query", query);
            // Non-ASCII as \\u escapes: the client reads the reply in its default charset.
            StringBuilder json = new StringBuilder();
            for (char ch : answer(req).toString().toCharArray()) {
                json.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
            }
            out = json.toString().getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            e.printStackTrace();
            status = 404;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
        return new String(c.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    /** Runs the server until killed: java … de.talvorio.kaiser.host.GameServer [port]; prints the port. */
    public static void main(String[] args) throws Exception {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getPort());
    }
}
