/*
 * Renders message-list rows from entries joined by "##PART##": field 1 chooses the icon, field 2
 * is the text and field 3 the rating. In delete mode, signalled by the static
 * ActivityMsgs.deleteMode flag, each row also gets a checkbox that reads and writes the shared
 * ActivityMsgs.AllMsgsDel list at the row's position, so that list, not the view, holds the
 * selection across redraws. Alliance messages use the blazon passed to the constructor.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ListArrayAdapterMsgs extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    /**
     * Blazon number used to build a "blazon_<n>" drawable name; "0" means none and falls back to
     * the embassy symbol.
     */
    private String blazon = "0";
    private Boolean FontEnabled = true;

    public ListArrayAdapterMsgs(Context context, String[] values, String blazon, Boolean fontEnabled) {
        super(context, R.layout.listview_msgs, values);
        this.context = context;
        this.values = values;
        this.blazon = blazon;
        this.FontEnabled = fontEnabled;
    }

    @Override
    public View getView(final int fposition, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_msgs, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.tVMessage);
        ImageView logo = (ImageView) rowView.findViewById(R.id.iVMsgLogo);
        ImageView rating = (ImageView) rowView.findViewById(R.id.iVMsgRate);
        CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.checkBox);

        //Get Parts of the entry, Parts are separated by ##PART##
        String[] parts = values[fposition].split("##PART##");

        // Set Typeface if the font is enabled
        if (this.FontEnabled) {
            textView.setTypeface(ActivityMain.typeNormal);
            // With the font on, text size is 28 sp above 500 dp and 22 sp below 400 dp, otherwise
            // the layout's size; the alternate font uses 20, 12 and 14 sp for the same ranges.
            textView.setLineSpacing(0.0f, 0.7f);
            textView.setText("." + parts[2]);
            if (ActivityMain.dpWidth > 500) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else if (ActivityMain.dpWidth < 400) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            }
        } else {
            textView.setTypeface(ActivityMain.typeNormalAlt);
            if (ActivityMain.dpWidth > 500) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else if (ActivityMain.dpWidth < 400) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            textView.setText(parts[2]);
        }

        //load icon
        if (parts[1].equals("attack")) {
        } else if (parts[1].equals("defend")) {
            logo.setImageResource(R.drawable.shield);
        } else if (parts[1].equals("alliance")) {
            if (blazon.equals("0"))
                logo.setImageResource(R.drawable.symbol_embassy);
            else {
                // The drawable is found by name at run time, e.g. blazon "4" looks up
                // R.drawable.blazon_4; getIdentifier returns 0 when no such drawable exists.
                int resID = context.getResources().getIdentifier("blazon_" + blazon, "drawable", context.getPackageName());
                logo.setImageResource(resID);
            }
        } else {
            // Any type other than attack, defend or alliance gets the mail symbol, while "attack"
            // keeps whatever icon the layout sets.
            logo.setImageResource(R.drawable.symbol_mail);
        }

        if (ActivityMsgs.deleteMode == true) {
            checkbox.setVisibility(View.VISIBLE);
            // AllMsgsDel must hold an entry for every position in values, since get(fposition) is
            // called for each row drawn in delete mode.
            if (ActivityMsgs.AllMsgsDel.get(fposition)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }

            // fposition is final so the listener can capture it and write each click back to the
            // same list slot.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        ActivityMsgs.AllMsgsDel.set(fposition, true);
                    } else {
                        ActivityMsgs.AllMsgsDel.set(fposition, false);
                    }
                }
            });
        }

        //load rating
        if (!parts[3].equals("vgood")) {
            // Ratings "good", "normal", "bad" and "worst" pick their symbol, "no" hides the image,
            // and "vgood" or any other value keeps the layout's default image.
            if (parts[3].equals("good")) {
                rating.setImageResource(R.drawable.symbol_good);
            }
            if (parts[3].equals("normal")) {
                rating.setImageResource(R.drawable.symbol_neutral);
            }
            if (parts[3].equals("bad")) {
                rating.setImageResource(R.drawable.symbol_bad);
            }
            if (parts[3].equals("worst")) {
                rating.setImageResource(R.drawable.symbol_worst);
            }
            if (parts[3].equals("no")) {
                rating.setVisibility(View.GONE);
            }
        }

        return rowView;
    }
}
