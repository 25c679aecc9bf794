package com.alnora.hnhs.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small progress dialog (an indeterminate spinner) shown while a screen loads or waits for the server.
 * As any Dialog, showing it twice or dismissing it when it is not showing does nothing.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
