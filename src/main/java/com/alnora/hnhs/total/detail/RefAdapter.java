/*
 * RecyclerView adapter that shows each RefObject of a list as its name and url in the adapter_ref
 * layout. A null list shows no rows, and a null field shows as empty text.
 */
package com.alnora.hnhs.total.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.hnhs.R;
import com.alnora.hnhs.data.RefObject;

import java.util.List;

/**
 * The reference rows of a detail page: each link's name and address. A blank RefObject shows an empty row.
 */
public class RefAdapter extends RecyclerView.Adapter<RefAdapter.RefViewHolder> {
    /**
     * The list is held as given, not copied, so changes made by the owner show after the adapter
     * is notified.
     */
    private List<RefObject> list;

    public RefAdapter(List<RefObject> list) {
        this.list = list;
    }

    @Override
    public RefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ref, parent, false);
        return new RefViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RefViewHolder holder, int position) {
        RefObject refObject = list.get(position);
        // A recycled holder gets both fields set on every bind, so no text is left over from
        // another row.
        holder.tv_ref_name.setText(refObject.name == null ? "" : refObject.name);
        holder.tv_ref_url.setText(refObject.url == null ? "" : refObject.url);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class RefViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_ref_name;
        public TextView tv_ref_url;

        public RefViewHolder(View itemView) {
            super(itemView);
            tv_ref_name = (TextView) itemView.findViewById(R.id.tv_ref_name);
            tv_ref_url = (TextView) itemView.findViewById(R.id.tv_ref_url);
        }
    }
}
