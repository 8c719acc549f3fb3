// Stand-in for the game's server (test host only): one world with its players and alliance chat.
package de.talvorio.kaiser.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class World {

    public final int id;
    public String nameDe;
    public String nameEn;
    /** "" = no PIN. */
    public String pin = "";
    public String year = "1";
    public int maxPlayers;
    public String color = "no";
    public boolean paid;
    public final Map<String, Player> players = new LinkedHashMap<>();
    /** Alliance chat lines: {id, allianceId, senderId, text, date}. */
    public final List<String[]> chat = new ArrayList<>();
    public int lastMsgId;
    public int lastChatId;

    public World(int id, String nameDe, String nameEn) {
        this.id = id;
        this.nameDe = nameDe;
        this.nameEn = nameEn;
    }

    public Player player(String id) {
        return id == null ? null : players.get(id);
    }

    public Player byName(String name) {
        for (Player p : players.values()) {
            if (p.name.equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Adds a chat line to the sender's alliance chat (his value AllianceId). */
    public void chat(Player from, String text) {
        chat.add(new String[]{String.valueOf(++lastChatId), from.get("AllianceId"), from.id, text,
                new java.text.SimpleDateFormat("dd.MM. HH:mm").format(new java.util.Date())});
    }

    public Player byDevice(String deviceId) {
        for (Player p : players.values()) {
            if (p.deviceId.equals(deviceId)) {
                return p;
            }
        }
        return null;
    }
}
