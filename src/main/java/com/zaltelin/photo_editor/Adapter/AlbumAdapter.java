/*
 * Fills a GridView from a list of picture file paths. Each cell is a square ImageView as wide as a
 * grid column, and each picture is measured before it is decoded, then decoded at a power-of-two
 * reduction that keeps it at least as large as the cell.
 */
package com.zaltelin.photo_editor.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The album grid: one square cell a saved picture, decoded at a reduced size.
 */
public class AlbumAdapter extends ArrayAdapter<String> {

    public AlbumAdapter(Context context, ArrayList<String> images) {
        super(context, 0, images);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Square cells as wide as the grid's columns.
        int size = ((GridView) parent).getColumnWidth();
        // A recycled cell keeps its scale type, so only a new one sets it; the size is set every
        // time because the column width can change.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A file that can't be read leaves outWidth and outHeight negative, so the loop keeps a
        // sample size of 1 and the second decode gives null, an empty cell.
        BitmapFactory.decodeFile(getItem(position), options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more would still leave both sides at least a
        // cell wide. For a 2000 by 1500 photo and 300-pixel cells: 1000 and 750 pass, so 2; 500
        // and 375 pass, so 4; 250 fails, so the photo decodes at 500 by 375.
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        cell.setImageBitmap(BitmapFactory.decodeFile(getItem(position), options));
        return cell;
    }
}
