/*
 * Builds its screen in code: a title, a punch button and a RecyclerView over records. loadRecords
 * chooses whose records and which date to show, signs the query and observes
 * PunchRecordViewModel's LiveData. Each good answer replaces the list contents and notifies the
 * adapter.
 */
package com.elnoren.mobile.wifi;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.location.PunchManager;
import com.elnoren.mobile.wifi.location.WifiPunchUtil;
import com.elnoren.mobile.wifi.viewmodel.PunchRecordViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.StringHasher;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi punch clock: a day's punch records (the user's own today, or those of a shared record
 * card, extra WifiPunchUtil.WIFI_CARD_EXTRA) and a button that punches now through PunchManager.
 * The record list is asked for with the same signed parameters PunchManager signs.
 */
public class WiFiPunchMainActivity extends FragmentActivity {

    /**
     * The observer clears and refills this same list, then notifies the adapter it was given to.
     */
    private final List<PunchRecord> records = new ArrayList<>();
    private PunchRecordAdapter adapter;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        layout.addView(titleView);
        Button punchButton = new Button(this);
        punchButton.setText(R.string.wifi_punch_now);
        punchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts a punch. The record list is not reloaded here.
                PunchManager.getInstance(WiFiPunchMainActivity.this).tryAutoPunch();
            }
        });
        layout.addView(punchButton);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PunchRecordAdapter(records);
        recyclerView.setAdapter(adapter);
        layout.addView(recyclerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        // Called after titleView exists, since loadRecords sets its text.
        loadRecords();
    }

    private void loadRecords() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        // With no account or an incomplete one, nothing is queried and the title stays empty.
        if (AccountManager.getInstance().isAccountIncomplete() || account == null) {
            return;
        }
        AttWifiCard card = getIntent().getParcelableExtra(WifiPunchUtil.WIFI_CARD_EXTRA);
        // The defaults are the account's own fid and puid and today's date from Beijing time.
        String deptId = account.getFid();
        String uid = account.getPuid();
        String clockinDate = WifiPunchUtil.formatDate(WifiPunchUtil.getBeijingTimeMillis());
        // A card replaces all three of deptId, uid and clockinDate.
        if (card != null) {
            titleView.setText(card.getTitle());
            deptId = card.getDeptId();
            uid = card.getUid();
            clockinDate = card.getClockinDate();
        } else {
            titleView.setText(R.string.wifi_punch_today);
        }
        // Always the current hour key, even when a card gives another date.
        String datetime = WifiPunchUtil.formatHourKey(WifiPunchUtil.getBeijingTimeMillis());
        // Keys appear in a fixed bracketed order, e.g.
        // "[clockinDate=D][datetime=H][deptId=F][sign=officeApp][uid=U]". The hash covers this
        // exact text, so any change in key, order or format changes enc.
        String params = "[clockinDate=" + clockinDate + "]"
                + "[datetime=" + datetime + "]"
                + "[deptId=" + deptId + "]"
                + "[sign=officeApp]"
                + "[uid=" + uid + "]";
        // Hashes the parameter string followed by the signature tag.
        String enc = StringHasher.hash(params + WifiPunchUtil.getSignatureTag());
        PunchRecordViewModel viewModel = ViewModelProviders.of(this).get(PunchRecordViewModel.class);
        // The observer is tied to this activity's lifecycle, so it stops with the activity.
        viewModel.getRecords().observe(this, new Observer<ApiResponse<PunchRecordResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<PunchRecordResponse> response) {
                // A failed answer or any missing level keeps the current list as it is.
                if (response == null || !response.isSuccess() || response.data == null
                        || response.data.getData() == null || response.data.getData().getClockinList() == null) {
                    return;
                }
                records.clear();
                records.addAll(response.data.getData().getClockinList());
                adapter.notifyDataSetChanged();
            }
        });
        // The URL takes the raw values along with enc.
        viewModel.queryPunchRecords(FanyaUrls.punchUserListUrl(deptId, uid, clockinDate, datetime, enc));
    }
}
