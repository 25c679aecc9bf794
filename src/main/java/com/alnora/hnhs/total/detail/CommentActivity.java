/*
 * Lists every comment on one item and lets a logged-in user post a new one. onCreate binds the
 * shared comments list to a DetailCommentAdapter, then loadPage fetches pages 1, 2, 3 and so on,
 * one after another, appending each page to that list. send checks the text and the login, then
 * posts on a background task. A reply status of 150 closes the screen with RESULT_OK, and any
 * other reply keeps it open with a failure message.
 */
package com.alnora.hnhs.total.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.model.CommentObject;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;
import com.alnora.hnhs.total.network.ServerConnectionReturn;
import com.alnora.hnhs.total.user.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All comments on an item (extras type, id, name), page by page, and a field to post one. Posting
 * needs a login (LoginActivity otherwise); after a post the screen finishes with RESULT_OK.
 */
public class CommentActivity extends MyActivity {

    /**
     * id and type default to -1 when the extras are missing, and both are sent unchanged to the
     * server calls.
     */
    private int id, type;
    private String name;
    /**
     * The adapter holds this same list instance, so appending here and calling
     * notifyDataSetChanged is enough to refresh the view.
     */
    private List<CommentObject> comments = new ArrayList<CommentObject>();
    private DetailCommentAdapter adapter;
    private EditText etComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra("id", -1);
        type = getIntent().getIntExtra("type", -1);
        name = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_comment);
        initToolbar(name == null ? "" : name);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DetailCommentAdapter(this, comments);
        recyclerView.setAdapter(adapter);
        etComment = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Page numbering starts at 1.
        loadPage(1);
    }

    /** Loads the given page and the next ones until a page comes back empty. */
    private void loadPage(final int page) {
        new GetCommentAsyncTask(id, type, page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // A failed request or a reply that is not a JSON array leaves this list empty.
                // That empty list ends the paging the same way a real empty page does.
                List<CommentObject> list = new ArrayList<CommentObject>();
                if (ioStatusObject.getStatus() == IOStatusObject.STATUS_OK) {
                    try {
                        list = DecodeJSONObject.decodeCommentObject(new JSONArray(ioStatusObject.getRaw()));
                    } catch (JSONException e) {
                        // not a list: no comments
                    }
                }
                // Pages are appended in arrival order. Each next page is requested only from this
                // callback, so page requests never overlap.
                comments.addAll(list);
                adapter.notifyDataSetChanged();
                // The empty notice is recomputed after each page, so it hides as soon as any page
                // brings comments.
                findViewById(R.id.tv_empty).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                if (!list.isEmpty()) {
                    loadPage(page + 1);
                }
            }
        }).execute();
    }

    private void send() {
        // Text that is blank after trimming is rejected with a toast and nothing is sent.
        final String content = etComment.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(this, R.string.comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final UserObject user = MyApp.getInstance().getUserObject();
        if (user == null) {
            // When no user is logged in, the login screen opens with request code 1 and nothing is
            // posted.
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
            return;
        }
        // The button stays disabled until the reply arrives, which blocks a second post while one
        // is in flight.
        findViewById(R.id.btn_send).setEnabled(false);
        new AsyncTask<Void, Void, IOStatusObject>() {
            @Override
            protected IOStatusObject doInBackground(Void... voids) {
                // The user's type, phone and pw go with the comment on every post.
                return new ConnectServerObject().addComment(id, type, user.getU_type(), user.getUser_phone(), user.getPw(), content);
            }

            @Override
            protected void onPostExecute(IOStatusObject result) {
                findViewById(R.id.btn_send).setEnabled(true);
                int status = -1;
                if (result.getStatus() == IOStatusObject.STATUS_OK) {
                    try {
                        // A reply whose body lacks an int "status" keeps status at -1 and ends in
                        // the failure toast.
                        status = new JSONObject(result.getRaw()).getInt("status");
                    } catch (JSONException e) {
                        // no status: failed
                    }
                } else {
                    // A network failure re-enables the button and shows the network error only, so
                    // the typed text stays for another try.
                    Toast.makeText(CommentActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (status == 150) {
                    Toast.makeText(CommentActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(CommentActivity.this, R.string.comment_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
