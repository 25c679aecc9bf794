/*
 * Holds one comment as seven values fixed by the constructor, each read back through its own
 * getter, with no setters. The values are kept exactly as passed: nothing is checked, trimmed or
 * converted here.
 */
package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * One user comment on a city, country, scene or spot.
 */
public class CommentObject implements Serializable {
    private int comment_id;
    private int user_id;
    private String user_name;
    private String head;
    private String content;
    /**
     * Kept as passed, with no range check.
     */
    private int score;
    /**
     * Kept as the raw string; it is never parsed here.
     */
    private String time;

    public CommentObject(int comment_id, int user_id, String user_name, String head, String content,
                         int score, String time) {
        this.comment_id = comment_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.head = head;
        this.content = content;
        this.score = score;
        this.time = time;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }

    public int getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }
}
