/*
 * Robolectric tests that drive the barracks, buildings and research screens opened from the main
 * screen's tiles against the test host's player record. Each test seeds a player through key/value
 * pairs, taps views and then checks three things: the request the screen sent, the values stored
 * on the player and what the screen now shows. Some tests change the player record after the
 * screen opens, so the server answers differently from what the client last showed. Such tests
 * then check that the refusal text appears and that nothing was charged. AppHost.advance moves the
 * host clock forward so the screens' periodic refresh runs.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-18: barracks, buildings and research, opened from the main screen's tiles. */
public class MilitaryAndBuildingTest extends JobTestBase {

    // Barracks

    @Test
    public void barracksTrainsAsManySoldiersAsGoldAllows() throws Exception {
        // With 10000 gold and room for 100 recruits, gold is the limit here, not capacity.
        Player p = signedIn("gold", 10000, "MaxSoldiersTraining", 100, "Soldiers", 20);
        Activity a = openTile(R.id.LinLayBarracks);
        assertTrue(a instanceof ActivityBarracks);
        assertEquals("max. 100", text(a, R.id.tVMaxTrainSoldiers));
        // 700 is the per-soldier price this player sees with no levels set; the rest of the test
        // derives its numbers from it.
        assertEquals("700", text(a, R.id.tVTrainCostsSoldiers));
        tap(a, R.id.tVBuy100Soldiers);
        // The 100 button is capped by gold: 10000 / 700 rounds down to 14, and 14 × 700 = 9.800.
        assertEquals("Train 14 soldiers for 9.800 gold now", text(a, R.id.tVStartTrainSoldiers));
        tap(a, R.id.lLTrainSoldiers);
        assertEquals("14", sent("BARRACKSTRAIN").getString("TrainSoldiers"));
        // Soldiers in training are counted apart from available soldiers, so the 20 ready soldiers
        // stay at 20.
        assertEquals("14", p.get("SoldiersInTrain"));
        assertEquals("200", p.get("gold"));
        assertEquals("14", text(a, R.id.tVSoldiersTrainValue));
        assertEquals("20", text(a, R.id.tVSoldiersAvailableValue));
        assertEquals("200", text(a, R.id.tVGoldValueSoldiers));
        // With the order sent, the train button hides until a new amount is picked.
        assertTrue(!shown(a, R.id.lLTrainSoldiers));
    }

    @Test
    public void eachTabPricesItsUnitByLevelAndKeepsToItsCapacity() throws Exception {
        // The FMG, FMS and FMC flags make the guard, spy and cavalry tabs appear (see the next
        // test), and the building levels change the unit prices. SpiesInTrain 1 already fills part
        // of the spy capacity.
        Player p = signedIn("gold", 1000000, "BarrackLevel", 3, "StableLevel", 5, "FMG", 1, "FMS", 1, "FMC", 1,
                "MaxSoldiersTraining", 100, "MaxGuardsTraining", 50, "MaxCavalryTraining", 20, "SpiesInTrain", 1,
                "Soldiers", 30);
        Activity a = openTile(R.id.LinLayBarracks);
        assertTrue(shown(a, R.id.lLTabGuards) && shown(a, R.id.lLTabSpies) && shown(a, R.id.lLTabCavalry));
        // At barracks level 3 the soldier price is 1.096 instead of the 700 seen without levels.
        assertEquals("1.096", text(a, R.id.tVTrainCostsSoldiers));
        tap(a, R.id.lLTabGuards);
        assertEquals("600", text(a, R.id.tVTrainCostsSoldiers));
        tap(a, R.id.lLTabCavalry);
        assertEquals("3.100", text(a, R.id.tVTrainCostsSoldiers));
        // The barracks upgrade controls are hidden on the cavalry tab.
        assertTrue(!shown(a, R.id.tVBuildBarrack) && !shown(a, R.id.iVBuildBarracks));
        tap(a, R.id.tVBuy100Soldiers);
        // Here capacity limits the order, not gold: 100 is clamped to MaxCavalryTraining 20, and
        // 20 × 3.100 = 62.000.
        assertEquals("Train 20 cavalry for 62.000 gold now", text(a, R.id.tVStartTrainSoldiers));
        tap(a, R.id.lLTabSpies);
        assertEquals("5.000", text(a, R.id.tVTrainCostsSoldiers));
        // The spies tab brings back the build row that the cavalry tab hid.
        assertEquals("max. 3", text(a, R.id.tVMaxTrainSoldiers));
        assertTrue(shown(a, R.id.tVBuildBarrack) && shown(a, R.id.iVBuildTime) && shown(a, R.id.iVBuildBarracks));
        tap(a, R.id.tVBuy10Soldiers);
        // With max. 3 and one spy already in training, the 10 button yields 2 spies at 5.000 each.
        assertEquals("Train 2 spies for 10.000 gold now", text(a, R.id.tVStartTrainSoldiers));
        tap(a, R.id.lLTrainSoldiers);
        assertEquals("2", sent("BARRACKSTRAINSPIES").getString("TrainSpies"));
        // The new spies are added to the one already training, giving 3.
        assertEquals("3", p.get("SpiesInTrain"));
        assertTrue(!shown(a, R.id.lLTrainSoldiers));
        tap(a, R.id.lLTabGuards);
        tap(a, R.id.lLTrainSoldiers);
        assertEquals("1", sent("BARRACKSTRAINGUARDS").getString("TrainGuards"));
        // Guards are trained out of existing soldiers, so one guard lowers Soldiers from 30 to 29;
        // no amount is tapped, so the screen's default amount of 1 is used.
        assertEquals("29", p.get("Soldiers"));
    }

