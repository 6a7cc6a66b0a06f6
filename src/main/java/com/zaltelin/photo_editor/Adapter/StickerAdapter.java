/*
 * Shows each drawable resource id in the list as a fixed square ImageView. The image is fitted
 * inside the cell without cropping.
 */
package com.zaltelin.photo_editor.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The sticker dialog's grid: one cell a sticker drawable, in the order of the list.
 */
public class StickerAdapter extends ArrayAdapter<Integer> {

    /**
     * The cell side is in raw pixels, not dp, so cells take up less room on denser screens.
     */
    private static final int CELL_SIZE = 72;

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        super(context, 0, stickers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(getContext());
            cell.setLayoutParams(new AbsListView.LayoutParams(CELL_SIZE, CELL_SIZE));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Each item must be a drawable resource id; a recycled cell only swaps its image.
        cell.setImageResource(getItem(position));
        return cell;
    }
}
