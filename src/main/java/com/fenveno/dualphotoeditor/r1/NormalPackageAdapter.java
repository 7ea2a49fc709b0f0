/*
 * Shows the non-trending packages with exactly the trending cards and only renames the click
 * callback.
 */
package com.fenveno.dualphotoeditor.r1;

import android.content.Context;

import java.util.ArrayList;

import common.PackageItem;

/**
 * Utilizes RecyclerView to display the other (not trending) frame packages of a category: the
 * same cards as {@link TrendingPackageAdapter}, with taps reported as normal package clicks.
 */
public class NormalPackageAdapter extends TrendingPackageAdapter {

    public NormalPackageAdapter(ArrayList<PackageItem> packages, Context context, int width, int height, OnItemClickListener listener) {
        // The method reference adapts this listener to the parent's interface, so a tap on row n
        // calls onNormalPackageClick(n).
        super(packages, context, width, height, listener::onNormalPackageClick);
    }

    /**
     * ClickListener implement class
     */
    public interface OnItemClickListener {
        void onNormalPackageClick(int position);
    }
}