    @Test
    public void barracksWithoutResearchedUnitsShowOnlySoldiers() throws Exception {
        // A player with no research flags set.
        signedIn();
        Activity a = openTile(R.id.LinLayBarracks);
        assertTrue(shown(a, R.id.tVSoldiers));
        assertTrue(!shown(a, R.id.lLTabSoldiers) && !shown(a, R.id.lLTabGuards) && !shown(a, R.id.lLTabSpies)
                && !shown(a, R.id.lLTabCavalry));
    }

    @Test
    public void upgradingTheBarracksNeedsItsPriceThenStartsTheBuild() throws Exception {
        // The gold is one short of the upgrade cost.
        Player p = signedIn("gold", 4999, "upgrBarrackCost", 5000, "upgrBarrackTime", 4);
        Activity a = openTile(R.id.LinLayBarracks);
        tap(a, R.id.iVBuildBarracks);
        assertTrue(screen(a), screen(a).contains(s(R.string.NotEnoughMoney)));
        // The money check happens before any request, so nothing reaches the server.
        assertNull(sent("BUILDBARRACKS"));
        press(a, android.content.DialogInterface.BUTTON_POSITIVE);
        p.set("gold", 6000);
        // Raising gold on the player alone does not update the open screen; the clock is advanced
        // past a refresh so the screen sees 6000 gold.
        AppHost.advance(Duration.ofSeconds(61));
        tap(a, R.id.iVBuildBarracks);
        assertEquals(p.id, sent("BUILDBARRACKS").getString("id"));
        // The upgrade cost of 5000 is taken from 6000, leaving 1000, and the build time comes from
        // upgrBarrackTime.
        assertEquals("4", p.get("BarrackBuildTime"));
        assertEquals("1000", p.get("gold"));
        assertEquals(s(R.string.BuildingsBuilding), text(a, R.id.tVBuildBarrack));
        assertTrue(shown(a, R.id.tVBuildBarrack) && shown(a, R.id.iVBuildTime) && !shown(a, R.id.iVBuildBarracks));
    }

