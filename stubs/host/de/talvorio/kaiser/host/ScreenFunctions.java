// Stand-in for the game's server (test host only): the functions of the screens Attack, AttackWheel,
// Bank, Barracks, Buildings, Country, Embassy, GrainMarket, Population and Research. An action changes
// only the values its request names; each reply hands back the keys the screen reads, from the state.
package de.talvorio.kaiser.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

final class ScreenFunctions {

    private ScreenFunctions() {
    }

    /** Troops sent: to attack (A) or to support (S) another player; they stay until called back. */
    private static final class Move {
        int id;
        Player from;
        Player to;
        String mode;
        long[] units;
        long sent = System.currentTimeMillis();
        String luck = "0";
    }

    private static final Map<World, List<Move>> MOVES = new WeakHashMap<>();
    private static int lastMoveId;
    /** Seconds a move may be cancelled (abort bar of the Attack screen). */
    private static final int ABORT_SEC = 300;
    private static final String[] UNITS = {"Soldiers", "Spies", "Cavalry"};
    private static final String[] TROOPS = {"Soldiers", "SoldiersSupport", "SoldiersInMission", "Spies", "SpiesSupport",
            "SpiesInMission", "Cavalry", "CavalrySupport", "CavalryInMission"};
    /** Order codes of ATTACKGETTARGETS2 that list names from a letter on. */
    private static final Map<String, String> LETTERS = new HashMap<>();
    /** Hours a building takes (the times the Buildings screen shows). */
    private static final Map<String, Integer> BUILD_HOURS = Map.of("buildUni", 13, "buildHideout", 2, "buildStorage", 2,
            "buildWall", 4, "buildTheatre", 5, "buildHospital", 4, "buildPalace", 12, "buildEmbssy", 8, "buildStable", 8,
            "buildMine", 12);
    /** Land price per ha (ActivityCountry.calcHaPrice): above LAND_FROM[i] ha it is LAND_PRICE[i + 1]. */
    private static final int[] LAND_FROM = {1000, 2000, 3000, 5000, 7000, 10000, 15000, 20000, 25000, 30000, 35000,
            40000, 50000, 65000, 80000, 90000, 100000, 120000, 150000, 170000, 200000, 230000, 250000, 280000, 300000,
            320000, 350000, 400000, 500000};
    private static final int[] LAND_PRICE = {200, 210, 220, 230, 250, 300, 350, 400, 450, 520, 600, 750, 930, 1100, 1375,
            1700, 2000, 2300, 2800, 3400, 4200, 5200, 6400, 7800, 9600, 11800, 14600, 18000, 22400, 27600};
    /** STARTRESEARCH: the faculty a research needs (its UPDRESEARCH flag). */
    private static final Map<String, String> RESEARCH_FACULTY = new HashMap<>();
    /** Researches with levels: the level value, then the price in k of each level as the Research screen shows it. */
    private static final Map<String, String> RESEARCH_LEVELS = Map.of("ResearchWalls", "FCLWa 40 100 200",
            "ResearchBuildings", "FCLBu 80 160 1000", "ResearchMills", "FCLMi 30 80 160",
            "ResearchFortification", "FCLFo 80 100 320 500 640 1000 2000 6000", "ResearchSldrsDstr", "FMLSd 100 200 270",
            "ResearchAgrar", "FELGr 160 320 640 1000", "ResearchEquaduct", "FELEd 320 430 640",
            "ResearchMining", "FELMi 200 320 500");
    /** STATS*: function, RequestResult, value (own: one bar a year; GLOB: one bar a player). */
    private static final String[][] STATS = {
            {"STATSPOPTAXSHORT", "returnStatsPopTaxShort", "Tax"},
            {"STATSPOPTAXLONG", "returnStatsPopTaxLong", "Tax"},
            {"STATSPOPGRAINSHORT", "returnStatsPopGrainShort", "Grain"},
            {"STATSPOPGRAINLONG", "returnStatsPopGrainLong", "Grain"},
            {"STATSPOPALLSHORT", "returnStatsPopAllShort", "Sum"},
            {"STATSPOPALLLONG", "returnStatsPopAllLong", "Sum"},
            {"STATSCOUNTRYSHORT", "returnStatsCountryShort", "acreage"},
            {"STATSCOUNTRYLONG", "returnStatsCountryLong", "acreage"},
            {"STATSGRAINSHORT", "returnStatsGrainShort", "grProduced"},
            {"STATSGRAINLONG", "returnStatsGrainLong", "grProduced"},
            {"STATSSOLDIERSHORT", "returnStatsSoldierShort", "Soldiers"},
            {"STATSSOLDIERLONG", "returnStatsSoldierLong", "Soldiers"},
            {"STATSGLOBGRAINPRODUCEDLONG", "returnStatsGrainGlobalLong", "grProduced"},
            {"STATSGLOBSOLDIERLONG", "returnStatsSoldierGlobalLong", "Soldiers"},
            {"STATSGLOBCAVALRYLONG", "returnStatsCavalryGlobalLong", "Cavalry"},
            {"STATSGLOBSPIESLONG", "returnStatsSpiesGlobalLong", "Spies"},
            {"STATSGLOBGUARDSLONG", "returnStatsGuardsGlobalLong", "Guards"},
            {"STATSGLOBCITIZENSLONG", "returnStatsCitizensGlobalLong", "population"}};

