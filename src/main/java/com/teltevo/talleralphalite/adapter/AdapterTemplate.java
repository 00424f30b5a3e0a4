/*
 * Lists PDF templates in a RecyclerView, one row per template with its name and a check mark. A
 * row tap is forwarded to the OnAdapterOrderTemplate listener together with that row's template.
 * The adapter keeps the caller's list by reference, so later changes to it appear only after the
 * adapter is notified.
 */
package com.teltevo.talleralphalite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.callback.OnAdapterOrderTemplate;
import com.teltevo.talleralphalite.model.setting.OrdenTemplatePDF;

import java.util.ArrayList;

/** PDF templates; the selected one (is_select == 1) shows a check mark. */
public class AdapterTemplate extends RecyclerView.Adapter<AdapterTemplate.ViewHolder> {

    private ArrayList<OrdenTemplatePDF> items;
    private OnAdapterOrderTemplate listener;

    public AdapterTemplate(ArrayList<OrdenTemplatePDF> items, OnAdapterOrderTemplate listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final OrdenTemplatePDF item = items.get(position);
        holder.tv_name.setText(item.getName());
        // Only is_select equal to 1 shows the mark. INVISIBLE rather than GONE keeps the mark's
        // space in the row.
        holder.iv_select.setVisibility(item.getIs_select() == 1 ? View.VISIBLE : View.INVISIBLE);
        // A new click listener is set on every bind and captures this position's item. A recycled
        // row therefore reports the template it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (listener != null) listener.onClickAdapterOrderTemplate(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private ImageView iv_select;

        ViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.tv_name);
            iv_select = v.findViewById(R.id.iv_select);
        }
    }
}