    @Test
    public void refusalsOfTheServerShowTheirTexts() throws Exception {
        Player p = signedIn("gold", 100000, "MaxSoldiersTraining", 10, "StableLevel", 1, "FMC", 1, "MaxCavalryTraining", 5,
                "upgrStableCost", 40000);
        Activity a = openTile(R.id.LinLayBarracks);
        // The server-side count now fills MaxSoldiersTraining 10, while the screen still shows
        // free capacity, so the server refuses the order.
        p.set("SoldiersInTrain", 10);
        tap(a, R.id.lLTrainSoldiers);
        assertTrue(screen(a), screen(a).contains(s(R.string.BarracksNoTrainCapacityError)));
        assertEquals("10", p.get("SoldiersInTrain"));
        press(a, android.content.DialogInterface.BUTTON_POSITIVE);
        tap(a, R.id.lLTabCavalry);
        // A stable build already running on the server makes the next upgrade request fail.
        p.set("StableBuildTime", 3);
        tap(a, R.id.iVBuildBarracks);
        assertEquals(p.id, sent("BUILDSTABLE").getString("id"));
        assertTrue(screen(a), screen(a).contains(s(R.string.StableBuildError)));
        // A refused upgrade charges no gold.
        assertEquals("100000", p.get("gold"));
    }

    // Buildings

