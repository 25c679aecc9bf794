/*
 * Holds a signed-in user's profile and password. The constructor sets every field except u_type,
 * and only name, email, phone, password and user type have getters.
 */
package com.alnora.hnhs.total.model;

import java.io.Serializable;

/**
 * The signed-in user, as the login reply describes it, with the password used (kept for re-login).
 */
public class UserObject implements Serializable {
    private String user_name;
    private String user_address;
    private String user_email;
    private int country_code;
    private String user_phone;
    private String head;
    private int user_id;
    private String pw;
    /**
     * Not a constructor argument, so it stays 0 until setU_type is called; callers that need the
     * login type must set it after construction.
     */
    private int u_type;

    public UserObject(String user_name, String user_address, String user_email, int country_code,
                      String user_phone, String head, int user_id, String pw) {
        this.user_name = user_name;
        this.user_address = user_address;
        this.user_email = user_email;
        this.country_code = country_code;
        this.user_phone = user_phone;
        this.head = head;
        this.user_id = user_id;
        this.pw = pw;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getPw() {
        return pw;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }
}
