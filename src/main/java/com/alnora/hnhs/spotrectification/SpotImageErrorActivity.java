package com.alnora.hnhs.spotrectification;

import com.alnora.hnhs.R;

/**
 * Reports wrong pictures of a spot (Bundle "spotPlace"); otherwise as SpotOtherErrorActivity.
 */
public class SpotImageErrorActivity extends SpotOtherErrorActivity {

    @Override
    protected int getDefaultTitle() {
        return R.string.spot_pic_error;
    }

    @Override
    protected String getReportKind() {
        return "image";
    }
}
