package com.jalvovik.indusindbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_response.ValuesResponse;

import java.util.List;

/*---
* This Adapter class is used to display Frequently Asked Questions and answers
* ---*/

public class FaqListAdapter extends RecyclerView.Adapter<FaqListAdapter.MyViewHolder> {

    Context context;
    List<ValuesResponse> faqArrayList;

    /*---
     * Constructor and its parameters to get data from the calling class
     * context - used to get context from another class or activity
     * faqArrayList -a list of faqs and answers to faqs
     * ---*/
    public FaqListAdapter(Context context, List<ValuesResponse> faqArrayList) {
        this.context = context;
        this.faqArrayList = faqArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //--- Inflating the layout file with the help of LayoutInflater
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_list, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        //--- binding the data to the views
        holder.tvFaq.setText(faqArrayList.get(position).getFaq());
        // The answer text is set on every bind even while it is hidden, so showing it later needs
        // no rebinding. A bound row starts closed, whatever the recycled row showed.
        holder.tvFaqAns.setText(faqArrayList.get(position).getFaqAns());
        holder.tvFaqAns.setVisibility(View.GONE);
        holder.tvFaq.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);

        //--- when a particular faq is clicked, the answer for that faq will be displayed and vice versa
        holder.tvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.tvFaqAns.getVisibility() != View.VISIBLE) {
                    holder.tvFaqAns.setVisibility(View.VISIBLE);
                    // Only the end (right) drawable slot is filled; 0 in the other three slots
                    // means no drawable there.
                    holder.tvFaq.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                } else {
                    // GONE rather than INVISIBLE, so a hidden answer takes no space and the row
                    // shrinks back to the question.
                    holder.tvFaqAns.setVisibility(View.GONE);
                    holder.tvFaq.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so an empty list shows nothing and a null
        // list throws.
        return faqArrayList.size();
    }

    /**
     * Both ids must exist in faq_list; the click handler reads them on every tap.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvFaq, tvFaqAns;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tvFaq = itemView.findViewById(R.id.tvFaq);
            tvFaqAns = itemView.findViewById(R.id.tvFaqAns);
        }
    }
}
