/*
 * RecyclerView adapter that shows comments from a list its owner passes in and keeps filling, so
 * it never copies that list. Each row's view holder reads the current list on tap. A tap reaches
 * the listener only when taps are enabled through setPress(true) and a listener is set.
 */
package com.alnora.hnhs.total.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.hnhs.R;
import com.alnora.hnhs.total.model.CommentObject;
import com.alnora.hnhs.total.model.OnRecyclerOnClickListener;

import java.util.List;

/**
 * The comments of a detail page: user, time and text. It shows the list instance it is given, which its
 * owner refills in place. With setPress(true) a tap on a row calls the listener with the comment.
 */
public class DetailCommentAdapter extends RecyclerView.Adapter<DetailCommentAdapter.CommentViewHolder> {
    private Context context;
    private List<CommentObject> list;
    /**
     * Read both at bind time, which sets the row's clickable flag, and at tap time, so a change
     * applies to bound rows only after they are rebound.
     */
    private boolean isPress = false;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;

    public DetailCommentAdapter(Context context, List<CommentObject> list) {
        this.context = context;
        this.list = list;
    }

    public void setPress(boolean isPress) {
        this.isPress = isPress;
    }

    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_detail_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentObject commentObject = list.get(position);
        holder.tv_user_name.setText(commentObject.getUser_name());
        holder.tv_time.setText(commentObject.getTime());
        holder.tv_content.setText(commentObject.getContent());
        // Rows are clickable only while isPress is true. The tap handler checks isPress again
        // before calling the listener.
        holder.itemView.setClickable(isPress);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_user_name;
        public TextView tv_time;
        public TextView tv_content;

        public CommentViewHolder(View itemView) {
            super(itemView);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is negative for a row that is no longer laid out, and the
                    // position >= 0 check drops taps on such rows.
                    int position = getLayoutPosition();
                    if (isPress && onRecyclerOnClickListener != null && position >= 0) {
                        onRecyclerOnClickListener.onRecyclerOnClick(position, list.get(position));
                    }
                }
            });
        }
    }
}