    static {
        for (String code : "H8 M9 D10 S11 B12 F13 K14 P15 V16 C17 E18 G19 I21 J22 L23 N24 O25 Q26 R27 T28 U29 X32".split(" ")) {
            LETTERS.put(code.substring(1), code.substring(0, 1));
        }
        LETTERS.put("2", "A");
        for (String r : "Walls Buildings Fortification Mills".split(" ")) {
            RESEARCH_FACULTY.put("Research" + r, "FCE");
        }
        for (String r : "Guard Spies Cavalry SldrsDstr Guerilla Agency Dplmcy".split(" ")) {
            RESEARCH_FACULTY.put("Research" + r, "FME");
        }
        for (String r : "Agrar Equaduct Mining".split(" ")) {
            RESEARCH_FACULTY.put("Research" + r, "FEE");
        }
    }

    static void register(GameServer s) {
        // Attack screen
        s.on("UPDATTACK", (req, w, p) -> {
            JSONObject r = p.put(p.put(GameServer.result("updAttack"), TROOPS), "gold", "AllianceId", "AllianceBlazon");
            alliance(r, w, p).put("AllianceRole", role(p)).put("ts", ts());
            int lastChat = MainFunctions.toInt(req.optString("lastChatId"), -1);
            int chats = 0;
            for (String[] c : w.chat) {
                if (Integer.parseInt(c[0]) > lastChat && c[1].equals(p.get("AllianceId")) && !c[2].equals(p.id)) {
                    chats++;
                }
            }
            r.put("allianceNewChatMsgs", chats);
            int done = 0;
            for (int i = 1; i <= 6; i++) {
                if (p.values.containsKey("SabotagesData" + i)) {
                    r.put("SabotagesData" + i, p.get("SabotagesData" + i));
                    done++;
                }
            }
            r.put("SabotagesDone", String.valueOf(done)).put("SabotagesDoneThisYear", String.valueOf(done));
            if (p.values.containsKey("Embssy")) {
                r.put("Embssy", p.get("Embssy"));
            }
            Move last = null;
            for (Move m : moves(w)) {
                if (m.from == p) {
                    last = m;
                }
            }
            long left = last == null ? 0 : ABORT_SEC - (System.currentTimeMillis() - last.sent) / 1000;
            if (left > 0) {
                r.put("abortAttackId", String.valueOf(last.id)).put("abortAttackSec", (int) left)
                        .put("abortAttackMode", last.mode.equals("A") ? "Attack" : "Support")
                        .put("abortAttackTarget", last.to.name);
            }
            return r;
        });
        s.on("ATTACKGETTARGETS2", (req, w, p) -> {
            String order = req.optString("Order", "0");
            String only = req.optString("onlyUser", "");
            String find = req.optString("searchString").toLowerCase();
            String mine = p.get("AllianceId");
            List<Player> list = new ArrayList<>();
            for (Player q : w.players.values()) {
                String ally = q.get("AllianceId");
                boolean take = q != p && (only.isEmpty() || q.id.equals(only));
                if (order.equals("4")) {
                    take &= !mine.equals("0") && ally.equals(mine);
                } else if (order.equals("20")) {
                    take &= !ally.equals("0") && !ally.equals(mine);
                } else if (order.equals("5")) {
                    take &= moves(w).stream().anyMatch(m -> m.from == p && m.to == q);
                } else if (order.equals("7")) {
                    take = false;
                } else if (order.equals("30") || order.equals("31")) {
                    take &= q.num("protectedMin") <= 0;
                } else if (order.equals("100")) {
                    take &= q.name.toLowerCase().contains(find);
                } else if (LETTERS.containsKey(order)) {
                    take &= q.name.toUpperCase().compareTo(LETTERS.get(order)) >= 0;
                }
                if (take) {
                    list.add(q);
                }
            }
            Comparator<Player> c = order.matches("0|1|5|30|31") ? Comparator.comparingLong(q -> travel(p, q))
                    : order.equals("6") ? Comparator.comparingLong(q -> -q.num("Soldiers"))
                    : Comparator.comparing(q -> q.name.toLowerCase());
            list.sort(order.matches("1|3|31") ? c.reversed() : c);
            int offset = MainFunctions.toInt(req.optString("Offset"), 0);
            List<Object[]> rows = new ArrayList<>();
            for (Player q : list.subList(Math.min(offset, list.size()), Math.min(offset + 50, list.size()))) {
                long[] way = sum(w, p, q, "A");
                long[] sup = sum(w, p, q, "S");
                long t = travel(p, q);
                rows.add(new Object[]{q.id, q.sex, q.title, q.name, t, q.get("population"),
                        q.num("protectedMin") > 0 ? "protected" : "open", q.get("protectedMin"), sup[0], way[0], 0,
                        sup[1], way[1], 0, str(q, "AllianceName", "-"), q.get("AllianceBlazon"), q.get("AllianceId"), sup[2],
                        way[2], 0, t / 2, q.picture.isEmpty() ? "0" : "1"});
            }
            JSONObject r = GameServer.result("getTargets");
            return rows.isEmpty() ? r : r.put("targets", GameServer.rows(rows));
        });
        s.on("ATTACKGETSUPPORTS", (req, w, p) -> {
            Map<Player, long[]> by = new LinkedHashMap<>();
            for (Move m : moves(w)) {
                if (m.to == p && m.mode.equals("S")) {
                    long[] u = by.computeIfAbsent(m.from, k -> new long[3]);
                    for (int i = 0; i < 3; i++) {
                        u[i] += m.units[i];
                    }
                }
            }
            List<Object[]> rows = new ArrayList<>();
            for (Map.Entry<Player, long[]> e : by.entrySet()) {
                Player q = e.getKey();
                long[] u = e.getValue();
                rows.add(new Object[]{q.id, q.sex, q.title, q.name, travel(p, q), u[0], u[1], u[2], str(q, "AllianceName", "-"),
                        q.get("AllianceBlazon"), q.get("AllianceId"), travel(p, q) / 2, q.picture.isEmpty() ? "0" : "1"});
            }
            JSONObject r = GameServer.result("getSupports");
            return rows.isEmpty() ? r : r.put("supports", GameServer.rows(rows));
        });
        s.on("SENDTROOPS", (req, w, p) -> {
            Move m = new Move();
            m.id = ++lastMoveId;
            m.from = p;
            m.to = w.player(req.getString("ToUserId"));
            m.mode = req.optString("AttackMode").equals("S") ? "S" : "A";
            m.units = new long[]{num(req, "SoldiersCount"), num(req, "SpiesCount"), num(req, "CavalryCount")};
            for (int i = 0; i < 3; i++) {
                p.add(UNITS[i] + "InMission", m.units[i]);
                if (m.mode.equals("S")) {
                    m.to.add(UNITS[i] + "Support", m.units[i]);
                }
            }
            moves(w).add(m);
            return p.put(GameServer.result("sendTroops"), TROOPS).put("gold", p.get("gold")).put("ts", ts())
                    .put("mvId", String.valueOf(m.id));
        });
        s.on("SENDTROOPSLUCKSTART", (req, w, p) -> GameServer.result("sendTroopsLuckStart"));
        s.on("SENDTROOPSLUCK", (req, w, p) -> {
            for (Move m : moves(w)) {
                if (m.from == p && String.valueOf(m.id).equals(req.optString("MoveID"))) {
                    m.luck = req.optString("LuckID");
                }
            }
            return GameServer.result("sendTroopsLuck");
        });
        s.on("RETURNTROOPS", (req, w, p) -> {
            // ToUserId: send that supporter's troops home; FromUserId: call own support back from that player.
            boolean back = req.has("ToUserId");
            Player from = back ? w.player(req.getString("ToUserId")) : p;
            Player to = back ? p : w.player(req.optString("FromUserId"));
            boolean any = false;
            for (Iterator<Move> it = moves(w).iterator(); it.hasNext(); ) {
                Move m = it.next();
                if (m.from == from && m.to == to && m.mode.equals("S")) {
                    undo(m);
                    it.remove();
                    any = true;
                }
            }
            return any ? p.put(GameServer.result("returnTroops"), "gold") : GameServer.error("NoSupportInTarget");
        });
        s.on("CANCELATTACK", (req, w, p) -> {
            for (Iterator<Move> it = moves(w).iterator(); it.hasNext(); ) {
                Move m = it.next();
                if (m.from == p && String.valueOf(m.id).equals(req.optString("CancelAttackId"))) {
                    undo(m);
                    it.remove();
                    return GameServer.result("cancelAttack").put("AttackCanceld", "1");
                }
            }
            return GameServer.error("AttackCancelTimeOut");
        });
        s.on("SENDMSGTO", (req, w, p) -> {
            Player t = w.player(req.getString("toId"));
            p.add("gold", -1000);
            t.message(w, "else", p.name, "no", req.getString("MsgText"), p.id, t.id);
            return p.put(GameServer.result("returnSendMsgTo"), "gold").put("MessageOnTheWay", "1");
        });
        s.on("SENDSABOTEURS", (req, w, p) -> {
            int slot = 1;
            while (p.values.containsKey("SabotagesData" + slot)) {
                if (++slot > 6) {
                    return GameServer.error("NoMoreSabotages");
                }
            }
            if (slot > 1) {
                p.add("gold", -num(req, "Gold"));
            }
            p.set("SabotagesData" + slot, req.getString("Target") + "##D##sent##D##-##D##"
                    + w.player(req.getString("ToUserId")).name);
            return p.put(GameServer.result("sendSaboteurs"), "gold").put("ts", ts())
                    .put("SabotagesDone", String.valueOf(slot)).put("Result", "ok");
        });
        s.on("ALLIANCEINVITE", (req, w, p) -> {
            Player t = w.player(req.getString("ToUserId"));
            t.set("AllianceRole", "invited");
            t.set("AlliancePending", p.get("AllianceId"));
            return alliance(GameServer.result("allianceInvite"), w, p);
        });
        s.on("ALLIANCEREQUEST", (req, w, p) -> {
            p.set("AllianceRole", "requested");
            p.set("AlliancePending", req.getString("AllianceId"));
            return alliance(GameServer.result("allianceRequest"), w, p);
        });
        s.on("ALLIANCEKICK", (req, w, p) -> {
            leave(w.player(req.getString("ToUserId")));
            return GameServer.result("allianceKick");
        });

        // Embassy
        s.on("UPEMBASSY", (req, w, p) -> {
            String aid = p.get("AllianceId").equals("0") ? p.get("AlliancePending") : p.get("AllianceId");
            Player head = head(w, aid);
            int members = 0;
            Player asks = null;
            for (Player q : w.players.values()) {
                members += !aid.equals("0") && q.get("AllianceId").equals(aid) ? 1 : 0;
                if (asks == null && q.get("AlliancePending").equals(aid) && q.get("AllianceRole").equals("requested")) {
                    asks = q;
                }
            }
            if (!p.get("AllianceRole").equals("founder")) {
                asks = null;
            }
            JSONObject r = p.put(GameServer.result("updEmbassy"), "gold")
                    .put("AllianceName", head == null ? "-" : str(head, "AllianceName", "-"))
                    .put("AllianceBlazon", head == null ? "0" : head.get("AllianceBlazon"))
                    .put("AllianceMembers", String.valueOf(members))
                    .put("AllianceRole", role(p))
                    .put("AllianceFounder", head == null ? "-" : head.name)
                    .put("AllianceJoinReqName", asks == null ? "-" : asks.name)
                    .put("AllianceJoinReqId", asks == null ? "0" : asks.id)
                    .put("AllianceJoinReqUserId", asks == null ? "0" : asks.id)
                    .put("AllianceJoinReqPop", asks == null ? "0" : asks.get("population"))
                    .put("AllianceMotd", head == null ? "" : str(head, "AllianceMotd", ""));
            if (p.get("SpyReport2Ally").equals("1")) {
                r.put("AllianceOptionSpyReport2Ally", "1");
            }
            // Attacks on allies under way: "id#T#ally#T#minutes left", joined by #TD#
            List<String> attacks = new ArrayList<>();
            for (Move m : moves(w)) {
                if (m.mode.equals("A") && m.to != p && !p.get("AllianceId").equals("0")
                        && m.to.get("AllianceId").equals(p.get("AllianceId"))) {
                    long left = Math.max(0, travel(m.from, m.to) - (System.currentTimeMillis() - m.sent) / 1000);
                    attacks.add(m.id + GameServer.T + m.to.name + GameServer.T + left / 60);
                }
            }
            if (!attacks.isEmpty()) {
                r.put("AllianceAttacks", String.valueOf(attacks.size())).put("AllianceAttacksAr", String.join(GameServer.TD, attacks));
            }
            if (head == null) {
                for (int b = 1; b <= 48; b++) {
                    r.put("B" + b, "1");
                }
                for (Player q : w.players.values()) {
                    if (!q.get("AllianceId").equals("0")) {
                        r.remove("B" + q.get("AllianceBlazon"));
                    }
                }
            }
            return r;
        });
        s.on("LAUNCHALLIANCE", (req, w, p) -> {
            JSONObject r = GameServer.result("returnLaunchAlliance");
            String name = req.getString("AllianceName");
            if (!p.get("AllianceId").equals("0")) {
                return r.put("LaunchAllianceError", "AlreadyAlliance");
            }
            long aid = 1;
            for (Player q : w.players.values()) {
                if (!q.get("AllianceId").equals("0") && q.get("AllianceBlazon").equals(req.getString("BlazonNr"))) {
                    return r.put("LaunchAllianceError", "BlazonAlreadyInUse");
                }
                if (name.equalsIgnoreCase(q.values.get("AllianceName"))) {
                    return r.put("LaunchAllianceError", "NameAlreadyInUse");
                }
                aid = Math.max(aid, q.num("AllianceId") + 1);
            }
            leave(p);
            p.set("AllianceId", aid);
            p.set("AllianceRole", "founder");
            p.set("AllianceName", name);
            p.set("AllianceBlazon", req.getString("BlazonNr"));
            return p.put(r.put("Result", "ok").put("AllianceFounder", p.name), "gold", "AllianceName", "AllianceBlazon",
                    "AllianceRole");
        });
        s.on("ALLIANCELEAVE", (req, w, p) -> {
            String aid = p.get("AllianceId");
            if (p.get("AllianceRole").equals("founder")) {
                for (Player q : w.players.values()) {
                    if (q != p && q.get("AllianceId").equals(aid)) {
                        leave(q);
                    } else if (q.get("AlliancePending").equals(aid)) {
                        unpend(q);
                    }
                }
            }
            leave(p);
            return GameServer.result("returnAllianceLeave");
        });
        s.on("ALLIANCEACCEPTREQ", (req, w, p) -> {
            join(w, p);
            return GameServer.result("returnAllianceAcceptReq");
        });
        s.on("ALLIANCEADECLINEREQ", (req, w, p) -> {
            unpend(p);
            return GameServer.result("returnAllianceDeclineReq");
        });
        s.on("ALLIANCEABBORTREQ", (req, w, p) -> {
            unpend(p);
            return GameServer.result("returnAllianceAbortReq");
        });
        s.on("ALLIANCEJOINACCEPT", (req, w, p) -> {
            join(w, w.player(req.getString("JoinUserId")));
            return GameServer.result("returnAllianceAcceptJoin");
        });
        s.on("ALLIANCEJOINREJECT", (req, w, p) -> {
            unpend(w.player(req.getString("JoinUserId")));
            return GameServer.result("returnAllianceDeclineJoin");
        });
        s.on("SENDALLIANCEMSGOFTHEDAY", (req, w, p) -> {
            p.set("AllianceMotd", req.optString("MsgOfTheDay"));
            return GameServer.result("returnAllianceMsgOfTheDay");
        });
        s.on("ALLIANCEOPTIONSPY", (req, w, p) -> {
            p.set("SpyReport2Ally", req.optString("SpyOptionValue"));
            return GameServer.result("returnAllianceOptionSpy");
        });

        // Bank
        s.on("UPDBANK", (req, w, p) -> {
            JSONObject r = p.put(bank(GameServer.result("updBank"), p), "gold", "taxStat4y", "taxStat3y", "taxStat2y",
                    "taxStat1y", "taxStat0y", "taxPopChange", "taxToCollect", "MinesToCollect");
            return r.put("CreditAction", str(p, "CreditAction", "NewCredit")).put("CreditInfo", str(p, "CreditAmount", "10000"));
        });
        s.on("BANKTAXUP", (req, w, p) -> tax(p, req.optString("offset").equals("1") ? 5 : 1));
        s.on("BANKTAXDOWN", (req, w, p) -> tax(p, req.optString("offset").equals("1") ? -5 : -1));
        s.on("BANKCOLLECTTAX", (req, w, p) -> {
            long tax = p.num("taxToCollect") + p.num("MinesToCollect");
            p.add("gold", tax);
            p.add("taxStat0y", p.num("taxToCollect"));
            p.set("taxToCollect", 0);
            p.set("MinesToCollect", 0);
            return p.put(GameServer.result("TaxCollectBank").put("taxCollect", String.valueOf(tax)), "gold");
        });
        s.on("CREDITACTION", (req, w, p) -> {
            JSONObject r = GameServer.result("CreditAction");
            long credit = Long.parseLong(str(p, "CreditAmount", "10000"));
            // One credit action a year: a credit is paid back, or a new one taken, a year later at the earliest
            boolean early = p.num("year") <= p.num("CreditYear");
            if (str(p, "CreditAction", "NewCredit").equals("NewCredit")) {
                if (early) {
                    return r.put("CreditError", "CreditToEarlyForNew");
                }
                p.set("CreditYear", p.get("year"));
                p.add("gold", credit);
                p.set("CreditAction", "PayBack");
                return r.put("Result", "newCredit");
            }
            if (early) {
                return r.put("CreditError", "CreditToEarlyForPayBack");
            }
            if (p.num("gold") < credit) {
                return r.put("CreditError", "CreditNotEnoughGold");
            }
            p.set("CreditYear", p.get("year"));
            p.add("gold", -credit);
            p.set("CreditAction", "NewCredit");
            return r.put("Result", "CreditPaid");
        });

        // Barracks (unit prices as the screen computes them)
        s.on("UPDBARRACKS", (req, w, p) -> {
            JSONObject r = p.put(GameServer.result("updBarracks"), "gold", "Soldiers", "upgrBarrackCost", "upgrBarrackTime",
                    "SoldiersTrainingTime", "MaxSoldiersTraining", "BarrackLevel", "SoldiersDown", "SoldiersSupport",
                    "SoldiersInTrain", "SoldiersInMission", "BarrackBuildTime", "Guards", "GuardsInTrain",
                    "MaxGuardsTraining", "GuardsDown", "Spies", "SpiesInTrain", "SpiesInMission", "SpiesSupport",
                    "StableBuildTime", "upgrStableCost", "upgrStableTime", "Cavalry", "CavalryDown", "CavalrySupport",
                    "CavalryInTrain", "CavalryInMission", "MaxCavalryTraining", "CavalryTrainingTime");
            r.put("SpiesTrainTime", str(p, "SpiesTrainTime", "9")).put("StableLevel", str(p, "StableLevel", "-1"));
            return flags(r, p, "FMG", "FMS", "FMC", "ProFlat");
        });
        s.on("BARRACKSTRAIN", (req, w, p) -> {
            long l = p.num("BarrackLevel");
            String e = train(p, num(req, "TrainSoldiers"), 4 * l * l + 700 + 120 * l, "SoldiersInTrain",
                    p.num("MaxSoldiersTraining"));
            return e != null ? GameServer.error(e)
                    : p.put(GameServer.result("BarracksTrain"), "gold", "Soldiers", "SoldiersInTrain");
        });
        s.on("BARRACKSTRAINGUARDS", (req, w, p) -> {
            long n = num(req, "TrainGuards");
            String e = train(p, n, 300 + 100 * p.num("BarrackLevel"), "GuardsInTrain", p.num("MaxGuardsTraining"));
            if (e != null) {
                return GameServer.error(e);
            }
            p.add("Soldiers", -n);
            return p.put(GameServer.result("BarracksTrainGuards"), "gold", "Soldiers", "Guards", "GuardsInTrain");
        });
        s.on("BARRACKSTRAINSPIES", (req, w, p) -> {
            String e = train(p, num(req, "TrainSpies"), 5000, "SpiesInTrain", p.num("BarrackLevel"));
            return e != null ? GameServer.error(e)
                    : p.put(GameServer.result("BarracksTrainSpies"), "gold", "Spies", "SpiesInTrain");
        });
        s.on("STABLETRAINCAVALRY", (req, w, p) -> {
            long l = Math.max(0, p.num("StableLevel"));
            String e = str(p, "StableLevel", "-1").equals("-1") ? "NoStable"
                    : train(p, num(req, "TrainCavalry"), 1500 + 4 * l * l + 300 * l, "CavalryInTrain", p.num("MaxCavalryTraining"));
            return e != null ? GameServer.error(e) : p.put(GameServer.result("StableTrain"), "gold", "CavalryInTrain");
        });
        s.on("BUILDBARRACKS", (req, w, p) -> upgrade(p, "BarrackLevel", 10, "BarrackBuildTime", "upgrBarrackCost",
                "upgrBarrackTime", "UpgrBarracksRes"));
        s.on("BUILDSTABLE", (req, w, p) -> upgrade(p, "StableLevel", 5, "StableBuildTime", "upgrStableCost",
                "upgrStableTime", "UpgrStableRes"));

        // Buildings (values bTime, Bldng, uCount are UPD's)
        s.on("UPDBUILDINGS", (req, w, p) -> buildings(GameServer.result("updBuildings"), p));
        s.on("STARTBUILD", (req, w, p) -> {
            String what = req.getString("StartBuild");
            long price = buildPrice(p, what);
            String e = !p.get("bTime").equals("0") ? "AlreadyBuilding" : !BUILD_HOURS.containsKey(what) ? "UnknownBuilding"
                    : p.num("gold") < price ? "NotEnoughMoney" : null;
            if (e != null) {
                return new JSONObject().put("BuildError", e);
            }
            p.add("gold", -price);
            p.set("Bldng", what);
            p.set("bTime", BUILD_HOURS.getOrDefault(req.getString("StartBuild"), 4));
            return buildings(GameServer.result("returnStartBuild"), p);
        });

        // Country (millBuild is kept in hours as UPD sends it; this screen reads "<n>h")
        s.on("UPDCOUNTRY", (req, w, p) -> country(GameServer.result("updCountry"), p));
        s.on("BUYSELLCOUNTRY", (req, w, p) -> {
            long ha = num(req, "CountryChangeValue");
            int price = LAND_PRICE[0];
            for (int i = 0; i < LAND_FROM.length; i++) {
                price = p.num("acreage") > LAND_FROM[i] ? LAND_PRICE[i + 1] : price;
            }
            if (ha * price > p.num("gold")) {
                return GameServer.error("NotEnoughMoney");
            }
            if (ha < 0 && p.num("acreage") + ha < 800) {
                return GameServer.error("LandToSmall");
            }
            p.add("gold", -ha * (ha > 0 ? price : Math.round(price * 0.8)));
            p.add("acreage", ha);
            return p.put(GameServer.result("BuySellCountryRes"), "gold", "acreage");
        });
        s.on("BUYMILL", (req, w, p) -> {
            p.add("gold", -10000);
            p.set("millBuild", 5);
            return country(GameServer.result("BuyMillRes"), p);
        });

        // Grain market
        s.on("UPDGRAINMARKET", (req, w, p) -> grain(GameServer.result("updGrainMarket"), p));
        s.on("BUYSELLGRAIN", (req, w, p) -> {
            long t = num(req, "GrainChangeValue");
            long price = num(req, "GrainPriceUsed");
            if (price != p.num("grPrice")) {
                return GameServer.error("DiffrentPrice");
            }
            if (t * price > p.num("gold")) {
                return GameServer.error("NotEnoughMoney");
            }
            p.add("gold", t > 0 ? -t * price : Math.round(-t * price * 0.9));
            p.add("grain", t);
            return grain(GameServer.result("BuySellGrainRes"), p);
        });
        s.on("COLLECTGRAIN3", (req, w, p) -> {
            p.add("grain", p.num("grToCollect"));
            p.set("grToCollect", 0);
            return p.put(GameServer.result("CollectGrainRes3"), "gold", "grain", "grPrice");
        });

        // Population
        s.on("UPDPOPULATION", (req, w, p) -> {
            JSONObject r = p.put(population(GameServer.result("updPopulation"), p), "Sum2", "Sum1", "Sum0", "Grain2",
                    "Grain1", "Grain0", "Tax2", "Tax1", "Tax0", "War2", "War1", "War0");
            for (String k : new String[]{"SodiersRound", "SodiersAll", "SodiersWRound", "SodiersWAll", "SodiersAttKillRound",
                    "SodiersAttKillAll", "SodiersKIARound", "SodiersKIAAll", "SodiersLostSabRound", "SodiersLostSabAll",
                    "SpiesRound", "SpiesAll", "SpiesWRound", "SpiesWAll", "SpiesKRound", "SpiesKAll", "SpiesLINARound",
                    "SpiesLINAAll", "SpiesLINSRound", "SpiesLINSAll", "GuardsRound", "GuardsAll", "CavRound", "CavAll"}) {
                if (p.values.containsKey(k)) {
                    r.put(k, p.get(k));
                }
            }
            return r;
        });
        s.on("KINGMONEY", (req, w, p) -> {
            p.add("gold", -num(req, "KingMoney"));
            return population(GameServer.result("returnKingMoney"), p);
        });
        for (String[] st : STATS) {
            s.on(st[0], (req, w, p) -> {
                StringBuilder bars = new StringBuilder();
                if (st[0].startsWith("STATSGLOB")) {
                    for (Player q : w.players.values()) {
                        bars.append("#-#").append(q.name).append("##").append(q.get(st[2]));
                    }
                } else if (st[0].startsWith("STATSPOP")) {
                    for (int y = 2; y >= 0; y--) {
                        bars.append("#-#").append(p.num("year") - y).append("##").append(p.get(st[2] + y));
                    }
                } else {
                    bars.append("#-#").append(p.get("year")).append("##").append(p.get(st[2]));
                }
                return GameServer.result(st[1]).put("stats", bars.substring(3));
            });
        }

        // Research (values rTime, Resrchg, uCount are UPD's)
        s.on("UPDRESEARCH", (req, w, p) -> research(GameServer.result("updResearch"), p));
        s.on("STARTRESEARCH", (req, w, p) -> {
            String what = req.getString("StartRes");
            String[] level = RESEARCH_LEVELS.getOrDefault(what, "").split(" ");
            String faculty = what.startsWith("openFac") ? null : RESEARCH_FACULTY.get(what);
            long price = what.equals("openFacElse") ? 50000 : what.startsWith("openFac") ? 1000 * Long.parseLong(str(p, "oFP", "50"))
                    : level.length > 1 ? 1000 * Long.parseLong(level[(int) Math.min(p.num(level[0]) + 1, level.length - 1)]) : 100000;
            String e = p.num("uCount") == 0 ? "NoUniversity" : !p.get("rTime").equals("0") ? "ResearchInProgress"
                    : !what.startsWith("openFac") && faculty == null ? "UnknownResearch"
                    : faculty != null && !p.values.containsKey(faculty) ? "FacultyFail"
                    : level.length > 1 && p.num(level[0]) >= level.length - 1 ? "MaxResearchError"
                    : p.num("gold") < price ? "NotEnoughMoney" : null;
            if (e != null) {
                return new JSONObject().put("ResearchError", e);
            }
            p.add("gold", -price);
            long hours = what.startsWith("openFac") ? Long.parseLong(str(p, "oFT", "8"))
                    : (what.equals("ResearchDplmcy") ? 26 : 35) - 5 * p.num("uCount");
            p.set("Resrchg", what);
            p.set("rTime", Math.max(1, hours));
            return research(GameServer.result("returnStartResearch"), p);
        });
    }

