/*
 * RecyclerView adapter that shows HotSpot sub-items as a thumbnail, a name and a score bar. On
 * bind, the thumbnail is reset to a default and then loaded by md5 or, failing that, by file id. A
 * row tap reports the position, the HotSpot and its ImageView to the listener set through
 * SetOnRecyclerOnClickListener.
 */
package com.alnora.hnhs.total.detail;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.HotSpot;
import com.alnora.hnhs.total.model.OnRecyclerOnClickListener;

import java.util.List;

/**
 * The hot sub-items of a detail page (scenes of a city, spots of a scene, cities of a country): thumbnail,
 * name and score (0..100). A tap calls the listener with the HotSpot and its ImageView.
 */
public class SubSceneOrSpotAdapter extends RecyclerView.Adapter<SubSceneOrSpotAdapter.SubViewHolder> {
    private Context context;
    /**
     * The list is held as given, and a null list shows no rows.
     */
    private List<HotSpot> list;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;

    public SubSceneOrSpotAdapter(Context context, List<HotSpot> list, RecyclerView recyclerView) {
        this.context = context;
        this.list = list;
    }

    public void SetOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    @Override
    public SubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_sub_scene_or_spot, parent, false);
        return new SubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubViewHolder holder, int position) {
        HotSpot hotSpot = list.get(position);
        holder.tv_name.setText(hotSpot.name);
        // The bar's maximum is set to 100, so score_value is read on a 0 to 100 scale. A score of
        // 75 fills three quarters of the bar.
        holder.rb_score.setMax(100);
        holder.rb_score.setProgress(hotSpot.score_value);
        // The default image is set before any load, so a recycled row never keeps the previous
        // item's thumbnail while the new one loads.
        holder.iv_thumb.setImageResource(R.drawable.pic_default_2);
        // A non-empty md5 wins over the file id. The id is used only when it is positive, and an
        // item with neither keeps the default picture.
        if (hotSpot.thumb_image_file_md5 != null && !hotSpot.thumb_image_file_md5.isEmpty()) {
            MyApp.getInstance().loadMidImage(hotSpot.thumb_image_file_md5, holder.iv_thumb);
        } else if (hotSpot.thumb_image_file_id > 0) {
            MyApp.getInstance().loadMidImage(hotSpot.thumb_image_file_id, holder.iv_thumb);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class SubViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_thumb;
        public TextView tv_name;
        public AppCompatRatingBar rb_score;

        public SubViewHolder(View itemView) {
            super(itemView);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rb_score = (AppCompatRatingBar) itemView.findViewById(R.id.rb_score);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, and the handler skips rows that are no
                    // longer laid out, whose position is negative. Without a listener, taps do
                    // nothing.
                    int position = getLayoutPosition();
                    if (onRecyclerOnClickListener != null && position >= 0) {
                        // The thumbnail view is passed along with the item, so the listener has
                        // the row's image view itself.
                        onRecyclerOnClickListener.onRecyclerOnClick(position, list.get(position), iv_thumb);
                    }
                }
            });
        }
    }
}
