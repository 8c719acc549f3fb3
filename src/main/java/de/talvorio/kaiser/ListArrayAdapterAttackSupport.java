/*
 * Builds one row of a support list from a "#TD#"-separated string that must split into exactly 13
 * fields; other rows stay as inflated and are only logged in debug mode. The name comes from
 * getName on fields 1 to 3, the travel time from field 4, the support counts for soldiers, spies
 * and cavalry from fields 5 to 7, the blazon from field 9, and the alliance color from field 10
 * compared with AllianceId. A fresh listview_support view is inflated on every call.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterAttackSupport extends ArrayAdapter<String> {
  private final Context context;
  private final String[] values;
  private Boolean FontEnabled = true;
  private final String AllianceId;
  
  static class ViewHolderItem { 
  }

  public ListArrayAdapterAttackSupport(Context context, String[] values, String AllianceId, Boolean FontEnabledVar) {
    super(context, R.layout.listview_attack, values);
    this.context = context;
    this.values = values;
    this.AllianceId = AllianceId;
    this.FontEnabled = FontEnabledVar;
}
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // A new view is inflated per call and convertView is not reused.
    View rowView2 = inflater.inflate(R.layout.listview_support, parent, false);
    TextView textView = (TextView) rowView2.findViewById(R.id.textView1);
    TextView tVWayTime = (TextView) rowView2.findViewById(R.id.tVWayTime);
    TextView tVSupport = (TextView) rowView2.findViewById(R.id.tVSupport);
    TextView tVSupportSpies = (TextView) rowView2.findViewById(R.id.tVSupportSpies);
    TextView tVSupportCavalry = (TextView) rowView2.findViewById(R.id.tVSupportCavalry);
    
    ImageView iVSoldierSupport = (ImageView) rowView2.findViewById(R.id.iVSoldierSupport);
    ImageView iVCavalrySupport = (ImageView) rowView2.findViewById(R.id.iVCavalrySupport);
    ImageView iVSpiesSupport = (ImageView) rowView2.findViewById(R.id.iVSpiesSupport);
    
    ImageView iVcrown = (ImageView) rowView2.findViewById(R.id.iVcrown);
    
    String[] parts = values[position].split("#TD#");
    DecimalFormat decimalFormatTime = new DecimalFormat("##0");
    DecimalFormat decimalFormatTime2 = new DecimalFormat("#0.0");
    if (parts.length == 13) {
        // Field 4 is taken as seconds and rounded to minutes, e.g. 330 gives 5.5 and then 6.
        double WayTimeVal = Integer.parseInt(parts[4]);
        WayTimeVal = (double) Math.round(WayTimeVal / 60);
        
        Boolean failumflag = false;
        
        // The main font grows to 28 sp at 500 dp or wider; the alternate font is always 16 sp,
        // with no narrow-screen case.
        if (FontEnabled) {
        	textView.setTypeface(ActivityMain.typeNormal);
        	textView.setText("." + ActivityMain.getName(parts[1], parts[2], parts[3], failumflag, ""));
            if (ActivityMain.dpWidth >= 500) {
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            }
        }
        else {
        	textView.setTypeface(ActivityMain.typeNormalAlt);
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            textView.setText(ActivityMain.getName(parts[1], parts[2], parts[3], failumflag, ""));
        }
        if (ActivityMain.dpWidth >= 500) {
        	tVWayTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }
        
        // The same thresholds as the attack list: over 1440 minutes shows days, over 180 shows
        // hours, otherwise whole minutes, e.g. 240 gives "4.0 h".
        if (WayTimeVal > 1440) {
        	tVWayTime.setText(" = " + decimalFormatTime2.format(WayTimeVal / 1440) + " d");
        }
        else if (WayTimeVal > 180) {
        	tVWayTime.setText(" = " + decimalFormatTime2.format(WayTimeVal / 60) + " h");
        }
        else {
        	tVWayTime.setText(" = " + decimalFormatTime.format(WayTimeVal) + " min");
        }
        
        // A count of "0" hides its text and icon; any non-zero count sets the green crown.
        if (parts[5].equals("0")) {
        	tVSupport.setVisibility(View.GONE);
        	iVSoldierSupport.setVisibility(View.GONE);
		}
        else {
	        tVSupport.setText(" = " + parts[5]);
		  	iVcrown.setImageResource(R.drawable.splashscreen_crown_green);
        }
        
        if (parts[6].equals("0")) {
        	tVSupportSpies.setVisibility(View.GONE);
        	iVSpiesSupport.setVisibility(View.GONE);
		}
        else {
	        tVSupportSpies.setText(" = " + parts[6]);
		  	iVcrown.setImageResource(R.drawable.splashscreen_crown_green);
        }
        if (parts[7].equals("0")) {
        	tVSupportCavalry.setVisibility(View.GONE);
        	iVCavalrySupport.setVisibility(View.GONE);
		}
        else {
	        tVSupportCavalry.setText(" = " + parts[7]);
		  	iVcrown.setImageResource(R.drawable.splashscreen_crown_green);
        }
		
  		// Runs after the counts, so a blazon from field 9 replaces the green crown.
  		if (!parts[9].equals("0")) {
  			iVcrown.setImageResource(context.getResources().getIdentifier("blazon_" + parts[9], "drawable", context.getPackageName()));
  		}
  		
  		// Green only for a matching non-"0" alliance ID, black otherwise.
  		if (parts[10].equals(AllianceId) && !AllianceId.equals("0")) {
  			textView.setTextColor(Color.parseColor("#009900"));
  		}
  	    else textView.setTextColor(Color.parseColor("#000000"));
	}
	else if (ActivityMain.DebugMode) Log.v("DEBUG","Values: " + values[position]);

    return rowView2;
  }
  
}
