/*
 * Subclasses change only the default title and the report kind, and every other step runs here.
 * onCreate fills the name and contact from MyApp's saved guest info, and submit saves them back
 * before sending, so the next report starts with what was typed last. The submit button stays
 * disabled while the request runs and is enabled again only when the report is not filed. The
 * upload notification is shown at the start and closed after either outcome.
 */
package com.alnora.hnhs.spotrectification;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports wrong information of a spot (Bundle "spotPlace", toolbar "title"): a note and the
 * reporter's name and contact, sent to the tour server with the spot's data
 * (SpotPlace.getJsonUpdate) while MyApp's upload notification shows the progress; the server files
 * it with status 160.
 */
public class SpotOtherErrorActivity extends MyActivity {

    protected SpotPlace spotPlace;
    private EditText etNote, etName, etContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_error);
        // Null when the intent lacks the extra; the spot name view then keeps whatever the layout
        // gives it.
        spotPlace = (SpotPlace) getIntent().getSerializableExtra("spotPlace");
        String title = getIntent().getStringExtra("title");
        // A title extra given in the intent wins over the subclass's default string resource.
        initToolbar(title != null ? title : getString(getDefaultTitle()));
        if (spotPlace != null) {
            ((TextView) findViewById(R.id.tv_spot_name)).setText(spotPlace.getName());
        }
        etNote = (EditText) findViewById(R.id.et_note);
        etName = (EditText) findViewById(R.id.et_name);
        etContact = (EditText) findViewById(R.id.et_contact);
        // Index 0 is the name and index 1 the contact, the same order submit saves them in.
        String[] guest = MyApp.ReadGuestInfo();
        etName.setText(guest[0]);
        etContact.setText(guest[1]);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected int getDefaultTitle() {
        return R.string.spot_info;
    }

    /** The kind of report the server files it under. */
    protected String getReportKind() {
        return "info";
    }

    private void submit() {
        String note = etNote.getText().toString().trim();
        // The note is trimmed first, so a note of only spaces counts as empty and nothing is saved
        // or sent.
        if (note.length() == 0) {
            Toast.makeText(this, R.string.error_note_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String name = etName.getText().toString().trim();
        String contact = etContact.getText().toString().trim();
        // Saved before the upload, so the values are kept even when the report is not filed.
        MyApp.SaveGuestInfo(new String[]{name, contact});
        final String json = spotPlace.getJsonUpdate(MyApp.getInstance().getDeviceIdOrMac(), name, contact, note);
        // Disabled before the request starts so that a second tap can't send the same report again
        // while it is running.
        findViewById(R.id.btn_submit).setEnabled(false);
        sendUploadBroadcast(MyApp.Upload_Nofity_Show, 0);
        new AsyncTask<Void, Void, IOStatusObject>() {
            @Override
            protected IOStatusObject doInBackground(Void... voids) {
                // Runs off the main thread; getReportKind is called here, so a subclass's kind is
                // sent with the request.
                return new ConnectServerObject().reportSpotError(getReportKind(), json);
            }

            @Override
            protected void onPostExecute(IOStatusObject result) {
                // -1 stands for any outcome without a parsed status: a failed transfer, a body
                // that is not JSON, or a body with no status key.
                int status = -1;
                if (result.getStatus() == IOStatusObject.STATUS_OK) {
                    try {
                        status = new JSONObject(result.getRaw()).getInt("status");
                    } catch (JSONException e) {
                        // no status: not filed
                    }
                }
                // Only 160 counts as filed; for example, a body of {"status":0} takes the error
                // branch and enables the button again.
                if (status == 160) {
                    sendUploadBroadcast(MyApp.Upload_Nofity_Update, 100);
                    Toast.makeText(SpotOtherErrorActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    findViewById(R.id.btn_submit).setEnabled(true);
                    Toast.makeText(SpotOtherErrorActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                // Reached on both branches, after the success update to 100, so the notification
                // is closed whatever the outcome.
                sendUploadBroadcast(MyApp.Upload_Nofity_Close, 0);
            }
        }.execute();
    }

    /**
     * event selects show, update or close; progress is a percentage and is sent as 0 when the
     * event carries none.
     */
    private void sendUploadBroadcast(int event, int progress) {
        Intent intent = new Intent(MyApp.Upload_Broadcast);
        intent.putExtra(MyApp.Upload_Event_Type, event);
        intent.putExtra(MyApp.Upload_Change_Event, progress);
        sendBroadcast(intent);
    }
}
