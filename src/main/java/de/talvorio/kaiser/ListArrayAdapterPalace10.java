/*
 * Renders player rows from entries joined by "#PD#", each showing a name built by
 * ActivityMain.getName from fields 1 to 4 and field 5 after a "< " marker. Only entries with
 * exactly six fields are filled in; others leave the row empty and are logged in debug mode. The
 * font flag picks the typeface and, when on, prefixes the name with ".".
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

public class ListArrayAdapterPalace10 extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private Boolean FontEnabled = true;

    public ListArrayAdapterPalace10(Context context, String[] values, Boolean fontEnabled) {
        super(context, R.layout.listview_inc_attack, values);
        this.context = context;
        this.values = values;
        this.FontEnabled = fontEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_palace10, parent, false);

        if (ActivityMain.DebugMode) Log.v("DEBUG", "Here2");

        TextView tVName = (TextView) rowView.findViewById(R.id.tVUsername);
        TextView tvCapital = (TextView) rowView.findViewById(R.id.tVTime);
        //Get Parts of the entry, Parts are separated by #PD#
        String[] parts = values[position].split("#PD#");
        if (ActivityMain.DebugMode) Log.v("DEBUG", "Here");

        // Field 0 is not displayed; e.g. "a#PD#b#PD#c#PD#d#PD#e#PD#Town" calls getName with c, e,
        // b, false, d and shows "< Town".
        if (parts.length == 6) {
            if (this.FontEnabled) {
                tVName.setTypeface(ActivityMain.typeNormal);
                if (ActivityMain.dpWidth >= 500) tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                tVName.setText("." + ActivityMain.getName(parts[2], parts[4], parts[1], false, parts[3]));
            } else {
                tVName.setTypeface(ActivityMain.typeNormalAlt);
                tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tVName.setText(ActivityMain.getName(parts[2], parts[4], parts[1], false, parts[3]));
            }
            tvCapital.setText("< " + parts[5]);
            if (ActivityMain.dpWidth >= 500) tvCapital.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (ActivityMain.DebugMode) Log.v("DEBUG", "Values: " + values[position]);

        return rowView;
    }
}