    private static JSONObject buildings(JSONObject r, Player p) throws Exception {
        p.put(r, "gold", "WallsCount", "TheatresCount", "HospitalsCount", "PalaceCount", "Embssy", "Stable",
                "HideoutCount", "BuildMine");
        for (String k : new String[]{"MaxWalls", "MaxTheatres", "MaxHospitals", "FCLWa", "FCLBu"}) {
            r.put(k, (int) p.num(k));
        }
        r.put("BuildTime", p.get("bTime")).put("UniCount", p.get("uCount")).put("Building", running(p, "bTime", "Bldng"))
                .put("FMD", p.values.containsKey("FMD") ? "1" : "0").put("grainCap", str(p, "grainCap", "10000"));
        return flags(r, p, "WallsRebuild", "HideoutEnabled");
    }

    private static JSONObject research(JSONObject r, Player p) throws Exception {
        p.put(r, "gold").put("Res", running(p, "rTime", "Resrchg")).put("ResearchTime", p.get("rTime"))
                .put("UniCount", p.get("uCount")).put("oFP", str(p, "oFP", "50")).put("oFT", str(p, "oFT", "8"));
        for (String k : new String[]{"FCLWa", "FCLMi", "FCLBu", "FCLFo", "FMLSd", "FELGr", "FELEd", "FELMi"}) {
            r.put(k, (int) p.num(k));
        }
        return flags(r, p, "FCE", "FME", "FEE", "FMG", "FMS", "FMC", "FMD", "FMGue", "FMAgc");
    }

