/*
 * Renders incoming-attack rows from entries joined by "#T#", showing field 1 as the name and field
 * 2 as a minute count with " min" appended. Only entries with exactly three fields are filled in;
 * any other entry yields an empty row and, in debug mode, a log of its raw value. Typeface and
 * text size follow the constructor's font flag and ActivityMain.dpWidth, with 500 dp as the
 * threshold for larger text.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ListArrayAdapterIncAttack extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private Boolean FontEnabled = true;

    public ListArrayAdapterIncAttack(Context context, String[] values, Boolean fontEnabled) {
        super(context, R.layout.listview_inc_attack, values);
        this.context = context;
        this.values = values;
        this.FontEnabled = fontEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_inc_attack, parent, false);

        if (ActivityMain.DebugMode) Log.v("DEBUG", "Here2");

        TextView tVName = (TextView) rowView.findViewById(R.id.tVUsername);
        TextView tVTime = (TextView) rowView.findViewById(R.id.tVTime);
        //Get Parts of the entry, Parts are separated by #T#
        String[] parts = values[position].split("#T#");

        if (ActivityMain.DebugMode) Log.v("DEBUG", "Here");

        // Field 0 is split off but not displayed, e.g. "x#T#Name#T#12" shows "Name" and "12 min".
        if (parts.length == 3) {
            if (this.FontEnabled) {
                tVName.setTypeface(ActivityMain.typeNormal);
                tVName.setText("." + parts[1]);
                if (ActivityMain.dpWidth >= 500) tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                tVName.setTypeface(ActivityMain.typeNormalAlt);
                tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tVName.setText(parts[1]);
            }
            tVTime.setText(parts[2]+ " min");
            if (ActivityMain.dpWidth >= 500) tVTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (ActivityMain.DebugMode) Log.v("DEBUG", "Values: " + values[position]);

        return rowView;
    }
}
