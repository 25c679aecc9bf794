/*
 * Gives the app's fragments a dp-to-pixel conversion, rounded to the nearest pixel.
 */
package com.alnora.hnhs.total.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class MyFragment extends Fragment {

    public int dp2Px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
