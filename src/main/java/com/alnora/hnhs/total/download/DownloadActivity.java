/*
 * Shows DownloadService's download list and keeps it current. onResume and every success, pause or
 * delete broadcast reload the whole list from DownloadService.getDownloadList(), while progress
 * broadcasts only update a text map and redraw. Row buttons and the static queue helper send their
 * requests through withService, which starts DownloadService first when it is not running and
 * sends once it announces itself. The receiver is registered in onCreate and removed in onDestroy,
 * so updates keep arriving while the screen is in the background.
 */
package com.alnora.hnhs.total.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.hnhs.R;
import com.alnora.hnhs.total.MyActivity;
import com.alnora.hnhs.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline packages of DownloadService with their state and live progress; each can be paused,
 * continued or deleted.
 */
public class DownloadActivity extends MyActivity {

    /**
     * Backing list of the adapter; it is replaced as a whole by reload and never edited item by
     * item.
     */
    private List<DownloadDataBaseObject> list = new ArrayList<DownloadDataBaseObject>();
    /** "id_type" to the progress text of the part being downloaded. */
    private Map<String, String> progress = new HashMap<String, String>();
    private DownloadAdapter adapter = new DownloadAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar(getString(R.string.download_list));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((TextView) findViewById(R.id.tv_empty)).setText(R.string.download_empty);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_DELETE);
        // Must stay paired with unregisterReceiver in onDestroy; registering it anywhere else
        // would leak it or register it twice.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here catches changes made while another screen was in front, such as packages
        // queued from SelectSubDownloadActivity.
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Copies the service's list into the adapter list, shows the empty text when that list is
     * empty, and redraws every row.
     */
    private void reload() {
        list.clear();
        list.addAll(DownloadService.getDownloadList());
        findViewById(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the key built in stateText from tour_id and tour_type; a broadcast without
            // these extras gives "-1_-1" and matches no row.
            String key = intent.getIntExtra("id", -1) + "_" + intent.getIntExtra("type", -1);
            if (DownloadService.DOWNLOAD_ACTION_PROGRESS.equals(intent.getAction())) {
                long all = intent.getLongExtra("allLength", 0);
                // The division is done in float: nowLength 512 of allLength 2048 gives 0.25 * 100
                // = 25. An unknown or zero total gives 0 rather than dividing by zero.
                int percent = all > 0 ? (int) ((float) intent.getLongExtra("nowLength", 0) / all * 100) : 0;
                progress.put(key, getString(intent.getIntExtra("downloadType", 0) == DownloadService.DOWNLOAD_TYPE_AUDIO
                        ? R.string.downloading_audio : R.string.downloading_data, percent));
                adapter.notifyDataSetChanged();
            } else {
                // Success, pause and delete all end live progress for that item, so its entry is
                // dropped and the list is read again to pick up the new status.
                progress.remove(key);
                reload();
            }
        }
    };

    /**
     * A part that is not being downloaded at all counts as done, so a tour with only data, or only
     * audio, can still finish.
     */
    private static boolean done(boolean has, int status) {
        return !has || status == DownloadService.DATABASE_STATUS_SUCCESS;
    }

    private static boolean finished(DownloadDataBaseObject o) {
        // Example: data wanted but not yet at DATABASE_STATUS_SUCCESS and audio not wanted gives
        // true && true is false, so the row is unfinished.
        return done(o.isDownloadData, o.dataDownloadStatus) && done(o.isDownloadAudio, o.audioDownloadStatus);
    }

    /**
     * The checks run in priority order: finished, then paused, then live progress, and only then
     * the waiting text.
     */
    private String stateText(DownloadDataBaseObject o) {
        if (finished(o)) {
            return getString(R.string.finish_download);
        }
        if (o.isPause) {
            return getString(R.string.pause);
        }
        String p = progress.get(o.tour_id + "_" + o.tour_type);
        return p != null ? p : getString(R.string.waiting_download);
    }

    /** Queues the unfinished parts of a paused item again. */
    private void resume(DownloadDataBaseObject o) {
        List<DownloadDataPackageObject> parts = new ArrayList<DownloadDataPackageObject>();
        parts.add(new DownloadDataPackageObject(o.tour_id, o.tour_type, o.tour_name,
                done(o.isDownloadData, o.dataDownloadStatus) ? 0 : o.dataDownloadLength,
                done(o.isDownloadAudio, o.audioDownloadStatus) ? 0 : o.audioDownloadLength, null));
        queue(this, parts);
        // Reloads right away instead of waiting for a broadcast, so the button label changes at
        // once.
        reload();
    }

    /** Hands DownloadService the packages to queue. */
    static void queue(final Context context, final List<DownloadDataPackageObject> packages) {
        withService(context, new Runnable() {
            @Override
            public void run() {
                DownloadService.sendAddDownloadBoradcast(context, packages);
            }
        });
    }

    /** Runs send once DownloadService listens: now, or after it has been started. */
    static void withService(Context context, final Runnable send) {
        // When the service already listens, the request is sent synchronously on the caller's
        // thread.
        if (DownloadService.isServiceStart) {
            send.run();
            return;
        }
        // The one-shot receiver is registered on the application context so it outlives this
        // screen; SelectSubDownloadActivity finishes right after calling queue.
        final Context app = context.getApplicationContext();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregisters before sending, so a second start broadcast cannot send the same
                // request twice.
                app.unregisterReceiver(this);
                send.run();
            }
        }, new IntentFilter(DownloadService.START_SERVICE_BROADCAST_ACTION));
        // Started only after the receiver is registered, so the start broadcast cannot be missed.
        DownloadService.startDownloadService(context);
    }

    private class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final DownloadDataBaseObject o = list.get(position);
            holder.name.setText(o.tour_name);
            holder.state.setText(stateText(o));
            // A finished item has nothing left to pause, so its button is hidden.
            holder.pause.setVisibility(finished(o) ? View.GONE : View.VISIBLE);
            holder.pause.setText(o.isPause ? R.string.continue_download : R.string.pause_download);
            holder.pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // o is the object captured at bind time; after a reload the row is bound again
                    // with the fresh object.
                    if (o.isPause) {
                        resume(o);
                    } else {
                        withService(DownloadActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                DownloadService.sendPauseDownloadBroadcast(DownloadActivity.this, o.tour_id, o.tour_type);
                            }
                        });
                    }
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like pause, the row stays until a delete broadcast reaches the receiver and
                    // triggers reload.
                    withService(DownloadActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            DownloadService.sendDeleteDownloadItemBroadcast(DownloadActivity.this, o.tour_id, o.tour_type);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView name, state;
            Button pause, delete;

            Holder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.tv_name);
                state = (TextView) view.findViewById(R.id.tv_state);
                pause = (Button) view.findViewById(R.id.btn_pause);
                delete = (Button) view.findViewById(R.id.btn_delete);
            }
        }
    }
}
