/*
 * Builds one chat row per entry whose fields are joined by "#TD#", choosing a plain message layout
 * or a unit-report layout from the prefix of field 5. Fields 1 to 4 go to ActivityMain.getName for
 * the user line, field 5 holds the message or report, 6 the date, 7 a background colour and an
 * optional field 8 a profile picture id. Styling reads the shared ActivityMain typefaces and
 * screen width, and the picture is fetched through ActivityMain.getBase64Pic using the world id
 * given to the constructor.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListArrayAdapterChatMsgs extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private Boolean FontEnabled = true;
    /**
     * Rewritten at the start of every getView call, so it only describes the row currently being
     * built.
     */
    private Boolean ReportMode = false;
    /**
     * Kept as a string and parsed to an int only when a profile picture is loaded; a value that is
     * not a number, such as the default empty string, becomes world 0.
     */
    private String WorldId = "";

    public ListArrayAdapterChatMsgs(Context context, String[] values, Boolean fontEnabled, String mWorldId) {
        super(context, R.layout.listview_msgs, values);
        this.context = context;
        this.values = values;
        this.FontEnabled = fontEnabled;
        this.WorldId = mWorldId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        TextView msgFont;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get Parts of the entry, Parts are separated by #TD#
        String[] parts = values[position].split("#TD#");
        // A report must start with the 16-character marker and be longer than 20 characters, e.g.
        // "REPORTMYUNITS#R#5#R#2#R#0#R#1" yields the marker plus four counts; shorter text, even
        // with the marker, is shown as a normal message.
        if(parts[5].length() > 20 && parts[5].substring(0,16).equals("REPORTMYUNITS#R#")){
            ReportMode = true;
            rowView = inflater.inflate(R.layout.listview_chatmsgs_report, parent, false);
            msgFont = new TextView(context);
        }
        else {
            rowView = inflater.inflate(R.layout.listview_chatmsgs, parent, false);
            msgFont = (TextView) rowView.findViewById(R.id.tVMessage);
            ReportMode = false;
        }

        TextView tvUser = (TextView) rowView.findViewById(R.id.tVUser);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tVDate);

        //Color background
        LinearLayout LinLayMsgs = (LinearLayout) rowView.findViewById(R.id.LinLayMsgs);
        LinearLayout LinLayMsgHead = (LinearLayout) rowView.findViewById(R.id.LinLayMsgHead);
        // Color.parseColor throws IllegalArgumentException unless field 7 is a colour string it
        // accepts, such as "#RRGGBB", so every entry needs a valid colour there.
        LinLayMsgs.setBackgroundColor(Color.parseColor(parts[7]));
        LinLayMsgHead.setBackgroundColor(Color.parseColor(parts[7]));

        tvUser.setTypeface(ActivityMain.typeBoldAlt);
        tvDate.setTypeface(ActivityMain.typeNormalAlt);

        if(!ReportMode) {
            // Set Typeface if the font is enabled
            if (this.FontEnabled) {
                msgFont.setTypeface(ActivityMain.typeNormal);

                msgFont.setText(parts[5]);
                // With the font on, screens narrower than 380 dp get 20 sp and wider than 500 dp
                // get 28 sp; widths from 380 to 500 keep the layout's size.
                if (ActivityMain.dpWidth < 380) {
                    msgFont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                if (ActivityMain.dpWidth > 500) {
                    msgFont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                }
            } else {
                msgFont.setTypeface(ActivityMain.typeNormalAlt);
                if (ActivityMain.dpWidth > 500)
                    msgFont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                else msgFont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                msgFont.setText(parts[5]);
            }
        }
        //Report
        else{
            // Splitting the message on "#R#" leaves the report marker in index 0. Indices 1 to 4
            // are then soldiers, guards, cavalry and spies.
            String[] values2 = parts[5].split("#R#");
            TextView tV = (TextView) rowView.findViewById(R.id.tVSoldiers);
            tV.setText(values2[1]);
            tV = (TextView) rowView.findViewById(R.id.tVGuards);
            tV.setText(values2[2]);
            tV = (TextView) rowView.findViewById(R.id.tVCavalry);
            tV.setText(values2[3]);
            tV = (TextView) rowView.findViewById(R.id.tVSpies);
            tV.setText(values2[4]);
        }
        tvDate.setText(parts[6]);
        tvUser.setText(ActivityMain.getName(parts[2], parts[3], parts[1], true, parts[4]));
        // The picture is looked up only when the entry has a ninth field that is not "0"; shorter
        // entries show no picture.
        if (parts.length >= 9 && !parts[8].equals("0")) {
            //Get Profile Pic
            int iWorldId;
            try {
                iWorldId = Integer.parseInt(WorldId);
            } catch (NumberFormatException nfe) {
                iWorldId = 0;
                Log.v("ERROR", "NumberFormatException: " + nfe);
            }
            String imgBase64 = ActivityMain.getBase64Pic(iWorldId, parts[8], false);

            // Only strings longer than 20 characters are decoded; anything shorter leaves the
            // profile ImageView as the layout defines it.
            if (imgBase64.length() > 20) {
                byte[] img = Base64.decode(imgBase64, Base64.DEFAULT);
                Bitmap bitmapImg = BitmapFactory.decodeByteArray(img, 0, img.length);
                ImageView imgView = (ImageView) rowView.findViewById(R.id.iVProfile);
                imgView.setVisibility(View.VISIBLE);
                imgView.setImageBitmap(bitmapImg);
            }
        }
        return rowView;
    }
}
