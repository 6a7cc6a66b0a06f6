/*
 * Shows each font as the word "Text" drawn in that typeface. Each array entry is an asset path
 * that is passed straight to Typeface.createFromAsset.
 */
package com.zaltelin.photo_editor.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The text dialog's font grid: a sample word in each font file from assets.
 */
public class FontStyleAdapter extends ArrayAdapter<String> {

    public FontStyleAdapter(Context context, String[] fonts) {
        super(context, 0, fonts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(8, 16, 8, 16);
            cell.setTextSize(20);
            cell.setTextColor(Color.BLACK);
            cell.setText("Text");
        }
        // The typeface is loaded again on every call, for recycled cells too, because a reused
        // TextView still shows the font of its previous position.
        cell.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position)));
        return cell;
    }
}
