/*
 * Renders ranking rows in two formats chosen by field count. An entry that splits on "#TD#" into
 * exactly 12 fields is a player row in listview_rank with place, name, title, points, crowns,
 * alliance and a background that marks the own entry, members of the user's alliance and type "F".
 * Any other entry becomes a points-ranking row from listview_rank_points, built from a " <-> "
 * separated pair or the single value "0". The alliance column appears only when the constructor's
 * activeTab is "round", and membership is judged by comparing blazon field 11 with the blazon
 * passed in.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//Custom Adapter für Listview
public class ListArrayAdapterRank extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    /**
     * Tab name; only "round" shows the alliance column.
     */
    private final String activeTab;
    private Boolean FontEnabled = true;
    /**
     * Blazon of the viewing user's alliance; entries with the same non-zero blazon get the
     * alliance background.
     */
    private String UserAllianceBlazon = "0";

    public ListArrayAdapterRank(Context context, String[] values, Boolean fontEnabled, String activeTab, String alliance) {
        super(context, R.layout.listview_rank, values);
        this.context = context;
        this.values = values;
        this.FontEnabled = fontEnabled;
        this.activeTab = activeTab;
        this.UserAllianceBlazon = alliance;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        View rowView;
        ImageView blazonView;
        int ID;
        LinearLayout mGroup;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.listview_rank, parent, false);

        //Get Parts of the entry, Parts are separated by #TD#
        //2: "me" for the own entry
        //3: Username
        //4: Typ
        //6: Title
        //7: Punkte
        //8: Absolute Platzierung
        //9: Crowns
        //10: Allianzname
        //11: Allianz-Wappen
        String[] parts = values[position].split("#TD#");

        final TextView tVTitle = (TextView) rowView.findViewById(R.id.tVTitle);
        final TextView tVName = (TextView) rowView.findViewById(R.id.tVName);
        final TextView tVPlace = (TextView) rowView.findViewById(R.id.tVPlace);
        final TextView tVPoints = (TextView) rowView.findViewById(R.id.tVPoints);

        TextView tVAbsolutePlace = (TextView) rowView.findViewById(R.id.tVPosAbs);

        // Sizes set here apply to the listview_rank views; points rows style their own name view
        // further down.
        if (this.FontEnabled) {
            tVName.setTypeface(ActivityMain.typeNormal);
            tVTitle.setTypeface(ActivityMain.typeNormal);
            if (ActivityMain.dpWidth < 380){
                tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tVTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            else
            {
                tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                tVTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        }
        else if (ActivityMain.dpWidth < 380)
        {
            tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tVTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }

        //If this Entry has 12 parts, it is a player entry
        if (parts.length == 12) {
            //Setting absolute position if this is not zero
            if (!parts[8].equals("0"))
                tVAbsolutePlace.setText(parts[8]);
            else tVAbsolutePlace.setText(parts[0]);

            tVName.setText(ActivityMain.getName(parts[4], parts[5], parts[3],  false, ""));
            //Titel einfügen
            if (parts[6].equals("-"))
                tVTitle.setVisibility(View.GONE);
            else
                tVTitle.setText(parts[6]);

            // Place text shrinks with its length: one character gets 22 sp, two get 16 sp and
            // three or more get 14 sp, e.g. "7" at 22 sp and "123" at 14 sp.
            tVPlace.setText(parts[1]);
            if(parts[1].length() == 1) tVPlace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            else if(parts[1].length() > 2) tVPlace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else if(parts[1].length() > 3) tVPlace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
            else tVPlace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            //Punkte
            if (parts[7].length() > 3)
                tVPoints.setText(parts[7]);
            else
                tVPoints.setText(parts[7] + " P");

            // Points of up to three characters were given a " P" suffix, e.g. "850 P", while
            // "1200" stays bare; five or more characters drop the size to 8 sp, and a title longer
            // than three characters then sets it to 9 sp.
            if (parts[7].length() > 4 ) tVPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            if (parts[6].length() > 3)
                tVPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            else if (parts[6].length() > 4) tVPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);

            if (ActivityMain.DebugMode) Log.v("DEBUG", "User: " + parts[3] + " Crowns: " + parts[9]);
            //Crowns:
            if (!parts[9].equals("0")) {
                // Any non-zero crown count shows the crown container; "2" adds the second crown
                // and "3" both the second and third, while other values such as "1" show the
                // container with only what the layout already makes visible.
                LinearLayout mLinLay = (LinearLayout) rowView.findViewById(R.id.lLCrowns);
                mLinLay.setVisibility(View.VISIBLE);
                if (parts[9].equals("2") || parts[9].equals("3")) {
                    if (ActivityMain.DebugMode) Log.v("DEBUG", "HIER...");
                    ((ImageView) rowView.findViewById(R.id.iVCrown2)).setVisibility(View.VISIBLE);
                    if (parts[9].equals("3"))
                        ((ImageView) rowView.findViewById(R.id.iVCrown3)).setVisibility(View.VISIBLE);
                }
            }

            // Alliance and Blazon
            if (activeTab.equals("round")) {
                // Field 10 "0" means no alliance and leaves lLAlliance as the layout defines it; a
                // blazon field of "0" shows the alliance name without loading a blazon image.
                if (!parts[10].equals("0")) {
                    LinearLayout mLinLay = (LinearLayout) rowView.findViewById(R.id.lLAlliance);
                    mLinLay.setVisibility(View.VISIBLE);
                    blazonView = (ImageView) rowView.findViewById(R.id.iVBlazon);
                    //Icon laden, falls Gewappnet
                    if (!parts[11].equals("0")) {
                        // Blazon drawables are resolved by name, e.g. field 11 "7" becomes
                        // R.drawable.blazon_7.
                        ID = context.getResources().getIdentifier("blazon_" + parts[11], "drawable", context.getPackageName());
                        blazonView.setImageResource(ID);
                    }

                    TextView AllianceName = (TextView) rowView.findViewById(R.id.tVAlllianceName);
                    AllianceName.setText(parts[10]);
                }
            } else {
                LinearLayout mLinLay = (LinearLayout) rowView.findViewById(R.id.lLAlliance);
                mLinLay.setVisibility(View.GONE);
            }

            //Colour for own entry, alliance members and type F
            if (Build.VERSION.SDK_INT > 15) {
                if (parts[2].equals("me")) {
                    mGroup = (LinearLayout) rowView.findViewById(R.id.lLBackEntry);
                    mGroup.setBackground(context.getResources().getDrawable(R.drawable.resort_background_green_sml));
                } else if (!parts[11].equals("0") && parts[11].equals(UserAllianceBlazon)) {
                    mGroup = (LinearLayout) rowView.findViewById(R.id.lLBackEntry);
                    if(parts[4].equals("F"))
                        mGroup.setBackground(context.getResources().getDrawable(R.drawable.resort_background_green_red_sml));
                    else mGroup.setBackground(context.getResources().getDrawable(R.drawable.resort_background_green_blue_sml));
                } else if(parts[4].equals("F")){
                    mGroup = (LinearLayout) rowView.findViewById(R.id.lLBackEntry);
                    mGroup.setBackground(context.getResources().getDrawable(R.drawable.resort_background_red_sml));
                }
            }
        }
        //Points Ranking
        else {
            View rowView2 = inflater.inflate(R.layout.listview_rank_points, parent, false);

            final TextView tVName2 = (TextView) rowView2.findViewById(R.id.tVName);
            final TextView tVPoints2 = (TextView) rowView2.findViewById(R.id.tVPoints);

            if (this.FontEnabled) {
                tVName2.setTypeface(Typeface.createFromAsset(ActivityMain.getContext().getAssets(), "fonts/ballantines-demibold.ttf"));
                if (ActivityMain.dpWidth < 380)
                    tVName2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                else tVName2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            }
            else if (ActivityMain.dpWidth < 380)
                tVName2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            LinearLayout mLinLay = (LinearLayout) rowView2.findViewById(R.id.lLBackEntry);
            // A value of exactly "0" means there are no points to list: the row is doubled in
            // height, the points view hidden and a two-line RankNoPoints message shown.
            if (!values[position].equals("0")) {
                String tmp = values[position];
                // Entries other than "0" must contain " <-> ", or reading parts2[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] parts2 = tmp.split(" <-> ");
                //Year entry without points
                if (parts2[0].equals("0")) {
                    // A points value of "0" marks a year header, e.g. "0 <-> 3" shows the year
                    // string followed by "3", with no background, no points and 60% of the height;
                    // "1530 <-> Name" instead shows Name and 1530.
                    mLinLay.setBackgroundResource(0);
                    ViewGroup.LayoutParams lp = mLinLay.getLayoutParams();
                    // Scaling the height assumes lLBackEntry has a fixed pixel height in the
                    // layout; the product is truncated by the cast, e.g. 100 px becomes 60 px.
                    lp.height = (int) (mLinLay.getLayoutParams().height * 0.6);
                    mLinLay.requestLayout();

                    tVPoints2.setVisibility(View.GONE);
                    Resources res = context.getResources();
                    tVName2.setText(res.getString(R.string.year) + " " + parts2[1]);
                } else {
                    tVName2.setText(parts2[1]);
                    tVPoints2.setText(parts2[0]);
                }
            } else {
                ViewGroup.LayoutParams lp = mLinLay.getLayoutParams();
                lp.height = mLinLay.getLayoutParams().height * 2;
                mLinLay.requestLayout();

                tVPoints2.setVisibility(View.GONE);
                tVName2.setText(ActivityMain.getContext().getString(R.string.RankNoPoints));
                tVName2.setLines(2);
            }
            return rowView2;
        }
        return rowView;
    }

    static class ViewHolderItem {}
}
