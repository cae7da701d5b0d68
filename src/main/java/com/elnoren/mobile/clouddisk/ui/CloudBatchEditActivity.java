/*
 * Shows the passed entries as a multi-choice list built in code, with Delete and Move buttons
 * below. The files list is the single source: row i shows the name of files[i], checkedFiles maps
 * ticked rows back to entries, and showFiles rebuilds the rows after any removal. Delete calls the
 * server directly and drops the entries only when the server reports success. Move hands the
 * ticked entries to the folder chooser and drops them when the chooser returns RESULT_OK.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Batch edit of a personal folder's entries ("list", in "folder", with the cloud "token"): tick entries,
 * then delete them ({@code api/delete}) or move them (through {@link CloudChooseFolderActivity}). Leaving
 * hands the entries that are still there back under "list" (RESULT_CANCELED), so the list shows them.
 */
public class CloudBatchEditActivity extends KeyboardAwareActivity {

    private static final String CLOUD_BASE_URL = "https://pan.cloud.example/";
    /**
     * This request code identifies the chooser's answer in onActivityResult.
     */
    private static final int REQUEST_MOVE = 1;

    private final ArrayList<CloudDiskFile1> files = new ArrayList<>();
    private CloudDiskFile1 folder;
    private String token;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Holds the entries sent to the chooser until it answers, so they can be removed then; cleared
     * after a successful move.
     */
    private List<CloudDiskFile1> pendingMove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folder = getIntent().getParcelableExtra("folder");
        token = getIntent().getStringExtra("token");
        // A missing "list" extra leaves files empty rather than failing.
        ArrayList<CloudDiskFile1> list = getIntent().getParcelableArrayListExtra("list");
        if (list != null) {
            files.addAll(list);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the space the button bar leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        Button deleteView = new Button(this);
        deleteView.setText(R.string.common_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        bar.addView(deleteView);
        Button moveView = new Button(this);
        moveView.setText(R.string.common_move);
        moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveChecked();
            }
        });
        bar.addView(moveView);
        root.addView(bar);
        setContentView(root);
        showFiles();
    }

    private void showFiles() {
        adapter.clear();
        for (CloudDiskFile1 file : files) {
            adapter.add(file.getName());
        }
        adapter.notifyDataSetChanged();
        // Ticks are kept by row position, so they are cleared here; after a removal, a kept tick
        // would point at a different entry.
        listView.clearChoices();
    }

    private List<CloudDiskFile1> checkedFiles() {
        List<CloudDiskFile1> checked = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (listView.isItemChecked(i)) {
                checked.add(files.get(i));
            }
        }
        return checked;
    }

    /**
     * Example: entries with resids a, b and c give "a,b,c"; a comma goes before every entry but
     * the first.
     */
    private static String joinResIds(List<CloudDiskFile1> list) {
        StringBuilder ids = new StringBuilder();
        for (CloudDiskFile1 file : list) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(file.getResid());
        }
        return ids.toString();
    }

    private void deleteChecked() {
        // final so the observer below removes exactly the entries ticked at the time of the tap,
        // even if the ticks change while the request runs.
        final List<CloudDiskFile1> checked = checkedFiles();
        if (checked.isEmpty()) {
            return;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Each delete builds its own client with a parser that reads the body as a
        // CloudBaseResponse. The ids are sent as one comma-joined string, together with the user's
        // puid and the cloud token.
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody responseBody) throws IOException {
                        return GsonProvider.getGson().fromJson(responseBody.string(), CloudBaseResponse.class);
                    }
                })
                .setBaseUrl(CLOUD_BASE_URL)
                .create(CloudDiskApi.class)
                .deleteResources(puid, joinResIds(checked), token)
                .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                        // A missing, failed or empty response is dropped silently, and nothing is
                        // removed.
                        if (response == null || !response.isSuccess() || response.data == null) {
                            return;
                        }
                        if (response.data.getResult()) {
                            // Entries are removed only after the server reports result true;
                            // removeAll finds them through CloudDiskFile1's equals.
                            files.removeAll(checked);
                            showFiles();
                        } else if (response.data.getMsg() != null) {
                            Toast.makeText(CloudBatchEditActivity.this, response.data.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void moveChecked() {
        List<CloudDiskFile1> checked = checkedFiles();
        if (checked.isEmpty()) {
            return;
        }
        // Remembered before starting the chooser, because onActivityResult reads nothing from the
        // chooser's returned intent.
        pendingMove = checked;
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        intent.putParcelableArrayListExtra("moveList", new ArrayList<>(checked));
        intent.putExtra("parentItem", folder);
        intent.putExtra("token", token);
        intent.putExtra("mode", 0);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the chooser being left, keeps the entries and leaves
        // pendingMove as it is.
        if (requestCode == REQUEST_MOVE && resultCode == RESULT_OK && pendingMove != null) {
            files.removeAll(pendingMove);
            pendingMove = null;
            showFiles();
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Back always returns the remaining entries under "list" with RESULT_CANCELED, after
        // deletes and moves alike.
        data.putParcelableArrayListExtra("list", files);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }
}
