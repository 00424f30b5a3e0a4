/*
 * Shows service packages in a RecyclerView and binds only each package's name. Each ViewHolder
 * makes itself the click handler for its row and for its edit and delete buttons when it is
 * created. On a click it maps the view id to one of three listener methods. It passes the holder's
 * current adapter position rather than the item, so the listener looks the package up by index.
 */
package com.teltevo.talleralphalite.adapter.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.callback.setting.OnAdapterReviewPackage;
import com.teltevo.talleralphalite.model.review.ReviewPackage;

import java.util.ArrayList;

/** Service packages: tap opens, the buttons edit or delete; all report the position. */
public class AdapterReviewPackage extends RecyclerView.Adapter<AdapterReviewPackage.ViewHolder> {

    private ArrayList<ReviewPackage> items;
    private OnAdapterReviewPackage listener;

    public AdapterReviewPackage(ArrayList<ReviewPackage> items, OnAdapterReviewPackage listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so onClick can reach the adapter's listener field.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;

        ViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.tv_name);
            // Listeners are attached once per holder, not on each bind, so the position is read at
            // click time instead of being captured.
            v.setOnClickListener(this);
            v.findViewById(R.id.ibtn_edit).setOnClickListener(this);
            v.findViewById(R.id.ibtn_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION when the row has no valid place in the data,
            // for example while it is being removed; such clicks are dropped.
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) return;
            switch (v.getId()) {
                case R.id.ibtn_edit:
                    listener.onClickAdapterReviewPackageEdit(position);
                    break;
                case R.id.ibtn_delete:
                    listener.onClickAdapterReviewPackageDelete(position);
                    break;
                // Any other id, which here means the row itself, opens the package.
                default:
                    listener.onClickAdapterReviewPackage(position);
                    break;
            }
        }
    }
}
