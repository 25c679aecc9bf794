/*
 * Callback for a tapped list row: its position plus any extra values.
 */
package com.alnora.hnhs.total.model;

public interface OnRecyclerOnClickListener {
    void onRecyclerOnClick(int position, Object... o);
}