    private static JSONObject country(JSONObject r, Player p) throws Exception {
        String mill = p.get("millBuild");
        return p.put(r, "gold", "acreage", "mills").put("millBuild", p.num("millBuild") > 0 ? mill + "h" : mill);
    }

    private static JSONObject grain(JSONObject r, Player p) throws Exception {
        return p.put(r, "gold", "grain", "grProduced", "grNeeded", "grNeededMilit", "grPrice", "grToCollect")
                .put("grEf", p.get("grEffi"));
    }

    private static JSONObject population(JSONObject r, Player p) throws Exception {
        p.put(r, "gold").put("numKings", p.get("nK"));
        for (int k = 1; k <= 9; k++) {
            if (p.values.containsKey("KingMood" + k)) {
                r.put("KingMood" + k, p.get("KingMood" + k));
            }
        }
        return r;
    }

    private static JSONObject bank(JSONObject r, Player p) throws Exception {
        long rate = Long.parseLong(str(p, "taxRate", "10"));
        return r.put("taxRate", String.valueOf(rate)).put("taxCalc", String.valueOf(p.num("population") * rate / 100));
    }

    private static JSONObject tax(Player p, int step) throws Exception {
        p.set("taxRate", Math.max(0, Long.parseLong(str(p, "taxRate", "10")) + step));
        return bank(GameServer.result("TaxChangeBank"), p);
    }

