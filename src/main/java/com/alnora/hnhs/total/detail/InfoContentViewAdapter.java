/*
 * RecyclerView adapter that shows one row per guide of a GuideInfoObject. Each row is a vertical
 * LinearLayout filled on bind with the guide's name, then a title and description for each of its
 * subs. notifiDataSourceChanged replaces the guide list and refreshes the view, and a null object
 * or guide list leaves it empty.
 */
package com.alnora.hnhs.total.detail;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.hnhs.total.model.GuideInfoObject;
import com.alnora.hnhs.total.model.GuideObject;
import com.alnora.hnhs.total.model.Sub;

import java.util.ArrayList;
import java.util.List;

/**
 * The guides of the chosen guide topic: a row per guide with its name and its entries' titles and
 * text.
 */
public class InfoContentViewAdapter extends RecyclerView.Adapter<InfoContentViewAdapter.ViewHolder> {

    /** True on the guide page itself (wider margins); false when embedded in another page. */
    public boolean isShowToolBar = true;

    /**
     * Holds its own copy of the guides, filled through notifiDataSourceChanged.
     */
    private List<GuideObject> guides = new ArrayList<GuideObject>();

    public void notifiDataSourceChanged(GuideInfoObject guideInfoObject) {
        guides.clear();
        if (guideInfoObject != null && guideInfoObject.getGuide() != null) {
            guides.addAll(guideInfoObject.getGuide());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Side padding is 16 dp on the guide page and 8 dp when embedded, with half that at top
        // and bottom. At density 2.0 with the toolbar shown, this gives 32 px at the sides and 16
        // px at top and bottom. isShowToolBar is read only here, so changing it affects only
        // holders created afterwards.
        int padding = (int) (parent.getResources().getDisplayMetrics().density * (isShowToolBar ? 16 : 8));
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GuideObject guide = guides.get(position);
        LinearLayout layout = holder.layout;
        // Holders are recycled, so the views left over from the previous guide are removed before
        // new text is added.
        layout.removeAllViews();
        addText(layout, guide.getName(), 18, true);
        if (guide.getSub() != null) {
            for (Sub sub : guide.getSub()) {
                addText(layout, sub.getTitle(), 16, true);
                addText(layout, sub.getDesc(), 14, false);
            }
        }
    }

    private void addText(LinearLayout layout, String text, int sp, boolean bold) {
        // Null or empty texts add no view, so a sub with no title shows only its description.
        if (text == null || text.length() == 0) {
            return;
        }
        TextView textView = new TextView(layout.getContext());
        textView.setText(text);
        textView.setTextSize(sp);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        layout.addView(textView);
    }

    @Override
    public int getItemCount() {
        return guides.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;

        ViewHolder(LinearLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }
}
