/*
 * Shows a grid of image files whose paths live in the static ViewFilesActivity.fileList. The
 * adapter keeps no list of its own, so addFile and clearFiles change the same list the activity
 * and any other instance read, and getView turns each path into a file Uri for the grid_item
 * picture.
 */
package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenveno.dualphotoeditor.R;
import com.fenveno.dualphotoeditor.ViewFilesActivity;

import java.io.File;

public class FileGridAdapter extends BaseAdapter {

	
	private final LayoutInflater inflater;

	public FileGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
        
	}

	/**
	 * Appends to the shared static list, which getCount and getItem read directly.
	 */
	public void addFile(String str){
		ViewFilesActivity.fileList.add(str);
	}
	public void clearFiles(){
		ViewFilesActivity.fileList.clear();
	}
	
	@Override
	public String getItem(int position) {
		return ViewFilesActivity.fileList.get(position);
	}

	@Override
	public int getCount() {
		return ViewFilesActivity.fileList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView; // re-use an existing view, if one is supplied
		if (view == null) { // otherwise create a new one
			view = inflater.inflate(R.layout.grid_item, parent, false);
			// Storing the picture view as a tag on the row lets a recycled row skip the
			// findViewById lookup in later getView calls.
			view.setTag(R.id.picture, view.findViewById(R.id.picture));
		}
		
		ImageView picture = (ImageView) view.getTag(R.id.picture);
		picture.setImageURI(Uri.fromFile(new File(getItem(position))));
		return view;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

}
