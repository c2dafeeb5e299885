/*
 * Shows a list of labelled icons, with each row a single text view whose icon is drawn above the
 * label. Names and icon resource ids come in two parallel lists; the row count is taken from the
 * names, so the icon list needs at least as many entries.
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

public class LoginAdapter extends RecyclerView.Adapter<LoginAdapter.MyViewholder> {
    ArrayList<String> iconName;
    ArrayList<Integer> icon;
    Context context;

    /**
     * The parameters are raw lists, so a wrong element type shows up only when a row is bound and
     * the element is read as a String or an Integer.
     */
    public LoginAdapter(Context context,
                        ArrayList iconName, ArrayList icon) {
        this.context = context;
        this.icon = icon;
        this.iconName = iconName;
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loginpage, parent, false);

        return new MyViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewholder viewholder, int position) {
        viewholder.tvItemName.setText(iconName.get(position));
        // The second argument sets the top drawable, which places the icon above the text; the
        // zeros leave the other sides empty.
        viewholder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(0, icon.get(position), 0, 0);

    }

    @Override
    public int getItemCount() {
        return iconName.size();
    }

    public class MyViewholder extends RecyclerView.ViewHolder {
        TextView tvItemName;

        public MyViewholder(@NonNull View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvHeading);
        }
    }
}
