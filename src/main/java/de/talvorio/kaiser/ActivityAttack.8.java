package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Attack screen. This part keeps the sabotage dialog's target marker, the list of chosen resources
 * and the shown success chance in line with the fields below.
 */
public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {

    // Dialog für Sabotage
    private Dialog mySabotageDialog;

    // Übergebene Daten
    private Boolean UserFacMilitGuerillaEnabled;

    /**
     * Only ever compared with "0", so it must be non-null before setResourceInfo runs. While it
     * equals "0", the resource list stays hidden.
     */
    private String UserThisYearSabotagesDone;


    // Sabotage Wahl
    String SabotageTarget;
    /**
     * Percentage value as shown, so 6.6F is displayed as "6.60%". It is recomputed from zero on
     * every calcSabotageChance call.
     */
    Float SaboteursChance;
    // Ausgewählte Ressourcen
    Boolean Resource5kGold;
    /**
     * The nine resource flags (three gold, three spy, three soldier) are boxed, so all of them
     * must be set before setResourceInfo or calcSabotageChance runs. Unboxing a null flag throws a
     * NullPointerException.
     */
    Boolean Resource10kGold;
    Boolean Resource20kGold;
    Boolean Resource1Spy;
    Boolean Resource5Spies;
    Boolean Resource10Spies;
    Boolean Resource1Soldier;
    Boolean Resource5Soldiers;
    Boolean Resource10Soldiers;


    /**
     * Selects the sabotage target and refreshes the chance. Targets are matched by these exact
     * English names. Nothing is stored while the dialog is not showing.
     */
    public void setTarget(String SelectedTarget) {
        if (mySabotageDialog.isShowing()) {
            // Every hook is hidden first, so at most one hook is visible after a change of target.
            ImageView ivBarr = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetBarracksHook);
            ivBarr.setVisibility(View.INVISIBLE);
            ImageView ivPop = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetPopulationHook);
            ivPop.setVisibility(View.INVISIBLE);
            ImageView ivMills = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetMillsHook);
            ivMills.setVisibility(View.INVISIBLE);
            ImageView ivRes = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetResearchHook);
            ivRes.setVisibility(View.INVISIBLE);
            ImageView ivBuild = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetBuildingHook);
            ivBuild.setVisibility(View.INVISIBLE);
            ImageView ivGrain = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetGrainHook);
            ivGrain.setVisibility(View.INVISIBLE);
            ImageView ivSoldiers = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetSoldiersHook);
            ivSoldiers.setVisibility(View.INVISIBLE);
            ImageView ivSpies = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetSpiesHook);
            ivSpies.setVisibility(View.INVISIBLE);
            ImageView ivGuards = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetGuardHook);
            ivGuards.setVisibility(View.INVISIBLE);


            // This is stored only inside the isShowing branch. A call made while the dialog is
            // hidden leaves the old target in place.
            SabotageTarget = SelectedTarget;
            TextView tVTarget = (TextView) mySabotageDialog.findViewById(R.id.targetChosen);
            // A null SelectedTarget throws here. An empty string hides the label and leaves every
            // hook hidden, which later shows a 0.00% chance.
            if (!SabotageTarget.equals("")) {
                tVTarget.setVisibility(View.VISIBLE);
            } else {
                tVTarget.setVisibility(View.INVISIBLE);
            }

            // A non-empty name not listed below still makes the label visible, but with its
            // previous text and no hook. The chance then stays at 0 and is shown as 0.00%.
            if (SabotageTarget.equals("Barracks")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetBarracks));
                ivBarr.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Population")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetPopulation));
                ivPop.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Mills")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetMills));
                ivMills.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Research")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetResearch));
                ivRes.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Building")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetBuilding));
                ivBuild.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Grain")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetGrain));
                ivGrain.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Soldiers")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetSoldiers));
                ivSoldiers.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Spies")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetSpies));
                ivSpies.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Guards")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetGuards));
                ivGuards.setVisibility(View.VISIBLE);
            }
        }
        // This is called even when the dialog is hidden. calcSabotageChance then does nothing.
        calcSabotageChance();
    }

    /**
     * Rebuilds the comma-separated list of chosen resources, in the order gold, spies, soldiers,
     * then refreshes the chance.
     */
    public void setResourceInfo() {
        if (mySabotageDialog.isShowing()) {
            TextView tVRes = (TextView) mySabotageDialog.findViewById(R.id.tVRessourcesChosen);
            tVRes.setText("");
            // Within each group only the first set flag is listed. calcSabotageChance, by
            // contrast, adds every set flag, so the text and the chance only agree while at most
            // one flag per group is set.
            if (Resource5kGold) {
                tVRes.setText("5.000 " + getString(R.string.CoinsInText).toUpperCase());
            } else if (Resource10kGold) {
                tVRes.setText("10.000 " + getString(R.string.CoinsInText).toUpperCase());
            } else if (Resource20kGold) {
                tVRes.setText("20.000 " + getString(R.string.CoinsInText).toUpperCase());
            }

            // Each group that has an entry ends with ", ". For example, 5k gold plus 5 spies
            // builds "5.000 COINS, 5 SPIES, " before the trim.
            if (Resource5kGold || Resource10kGold || Resource20kGold) {
                tVRes.setText(tVRes.getText() + ", ");
            }

            if (Resource1Spy) {
                tVRes.setText(tVRes.getText() + "1 " + getString(R.string.BarracksButtonSpy).toUpperCase());
            } else if (Resource5Spies) {
                tVRes.setText(tVRes.getText() + "5 " + getString(R.string.BarracksButtonSpies).toUpperCase());
            } else if (Resource10Spies) {
                tVRes.setText(tVRes.getText() + "10 " + getString(R.string.BarracksButtonSpies).toUpperCase());
            }

            if (Resource1Spy || Resource5Spies || Resource10Spies) {
                tVRes.setText(tVRes.getText() + ", ");
            }

            if (Resource1Soldier) {
                tVRes.setText(tVRes.getText() + "1 " + getString(R.string.Soldier).toUpperCase());
            } else if (Resource5Soldiers) {
                tVRes.setText(tVRes.getText() + "5 " + getString(R.string.BarracksButtonSoldiers).toUpperCase());
            } else if (Resource10Soldiers) {
                tVRes.setText(tVRes.getText() + "10 " + getString(R.string.BarracksButtonSoldiers).toUpperCase());
            }

            if (Resource1Soldier || Resource5Soldiers || Resource10Soldiers) {
                tVRes.setText(tVRes.getText() + ", ");
            }

            // Trailing ", " is cut off before showing the list
            String tmpString = (String) tVRes.getText();
            // An empty list (length 0) is hidden. Any selection is at least several characters
            // long, so it passes the length test.
            if (tmpString.length() > 1 && !(UserThisYearSabotagesDone.equals("0"))) {
                // Cuts exactly the two characters of the final ", " that every non-empty group
                // leaves behind.
                tVRes.setText(tmpString.substring(0, tmpString.length() - 2));

                tVRes.setVisibility(View.VISIBLE);
            } else {
                tVRes.setVisibility(View.INVISIBLE);
            }
        }

        calcSabotageChance();
    }

    /**
     * Success chance is the sum of per-target weights for each set flag, plus a target bonus if
     * the sum is positive, minus penalties for missing groups. Values below 0.1 become 0, and the
     * Guerilla option doubles the result.
     */
    public void calcSabotageChance() {
        if (mySabotageDialog.isShowing()) {
            TextView tVSucc = (TextView) mySabotageDialog.findViewById(R.id.tVChanceOfSuccess);
            // Reset first, so a deselected resource no longer counts.
            SaboteursChance = 0.0F;
            // The pattern always gives two decimals. The separator comes from the default locale.
            DecimalFormat df = new DecimalFormat("0.00");

            // && binds tighter than ||, so this reads as (no resource set) or (target empty). When
            // nothing is set, SabotageTarget is not compared at all.
            if (!Resource5kGold && !Resource10kGold && !Resource20kGold && !Resource1Spy && !Resource5Spies
                    && !Resource10Spies && !Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers || SabotageTarget.equals("")) {
                tVSucc.setText(getString(R.string.AttackSabotageChance) + " 0.00% ");
            } else {
                // Example: 10k gold + 5 spies gives 1.4 + 1.2 = 2.6, plus the bonus 4.0 = 6.6. No
                // penalty applies, so the display reads 6.60%, or 13.20% with Guerilla.
                if (SabotageTarget.equals("Barracks")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.4F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.4F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.8F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 3.0F;
                    }

                    // Every weight is positive and at least one flag is set here, so for a listed
                    // target this bonus is always added.
                    if (SaboteursChance > 0F) {
                        SaboteursChance += 4.0F;
                    }

                    // Penalties stack. Example: 5k gold alone gives 0.8 + 4.0 = 4.8, then -2.0 for
                    // no spies and -2.0 for neither spies nor soldiers, which leaves 0.8.
                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 2.0F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies) {
                        SaboteursChance -= 2.0F;
                    }

                    // Applies only when gold is the sole resource, on top of the missing-spies
                    // penalty above.
                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 2.0F;
                    }

                } else if (SabotageTarget.equals("Population")) {

                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.5F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 2.5F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 4.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 2.0F;
                    }

                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 2.0F;
                    }

                } else if (SabotageTarget.equals("Mills")) {

                    if (Resource5kGold) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.6F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 3.0F;
                    }

                    // Mills uses a bonus of 1.0 and penalties of 1.0. Example: 1 soldier alone
                    // gives 0.3 + 1.0 - 1.0 (no gold) = 0.3.
                    if (SaboteursChance > 0F) {
                        SaboteursChance += 1F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.0F;
                    }

                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.0F;
                    }

                } else if (SabotageTarget.equals("Research")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.6F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.3F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.8F;
                    }

                    if (SaboteursChance > 0F) {
                        // Example: 1 spy alone gives 0.4 + 3.3 - 1.3 (no gold) = 2.4.
                        SaboteursChance += 3.3F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.3F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies) {
                        SaboteursChance -= 1.3F;
                    }

                } else if (SabotageTarget.equals("Building")) {

                    if (Resource5kGold) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.7F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 3.0F;
                    }

                    if (SaboteursChance > 0F) {
                        // Example: 1 spy alone gives 0.2 + 3.5 - 1.8 (no gold) - 1.8 (no soldiers)
                        // = 0.1, which is exactly the cut-off and is kept.
                        SaboteursChance += 3.5F;
                    }


                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.8F;
                    }

                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.8F;
                    }

                } else if (SabotageTarget.equals("Grain")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.7F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 3.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.0F;
                    }

                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.0F;
                    }

                    // Example: 5k gold alone gives 0.4 + 3.0 - 1.0 (no soldiers) - 1.0 (no spies
                    // or soldiers) = 1.4.
                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.0F;
                    }
                } else if (SabotageTarget.equals("Soldiers")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.15F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.9F;
                    }

                    // Example: 1 spy alone gives 0.1 + 2.0 - 1.5 (no gold) = 0.6.
                    if (SaboteursChance > 0F) {
                        SaboteursChance += 2.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.5F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.5F;
                    }

                } else if (SabotageTarget.equals("Spies")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.15F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.9F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.8F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 2.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.5F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.5F;
                    }

                } else if (SabotageTarget.equals("Guards")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.7F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.7F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 2.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.5F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.5F;
                    }
                }

                // The clamp comes before the doubling. A sum just under 0.1 shows 0.00%, while 0.1
                // doubles to 0.2. Negative sums are never displayed.
                if (SaboteursChance < 0.1F) {
                    SaboteursChance = 0F;
                } else if (UserFacMilitGuerillaEnabled) {
                    SaboteursChance *= 2;
                }
                // Unlike the 0.00% text above, this path formats with the locale's separator. A
                // 6.6 becomes "6.60%" or "6,60%".
                tVSucc.setText(getString(R.string.AttackSabotageChance) + " " + df.format(SaboteursChance) + "%");
            }
        }
    }

}
