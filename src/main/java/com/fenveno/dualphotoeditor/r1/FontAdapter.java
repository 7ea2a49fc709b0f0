package com.fenveno.dualphotoeditor.r1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.R;

/**
 * Utilizes RecyclerView to display list of fonts
 * Handles click events of RecyclerView within its Inner Class
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    //Font List Container
    public static String[] fonts;
    Context context;
    //Image width and height
    int width, height;
    private OnFontClickListener listener;

    /**
     * Default Constructor
     *
     * @param fonts    container
     * @param context  from caller
     * @param width    of images
     * @param height   of images
     * @param listener for click implementation
     */
    public FontAdapter(String[] fonts, Context context, int width, int height, OnFontClickListener listener) {
        // fonts is static, so this assignment replaces the array seen by every FontAdapter, not
        // just this one.
        FontAdapter.fonts = fonts;
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // fonts must be non-null before the RecyclerView first asks for the count.
        return fonts.length;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        TextView name = holder.name;
        FrameLayout parentLayout = holder.card;
        LinearLayout parentHolder = holder.holder;
        name.setText(fonts[position]);
        // Two modes are chosen by width. A positive width gives square cards of that size. A zero
        // or negative width sets only the card height and switches to a white background with
        // black text. Width is fixed for the adapter's lifetime, so every row takes the same
        // branch and recycled rows never need their colors reset.
        if (width > 0) {
            parentLayout.getLayoutParams().height = width;
            parentLayout.getLayoutParams().width = width;
            parentLayout.requestLayout();
        } else {
            parentHolder.setBackgroundColor(context.getResources().getColor(R.color.white));
            parentLayout.getLayoutParams().height = height;
            parentLayout.requestLayout();
            name.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_fonts, parent, false);
        return new FontViewHolder(v, listener);
    }

    /**
     * ClickListener implement class
     */
    public interface OnFontClickListener {
        void onItemClick(int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implement class for setting and interacting with view
     */
    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        CardView card;
        LinearLayout holder;
        OnFontClickListener listener;

        /**
         * Default Constructor
         *
         * @param v        view
         * @param listener for click implementation
         */
        public FontViewHolder(View v, OnFontClickListener listener) {
            super(v);
            name = v.findViewById(R.id.txt_name);
            card = v.findViewById(R.id.rrSubCategory);
            holder = v.findViewById(R.id.llHolder);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on the item view are forwarded to the listener passed in at construction.
            listener.onItemClick(getAdapterPosition());
        }
    }

}
