/*
 * Shows a grid of Image entries from the list given to the constructor, inflating grid_item rows
 * and setting each picture from the entry's Uri; recycled rows reuse the picture view stored as a
 * tag.
 */
package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenveno.dualphotoeditor.R;

import java.util.ArrayList;

import model.Image;

public class ImageGridAdapter extends BaseAdapter {

	private ArrayList<Image> images;
	private Context context;
	private final LayoutInflater inflater;

	public ImageGridAdapter(Context context, ArrayList<Image> images) {
		this.images = images;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid, and getItem then returns null instead of throwing.
		if (images != null)
			return images.size();
		return 0;
	}

	@Override
	public Object getItem(int item) {
		if (images != null)
			return images.get(item);
		return null;

	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView; // re-use an existing view, if one is supplied
		if (view == null) { // otherwise create a new one
			view = inflater.inflate(R.layout.grid_item, parent, false);
			view.setTag(R.id.picture, view.findViewById(R.id.picture));
		}

		AppCompatImageView picture = (AppCompatImageView) view.getTag(R.id.picture);
		// This reads the list without a null check, so it relies on the grid asking only for
		// positions below getCount.
		picture.setImageURI(images.get(position).getUri());
		return view;
	}

}
