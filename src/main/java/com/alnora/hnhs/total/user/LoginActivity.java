/*
 * Shows the login form, checks that phone and password are not empty, and signs in through
 * LoginAsyncTask. On success it stores the user in MyApp and finishes with RESULT_OK. A refused
 * login or a network failure only shows a toast and leaves the form open for another try.
 */
package com.alnora.hnhs.total.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.LoginAsyncTask;

/**
 * Login with phone and password. Success saves the user and finishes with RESULT_OK.
 */
public class LoginActivity extends MyActivity {

    private EditText etPhone, etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar(getString(R.string.login));
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The phone is trimmed; the password is kept exactly as typed, spaces included.
        String phone = etPhone.getText().toString().trim();
        String pw = etPassword.getText().toString();
        if (phone.length() == 0 || pw.length() == 0) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Passes user type 0 together with the device id from MyApp; the callbacks below are set
        // before execute so none is missed.
        LoginAsyncTask task = new LoginAsyncTask(0, phone, pw, MyApp.getInstance().getDeviceIdOrMac());
        task.setLoginInterface(new LoginAsyncTask.LoginInterface() {
            @Override
            public void loginSuccess(UserObject userObject) {
                MyApp.getInstance().saveUserObject(userObject);
                // The result must be set before finish so the calling screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void loginFailed(int status) {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void netWorkError(int status) {
                Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }
}
