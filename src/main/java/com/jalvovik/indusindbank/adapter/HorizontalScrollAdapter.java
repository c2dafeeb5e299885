/*
 * Feeds a horizontally scrolled list where each row is a single image, taken from a list of
 * drawable resource ids that the caller supplies. The adapter only reads the list, sets no click
 * handling, and takes its row count from the list's size.
 */
package com.jalvovik.indusindbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.R;

import java.util.List;

public class HorizontalScrollAdapter extends RecyclerView.Adapter<HorizontalScrollAdapter.ScrollViewHolder> {

    Context context;
    /**
     * Each entry is a drawable resource id, unboxed to int when its row is bound.
     */
    List<Integer> arrayList;

    public HorizontalScrollAdapter(Context context,
                                   List<Integer> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ScrollViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View mItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.scroll_layout, parent, false);
        return new ScrollViewHolder(mItem);

    }

    @Override
    public void onBindViewHolder(@NonNull ScrollViewHolder holder, int position) {

        holder.ivMain.setImageResource(arrayList.get(position));

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public class ScrollViewHolder extends RecyclerView.ViewHolder {

        ImageView ivMain;

        public ScrollViewHolder(@NonNull View itemView) {
            super(itemView);

            // The scroll_layout row must contain a view with this id, or ivMain stays null and
            // binding fails.
            ivMain = itemView.findViewById(R.id.iVMain);
        }
    }
}
