// Stand-in for the game's server (test host only): one player of a world and the named values kept for him.
package de.talvorio.kaiser.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Player {

    public final String id;
    public String deviceId = "";
    public String name;
    public String sex = "M";
    public String title = "Fair";
    public String password = "";
    /** Base64 picture, "" = none (GETPIC). */
    public String picture = "";
    /** Settings the client reports that UPD does not send back (language, notify, fireToken, …). */
    public final Map<String, String> info = new LinkedHashMap<>();
    /** Highest message / chat id the client said it has (UPD). */
    public int seenMsgId = -1;
    public int seenChatId = -1;
    /** Named game values (gold, grain, acreage, Soldiers, SoldiersInTrain, …), all kept as strings. */
    public final Map<String, String> values = new LinkedHashMap<>();
    /** Messages for qM: {id, type, topic, rating, content, senderId, targetId}. */
    public final List<String[]> msgs = new ArrayList<>();
    /** Points he earned, oldest first: {year, points, label} (GETRANKING2 "points"; "all" ranks by their sum). */
    public final List<String[]> yearPoints = new ArrayList<>();

    public Player(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String get(String key) {
        String v = values.get(key);
        return v == null ? "0" : v;
    }

    public long num(String key) {
        try {
            return Long.parseLong(get(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void set(String key, Object value) {
        values.put(key, String.valueOf(value));
    }

    /** Adds delta to a numeric value and returns the new value. */
    public long add(String key, long delta) {
        long v = num(key) + delta;
        set(key, v);
        return v;
    }

    /** Copies the named values into the reply (missing ones as "0") and returns the reply. */
    public JSONObject put(JSONObject reply, String... keys) throws Exception {
        for (String k : keys) {
            reply.put(k, get(k));
        }
        return reply;
    }

    /** Queues a message for qM (delivered by UPD to the player). */
    public void message(World w, String type, String topic, String rating, String content, String senderId, String targetId) {
        msgs.add(new String[]{String.valueOf(++w.lastMsgId), type, topic, rating, content, senderId, targetId});
    }
}