    @Test
    public void buildingAUniversityHidesTheOtherBuilds() throws Exception {
        // The university cost of 50000 is read off the gold drop from 120000 to 70000.
        Player p = signedIn("gold", 120000);
        Activity a = openTile(R.id.LinLayBuild);
        assertTrue(a instanceof ActivityBuildings);
        assertEquals("0 / 5", text(a, R.id.tVinfoUniAll));
        assertTrue(shown(a, R.id.iVBuildUni) && shown(a, R.id.iVBuildStorage));
        tap(a, R.id.iVBuildUni);
        assertEquals("buildUni", sent("STARTBUILD").getString("StartBuild"));
        assertEquals("buildUni", p.get("Bldng"));
        assertEquals("70000", p.get("gold"));
        assertEquals(s(R.string.BuildingsBuilding), text(a, R.id.tVBuildUni));
        // Only one building can be under way, so starting one hides the build buttons of the
        // others.
        assertTrue(!shown(a, R.id.iVBuildUni) && !shown(a, R.id.iVBuildStorage) && !shown(a, R.id.tVBuildStorage));
        assertEquals(R.drawable.timer13h, shadowOf(((ImageView) a.findViewById(R.id.iVBuildUniTime)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void whenTheBuildIsDoneEveryBuildIsOfferedAgain() throws Exception {
        // Limits for theatres and hospitals are seeded so their counters can be checked after the
        // build ends.
        Player p = signedIn("gold", 120000, "FCLBu", 3, "MaxTheatres", 2, "MaxHospitals", 1);
        Activity a = openTile(R.id.LinLayBuild);
        tap(a, R.id.iVBuildTheatre);
        assertEquals("buildTheatre", p.get("Bldng"));
        assertTrue(!shown(a, R.id.iVBuildUniTime) && !shown(a, R.id.tVBuildHospital) && !shown(a, R.id.tVBuildPalace));
        // Setting bTime to 0 and raising the count on the player marks the theatre build as
        // finished; the advance below lets the screen pick that up.
        p.set("bTime", 0);
        p.set("TheatresCount", 1);
        // 181 seconds covers at least one refresh cycle of the buildings screen.
        AppHost.advance(Duration.ofSeconds(181));
        assertEquals("1 / 2", text(a, R.id.tVinfoTheatreAll));
        assertTrue(shown(a, R.id.iVBuildUniTime));
        for (int id : new int[]{R.id.tVBuildUni, R.id.tVBuildStorage, R.id.tVBuildTheatre, R.id.tVBuildHospital, R.id.tVBuildPalace}) {
            assertTrue(a.getResources().getResourceEntryName(id), shown(a, id));
            assertEquals(s(R.string.CountryBuild), text(a, id));
        }
    }

    @Test
    public void refusedBuildsShowTheBuildErrorAndTheButtonAgain() throws Exception {
        // One gold short of what a storage costs here.
        Player p = signedIn("gold", 19999);
        Activity a = openTile(R.id.LinLayBuild);
        tap(a, R.id.iVBuildStorage);
        // Unlike the barracks upgrade, the request is sent before any money check, and the server
        // refuses it.
        assertEquals("buildStorage", sent("STARTBUILD").getString("StartBuild"));
        assertTrue(screen(a), screen(a).contains(s(R.string.NotEnoughMoney)));
        assertTrue(shown(a, R.id.iVBuildStorage));
        press(a, android.content.DialogInterface.BUTTON_POSITIVE);
        p.set("gold", 100000);
        // A running build time on the server makes the university start fail.
        p.set("bTime", 2);
        tap(a, R.id.iVBuildUni);
        assertTrue(screen(a), screen(a).contains(s(R.string.BuildingsUniError)));
        assertEquals("100000", p.get("gold"));
    }

    // Research

    @Test
    public void openingAFacultyHidesTheOtherStarts() throws Exception {
        // The faculty price is 1000 times oFP: 25 × 1000 = 25000, which takes 100000 down to
        // 75000.
        Player p = signedIn("uCount", 1, "gold", 100000, "oFP", 25);
        Activity a = openTile(R.id.LinLayResearch);
        assertTrue(a instanceof ActivityResearch);
        tap(a, R.id.iVResearchFacConstDo);
        assertEquals("openFacConst", sent("STARTRESEARCH").getString("StartRes"));
        assertEquals("openFacConst", p.get("Resrchg"));
        assertEquals("75000", p.get("gold"));
        assertEquals(s(R.string.ResearchOpenFac), text(a, R.id.tVResearchOpenFacConst));
        tap(a, R.id.lLTabMilitary);
        // Opening one faculty also hides the start button of the military faculty on the other
        // tab.
        assertTrue(!shown(a, R.id.iVResearchFacMilitDo));
    }

    @Test
    public void researchTimesFollowTheUniversitiesAndRefusalsShowTheirTexts() throws Exception {
        // With two universities the walls research takes 25h and diplomacy 16h; 39999 gold is too
        // little for walls.
        Player p = signedIn("uCount", 2, "gold", 39999, "FCE", 1, "FME", 1);
        Activity a = openTile(R.id.LinLayResearch);
        assertEquals(R.drawable.timer25h, shadowOf(((ImageView) a.findViewById(R.id.iVResearchWallsTime)).getDrawable())
                .getCreatedFromResId());
        assertEquals(R.drawable.timer16h, shadowOf(((ImageView) a.findViewById(R.id.iVResearchDplmcyTime)).getDrawable())
                .getCreatedFromResId());
        // Research requests go to the server first; the NotEnoughMoney text comes from its
        // refusal.
        tap(a, R.id.iVResearchWallsDo);
        assertEquals("ResearchWalls", sent("STARTRESEARCH").getString("StartRes"));
        assertTrue(screen(a), screen(a).contains(s(R.string.NotEnoughMoney)));
        assertTrue(shown(a, R.id.iVResearchWallsDo));
        press(a, android.content.DialogInterface.BUTTON_POSITIVE);
        // A research already running on the server makes the spies start fail.
        p.set("rTime", 5);
        tap(a, R.id.lLTabMilitary);
        tap(a, R.id.iVResearchSpiesDo);
        assertTrue(screen(a), screen(a).contains(s(R.string.ResearchInProgressError)));
    }

    @Test
    public void aRunningResearchShowsItsCountdownAndTheOtherRowsTheirDuration() throws Exception {
        // The running walls research shows its remaining rTime of 5 hours, while other rows keep
        // showing their full duration.
        signedIn("uCount", 2, "rTime", 5, "Resrchg", "ResearchWalls");
        Activity a = openTile(R.id.LinLayResearch);
        assertEquals(R.drawable.timer5h, shadowOf(((ImageView) a.findViewById(R.id.iVResearchWallsTime)).getDrawable())
                .getCreatedFromResId());
        assertEquals(R.drawable.timer25h, shadowOf(((ImageView) a.findViewById(R.id.iVResearchBuildingsTime)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void aPlayerWithoutUniversityIsTurnedAwayFromResearch() throws Exception {
        signedIn();
        // Launched directly, not from the tile, so the screen's own check turns a player with no
        // university away with a toast.
        Activity a = launch(ActivityResearch.class);
        assertEquals(s(R.string.noUniError), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