    /** Trains n units, or names the error: the gold or the free places (max minus those in training) do not suffice. */
    private static String train(Player p, long n, long price, String inTrain, long max) {
        if (p.num("gold") < n * price) {
            return "NotEnoughMoney";
        }
        if (p.num(inTrain) + n > max) {
            return "MoreTrainingThanCapacity";
        }
        p.add("gold", -n * price);
        p.add(inTrain, n);
        return null;
    }

    /** Why the barracks or stable cannot be upgraded now, or null. */
    private static JSONObject upgrade(Player p, String level, int max, String buildTime, String cost,
            String time, String result) throws Exception {
        String e = p.num(level) >= max ? "MaxLevelReached" : !p.get(buildTime).equals("0") ? "AlreadyBuilding"
                : p.num("gold") < p.num(cost) ? "NotEnoughMoney" : null;
        if (e != null) {
            return GameServer.error(e);
        }
        p.add("gold", -p.num(cost));
        p.set(buildTime, Math.max(1, p.num(time)));
        return p.put(GameServer.result(result), "gold", buildTime);
    }

    /** Gold a building costs: the prices the Buildings screen shows; where it shows none, 50000. */
    private static long buildPrice(Player p, String what) {
        int i;
        switch (what) {
            case "buildUni":
                return new long[]{50000, 80000, 100000, 160000, 320000}[(int) Math.min(4, p.num("uCount"))];
            case "buildWall":
                return p.values.containsKey("WallsRebuild") ? 20000 : 30000;
            case "buildPalace":
                i = (int) Math.min(9, p.num("PalaceCount"));
                return 1000000L * new int[]{1, 2, 3, 4, 5, 6, 7, 8, 11, 15}[i];
            case "buildStorage":
                i = java.util.Arrays.asList("10000", "15000", "20000", "30000", "50000", "70000", "100000", "150000")
                        .indexOf(str(p, "grainCap", "10000"));
                return i < 0 ? 1500000 : 1000L * new int[]{20, 50, 100, 160, 270, 430, 500, 640}[i];
            default:
                return 50000;
        }
    }

