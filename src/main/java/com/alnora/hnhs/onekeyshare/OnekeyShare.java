package com.alnora.hnhs.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * One-key share: collects what a screen wants to share and hands it to Android's share chooser.
 * The chooser takes only a subject and a text: login, notification, links, comment and site are
 * accepted and not needed.
 */
public class OnekeyShare {
    private String title;
    private String text;

    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String text) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    /**
     * Opens the chooser with a plain-text share: the title as subject, the text as body.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, title));
    }
}
