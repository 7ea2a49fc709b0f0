package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.Global;
import com.fenveno.dualphotoeditor.R;

import java.util.ArrayList;
import java.util.Locale;

import common.AppUtil;
import model.StickerPack;

/**
 * Utilizes RecyclerView to display list of downloaded and remote Sticker Categories for sticker store
 * Handles click events of RecyclerView within its Inner Class
 */
public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.StoreViewHolder> {
    //StickerPack list container
    private ArrayList<StickerPack> packs;
    //Context
    Context context;
    //Image height and width
    int width, height;
    //onClick implementation
    private OnStoreClickListener listener;

    /**
     * Default Constructor
     *
     * @param packs    container
     * @param context  from caller
     * @param width    of images
     * @param height   of images
     * @param listener for click implementation
     */
    public StickerStoreAdapter(ArrayList<StickerPack> packs, Context context, int width, int height, OnStoreClickListener listener) {
        this.packs = packs;
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    /**
     * Loads the image thumbnail inside the ImageView
     *
     * @param imageView inside which the thumbnail is loaded
     * @param pack      StickerPack containing information about each sticker pack
     */
    private void loadCover(ImageView imageView, StickerPack pack) {
        // Decryption or load errors are caught and printed, leaving the cover empty.
        try {
            String encodedBase = pack.getEncodedBase();
            String decodedBase = new String(Global.cipher.decrypt(encodedBase));
            // The URL is built by concatenating Global fields with the decoded base and suffix,
            // with no separators and without AppUtil.buildUrl.
            String url = Global.apiKey + Global.folderName + decodedBase.trim() + pack.getEncodedSuffix();
            AppUtil.loadImage(context, AppUtil.STICKER_KIND, imageView, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack_store, parent, false);
        return new StoreViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        if (packs != null)
            return packs.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull StoreViewHolder holder, final int position) {
        StickerPack pack = packs.get(position);
        TextView title = holder.name, total = holder.total, downloadBadge = holder.downloadBadge;
        ImageView cover = holder.cover;
        ImageView removeButton = holder.removeButton;
        FrameLayout parentLayout = holder.card;

        // Only the card width is set. The cover below is square at width by width.
        parentLayout.getLayoutParams().width = width;
        parentLayout.requestLayout();
        cover.getLayoutParams().height = width;
        cover.getLayoutParams().width = width;
        cover.requestLayout();

        // The count is formatted with the default locale, followed by the label string.
        total.setText(String.format(Locale.getDefault(), "%d %s", pack.getStickerCount(), context.getResources().getString(R.string.total_sticker)));

        title.setText(pack.getName());
        cover.setContentDescription(pack.getName());
        // Both branches set visibility, so a recycled row never keeps the badge or remove button
        // from a previously bound pack.
        if (pack.isDownloaded()) {
            // The badge is sized to match the cover, at width by width.
            downloadBadge.getLayoutParams().height = width;
            downloadBadge.getLayoutParams().width = width;
            downloadBadge.requestLayout();
            downloadBadge.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
        } else {
            downloadBadge.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        }
        loadCover(cover, pack);
    }

    /**
     * ClickListener implement class
     */
    public interface OnStoreClickListener {
        void onItemClick(int position);

        /**
         * This is only reachable through the remove button, which is visible only for downloaded
         * packs.
         */
        void onRemoveClick(int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting and interacting with view
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //Class variables
        TextView name;
        TextView downloadBadge;
        TextView total;
        ImageView cover;
        ImageView removeButton;
        CardView card;
        OnStoreClickListener listener;

        /**
         * Default Constructor
         * @param v view
         * @param listener for click implementation
         */
        public StoreViewHolder(View v, OnStoreClickListener listener) {
            super(v);
            name = v.findViewById(R.id.txt_category_name);
            downloadBadge = v.findViewById(R.id.txt_download_badge);
            total = v.findViewById(R.id.txt_category_total);
            cover = v.findViewById(R.id.img_category);
            removeButton = v.findViewById(R.id.btnRemoveStickerPack);
            card = v.findViewById(R.id.llCategoryCards);
            this.listener = listener;
            // The remove button has its own listener, so a tap on it goes to onRemoveClick instead
            // of onItemClick.
            removeButton.setOnClickListener(ignoredView -> onRemoveClicked(listener, ignoredView));
            v.setOnClickListener(this);
        }

        private void onRemoveClicked(OnStoreClickListener listener, View view) {
            // Remove taps use the listener passed to the constructor, which is the same object
            // stored in the field.
            listener.onRemoveClick(getAdapterPosition());
        }

        @Override
        public void onClick(View view) {
            // Taps elsewhere on the card open the pack through onItemClick.
            listener.onItemClick(getAdapterPosition());
        }
    }

}
