/*
 * Shows the members of one class, passed in the "clazz" argument, as a paged list fetched on a
 * background AsyncTask. Each request asks for PAGE_SIZE people starting at the current size of
 * members, so the loaded list itself serves as the paging offset. Results are appended on the UI
 * thread and compared with the server's total to decide whether more pages remain. Tapping a
 * member hands its puid to the registered string activity launcher.
 */
package com.elnoren.study.contacts.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.SearchableListFragment;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClazzMemberFragment extends SearchableListFragment {

	private PersonListAdapter adapter;

	private List<ContactPersonInfo> members;

	private Clazz clazz;

	/**
	 * Total reported by the server; written by the background task and read in handleResult after
	 * each page.
	 */
	private int totalCount = 0;

	private static final int PAGE_SIZE = 20;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar.titleView.setText("班级成员");
		clazz = getArguments().getParcelable("clazz");
		members = new ArrayList<ContactPersonInfo>();
		adapter = new PersonListAdapter(activity, members);
		listView.setAdapter(adapter);
		listView.onRefreshComplete();
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the list the adapter holds, so reloaded rows are shown.
				members.clear();
				adapter.notifyDataSetChanged();
				reloadView.setVisibility(View.GONE);
				loadMembers();
			}
		});
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {

			@Override
			public void onLoadNextPage() {
				loadMembers();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactPersonInfo person = (ContactPersonInfo) parent
						.getItemAtPosition(position);
				CallbackRegistry.getStringActivityLauncher().launch(
						ClazzMemberFragment.this.getActivity(), null,
						person.getPuid());
			}
		});
		loadMembers();
	}

	/**
	 * The offset is members.size(): with 40 rows loaded, the next request starts at 40 and asks
	 * for 20 more, and clearing members restarts it at 0.
	 */
	private void loadMembers() {
		loadingView.setVisibility(View.VISIBLE);
		String url = ApiUrls.getClazzPersons(clazz.id, members.size(),
				PAGE_SIZE);
		new AsyncTask<String, Boolean, List<ContactPersonInfo>>() {
			@Override
			protected List<ContactPersonInfo> doInBackground(String... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(List<ContactPersonInfo> result) {
				handleResult(result);
			}

			@Override
			protected void onProgressUpdate(Boolean... progresses) {
				handleProgress(progresses);
			}

			protected List<ContactPersonInfo> loadInBackground(
					String... params) {
				String responseStr = NetworkUtils.getContent(params[0]);
				if (TextUtils.isEmpty(responseStr)) {
					this.publishProgress(false);
					return null;
				}
				try {
					JSONObject json = new JSONObject(responseStr);
					// Expects data[0].person to hold the total under "count" and the page under
					// "data"; a missing level throws and is reported as a failure in the catch
					// below.
					json = json.optJSONArray("data").optJSONObject(0)
							.optJSONObject("person");
					totalCount = json.optInt("count");
					ArrayList<ContactPersonInfo> result = new ArrayList<ContactPersonInfo>();
					JSONArray jsonArray = json.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i ++) {
						json = jsonArray.optJSONObject(i);
						ContactPersonInfo person = new ContactPersonInfo();
						// The server's userid fills both uid and puid; puid is what a tap passes
						// to the launcher.
						person.setUid(json.optString("userid"));
						person.setPuid(json.optString("userid"));
						person.setName(json.optString("username"));
						person.setPic(json.optString("avatarurl"));
						result.add(person);
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					this.publishProgress(false);
				}
				return null;
			}

			protected void handleProgress(Boolean... progresses) {
				// A failed first page shows the error toast and the reload button; a failed later
				// page leaves the loaded rows without any message.
				if (!progresses[0]) {
					if (members.isEmpty()) {
						ToastUtils2.showResToast(activity,
								R.string.exception_data_get_error);
						reloadView.setVisibility(View.VISIBLE);
					}
				}
			}

			protected void handleResult(List<ContactPersonInfo> result) {
				loadingView.setVisibility(View.GONE);
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				// On failure the list and the paging state stay as they were.
				if (result == null) {
					return;
				}
				members.addAll(result);
				adapter.notifyDataSetChanged();
				// With a total of 45, pages of 20, 20 and 5 bring members to 45, which turns
				// further paging off.
				if (members.size() >= totalCount) {
					listView.setHasMoreData(false);
				} else {
					listView.setHasMoreData(true);
				}
				listView.onLoadNextPageComplete(true, null);
			}

		}.execute(url);
	}

}
