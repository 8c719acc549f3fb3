/*
 * Builds one row of an attack-target list from a "#TD#"-separated string of exactly 22 fields;
 * rows of any other length stay as freshly inflated. Each row shows a name, a population bucket
 * from field 5 and a travel time from field 4. Field 5 values -1 and -2 switch the row to a
 * gold-mine style. Field 6 "protected" replaces troop counts with a protection timer from field 7.
 * Other rows show support and on-the-way counts for three troop kinds plus a blazon. Field 16 is
 * compared with the adapter's AllianceId to color the name. A new view is inflated on every call
 * and convertView is not reused.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterAttack extends ArrayAdapter<String> {
  private final Context context;
  private final String[] values;
  private Boolean FontEnabled = true;
  /**
   * Compared with field 16 to color same-alliance names green; the value "0" never matches.
   */
  private final String AllianceId;
  
  static class ViewHolderItem { 
  }

  public ListArrayAdapterAttack(Context context, String[] values, String AllianceId, Boolean FontEnabledVar) {
    super(context, R.layout.listview_attack, values);
    this.context = context;
    this.values = values;
    this.AllianceId = AllianceId;
    this.FontEnabled = FontEnabledVar;
}
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // Inflated anew on every call, so no state carries over between rows.
    View rowView = inflater.inflate(R.layout.listview_attack, parent, false);
    TextView textView = (TextView) rowView.findViewById(R.id.textView1);
    TextView tVPop = (TextView) rowView.findViewById(R.id.tVPop);
    TextView tVWayTime = (TextView) rowView.findViewById(R.id.tVWayTime);
    TextView tVSupport = (TextView) rowView.findViewById(R.id.tVSupport);
    TextView tVSupportSpies = (TextView) rowView.findViewById(R.id.tVSupportSpies);
    TextView tVSupportCavalry = (TextView) rowView.findViewById(R.id.tVSupportCavalry);
    
    TextView tVOnTheWay = (TextView) rowView.findViewById(R.id.tVOnTheWay);
    TextView tVOnTheWaySpies = (TextView) rowView.findViewById(R.id.tVOnTheWaySpies);
    TextView tVOnTheWayCavalry = (TextView) rowView.findViewById(R.id.tVOnTheWayCavalry);
    
    ImageView iVTimer = (ImageView) rowView.findViewById(R.id.iVTimer);
    ImageView iVSoldier = (ImageView) rowView.findViewById(R.id.iVSoldier);
    ImageView iVSoldierSupport = (ImageView) rowView.findViewById(R.id.iVSoldierSupport);
    ImageView iVCavalrySupport = (ImageView) rowView.findViewById(R.id.iVCavalrySupport);
    ImageView iVSpiesSupport = (ImageView) rowView.findViewById(R.id.iVSpiesSupport);
    
    ImageView iVSoldierOnTheWay = (ImageView) rowView.findViewById(R.id.iVSoldierOnTheWay);
    ImageView iVSpiesOnTheWay = (ImageView) rowView.findViewById(R.id.iVSpiesOnTheWay);
    ImageView iVCavalryOnTheWay = (ImageView) rowView.findViewById(R.id.iVCavalryOnTheWay);
    
    ImageView iVcrown = (ImageView) rowView.findViewById(R.id.iVcrown);
    LinearLayout lLPop = (LinearLayout) rowView.findViewById(R.id.lLPopulation);
    LinearLayout lLTimer = (LinearLayout) rowView.findViewById(R.id.lLTimer);
    
    // split drops trailing empty strings, so a record ending in empty fields has fewer than 22
    // parts and falls to the debug branch.
    String[] parts = values[position].split("#TD#");
    DecimalFormat decimalFormatTime = new DecimalFormat("##0");
    DecimalFormat decimalFormatTime2 = new DecimalFormat("#0.0");
    if (parts.length == 22) {
        // Field 4 is taken as seconds and rounded to whole minutes, e.g. 5430 gives 90.5 and then
        // 91; a non-integer value throws NumberFormatException out of getView.
        double WayTimeVal = Integer.parseInt(parts[4]);
        WayTimeVal = (double) Math.round(WayTimeVal / 60);
        double PopVal = Integer.parseInt(parts[5]);
        
        Boolean failumflag = false;
        
        // With the main font, widths of 500 dp or more get 28 sp and widths under 400 dp get 18
        // sp; 400 to 499 dp keeps the layout's size.
        if (FontEnabled) {
        	textView.setTypeface(ActivityMain.typeNormal);
        	textView.setText("." + ActivityMain.getName(parts[1], parts[2], parts[3], failumflag, ""));
            if (ActivityMain.dpWidth >= 500) {
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            }
            
            // mini smartphones
            else if (ActivityMain.dpWidth < 400) {
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }
        }
        else {
        	textView.setTypeface(ActivityMain.typeNormalAlt);
	        // The alternate font uses 12 sp below 400 dp and 16 sp otherwise.
	        if (ActivityMain.dpWidth < 400) {
	        	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	        }
			else
	        	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            textView.setText(ActivityMain.getName(parts[1], parts[2], parts[3], failumflag, ""));
        }
        if (ActivityMain.dpWidth >= 500) {
        	tVWayTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }
        
        // Buckets are upper-exclusive, e.g. 7500 shows "< 10k" and 100,000,000 or more shows ">
        // 100M"; the -1 and -2 sentinels land in "< 5k" but the population block is hidden below
        // for them.
        if (PopVal < 5000) {
	    	tVPop.setText("< 5k");
	    }
	    else if (PopVal < 10000) {
	    	tVPop.setText("< 10k");
	    }
	    else if (PopVal < 50000) {
	    	tVPop.setText("< 50k");
	    }
	    else if (PopVal < 100000) {
	    	tVPop.setText("< 100k");
	    }
	    else if (PopVal < 500000) {
	    	tVPop.setText("< 500k");
	    }
	    else if (PopVal < 1000000) {
	    	tVPop.setText("< 1M");
	    }
	    else if (PopVal < 5000000) {
	    	tVPop.setText("< 5M");
	    }
	    else if (PopVal < 10000000) {
	    	tVPop.setText("< 10M");
	    }
	    else if (PopVal < 50000000) {
	    	tVPop.setText("< 50M");
	    }
	    else if (PopVal < 100000000) {
	    	tVPop.setText("< 100M");
	    }
        else {
        	tVPop.setText("> 100M");
        }
        
        // Sentinel -1 hides population, paints the row gold and squares the crown to
        // iVGoldmineHeight; "NOSEX" in field 1 shows field 3 directly, otherwise the name comes
        // from getName.
        if (parts[5].equals("-1")) { // Goldmine signal
        	lLPop.setVisibility(View.GONE);
        	
    		LinearLayout lLEntry = (LinearLayout) rowView.findViewById(R.id.lLEntry);
    		lLEntry.setBackgroundColor(context.getResources().getColor(R.color.gold));
    		
    		LayoutParams params = iVcrown.getLayoutParams();
    	    params.height = context.getResources().getDimensionPixelSize(R.dimen.iVGoldmineHeight);
    	    params.width = context.getResources().getDimensionPixelSize(R.dimen.iVGoldmineHeight);
    	    
        	if (FontEnabled) {
	            if (parts[1].equals("NOSEX")) { 
	            	textView.setText(".Goldmine " + parts[3]);
	            }
	            else {
	            	textView.setText(".Mine " + ActivityMain.getContext().getString(R.string.of) + " " + ActivityMain.getName(parts[1], parts[2], parts[3], failumflag, ""));
	            }
        	}
        	else {
	            if (parts[1].equals("NOSEX")) { 
	            	textView.setText("Goldmine " + parts[3]);
	            }
	            else {
	            	textView.setText("Mine " + ActivityMain.getContext().getString(R.string.of) + " " + ActivityMain.getName(parts[1], parts[2], parts[3], failumflag, ""));
	            }
        	}
        }
     
        if (parts[5].equals("-2")) { // Goldmine signal
        	
        	// For -2, field 3 holds two pieces joined by "##U##": piece 0 follows "Goldmine" and
        	// piece 1 replaces field 3 in getName; without the separator, the non-"NOSEX" branch
        	// throws ArrayIndexOutOfBoundsException.
        	String[] goldnumber = parts[3].split("##U##");
        	
        	lLPop.setVisibility(View.GONE);
        	
    		LinearLayout lLEntry = (LinearLayout) rowView.findViewById(R.id.lLEntry);
    		lLEntry.setBackgroundColor(context.getResources().getColor(R.color.gold));
    		
    		LayoutParams params = iVcrown.getLayoutParams();
    	    params.height = context.getResources().getDimensionPixelSize(R.dimen.iVGoldmineHeight);
    	    params.width = context.getResources().getDimensionPixelSize(R.dimen.iVGoldmineHeight);
    	    
        	if (FontEnabled) {
	            if (parts[1].equals("NOSEX")) {
	            	textView.setText(".Goldmine " + parts[3]);
	            }
	            else {
	            	textView.setText(".Goldmine " + goldnumber[0] + " " + ActivityMain.getContext().getString(R.string.of) + " " + ActivityMain.getName(parts[1], parts[2], goldnumber[1], failumflag, ""));
	            }
        	}
        	else {
	            if (parts[1].equals("NOSEX")) { 
	            	textView.setText("Goldmine " + parts[3]);
	            }
	            else {
	            	textView.setText("Goldmine " + goldnumber[0] + " " + ActivityMain.getContext().getString(R.string.of) + " " + ActivityMain.getName(parts[1], parts[2], goldnumber[1], failumflag, ""));
	            }
        	}
        	
        	
        }
        
        // Minutes above 1440 show days and above 180 show hours, both with one decimal, e.g. 2160
        // gives "1.5 d" and 200 gives "3.3 h"; exactly 1440 falls to hours and shows "24.0 h".
        if (WayTimeVal > 1440) {
        	tVWayTime.setText(" = " + decimalFormatTime2.format(WayTimeVal / 1440) + " d");
        }
        else if (WayTimeVal > 180) {
        	tVWayTime.setText(" = " + decimalFormatTime2.format(WayTimeVal / 60) + " h");
        }
        else {
        	tVWayTime.setText(" = " + decimalFormatTime.format(WayTimeVal) + " min");
        }
        
        
        // A protected target shows only the timer: every troop icon and count is hidden and
        // tVWayTime is overwritten with the protection time.
        if (parts[6].equals("protected")) {
        	
        	lLPop.setVisibility(View.GONE);
    		lLTimer.setVisibility(View.VISIBLE);
        	
        	iVSoldier.setVisibility(View.INVISIBLE);
            
            iVSoldierOnTheWay.setVisibility(View.GONE);
	  	    tVOnTheWay.setVisibility(View.GONE);
	  	    
	  	    iVSoldierSupport.setVisibility(View.GONE);
            tVSupport.setVisibility(View.GONE);
            // Spies
            
            iVSpiesOnTheWay.setVisibility(View.GONE);
	  	    tVOnTheWaySpies.setVisibility(View.GONE);
            
            iVSpiesSupport.setVisibility(View.GONE);
            tVSupportSpies.setVisibility(View.GONE);
            // Cavalry
            
            iVCavalryOnTheWay.setVisibility(View.GONE);
	  	    tVOnTheWayCavalry.setVisibility(View.GONE);
            
            iVCavalrySupport.setVisibility(View.GONE);
            tVSupportCavalry.setVisibility(View.GONE);
            
	  	    
	  	    // tVWayTime receives textView's LayoutParams instance with its height set to
	  	    // wrap_content.
	  	    LayoutParams params = textView.getLayoutParams();
	        params.height = LayoutParams.WRAP_CONTENT;
	        tVWayTime.setLayoutParams(params);
	        
	    		  
	  	    // Field 7 is the protection time in minutes; below 60 it is shown in whole minutes,
	  	    // and values of exactly 60 or exactly 1440 match none of the three text branches and
	  	    // keep the travel-time text.
	  	    Double Time = Double.parseDouble(parts[7]);
	  	    if (Time<60) { // if less as 1h
	  	    	tVWayTime.setText(ActivityMain.getContext().getString(R.string.AttackFor) + " " + decimalFormatTime.format(Time) + " min " + ActivityMain.getContext().getString(R.string.AttackProtected));
	  	    }
	  	    
	  	    // Exact values 1 to 9 get a matching minute image; other values under 60 get the
	  	    // under-one-hour image, under 90 the one-hour image, and anything longer the soldier
	  	    // symbol, e.g. 2.5 gives timer_less1h.
	  	    if (Time == 1) {
	  	    	iVTimer.setImageResource(R.drawable.timer1min);
	  	    }
	  	    else if (Time == 2) {
	  	    	iVTimer.setImageResource(R.drawable.timer2min);
	  	    }
	  	    else if (Time == 3) {
	  	    	iVTimer.setImageResource(R.drawable.timer3min);
	  	    }
	  	    else if (Time == 4) {
	  	    	iVTimer.setImageResource(R.drawable.timer4min);
	  	    }
	  	    else if (Time == 5) {
	  	    	iVTimer.setImageResource(R.drawable.timer5min);
	  	    }
	  	    else if (Time == 6) {
	  	    	iVTimer.setImageResource(R.drawable.timer6min);
	  	    }
	  	    else if (Time == 7) {
	  	    	iVTimer.setImageResource(R.drawable.timer7min);
	  	    }
	  	    else if (Time == 8) {
	  	    	iVTimer.setImageResource(R.drawable.timer8min);
	  	    }
	  	    else if (Time == 9) {
	  	    	iVTimer.setImageResource(R.drawable.timer9min);
	  	    }
	  	    else {
	  	    	if (Time < 60) { // if less as 1h
	  	    		iVTimer.setImageResource(R.drawable.timer_less1h);
	  	    	}
          		else if (Time < 90) { // if less than 1.5h
	  	    		iVTimer.setImageResource(R.drawable.timer1h);
	  	    	}
          		else {
          			iVTimer.setImageResource(R.drawable.symbol_soldier);
          		}
          	}
          		
          	// 60 < Time < 1440 is shown in hours with one decimal, e.g. 90 gives "1.5 h".
          	if (Time > 60 && Time < 1440) {
          		tVWayTime.setText(getContext().getString(R.string.AttackFor) + " " + decimalFormatTime2.format(Time / 60) + " h " + getContext().getString(R.string.AttackProtected));
	  		}
	  		
	  		// Above 1440 the time is shown in days, e.g. 2880 gives "2.0 d".
	  		if (Time > 1440) {
	  			tVWayTime.setText(ActivityMain.getContext().getString(R.string.AttackFor) + " " + decimalFormatTime2.format(Time / 1440) + " d " + ActivityMain.getContext().getString(R.string.AttackProtected));
	  		}
	  		
	  		// The name is green when field 16 equals a non-"0" AllianceId and black otherwise.
	  		if (parts[16].equals(AllianceId) && !AllianceId.equals("0")) {
	  			textView.setTextColor(Color.parseColor("#009900"));
	  		}
	  	    else textView.setTextColor(Color.parseColor("#000000"));
        }
        else {	
            // Fields 8, 11 and 17 are support counts for soldiers, spies and cavalry; "0" hides
            // that pair of views, and any non-zero count turns the crown green.
            if (parts[8].equals("0")) {
            	tVSupport.setVisibility(View.GONE);
            	iVSoldierSupport.setVisibility(View.GONE);
            	
			}
            else {
	            tVSupport.setText(" = " + parts[8]);
			  	iVcrown.setImageResource(R.drawable.splashscreen_crown_green);
            }
            
            if (parts[11].equals("0")) {
            	tVSupportSpies.setVisibility(View.GONE);
            	iVSpiesSupport.setVisibility(View.GONE);
			}
            else {
	            tVSupportSpies.setText(" = " + parts[11]);
			  	iVcrown.setImageResource(R.drawable.splashscreen_crown_green);
            }

            if (parts[17].equals("0")) {
            	tVSupportCavalry.setVisibility(View.GONE);
            	iVCavalrySupport.setVisibility(View.GONE);
			}
            else {
	            tVSupportCavalry.setText(" = " + parts[17]);
			  	iVcrown.setImageResource(R.drawable.splashscreen_crown_green);
            }

            // Fields 9 and 10 form a pair: both "0" hides the views; only the first "0" gives " =
            // 0 / b", only the second "0" gives " = a", otherwise " = a / b"; e.g. "5" and "0"
            // give " = 5".
            if (parts[9].equals("0") && parts[10].equals("0")) {
            	tVOnTheWay.setVisibility(View.GONE);
            	iVSoldierOnTheWay.setVisibility(View.GONE);
            }
            
            if (parts[9].equals("0") && !parts[10].equals("0")) {
	  	    	tVOnTheWay.setText(" = 0 / " + parts[10]);
	  		}
          else if (parts[10].equals("0")) {
	            tVOnTheWay.setText(" = " + parts[9]);
          }
            else {
	            tVOnTheWay.setText(" = " + parts[9] + " / " + parts[10]);
            }
            
            // Same pair rule for spies with fields 12 and 13.
            if (parts[12].equals("0") && parts[13].equals("0")) {
            	tVOnTheWaySpies.setVisibility(View.GONE);
            	iVSpiesOnTheWay.setVisibility(View.GONE);
            }
            
          if (parts[12].equals("0") && !parts[13].equals("0")) {
	  	    	tVOnTheWaySpies.setText(" = 0 / " + parts[13]);
	  		}
          else if (parts[13].equals("0")) {
	            tVOnTheWaySpies.setText(" = " + parts[12]);
          }
            else {
	            tVOnTheWaySpies.setText(" = " + parts[12] + " / " + parts[13]);
            }

          // Same pair rule for cavalry with fields 18 and 19.
          if (parts[18].equals("0") && parts[19].equals("0")) {
          	tVOnTheWayCavalry.setVisibility(View.GONE);
          	iVCavalryOnTheWay.setVisibility(View.GONE);
          }
          if (parts[18].equals("0") && !parts[19].equals("0")) {
	  	    	tVOnTheWayCavalry.setText(" = 0 / " + parts[19]);
	  		}
          else if (parts[19].equals("0")) {
	            tVOnTheWayCavalry.setText(" = " + parts[18]);
          }
            else {
	            tVOnTheWayCavalry.setText(" = " + parts[18] + " / " + parts[19]);
            }
            
    		
	  		// Runs after the support checks, so a blazon from field 15, looked up by the resource
	  		// name "blazon_" plus the field, replaces the green crown; gold bars are used only for
	  		// -1 without a blazon.
	  		if (!parts[15].equals("0")) {
	  			iVcrown.setImageResource(context.getResources().getIdentifier("blazon_" + parts[15], "drawable", context.getPackageName()));
	  		}
	  		else if (parts[5].equals("-1")) { // Goldmine signal
	  			iVcrown.setImageResource(R.drawable.gold_bars);
	  		}
	  		
	  		// Same alliance coloring as for protected rows.
	  		if (parts[16].equals(AllianceId) && !AllianceId.equals("0")) {
	  			textView.setTextColor(Color.parseColor("#009900"));
	  		}
	  	    else textView.setTextColor(Color.parseColor("#000000"));
		}
	}
	else if (ActivityMain.DebugMode) Log.v("DEBUG","Values: " + values[position]);

    // Rows whose record lacks 22 fields are returned with the layout's defaults.
    return rowView;
  }
  
}
