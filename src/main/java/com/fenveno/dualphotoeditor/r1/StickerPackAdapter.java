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

import common.AppUtil;
import model.StickerPack;

/**
 * Utilizes RecyclerView to display list of sticker pack categories
 * Handles click events of RecyclerView within its Inner Class
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {
    //StickerPack List Container
    private ArrayList<StickerPack> packs;
    //Context
    Context context;
    //Image width and height
    int width, height;
    //Click implementation
    private OnStickerPackClickListener listener;

    /**
     * Default Constructor
     *
     * @param packs    container
     * @param context  from caller
     * @param width    of images
     * @param height   of images
     * @param listener for click implementation
     */
    public StickerPackAdapter(ArrayList<StickerPack> packs, Context context, int width, int height, OnStickerPackClickListener listener) {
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
        // Decryption or URL errors are caught and printed, which leaves the cover empty instead of
        // breaking the bind.
        try {
            String encodedBase = pack.getEncodedBase();
            String decodedBase = new String(Global.cipher.decrypt(encodedBase));
            // The suffix is appended to the trimmed decoded base with no separator in between.
            String path = decodedBase.trim() + pack.getEncodedSuffix();
            String url = AppUtil.buildUrl(path);
            AppUtil.loadImage(context, AppUtil.STICKER_KIND, imageView, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public StickerPackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack, parent, false);
        return new StickerPackViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder only runs with a list.
        if (packs != null)
            return packs.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackViewHolder holder, final int position) {
        StickerPack pack = packs.get(position);
        TextView title = holder.name;
        ImageView cover = holder.cover;
        FrameLayout parentLayout = holder.card;

        // Only the card width is set here. Its height comes from the layout.
        parentLayout.getLayoutParams().width = width;
        parentLayout.requestLayout();
        // The cover is square and uses width on both sides, so a width of 240 gives a 240 by 240
        // cover.
        cover.getLayoutParams().height = width;
        cover.getLayoutParams().width = width;
        cover.requestLayout();
        title.setText(pack.getName());
        // The pack name is used both as the visible title and as the cover's content description.
        cover.setContentDescription(pack.getName());
        loadCover(cover, pack);
    }

    /**
     * ClickListener implement class
     */
    public interface OnStickerPackClickListener {
        void onItemClick(int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting and interacting with view
     */
    public static class StickerPackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView cover;
        CardView card;
        OnStickerPackClickListener listener;

        /**
         * Default Constructor
         * @param v view
         * @param listener for click implementation
         */
        public StickerPackViewHolder(View v, OnStickerPackClickListener listener) {
            super(v);
            name = v.findViewById(R.id.txt_category_name);
            cover = v.findViewById(R.id.img_frame_type);
            card = v.findViewById(R.id.llCategoryCards);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The whole item view forwards taps to the listener, which must be non-null.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
