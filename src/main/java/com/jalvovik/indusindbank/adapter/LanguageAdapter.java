/*
 * Lists languages as checkboxes, keeps only one ticked among the boxes it has collected, and
 * writes the code of the ticked language into the shared AppCommonValues.languageCd. When a row is
 * bound, its box is ticked if its code matches the current shared value. A tap that ticks a box
 * unticks every other collected box; the tick itself fires the change listener, which stores this
 * row's code and shows it in a toast.
 */
package com.jalvovik.indusindbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_response.ValuesResponse;
import com.jalvovik.indusindbank.common.AppCommonValues;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageListHolder> {

    List<ValuesResponse> languageList = new ArrayList<>();
    Context context;

    /**
     * Holds every checkbox the adapter has bound, used by the tap handler to untick the others; a
     * box is appended on each bind, so a recycled box can appear more than once, which only
     * repeats the untick.
     */
    ArrayList<CheckBox> mCheckBoxes = new ArrayList<CheckBox>();

    public LanguageAdapter(Context context, List<ValuesResponse> languageList) {
        this.context = context;
        this.languageList = languageList;
    }

    @NonNull
    @Override
    public LanguageListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list, parent, false);
        return new LanguageListHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageListHolder holder, final int position) {
        final int[] selected_position = {-1};
        holder.cbLanguageList.setText(languageList.get(position).getLanguageDesc());
        // A recycled row may come checked for another language.
        holder.cbLanguageList.setChecked(false);

        // Marks the model entry as checked too; nothing in this adapter clears that flag again.
        if (languageList.get(position).getLanguageCode().equals(AppCommonValues.languageCd)) {
            languageList.get(position).setChecked(true);
            if (languageList.get(position).isChecked()) {
                holder.cbLanguageList.setChecked(true);
            }
        }
        mCheckBoxes.add(holder.cbLanguageList);

        //--- keeps only the clicked checkbox checked
        holder.cbLanguageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;

                // The box already holds its new state when onClick runs, so checked means this tap
                // ticked it.
                if (checkBox.isChecked()) {
                    for (int i = 0; i < mCheckBoxes.size(); i++) {
                        if (mCheckBoxes.get(i) == v) {
                            selected_position[0] = i;
                        } else {
                            // Unticking fires the other box's change listener with false, which
                            // does nothing.
                            mCheckBoxes.get(i).setChecked(false);
                        }
                    }
                } else {
                    selected_position[0] = -1;
                }
            }
        });

        holder.cbLanguageList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                             @Override
                                                             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                 // Only a tick updates the shared code; an untick
                                                                 // leaves the last chosen code in place. The position
                                                                 // used is the one captured when the row was bound.
                                                                 if (isChecked) {
                                                                     AppCommonValues.languageCd = languageList.get(position).getLanguageCode();
                                                                     Toast.makeText(context, languageList.get(position).getLanguageCode(), Toast.LENGTH_SHORT).show();
                                                                 }

                                                             }
                                                         }
        );
    }

    @Override
    public int getItemCount() {
        return languageList.size();
    }

    public class LanguageListHolder extends RecyclerView.ViewHolder {

        CheckBox cbLanguageList;

        public LanguageListHolder(@NonNull View itemView) {
            super(itemView);

            cbLanguageList = itemView.findViewById(R.id.cbLanguageList);

        }
    }
}
