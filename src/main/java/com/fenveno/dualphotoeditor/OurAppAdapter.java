/*
 * Binds a list of app entries to grid cards. onCreateViewHolder inflates the shared card layout;
 * onBindViewHolder sizes the card and icon to itemSize, fills in the name, loads the icon through
 * AppUtil, and sets a tap listener that builds a store-page view intent from the entry's package.
 * The list and the activity are held exactly as the constructor receives them.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import common.AppUtil;
import core.OurApp;

import java.util.ArrayList;

/**
 * The developer's other apps in ExitActivity's grid: icon and name, a tap opens the app's store
 * page. Cards reuse the sticker pack card layout.
 */
public class OurAppAdapter extends RecyclerView.Adapter<OurAppAdapter.OurAppViewHolder> {
    private final ArrayList<OurApp> apps;
    private final Activity activity;
    // Card width and icon side
    private final int itemSize;

    public OurAppAdapter(ArrayList<OurApp> apps, Activity activity, int itemSize) {
        this.apps = apps;
        this.activity = activity;
        this.itemSize = itemSize;
    }

    @NonNull
    @Override
    public OurAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack, parent, false);
        return new OurAppViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull OurAppViewHolder holder, int position) {
        OurApp app = apps.get(position);
        // The sizes come from the caller, not the layout; requestLayout makes the changed params
        // take effect on a recycled view.
        holder.card.getLayoutParams().width = itemSize;
        holder.card.requestLayout();
        // The icon is square at the item size, with the name below it.
        holder.icon.getLayoutParams().width = itemSize;
        holder.icon.getLayoutParams().height = itemSize;
        holder.icon.requestLayout();
        // The name doubles as the icon's accessibility label.
        holder.icon.setContentDescription(app.getName());
        holder.name.setText(app.getName());
        AppUtil.loadImage(activity, AppUtil.IMAGE_KIND, holder.icon, AppUtil.buildImageUrl(app.getIcon()));
        // The listener is replaced on every bind, so a recycled holder opens the app that is bound
        // to it now.
        holder.itemView.setOnClickListener(view -> openStorePage(app));
    }

    /**
     * Opens the app's store listing; with nothing to open it, nothing happens.
     */
    private void openStorePage(OurApp app) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackage())));
        } catch (ActivityNotFoundException ex) {
            // This is thrown when no installed app can handle the view intent; the tap is then
            // only logged.
            ex.printStackTrace();
        }
    }

    /**
     * Holds the card, icon and name of one item.
     */
    public static class OurAppViewHolder extends RecyclerView.ViewHolder {
        View card;
        ImageView icon;
        TextView name;

        public OurAppViewHolder(View v) {
            super(v);
            // The IDs belong to the sticker pack card layout, hence the category and frame names.
            card = v.findViewById(R.id.llCategoryCards);
            icon = v.findViewById(R.id.img_frame_type);
            name = v.findViewById(R.id.txt_category_name);
        }
    }
}
