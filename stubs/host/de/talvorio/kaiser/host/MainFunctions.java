// Stand-in for the game's server (test host only): the functions of the start flow, worlds, account,
// main screen, shop, tasks, survey, daily bonus, messages, chat, contact, settings, ranking and
// KaiserService. Each reply carries the values the client reads, taken from the state in memory.
package de.talvorio.kaiser.host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MainFunctions {

    private MainFunctions() {
    }

    private static final String[] ACCOUNT = {"titular", "gold", "acreage", "grain", "population", "year", "weather"};

    static void register(GameServer s) {
        s.on("UPD", (req, w, p) -> {
            int lastMsg = toInt(req.optString("lastMsgId"), -1);
            int lastChat = toInt(req.optString("lastChatId"), -1);
            p.seenMsgId = Math.max(p.seenMsgId, lastMsg);
            p.seenChatId = Math.max(p.seenChatId, lastChat);
            JSONObject r = GameServer.result("upd");
            for (String k : p.values.keySet()) {
                r.put(k, p.values.get(k));
            }
            StringBuilder qM = new StringBuilder();
            int n = 0;
            for (String[] m : p.msgs) {
                if (Integer.parseInt(m[0]) > lastMsg) {
                    if (n++ > 0) {
                        qM.append("##MSG##");
                    }
                    qM.append(String.join("##PART##", m));
                }
            }
            r.put("nM", String.valueOf(n)).put("oM", String.valueOf(p.msgs.size() - n)).put("qM", qM.toString());
            return r.put("allianceNewChatMsgs", newChat(w, p, lastChat));
        });
        s.on("SUPD", (req, w, p) -> {
            int n = 0;
            for (String[] m : p.msgs) {
                if (Integer.parseInt(m[0]) > p.seenMsgId) {
                    n++;
                }
            }
            return new JSONObject().put("RR", "SUPD").put("IA", p.get("nnAc")).put("NMT", String.valueOf(n))
                    .put("NMC", String.valueOf(newChat(w, p, p.seenChatId)));
        });

        // Account (id = the device's ANDROID_ID)
        s.onAny("REGCHECK", (req, w, p) -> {
            if (w == null) {
                return GameServer.error("World does not exist");
            }
            return GameServer.result(w.byDevice(req.getString("id")) != null ? "known" : "unknown");
        });
        s.onAny("REG", (req, w, p) -> {
            if (w == null) {
                return GameServer.error("World does not exist");
            }
            String name = req.getString("username");
            if (w.byName(name) != null || w.byDevice(req.getString("id")) != null) {
                return GameServer.result("known");
            }
            p = s.newPlayer(w, name);
            p.deviceId = req.getString("id");
            p.sex = req.getString("sex");
            p.title = req.getString("title");
            p.info.put("language", req.optString("language"));
            JSONObject task = s.data.optJSONObject("task");
            if (task != null) {
                p.set("newTask", task.getString("kind"));
            }
            if (s.data.has("survey")) {
                p.set("nSur", "1");
            }
            p.message(w, "else", "Willkommen", "good", s.data.optString("welcome"), "-1", "0");
            return p.put(GameServer.result("new").put("id", p.id), ACCOUNT);
        });
        s.onAny("REGUSEEXISTING", (req, w, p) -> account(w == null ? null : w.byDevice(req.getString("id"))));
        s.onAny("REGRECOVER", (req, w, p) -> {
            Player q = w == null ? null : w.byName(req.getString("username"));
            if (q == null || q.password.isEmpty() || !q.password.equals(req.getString("password"))) {
                return GameServer.result("NOTFOUND");
            }
            q.deviceId = req.getString("id");
            return account(q);
        });

        // Worlds (worldId -1; the URL's query names the rest)
        s.onAny("GETWORLDS", (req, w, p) -> {
            StringBuilder all = new StringBuilder();
            for (World x : s.worlds.values()) {
                if (all.length() > 0) {
                    all.append("#W#");
                }
                int count = x.players.size();
                // [1] is the name in the language asked for, [2] the English one
                String name = req.optString("lang").equals("de") ? x.nameDe : x.nameEn;
                all.append(String.join("#WD#", String.valueOf(x.id), name, x.nameEn, String.valueOf(count),
                        x.pin.isEmpty() ? "0" : "1", x.year, String.valueOf(count), String.valueOf(x.maxPlayers),
                        x.color, x.paid ? "1" : "0"));
            }
            return GameServer.result("getWorlds").put("allWorlds", all.toString()).put("prices", s.data.getString("prices"));
        });
        s.onAny("CHECKPIN", (req, w, p) -> {
            JSONObject q = req.getJSONObject("query");
            World x = s.worlds.get(toInt(q.optString("checkPIN"), 0));
            if (x == null || x.pin.isEmpty() || !x.pin.equals(q.optString("PIN"))) {
                return GameServer.error("wrong PIN");
            }
            return new JSONObject();
        });
        s.onAny("BOUGHT", (req, w, p) -> {
            String token = req.getString("pID");
            boolean free = req.getString("pItem").equals("world_priv")
                    && req.getString("OrderID").equals("Private Server for free")
                    && token.startsWith(req.getString("DeviceID") + "-world_priv-");
            if (!free) {
                return GameServer.error("Fail InApp purchase");
            }
            if (!s.freeWorldDevices.add(req.getString("DeviceID"))) {
                return GameServer.error("Already private world");
            }
            s.purchases.put(token, "NW" + Math.abs(token.hashCode()));
            return new JSONObject().put("Result", "ok");
        });
        s.onAny("CHECKPINNW", (req, w, p) -> {
            // PINNW is the token of a purchase (after BOUGHT) or the PIN of a world bought elsewhere
            String given = req.getJSONObject("query").optString("PINNW");
            String pin = s.purchases.containsValue(given) ? given : s.purchases.get(given);
            if (pin == null) {
                return GameServer.error("No new world");
            }
            s.newWorldPins.add(pin);
            return new JSONObject().put("PIN", pin).put("maxPlayers", 0).put("maxMines", 10);
        });
        s.onAny("CREATEWORLD", (req, w, p) -> {
            String pin = req.getJSONObject("query").optString("PINNWDO");
            String name = req.getString("WorldName");
            if (!s.newWorldPins.contains(pin)) {
                return GameServer.error("No new world");
            }
            for (World x : s.worlds.values()) {
                if (x.nameDe.equalsIgnoreCase(name) || x.nameEn.equalsIgnoreCase(name)) {
                    return GameServer.error("World name already in use");
                }
            }
            s.newWorldPins.remove(pin);
            s.purchases.values().remove(pin);
            int id = 1;
            for (int k : s.worlds.keySet()) {
                id = Math.max(id, k + 1);
            }
            World x = new World(id, name, name);
            x.pin = req.optString("setPIN");
            x.maxPlayers = req.optInt("MaxPlayers");
            x.color = req.optString("Color").isEmpty() ? "no" : req.getString("Color");
            s.worlds.put(id, x);
            return new JSONObject().put("Result", "ok");
        });

        // Main screen: tasks, survey, shop, daily bonus, push token
        s.on("TASKGET", (req, w, p) -> {
            JSONObject r = GameServer.result("getTask");
            if (p.get("newTask").equals("0")) {
                return r.put("TaskError", "NoTask");
            }
            return r.put("taskContent", s.data.getJSONObject("task").getString("content"));
        });
        s.on("TASKACCEPT", (req, w, p) -> {
            if (p.get("newTask").equals("0")) {
                return new JSONObject().put("TaskAcceptError", "NoTask");
            }
            p.values.remove("newTask");
            p.set("runTaskShortInfo", s.data.getJSONObject("task").getString("short"));
            return new JSONObject();
        });
        s.on("TASKDECLINE", (req, w, p) -> {
            p.values.remove("newTask");
            return new JSONObject();
        });
        s.on("SURVEYGET", (req, w, p) -> {
            JSONObject r = GameServer.result("getSurvey");
            JSONObject survey = s.data.optJSONObject("survey");
            if (survey == null || !p.values.containsKey("nSur")) {
                return r.put("question", "");
            }
            r.put("question", survey.getString("question"));
            JSONArray a = survey.getJSONArray("answers");
            for (int i = 0; i < a.length(); i++) {
                r.put("answer" + (i + 1), a.getString(i));
            }
            return r;
        });
        s.on("SURVEYVOTE", (req, w, p) -> {
            p.values.remove("nSur");
            p.info.put("vote", req.optString("voteFor"));
            return new JSONObject();
        });
        s.on("GETSHOPDATA", (req, w, p) -> {
            JSONObject shop = s.data.getJSONObject("shop");
            JSONObject r = p.put(GameServer.result("getShop"), "ProtectionTimes");
            for (String k : new String[]{"ProtectionPrice", "ShopHideoutPlans",
                    "ShopProFlatPrice", "ShopProFlatSoldiers", "ShopProFlatGold", "roundPrice"}) {
                r.put(k, shop.getString(k));
            }
            if (p.values.containsKey("mustPay")) {
                r.put("mustPay", p.get("mustPay"));
            }
            if (!p.get("HideoutPlans").equals("0")) {
                r.put("ShopHideoutPlansBought", "1");
            }
            if (!p.get("ProFlat").equals("0")) {
                r.put("ShopProFlatBought", "1");
            }
            return r;
        });
        s.on("BUYPROTECTION", (req, w, p) -> {
            JSONObject shop = s.data.getJSONObject("shop");
            JSONObject r = GameServer.result("buyProtection");
            long price = Long.parseLong(shop.getString("ProtectionPrice"));
            if (!req.optString("price").equals(shop.getString("ProtectionPrice"))) {
                return r.put("Error", "PriceChanged");
            }
            if (p.num("ProtectionTimes") >= shop.getInt("ProtectionMaxTimes")) {
                return r.put("Error", "MaxTimesReached");
            }
            if (p.num("gold") < price) {
                return r.put("Error", "NotEnoughGold");
            }
            p.add("gold", -price);
            p.add("protectedMin", Long.parseLong(shop.getString("ProtectionMinutes")));
            p.add("ProtectionTimes", 1);
            return p.put(r, "gold", "protectedMin");
        });
        s.on("DONATECHECKTARGET", (req, w, p) -> {
            JSONObject r = GameServer.result("donateCheckTarget");
            Player q = w.byName(req.optString("donateTo"));
            if (q == null) {
                return r.put("Error", "UserDontExists");
            }
            if (!q.get("ProFlat").equals("0")) {
                return r.put("Error", "UserGotFlat");
            }
            return r;
        });
        s.on("DAILYBONUS", (req, w, p) -> {
            // The wheel shows the win from goDailyBonus (days, at most 10) and the field it stopped on.
            long days = Math.min(10, p.num("goDailyBonus"));
            switch (req.optString("LuckID")) {
                case "1": p.add("grain", days * 75); break;
                case "2": case "3": p.add("Soldiers", days); break;
                case "4": case "5": p.add("gold", days * 1000); break;
                case "6": p.add("gold", days * 2000); break;
                case "7": p.add("grain", days * 25); break;
                case "8": p.add("Soldiers", days * 2); break;
                default: break;
            }
            p.values.remove("goDailyBonus");
            return p.put(new JSONObject(), "gold", "grain", "Soldiers");
        });
        s.on("SENDFIRETOKEN", (req, w, p) -> {
            p.info.put("fireToken", req.optString("fireToken"));
            p.values.remove("getFire");
            return new JSONObject();
        });

        // Messages, chat, pictures
        s.on("GETPIC", (req, w, p) -> {
            String uid = req.optString("picFromId", p.id);
            Player q = w.player(uid);
            return GameServer.result("getPicResult").put("PicId", uid)
                    .put("picture", q == null || q.picture.isEmpty() ? "no" : q.picture);
        });
        s.on("SENDALLIANCEMSGCHAT", (req, w, p) -> {
            String text = req.optString("ChatMsg");
            if (text.equals("#REPORTMYUNITS#") || text.equals("#REPORTMYUNITSWITHSUPPORT#")) {
                boolean sup = text.equals("#REPORTMYUNITSWITHSUPPORT#");
                text = "REPORTMYUNITS#R#" + (p.num("Soldiers") + (sup ? p.num("SoldiersSupport") : 0))
                        + "#R#" + p.num("Guards")
                        + "#R#" + (p.num("Cavalry") + (sup ? p.num("CavalrySupport") : 0))
                        + "#R#" + (p.num("Spies") + (sup ? p.num("SpiesSupport") : 0)) + "#R#";
            }
            w.chat(p, text);
            return GameServer.result("sendAllianceMsgChat");
        });
        s.on("GETCHATMSG", (req, w, p) -> {
            List<String[]> mine = new ArrayList<>();
            for (String[] c : w.chat) {
                if (c[1].equals(p.get("AllianceId"))) {
                    mine.add(c);
                }
            }
            int end = Math.max(0, mine.size() - toInt(req.optString("Offset"), 0));
            List<Object[]> rows = new ArrayList<>();
            for (String[] c : mine.subList(Math.max(0, end - 50), end)) {
                Player q = w.player(c[2]);
                rows.add(new Object[]{c[0], q.name, q.sex, q.title, q.get("titular"), c[3], c[4],
                        q == p ? "#2F4A22" : "#4A3F2C", q.picture.isEmpty() ? "0" : q.id});
            }
            return GameServer.result("getChatsMsgs").put("chatMsgs", GameServer.rows(rows));
        });

        // Contact and settings (replies are not read)
        s.on("SENDCONTACTREQ", (req, w, p) -> {
            s.contacts.add(p.id + ": " + req.optString("ContactText"));
            return new JSONObject();
        });
        s.on("INVITATIONBTNUSED", (req, w, p) -> {
            p.info.put("invitations", String.valueOf(toInt(p.info.get("invitations"), 0) + 1));
            return new JSONObject();
        });
        s.on("SETLANG", (req, w, p) -> {
            p.info.put("language", req.optString("Language"));
            return new JSONObject();
        });
        s.on("SETNOTIFY", (req, w, p) -> {
            p.info.put("notify", req.optString("notify"));
            return new JSONObject();
        });

        // Ranking per kind: "round" players by their value "points", "all" by the sum of their yearPoints,
        // as rows of the 12 fields ListArrayAdapterRank reads; "points" the ruler's own yearPoints as
        // "<points> <-> <label>" under a "0 <-> <year>" row per year, or "0" when he has none.
        s.on("GETRANKING2", (req, w, p) -> {
            String kind = req.optString("kind");
            if (kind.equals("points")) {
                List<Object[]> rows = new ArrayList<>();
                String year = "";
                for (String[] e : p.yearPoints) {
                    if (!e[0].equals(year)) {
                        rows.add(new Object[]{"0 <-> " + e[0]});
                    }
                    year = e[0];
                    rows.add(new Object[]{e[1] + " <-> " + e[2]});
                }
                return GameServer.result("getRanking2").put("ranking", rows.isEmpty() ? "0" : GameServer.rows(rows));
            }
            java.util.Map<Player, Long> score = new java.util.HashMap<>();
            for (Player q : w.players.values()) {
                long sum = 0;
                for (String[] e : q.yearPoints) {
                    sum += Long.parseLong(e[1]);
                }
                score.put(q, kind.equals("round") ? q.num("points") : sum);
            }
            List<Player> all = new ArrayList<>(w.players.values());
            all.sort((a, b) -> Long.compare(score.get(b), score.get(a)));
            int offset = toInt(req.optString("Offset"), 0);
            int limit = toInt(req.optString("Limit"), 0);
            String only = req.optString("onlyUser", "");
            List<Object[]> rows = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                Player q = all.get(i);
                boolean take = only.isEmpty() ? i >= offset && (limit <= 0 || i < offset + limit) : q.id.equals(only);
                if (take) {
                    String place = String.valueOf(i + 1);
                    rows.add(new Object[]{place, place, q == p ? "me" : q.id, q.name, q.sex, q.title, q.get("titular"),
                            score.get(q), place, q.get("crowns"), q.get("AllianceName"), q.get("AllianceBlazon")});
                }
            }
            return GameServer.result("getRanking2").put("ranking", GameServer.rows(rows));
        });
    }

    private static JSONObject account(Player p) throws Exception {
        if (p == null) {
            return GameServer.result("NOTFOUND");
        }
        return p.put(GameServer.result("Ok"), ACCOUNT).put("id", p.id).put("username", p.name)
                .put("sex", p.sex).put("title", p.title);
    }

    /** Chat lines of p's alliance after lastChat, not his own. */
    private static int newChat(World w, Player p, int lastChat) {
        int n = 0;
        for (String[] c : w.chat) {
            if (Integer.parseInt(c[0]) > lastChat && c[1].equals(p.get("AllianceId")) && !c[2].equals(p.id)) {
                n++;
            }
        }
        return n;
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
