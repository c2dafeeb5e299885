package com.jalvovik.indusindbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.R;

import java.util.ArrayList;

/*---
* This Adapter Class is used to display the Left Menu.
* ---*/

public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.MyViewHolder> {

    /**
     * iconName and icon are paired by index. iconName decides the row count, so icon must hold at
     * least as many entries.
     */
    ArrayList<String> iconName;
    ArrayList<Integer> icon;
    Context context;

    /*---
    * Constructor and its parameters to get data from the calling class
    * context - used to get context from another class or activity
    * icon -an Array list of Integer Data type holding the icons to be displayed on the Left Side Menu
    * iconName -an Array list of String holding the menu item names
    * ---*/
    public DrawerMenuAdapter(Context context, ArrayList<Integer> icon, ArrayList<String> iconName) {
        this.context = context;
        this.icon = icon;
        this.iconName = iconName;
    }

    @NonNull
    @Override
    public DrawerMenuAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //--- Inflating the layout file with the help of LayoutInflater
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_layout, parent, false);
        return new DrawerMenuAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull DrawerMenuAdapter.MyViewHolder holder, int position) {

        //--- binding the data to the views
        holder.tvItemName.setText(iconName.get(position));
        // Each entry is a drawable resource id; a null entry throws NullPointerException when it
        // is unboxed to int.
        holder.ivItem.setImageResource(icon.get(position));
        holder.drawerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the name list only, so an extra icon at the end is never shown.
        return iconName.size();
    }

    /**
     * The views are looked up once per holder; an id missing from menu_layout leaves that field
     * null and the bind throws.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout drawerItem;
        ImageView ivItem;
        TextView tvItemName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvMenuItem);
            ivItem = itemView.findViewById(R.id.ivItem);
            drawerItem = itemView.findViewById(R.id.llDrawerItem);
        }
    }
}