    /** The thing under way ("-" = none) while its time is not "0". */
    private static String running(Player p, String time, String what) {
        return p.get(time).equals("0") ? "-" : str(p, what, "-");
    }

    private static JSONObject flags(JSONObject r, Player p, String... keys) throws Exception {
        for (String k : keys) {
            if (p.values.containsKey(k)) {
                r.put(k, "1");
            }
        }
        return r;
    }

    /** The invite, request and join-request values of the Attack screen. */
    private static JSONObject alliance(JSONObject r, World w, Player p) throws Exception {
        List<String> invited = new ArrayList<>();
        int asks = 0;
        for (Player q : w.players.values()) {
            if (!p.get("AllianceId").equals("0") && q.get("AlliancePending").equals(p.get("AllianceId"))) {
                if (q.get("AllianceRole").equals("invited")) {
                    invited.add(q.id);
                } else {
                    asks++;
                }
            }
        }
        return r.put("AllianceInvites", invited.isEmpty() ? "-" : String.join("#NP#", invited))
                .put("AllianceRequested", p.get("AllianceRole").equals("requested") ? p.get("AlliancePending") : "-")
                .put("AllianceRequest", String.valueOf(p.get("AllianceRole").equals("founder") ? asks : 0));
    }

    private static String role(Player p) {
        return str(p, "AllianceRole", p.get("AllianceId").equals("0") ? "-" : "member");
    }

