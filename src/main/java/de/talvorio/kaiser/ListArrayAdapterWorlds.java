/*
 * Renders the world selection list, one row per entry joined by "#WD#", showing the world name, a
 * year line, the player count, a lock icon and an optional highlight. Each entry needs at least 11
 * fields because fields 9 and 10 are read without a length check.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//Custom Adapter für Listview
public class ListArrayAdapterWorlds extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private Boolean FontEnabled = true;
    private Boolean ReportMode = false;

    public ListArrayAdapterWorlds(Context context, String[] values, Boolean fontEnabled) {
        super(context, R.layout.listview_worlds, values);
        this.context = context;
        this.values = values;
        this.FontEnabled = fontEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get Parts of the entry, Parts are separated by #WD#

        //[1] => WorldName; [3] => Players; [4] => Password; [5] => Round
        String[] parts = values[position].split("#WD#");

        //Inflater
        View rowView = inflater.inflate(R.layout.listview_worlds, parent, false);

        TextView TVWorldName = (TextView) rowView.findViewById(R.id.tVWorldName);
        TVWorldName.setTypeface(ActivityMain.typeBold);
        // Selecting the name and year views lets them scroll as a marquee when the layout sets
        // marquee ellipsizing; an unselected view does not scroll its text.
        TVWorldName.setSelected(true);

        TextView TVYear = (TextView) rowView.findViewById(R.id.tVYear);
        TVYear.setSelected(true);

        TextView TVPlayer = (TextView) rowView.findViewById(R.id.tVPlayer);
        ImageView IVlock = (ImageView) rowView.findViewById(R.id.iVPassword);

        TVWorldName.setText(parts[1]);
        Resources res = context.getResources();
        TVYear.setText(res.getString(R.string.year) + " " + parts[5]);
        TVPlayer.setText(parts[3]);
        // Field 9 other than "0" wins over the password flag, so a world with both shows
        // lock_green_red_euro; field 4 "1" alone shows lock_red, and neither leaves the layout's
        // icon.
        if (!parts[9].equals("0")) IVlock.setImageResource(R.drawable.lock_green_red_euro);
        else if (parts[4].equals("1")) {
            IVlock.setImageResource(R.drawable.lock_red);
        }
        // Field 10 "1" gives the row the greenWorlds background colour; any other value keeps the
        // layout's background.
        if(parts[10].equals("1")){
            LinearLayout mGroup = (LinearLayout)rowView.findViewById(R.id.lLOneWorld);
            int mColor = (context.getResources().getColor(R.color.greenWorlds));
            mGroup.setBackgroundColor(mColor);
        }
        return rowView;
    }
}
