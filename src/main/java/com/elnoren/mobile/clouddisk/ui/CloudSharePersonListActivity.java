/*
 * Shows who belongs to a shared folder by asking the cloud disk API once for the share's member
 * list. onCreate builds the list view first and closes the screen if the folder has no share info.
 * loadPersons then refills the list the adapter holds, or toasts the server's message when the
 * server refuses.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.SharePerson;
import com.elnoren.mobile.clouddisk.bean.SharePersonListResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The members of a shared folder ("folder", with its share info, and the cloud "token"): loads
 * {@code api/share/userslist} and shows them with {@link SharePersonAdapter}.
 */
public class CloudSharePersonListActivity extends KeyboardAwareActivity {

    private static final String CLOUD_BASE_URL = "https://pan.cloud.example/";
    private static final int PAGE_SIZE = 100;

    private final List<SharePerson> persons = new ArrayList<>();
    private SharePersonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list, so changes to persons show after notifyDataSetChanged
        // without handing it a new list.
        adapter = new SharePersonAdapter(this, persons);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        CloudDiskFile1 folder = getIntent().getParcelableExtra("folder");
        String token = getIntent().getStringExtra("token");
        // Members are looked up by share id, so a folder without share info can't be queried and
        // the screen closes.
        if (folder == null || folder.getShareInfo() == null) {
            finish();
            return;
        }
        loadPersons(folder.getShareInfo().getShareid(), token);
    }

    private void loadPersons(String shareId, String token) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // One request for page 1 with up to PAGE_SIZE members. The parser is set before create, so
        // this client reads replies as a member list.
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<SharePersonListResponse>() {
                    @Override
                    public SharePersonListResponse parse(ResponseBody responseBody) throws IOException {
                        return GsonProvider.getGson().fromJson(responseBody.string(), SharePersonListResponse.class);
                    }
                })
                .setBaseUrl(CLOUD_BASE_URL)
                .create(CloudDiskApi.class)
                .getShareUsersList(puid, shareId, 1, PAGE_SIZE, token)
                .observe(this, new Observer<ApiResponse<SharePersonListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<SharePersonListResponse> response) {
                        // Loading states, transport failures and unparsed replies return silently
                        // and leave the list as it was.
                        if (response == null || !response.isSuccess() || response.data == null) {
                            return;
                        }
                        if (response.data.getResult() && response.data.getData() != null) {
                            // The list is replaced, not appended to, so a repeated answer doesn't
                            // duplicate members.
                            persons.clear();
                            persons.addAll(response.data.getData());
                            adapter.notifyDataSetChanged();
                        } else if (response.data.getMsg() != null) {
                            Toast.makeText(CloudSharePersonListActivity.this, response.data.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
