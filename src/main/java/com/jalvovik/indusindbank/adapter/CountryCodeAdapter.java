/*
 * Shows a list of countries, each row reading the name followed by its code in brackets, and
 * passes the code of a tapped row to a listener supplied by the caller. The two string lists are
 * read by the same index, so they run in parallel: the row count comes from the name list, and the
 * code list needs at least that many entries.
 */
package com.jalvovik.indusindbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.R;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.MyViewHolder> {

    ArrayList<String> countryName;
    ArrayList<String> countryCode;
    Context context;
    /**
     * Receives the code of each tapped row; it is called on every tap, so it must be non-null.
     */
    RecyclerViewItemClickListener itemClickListener;

    public CountryCodeAdapter(Context context, ArrayList<String> countryName,
                              ArrayList<String> countryCode, RecyclerViewItemClickListener itemClickListener) {
        this.context = context;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.itemClickListener = itemClickListener;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_code_layout, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // A name of Spain with a code of 34 gives the row text Spain(34), with no space before the
        // bracket.
        holder.tvPhoneCode.setText(countryName.get(position) + "(" + countryCode.get(position) + ")");

        holder.tvPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound, not the holder's current
                // position.
                itemClickListener.onRecyclerViewItemClicked(countryCode.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryName.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvPhoneCode;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPhoneCode = itemView.findViewById(R.id.tvPhoneCode);
        }
    }

    public interface RecyclerViewItemClickListener {
        void onRecyclerViewItemClicked(String itemClicked);
    }
}
