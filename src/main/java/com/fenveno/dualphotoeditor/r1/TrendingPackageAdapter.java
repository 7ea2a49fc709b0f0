/*
 * Shows frame packages in a RecyclerView as cards with a cover and a title. Each holder gets the
 * adapter's single listener and reports the tapped row's position. Every bind sizes the card and
 * cover to the width and height given at construction, then loads the cover from the server
 * through AppUtil.loadImage.
 */
package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.R;

import java.util.ArrayList;

import common.AppUtil;
import common.PackageItem;

/**
 * Utilizes RecyclerView to display the trending frame packages of a category (cover and title)
 * Handles click events of RecyclerView within its Inner Class
 */
public class TrendingPackageAdapter extends RecyclerView.Adapter<TrendingPackageAdapter.PackageViewHolder> {
    //Package List Container
    private final ArrayList<PackageItem> packages;
    //Context
    Context context;
    //Cover width and height
    int width, height;
    //Click implementation
    private final OnItemClickListener listener;

    /**
     * Default Constructor
     *
     * @param packages container
     * @param context  from caller
     * @param width    of covers
     * @param height   of covers
     * @param listener for click implementation
     */
    public TrendingPackageAdapter(ArrayList<PackageItem> packages, Context context, int width, int height, OnItemClickListener listener) {
        // The caller's list is stored as is, so the caller must notify the adapter after changing
        // it.
        this.packages = packages;
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack, parent, false);
        // Every holder shares the one listener given to the adapter.
        return new PackageViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (packages != null)
            return packages.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, final int position) {
        PackageItem item = packages.get(position);
        // The card takes the given width; the cover takes the given width and height.
        holder.card.getLayoutParams().width = width;
        // Changing layout params alone does not re-measure a recycled view; requestLayout applies
        // the new size.
        holder.card.requestLayout();
        holder.cover.getLayoutParams().width = width;
        holder.cover.getLayoutParams().height = height;
        holder.cover.requestLayout();
        holder.title.setText(item.getPackageTitle());
        // The title also serves as the cover's accessibility description.
        holder.cover.setContentDescription(item.getPackageTitle());
        // A failing load leaves the cover empty instead of breaking the bind.
        try {
            // The cover field is a server path joined to the API base; IMAGE_KIND gives a grey
            // placeholder until it loads.
            AppUtil.loadImage(context, AppUtil.IMAGE_KIND, holder.cover, AppUtil.buildUrl(item.getCover()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ClickListener implement class
     */
    public interface OnItemClickListener {
        void onTrendingPackageClick(int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting and interacting with view
     */
    public static class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views looked up once per holder and reused on each bind.
         */
        TextView title;
        ImageView cover;
        CardView card;
        OnItemClickListener listener;

        /**
         * Default Constructor
         *
         * @param v        view
         * @param listener for click implementation
         */
        public PackageViewHolder(View v, OnItemClickListener listener) {
            super(v);
            title = v.findViewById(R.id.txt_category_name);
            cover = v.findViewById(R.id.img_frame_type);
            card = v.findViewById(R.id.llCategoryCards);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The whole item view forwards taps to the listener with the row position.
            listener.onTrendingPackageClick(getAdapterPosition());
        }
    }
}
