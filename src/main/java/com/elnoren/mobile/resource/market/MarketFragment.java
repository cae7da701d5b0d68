/*
 * Shows a titled list of market resources loaded from a URL passed in the fragment arguments.
 * newInstance stores the URL and title in the bundle. onCreateView inflates the layout, wires the
 * views through initViews and then calls loadResources, which runs a MarketLoadTask and copies its
 * result into the list the adapter shares. Tapping a row hands that resource to a
 * ResourceMarketNavigator, and the back button forwards to the host activity. initViews must run
 * before loadResources, because the load callbacks use loadingView, resources and adapter.
 */
package com.elnoren.mobile.resource.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MarketFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResourceMarketAdapter.SubscriptionListener {
    private TextView titleView;
    private Button backButton;
    private ListView listView;
    private View loadingView;
    /**
     * This is the same list instance the adapter reads. It is refilled in place rather than
     * replaced, so the adapter sees new rows after notifyDataSetChanged.
     */
    private List<Resource> resources;
    private ResourceMarketAdapter adapter;

    /**
     * Set at the end of initViews; onItemClick checks it for null before use.
     */
    private ResourceMarketNavigator navigator;

    /**
     * The keys "url" and "title" must match those read in initViews and loadResources. They also
     * match the extra names the navigator puts on its FragmentContainerActivity intent.
     */
    public static MarketFragment newInstance(String url, String name) {
        MarketFragment fragment = new MarketFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root is not measured against the
        // container's layout params.
        View rootView = inflater.inflate(R.layout.fragment_app_market, null);
        initViews(rootView);
        // Loading starts on every view creation, so a recreated view fetches the list again.
        loadResources();
        return rootView;
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        backButton = (Button) rootView.findViewById(R.id.btnBack);
        listView = (ListView) rootView.findViewById(R.id.lvContent);
        loadingView = rootView.findViewById(R.id.pbContentWait);
        View doneView = rootView.findViewById(R.id.btnDone);
        // This screen only lists entries, so the done button is hidden.
        doneView.setVisibility(View.GONE);

        resources = new ArrayList<>();
        adapter = new ResourceMarketAdapter(getActivity(), resources);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // A missing bundle or an empty title falls back to the default title resource.
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("title"))) {
            titleView.setText(getArguments().getString("title"));
        } else {
            titleView.setText(R.string.app_market_title);
        }

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // A host that is a FragmentListener lets the navigator show entries inside it; otherwise
        // the navigator starts activities instead.
        BaseFragment.FragmentListener fragmentListener = getActivity() instanceof BaseFragment.FragmentListener
                ? (BaseFragment.FragmentListener) getActivity() : null;
        // Built after the list is set up. Until then onItemClick has no navigator and ignores
        // taps.
        navigator = new ResourceMarketNavigator(getActivity(), fragmentListener);
    }

    private void loadResources() {
        MarketLoadTask task = new MarketLoadTask(getActivity());
        task.setListener(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                TData<TList<Resource>> resourceList = (TData<TList<Resource>>) result;
                // Result code 1 is what MarketLoadTask sets for a non-empty response. The list is
                // cleared before adding, so a reload never keeps stale rows.
                if (resourceList.getResult() == 1) {
                    if (resourceList.getData() != null) {
                        List<Resource> list = resourceList.getData().getList();
                        resources.clear();
                        resources.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With result 1 but no data object, a fixed notice is shown and the list
                        // is left as it was.
                        ToastUtils2.showToast(getActivity(), "目前还没有数据噢");
                    }
                } else {
                    // On failure only a non-empty error message is shown, and the list keeps its
                    // previous contents.
                    String error = resourceList.getErrorMsg();
                    if (!StringUtils.isEmpty(error)) {
                        ToastUtils2.showToast(getActivity(), error);
                    }
                }
                // Reached on every branch, so the spinner is always hidden once the task reports
                // back.
                loadingView.setVisibility(View.GONE);
            }
        });
        // With no arguments or an empty URL nothing is executed, so the list stays empty and the
        // loading view is never shown.
        String url = "";
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        if (!StringUtils.isEmpty(url)) {
            task.execute(url);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == backButton) {
            // Back is delegated to the activity, which pops this fragment or finishes, depending
            // on the host.
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (navigator != null) {
            // The position indexes the same list the adapter renders, so row and resource always
            // correspond.
            navigator.openResource(resources.get(position));
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSubscriptionToggled(String cataId, IResourceInfo appInfo) {

    }

    @Override
    public void onSubscriptionAdded(String cataId, IResourceInfo appInfo, long folderId) {

    }
}
