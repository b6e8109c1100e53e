/*
 * Shows sound names as list rows and puts an "X" marker on the row whose position matches the
 * stored selection. getView builds a fresh RelativeLayout for each call, with the name aligned
 * left and the marker aligned right. setSelected changes which position getView marks.
 */
package com.soldetra.timeguru;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SoundsAdapter extends ArrayAdapter<String> {
    private static final String TAG = "SoundsAdapter";
    /**
     * Starts at 0, so the first row is marked until setSelected is called.
     */
    private int selected;
    private String[] sounds;

    public SoundsAdapter(Context context, int textViewResourceId, String[] sounds) {
        super(context, textViewResourceId, sounds);
        this.sounds = sounds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated view is returned only when the name at this position is null. Otherwise a
        // new layout is built on every call and convertView is not reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sounds_list_item, null);
        }

        // the row is built in code: sound name on the left, "X" marker on the right
        String s = sounds[position];
        if (s != null) {
            TextView textView = new TextView(getContext());
            textView.setText(s);
            textView.setTextSize(16);
            textView.setPadding(10,10,10,10);

            TextView selectView = new TextView(getContext());
            if (position == selected) {
                selectView.setText("X");
            }
            else {
                selectView.setText("");
            }
            selectView.setTextSize(16);
            selectView.setPadding(10,10,10,10);

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            relativeLayout.addView(textView, nameParams);
            relativeLayout.addView(selectView, markParams);
            return relativeLayout;
        }
        else {
            return convertView;
        }
    }

    /**
     * Out-of-range indices, including negative ones, are ignored and the previous selection stays.
     * The change appears only when rows are next produced by getView.
     */
    public void setSelected(int index) {
        if ((index >= 0) && (index < sounds.length)) {
            selected = index;
        }
    }

}
