package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.FrameSettings;
import com.fenveno.dualphotoeditor.Global;
import com.fenveno.dualphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

import common.AppUtil;
import model.Frame;

/**
 * Utilizes RecyclerView to display list of downloaded and remote images
 * Handles different view type
 * Handles click events of RecyclerView within its Inner Class
 */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Constant view type for differentiating loading frame
    private final int VIEW_TYPE_FRAME = 0;
    /**
     * A null entry in frames is shown as a loading card, and any non-null entry as a frame card.
     */
    private final int VIEW_TYPE_LOADING = 1;
    //Frame List Container
    private ArrayList<Frame> frames;
    //Context
    Context context;
    //Image width and height
    int width, height;
    //Image size
    int imageSize;
    //Image directory path
    String folder;
    //Click Implementation
    private OnFrameClickListener listener;

    /**
     * Default Constructor
     *
     * @param frames    container
     * @param context   from caller
     * @param width     of images
     * @param imageSize of images
     * @param listener  for click implementation
     */
    public FrameAdapter(ArrayList<Frame> frames, Context context, int width, int imageSize, OnFrameClickListener listener) {
        this.frames = frames;
        this.context = context;
        this.width = width;
        // Height always equals width, so frame and loading cards are square. A width of 300 gives
        // 300 by 300.
        this.height = width;
        this.imageSize = imageSize;
        this.listener = listener;
        // The directory is read once here. Later changes to Global.privateDirPath do not affect
        // this adapter.
        folder = Global.privateDirPath;
    }

    /**
     * Sets full size loading CardView
     *
     * @param holder   {@link FrameAdapter.LoadingViewHolder}
     * @param position in {@link RecyclerView}
     */
    private void bindLoading(LoadingViewHolder holder, int position) {
        // The loading card gets the same size as a frame card, so it takes the same space in the
        // list.
        FrameLayout frameLayout = holder.card;
        frameLayout.getLayoutParams().height = height;
        frameLayout.getLayoutParams().width = width;
        frameLayout.requestLayout();
    }

    /**
     * Loads the image thumbnail inside the ImageView
     *
     * @param position  in {@link RecyclerView}
     * @param imageView inside which the thumbnail is loaded
     */
    private void loadThumbnail(int position, ImageView imageView) {
        // Errors while decrypting or loading are caught and printed, and the thumbnail stays
        // empty.
        try {
            if (frames != null) {
                String encodedBase = frames.get(position).getUrl();
                String decodedBase = new String(Global.cipher.decrypt(encodedBase));
                // Unlike the local branch in bindFrame, this builds a remote URL from the decoded
                // path alone.
                String url = AppUtil.buildUrl(decodedBase.trim());
                AppUtil.loadImage(context, AppUtil.IMAGE_KIND, imageView, url);
                File file = new File(folder + "/." + FrameSettings.FRAME_FOLDER + "/" + frames.get(position).getName());
                // The cache target is the same file that bindFrame checks, so a later bind can
                // load the frame locally once that file has content.
                AppUtil.cacheImage(context, FrameSettings.THUMB_CACHE_KEY, file, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image thumbnail inside the ImageView depending on
     * whether the image is remote(Not downloaded) or local
     * also sets full size FrameViewHolder
     *
     * @param holder   {@link FrameAdapter.FrameViewHolder}
     * @param position in {@link RecyclerView}
     */
    private void bindFrame(FrameViewHolder holder, int position) {
        // Binding with no list does nothing. getItemCount returns 0 in that case anyway.
        if (frames == null) return;
        ImageView imageView = holder.image;
        FrameLayout frameLayout = holder.card;
        imageView.setContentDescription(frames.get(position).getName());
        frameLayout.getLayoutParams().height = height;
        frameLayout.getLayoutParams().width = width;
        frameLayout.requestLayout();
        // This is the same location as the path string built in the local branch below.
        File file = new File(folder + "/." + FrameSettings.FRAME_FOLDER + "/", frames.get(position).getName());
        if (!file.exists()) {
            //file is remote
            loadThumbnail(position, imageView);
        } else {
            // The size is counted in whole kilobytes, truncated, so any file under 1024 bytes
            // counts as 0 and is treated as not yet downloaded. For example, 900 bytes gives 0 and
            // loads remotely, while 1500 bytes gives 1 and loads locally.
            long size = file.length() / 1024;
            if (size == 0) {
                loadThumbnail(position, imageView);
            } else {
                String path = folder + "/." + FrameSettings.FRAME_FOLDER + "/" + frames.get(position).getName();
                // The local file path is passed as is instead of being built through
                // AppUtil.buildUrl.
                AppUtil.loadImage(context, AppUtil.IMAGE_KIND, imageView, path);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (frames != null)
            return frames.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries in the list become loading cards. The null-list check only guards a call
        // that getItemCount of 0 already prevents.
        return frames == null ? VIEW_TYPE_LOADING :
                frames.get(position) != null ? VIEW_TYPE_FRAME : VIEW_TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder is picked by its class, which matches the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof FrameViewHolder) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            bindFrame(frameViewHolder, position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            bindLoading(loadingViewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_FRAME gets the loading layout.
        if (viewType == VIEW_TYPE_FRAME) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_frames, parent, false);
            return new FrameViewHolder(v, listener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_loading, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    /**
     * ClickListener implement class
     */
    public interface OnFrameClickListener {
        void onItemClick(int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting the loading view
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        CardView card;

        /**
         * No click listener is set, so taps on a loading card are not reported.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            card = itemView.findViewById(R.id.llCards);
        }
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting and interacting with view
     */
    public static class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //Class variables
        AppCompatImageView image;
        CardView card;
        OnFrameClickListener listener;

        /**
         * Default Constructor
         * @param v view
         * @param listener for click implementation
         */
        public FrameViewHolder(View v, OnFrameClickListener listener) {
            super(v);
            image = v.findViewById(R.id.img_frames);
            card = v.findViewById(R.id.rrFrames);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on a frame card are forwarded to the listener given at construction.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