    /** The founder of alliance aid, else any member; null if it has none. */
    private static Player head(World w, String aid) {
        Player h = null;
        for (Player q : w.players.values()) {
            if (!aid.equals("0") && q.get("AllianceId").equals(aid) && (h == null || q.get("AllianceRole").equals("founder"))) {
                h = q;
            }
        }
        return h;
    }

    private static void join(World w, Player q) {
        Player head = head(w, q.get("AlliancePending"));
        leave(q);
        if (head != null) {
            q.set("AllianceId", head.get("AllianceId"));
            q.set("AllianceRole", "member");
            q.set("AllianceName", head.get("AllianceName"));
            q.set("AllianceBlazon", head.get("AllianceBlazon"));
        }
    }

    private static void unpend(Player q) {
        q.values.remove("AllianceRole");
        q.values.remove("AlliancePending");
    }

    private static void leave(Player q) {
        q.set("AllianceId", "0");
        for (String k : new String[]{"AllianceRole", "AlliancePending", "AllianceName", "AllianceBlazon", "AllianceMotd"}) {
            q.values.remove(k);
        }
    }

    private static List<Move> moves(World w) {
        return MOVES.computeIfAbsent(w, k -> new ArrayList<>());
    }

    /** Own soldiers, spies, cavalry sent from p to q in mode A or S. */
    private static long[] sum(World w, Player p, Player q, String mode) {
        long[] u = new long[3];
        for (Move m : moves(w)) {
            if (m.from == p && m.to == q && m.mode.equals(mode)) {
                for (int i = 0; i < 3; i++) {
                    u[i] += m.units[i];
                }
            }
        }
        return u;
    }

    private static void undo(Move m) {
        for (int i = 0; i < 3; i++) {
            m.from.add(UNITS[i] + "InMission", -m.units[i]);
            if (m.mode.equals("S")) {
                m.to.add(UNITS[i] + "Support", -m.units[i]);
            }
        }
    }

    /** Travel seconds between two players (from their ids: the stand-in has no map). */
    private static long travel(Player a, Player b) {
        return 600 * Math.abs(Long.parseLong(a.id) - Long.parseLong(b.id));
    }

    private static String str(Player p, String key, String dflt) {
        return p.values.getOrDefault(key, dflt);
    }

    private static long num(JSONObject req, String key) {
        return MainFunctions.toInt(req.optString(key), 0);
    }

    private static int ts() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
