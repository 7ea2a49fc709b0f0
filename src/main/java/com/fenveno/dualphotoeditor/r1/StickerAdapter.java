package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.FrameSettings;
import com.fenveno.dualphotoeditor.Global;
import com.fenveno.dualphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

import common.AppUtil;
import model.Sticker;

/**
 * Utilizes RecyclerView to display list of downloaded and remote Stickers
 * Handles different view type
 * Handles click events of RecyclerView within its Inner Class
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Constant view type for differentiating loading frame
    private final int VIEW_TYPE_STICKER = 0;
    /**
     * A null entry in stickers is shown as a loading card instead of a sticker.
     */
    private final int VIEW_TYPE_LOADING = 1;
    //Image width
    int width;
    //Loading card height
    int height;
    //Context
    Context context;
    //onClick implementation
    private OnStickerClickListener listener;
    //Sticker List Container
    private ArrayList<Sticker> stickers;

    /**
     * Default Constructor
     *
     * @param stickers container
     * @param context  from caller
     * @param width    of images
     * @param listener for click implementation
     */
    public StickerAdapter(ArrayList<Sticker> stickers, Context context, int width, OnStickerClickListener listener) {
        this.stickers = stickers;
        this.context = context;
        this.width = width;
        this.listener = listener;
    }

    /**
     * Sets full size loading CardView
     *
     * @param holder   {@link StickerAdapter.LoadingViewHolder}
     * @param position in {@link RecyclerView}
     */
    private void bindLoading(LoadingViewHolder holder, int position) {
        // The loading card takes the adapter's width and height fields.
        FrameLayout frameLayout = holder.card;
        frameLayout.getLayoutParams().height = height;
        frameLayout.getLayoutParams().width = width;
        frameLayout.requestLayout();
    }

    /**
     * Loads the image thumbnail inside the ImageView
     *
     * @param imageView inside which the thumbnail is loaded
     * @param sticker   Sticker whose thumbnail is loaded
     */
    private void loadThumbnail(ImageView imageView, Sticker sticker) {
        try {
            // A null sticker loads nothing.
            if (sticker != null) {
                String encodedBase = sticker.getEncryptedPath();
                String decodedBase = new String(Global.cipher.decrypt(encodedBase));
                // The URL is built by concatenating Global.apiKey, Global.folderName and the
                // trimmed decoded path, with no separators added and without AppUtil.buildUrl.
                String url = Global.apiKey + Global.folderName + decodedBase.trim();
                AppUtil.loadImage(context, AppUtil.STICKER_KIND, imageView, url);
                File file = new File(Global.sharedDirPath + "/." + FrameSettings.STICKER_FOLDER + "/" + sticker.getName());
                // The cache target is the same file that bindSticker checks, named after the
                // sticker, in the shared directory.
                AppUtil.cacheImage(context, FrameSettings.THUMB_CACHE_KEY, file, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image thumbnail inside the ImageView depending on
     * whether the image is remote(Not downloaded) or local
     * also sets the image size
     *
     * @param holder   {@link StickerAdapter.StickerViewHolder}
     * @param position in {@link RecyclerView}
     */
    private void bindSticker(StickerViewHolder holder, int position) {
        // Binding with no list does nothing.
        if (stickers == null) return;
        Sticker sticker = stickers.get(position);
        ImageView imageView = holder.image;
        imageView.setContentDescription(sticker.getName());
        // The image height is width divided by 1.6, truncated to an int. For example, 320 gives
        // 200 and 100 gives 62.
        imageView.getLayoutParams().height = (int) (width / 1.6);
        imageView.getLayoutParams().width = width;
        imageView.requestLayout();
        // This is the same location as the cache target in loadThumbnail and the local path below.
        File file = new File(Global.sharedDirPath + "/." + FrameSettings.STICKER_FOLDER + "/", sticker.getName());
        if (!file.exists()) {
            //file is remote
            loadThumbnail(imageView, sticker);
        } else {
            // Whole kilobytes, truncated: files under 1024 bytes count as 0 and are loaded
            // remotely again. For example, 1500 bytes gives 1 and loads locally.
            long size = file.length() / 1024;
            if (size == 0) {
                loadThumbnail(imageView, sticker);
            } else {
                String path = Global.sharedDirPath + "/." + FrameSettings.STICKER_FOLDER + "/" + sticker.getName();
                // The local file path goes straight to AppUtil.loadImage.
                AppUtil.loadImage(context, AppUtil.STICKER_KIND, imageView, path);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (stickers != null)
            return stickers.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become loading cards. The null-list check is unreachable in practice
        // because getItemCount returns 0 for a null list.
        return stickers == null ? VIEW_TYPE_LOADING :
                stickers.get(position) != null ? VIEW_TYPE_STICKER : VIEW_TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class decides which bind runs, matching the layout chosen in
        // onCreateViewHolder.
        if (holder instanceof StickerViewHolder) {
            StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
            bindSticker(stickerViewHolder, position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            bindLoading(loadingViewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_STICKER gets the loading layout.
        if (viewType == VIEW_TYPE_STICKER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_sticker, parent, false);
            return new StickerViewHolder(v, listener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_loading, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    /**
     * ClickListener implement class
     */
    public interface OnStickerClickListener {
        void onItemClick(int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting and interacting with view
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //Class variables
        ImageView image;
        RelativeLayout layout;
        OnStickerClickListener listener;

        /**
         * Default Constructor
         *
         * @param v        view
         * @param listener for click implementation
         */
        public StickerViewHolder(View v, OnStickerClickListener listener) {
            super(v);
            image = v.findViewById(R.id.img_frames);
            layout = v.findViewById(R.id.rrFrames);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on a sticker card are forwarded to the listener, which must be non-null.
            listener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting the loading view
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        CardView card;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            card = itemView.findViewById(R.id.llCards);
        }
    }
}
