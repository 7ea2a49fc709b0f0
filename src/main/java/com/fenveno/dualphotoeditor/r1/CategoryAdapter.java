package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.Global;
import com.fenveno.dualphotoeditor.R;

import java.util.ArrayList;

import common.AppUtil;
import model.Category;

/**
 * Utilizes RecyclerView to display list of image categories
 * Handles click events of RecyclerView within its Inner Class
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    //Category List Container
    private final ArrayList<Category> categories;
    //Context
    Context context;
    //Image width and height
    int width, height;
    //Click implementation
    private final OnCategoryClickListener listener;

    /**
     * Default Constructor
     *
     * @param categories container
     * @param context    from caller
     * @param width      of images
     * @param height     of images
     */
    public CategoryAdapter(ArrayList<Category> categories, Context context, int width, int height, OnCategoryClickListener listener) {
        // The adapter keeps this list rather than a copy, so the caller must notify the adapter
        // after changing it.
        this.categories = categories;
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    /**
     * Loads the image thumbnail inside the ImageView
     *
     * @param imageView inside which the thumbnail is loaded
     * @param category  Category containing information about each image category
     */
    private void loadImage(ImageView imageView, Category category) {
        // Any failure while decrypting the folder or building the URL is caught and printed. The
        // card is still bound but shows no thumbnail, so binding never throws from here.
        try {
            String encodedBase = category.getFolder();
            // The decrypted bytes become a String in the platform default charset, and trim()
            // drops surrounding whitespace before the file name is added.
            String decodedBase = new String(Global.cipher.decrypt(encodedBase));
            // The file name is appended directly to the decoded folder, with no separator added
            // here.
            String path = decodedBase.trim() + category.getFileName();
            String url = AppUtil.buildUrl(path);
            AppUtil.loadImage(context, AppUtil.IMAGE_KIND, imageView, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Inflate the view and set the ViewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_category, parent, false);
        return new CategoryViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        if (categories != null)
            return categories.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        //Setting view with required data
        Category category = categories.get(position);
        ImageView imageView = holder.image;
        FrameLayout frameLayout = holder.card;
        imageView.setContentDescription(category.getName());
        // Every card gets the fixed width and height passed to the constructor. The params are
        // changed in place, so requestLayout is needed for them to take effect.
        frameLayout.getLayoutParams().height = height;
        frameLayout.getLayoutParams().width = width;
        frameLayout.requestLayout();
        loadImage(imageView, category);
    }

    /**
     * ClickListener implement class
     */
    public interface OnCategoryClickListener {
        void onItemClick(int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting and interacting with view
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //Class variables
        AppCompatImageView image;
        CardView card;
        OnCategoryClickListener listener;

        /**
         * Default Constructor
         *
         * @param v        view
         * @param listener for click implementation
         */
        public CategoryViewHolder(View v, OnCategoryClickListener listener) {
            super(v);
            image = v.findViewById(R.id.img_category);
            card = v.findViewById(R.id.rrCategory);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps anywhere on the item view go to the listener given at construction, so that
            // listener must not be null.
            listener.onItemClick(getAdapterPosition());
        }
    }

}
