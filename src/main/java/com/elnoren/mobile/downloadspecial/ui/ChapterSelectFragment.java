/*
 * Loads the chapter tree of one special from a URL, flattens it into a list and shows it for
 * multi-selection, keeping every pick both in a local list and in the shared SelectedResources
 * store. onCreateView binds views, reads the arguments, sets listeners and starts a DataLoader.
 * The loader's background callback parses and flattens the JSON, and the main-thread callback
 * appends the rows to the adapter's list. In grouped mode, selecting or deselecting a row cascades
 * between a title and the chapters whose labels fall under it. The done button finishes the
 * activity with RESULT_OK, and the shared store carries the chosen resources out.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.downloadspecial.ChapterDividerDecoration;
import com.elnoren.mobile.downloadspecial.SelectSubChapterAdapter;
import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.group.SourceConfig;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ChapterSelectFragment extends BaseFragment implements View.OnClickListener, DataLoader.OnCompleteListener {
    /**
     * Kept from onAttach and used for colours, strings, the layout manager and finishing the host
     * activity.
     */
    private Activity activity;

    private TextView titleView;
    private Button leftButton;
    private Button doneButton;
    private TextView selectAllButton;
    private RecyclerView listView;
    private View waitView;

    /**
     * Flattened chapters in depth-first order. The adapter is built on this same list, so
     * appending rows and calling notifyDataSetChanged is enough to show them.
     */
    private ArrayList<ChildrenBean> allChildren = new ArrayList<>();
    /**
     * Local record of picked rows, used for the cascade checks and for the select-all arithmetic
     * in updateButtons and toggleSelectAll.
     */
    private ArrayList<ChildrenBean> selectedChildren = new ArrayList<>();
    private SelectSubChapterAdapter adapter;


    /**
     * Identifies the chapter loader in onCreateLoader, onCompleteInBackground and
     * handleLoadResult.
     */
    private final int loaderId = 1;
    /**
     * Cap on the size of the shared selection. If the "maxCount" argument is absent, getInt yields
     * 0 and onSelected refuses every row.
     */
    private int maxCount;
    /**
     * Counted only in flat mode, so in grouped mode the select-all comparison is against every
     * row.
     */
    private int titleCount = 0;

    private String itemJson;
    private String specialId;
    /**
     * Either MODE_FLAT or MODE_GROUPED. It is passed to the adapter and decides whether selections
     * cascade.
     */
    private int mode;

    private ChapterDividerDecoration decoration;

    public static final int MODE_FLAT = 0;
    public static final int MODE_GROUPED = 1;
    public static final int ACTION_SELECT = 0;
    public static final int ACTION_DESELECT = 1;
    public static final String EXTRA_FROM = "from";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static ChapterSelectFragment newInstance(Bundle args) {
        ChapterSelectFragment fragment = new ChapterSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_subchapter, container, false);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A fragment's returned view must not already have a parent, because the container
        // attaches it itself.
        if (parent != null) parent.removeView(contentView);

        bindViews(contentView);

        // Without arguments no view is returned, and no listeners or load are set up.
        if (!initFromArguments()) return null;

        setListeners();
        // Listeners are installed before loading starts, so the adapter has its callbacks before
        // any row arrives.
        loadChapters();

        return contentView;
    }

    private void bindViews(View root) {
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        listView = (RecyclerView) root.findViewById(R.id.listView);
        waitView = root.findViewById(R.id.vsWait);
        selectAllButton = (TextView) root.findViewById(R.id.btnLeft2);
        selectAllButton.setTextColor(getResources().getColor(R.color.normal_blue));
        selectAllButton.setVisibility(View.GONE);
        doneButton = (Button) root.findViewById(R.id.btnRight);
        doneButton.setOnClickListener(this);
    }

    private boolean initFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return false;

        mode = arguments.getInt("mode", MODE_FLAT);
        specialId = arguments.getString("specialId");
        itemJson = arguments.getString("item");
        // Defaults to 0 when the key is missing.
        maxCount = arguments.getInt("maxCount");
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(getString(R.string.comment_done));
        // Starts grey; updateButtons recolours it blue once the shared store holds anything.
        doneButton.setTextColor(getResources().getColor(R.color.gray_color));

        String title = arguments.getString("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.downloadres_chapterdownload_selectres_title);
        }

        titleView.setText(title);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        decoration = new ChapterDividerDecoration();
        decoration.setDividerColor(activity.getResources().getColor(R.color.gray_color));
        decoration.setDividerHeight(1);
        listView.addItemDecoration(decoration);

        adapter = new SelectSubChapterAdapter(activity, allChildren);
        listView.setAdapter(adapter);
        // Rows are also added to allChildren later, in handleChapters, through the adapter's list
        // reference.
        adapter.setSelectMode(mode);

        // The shared store may already hold entries, so the done label can show a count before any
        // chapter loads.
        updateButtons();
        return true;
    }

    private void loadChapters() {
        waitView.setVisibility(View.VISIBLE);
        // Destroying the old loader first makes initLoader create a new one instead of handing
        // back a cached result under the same id.
        getLoaderManager().destroyLoader(loaderId);
        String url = ApiUrls.specialChaptersUrl(specialId);

        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(loaderId, args, new DataLoaderCallbacks());
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result data) {
        if (loaderId == this.loaderId) {
            String raw = data.getRawData();
            Gson gson = GsonProvider.getGson();
            ChapterItem resp = !(gson instanceof Gson) ? gson.fromJson(raw, ChapterItem.class) : NBSGsonInstrumentation.fromJson(gson, raw, ChapterItem.class);
            if (resp != null) {
                // handleChapters uses the list only when this status is 1.
                data.setStatus(resp.getResult());
                // A response whose data section is missing yields an empty chapter list.
                ArrayList<ChildrenBean> tree = resp.getData() != null ? resp.getData().getList() : null;
                ArrayList<ChildrenBean> flat = new ArrayList<>();
                if (tree != null) flattenChapters(tree, flat);
                data.setData(flat);
                data.setMessage(resp.getMsg());
            }
        }
    }

    /**
     * Pre-order walk: each node is appended before its children, its position is its index in the
     * flat list, and layers 0 or 1 are marked as titles. For example, A(layer 1){B, C} followed by
     * D(layer 1) gives A0, B1, C2, D3, with A and D as titles.
     */
    private void flattenChapters(List<ChildrenBean> source, List<ChildrenBean> target) {
        for (ChildrenBean c : source) {
            if (c != null) {
                c.setIsTitle(c.getLayer() <= 1);
                c.setPosition(target.size());
                target.add(c);
                if (c.getChildren() != null) flattenChapters(c.getChildren(), target);
            }
        }
    }

    /**
     * Appends the loaded rows to allChildren. In flat mode it first counts titles so the
     * select-all check can ignore them.
     */
    private void handleChapters(Result result) {
        if (result.getStatus() == 1) {
            @SuppressWarnings("unchecked")
            List<ChildrenBean> data = (List<ChildrenBean>) result.getData();
            if (mode == MODE_FLAT) {
                for (ChildrenBean c : data) {
                    if (c.isTitle()) titleCount++;
                }
            }

            allChildren.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        leftButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        adapter.setListener(new SelectSubChapterAdapter.SelectSubChapterListener() {
            @Override
            public void onSelected(ChildrenBean data) {
                if (data == null) return;
                List<Resource> selected = SelectedResources.getInstance().getSelected();
                // The cap is checked against the shared store, not selectedChildren. The full
                // refresh redraws rows through isSelected, which also reads the shared store, so
                // the rejected row shows as unselected.
                if (selected.size() >= maxCount) {
                    ToastUtils2.show(getContext(), "最多只能选择" + maxCount + "个文件哦");
                    adapter.notifyDataSetChanged();
                    return;
                }

                selectedChildren.add(data);
                boolean needRefresh = false;

                if (mode == MODE_GROUPED) {
                    // Selecting a title also selects every row whose label starts with its label.
                    if (data.isTitle()) {
                        for (ChildrenBean c : allChildren) {
                            // isParentOf counts the title as its own child, but the title is
                            // already in selectedChildren, so it is not added twice.
                            if (isParentOf(data, c) && !selectedChildren.contains(c)) {
                                selectedChildren.add(c);
                                SelectedResources.getInstance().addSelected(buildResource(c));
                                needRefresh = true;
                            }
                        }
                    } else if (isGroupComplete(data)) {
                        for (ChildrenBean c : allChildren) {
                            if (c != null && c.isTitle() && isParentOf(c, data) && !selectedChildren.contains(c)) {
                                selectedChildren.add(c);
                                SelectedResources.getInstance().addSelected(buildResource(c));
                                needRefresh = true;
                                break;
                            }
                        }
                    }
                }

                // The tapped row's own resource is added after any cascaded ones.
                SelectedResources.getInstance().addSelected(buildResource(data));
                updateButtons();

                // A full refresh is done only when rows other than the tapped one changed.
                if (needRefresh) adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeselected(ChildrenBean data) {
                if (data == null) return;
                boolean needRefresh = false;

                if (mode == MODE_GROUPED) {
                    if (data.isTitle()) {
                        // An index loop with i-- is used because removing an element shifts the
                        // later ones left, and a skipped index would miss a child.
                        for (int i = 0; i < selectedChildren.size(); i++) {
                            ChildrenBean c = selectedChildren.get(i);
                            if (c != null && !c.isTitle() && isParentOf(data, c)) {
                                selectedChildren.remove(c);
                                SelectedResources.getInstance().removeSelected(buildResource(c));
                                i--;
                                needRefresh = true;
                            }
                        }
                    } else if (isGroupComplete(data)) {
                        for (ChildrenBean c : allChildren) {
                            if (c != null && c.isTitle() && isParentOf(c, data)) {
                                selectedChildren.remove(c);
                                SelectedResources.getInstance().removeSelected(buildResource(c));
                                needRefresh = true;
                                break;
                            }
                        }
                    }
                }

                selectedChildren.remove(data);
                SelectedResources.getInstance().removeSelected(buildResource(data));
                updateButtons();

                if (needRefresh) adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isSelected(ChildrenBean data) {
                return isResourceSelected(data);
            }
        });
    }

    /**
     * Selection state is read from the shared store: it looks for a resource with the catalogue id
     * that buildResource sets, whose SourceConfig chapter id equals this row's id.
     */
    private boolean isResourceSelected(ChildrenBean resource) {
        boolean isSelected = false;
        List<Resource> selected = SelectedResources.getInstance().getSelected();
        for (Resource r : selected) {
            if (!"100000015".equals(r.getCataid())) continue;
            // The cast relies on entries with this cataid holding ResWeb contents, as
            // buildResource serializes them.
            ResWeb res = (ResWeb)r.getContents();
            SourceConfig config = res.getSourceConfig();
            if (config != null && TextUtils.equals(config.getChapterId(), "" + resource.getId())) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Matching is a prefix test on labels ending at a dot, so a parent labelled "1" matches "1.2"
     * but not "10" or "11", and a chapter counts as its own parent.
     */
    public boolean isParentOf(ChildrenBean parent, ChildrenBean child) {
        // Null chapters or empty labels never match.
        if (parent == null || child == null) return false;
        String parentLabel = parent.getLabel();
        String childLabel = child.getLabel();

        if (TextUtils.isEmpty(parentLabel) || TextUtils.isEmpty(childLabel)) return false;
        return childLabel.equals(parentLabel) || childLabel.startsWith(parentLabel + ".");
    }

    // True when every non-title chapter sharing the label's top-level prefix is selected.
    public boolean isGroupComplete(ChildrenBean chapter) {
        if (chapter == null) return false;
        String label = chapter.getLabel();
        if (TextUtils.isEmpty(label)) return false;

        String group = null;
        try {
            // Takes the text before the first dot, so "3.2.1" and "3" both give "3". A label
            // starting with a dot keeps its full text, because idx is then 0.
            int idx = label.indexOf(".");
            group = idx > 0 ? label.substring(0, idx) : label;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(group)) return false;
        for (ChildrenBean c : allChildren) {
            // Titles are skipped, so a group that contains only titles counts as complete.
            if (c == null || c.isTitle()) continue;
            String cl = c.getLabel();
            // The group is matched up to a dot, so group "1" does not take in "10.x" chapters.
            if (!TextUtils.isEmpty(cl) && (cl.equals(group) || cl.startsWith(group + ".")) && !selectedChildren.contains(c)) {
                return false;
            }
        }
        return true;
    }

    private void updateButtons() {
        // The label switches to cancel-all only when the local selection is non-empty and equals
        // every non-title row (every row in grouped mode, where titleCount stays 0).
        if (selectedChildren.size() == allChildren.size() - titleCount && selectedChildren.size() != 0) {
            selectAllButton.setText(activity.getString(R.string.downloadres_cancle_selectAll));
        } else {
            selectAllButton.setText(activity.getString(R.string.downloadres_selectAll));
        }

        // The done count comes from the shared store, which can include resources picked outside
        // this screen.
        List<Resource> selected = SelectedResources.getInstance().getSelected();
        if (!selected.isEmpty()) {
            doneButton.setText(getString(R.string.comment_done) + "(" + selected.size() + ")");
            doneButton.setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            doneButton.setText(getString(R.string.comment_done));
            doneButton.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }

    @Override
    public void onClick(View v) {
        // The click instrumentation brackets the handling with enter and exit calls, so the exit
        // call must stay last.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            // Back finishes the activity without setting a result.
            activity.finish();
        } else if (id == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (id == R.id.btnRight) {
            finishWithResult();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void finishWithResult() {
        // Callers receive only RESULT_OK. The chosen items travel through SelectedResources, not
        // through an Intent.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @SuppressWarnings("unchecked")
    private class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult((Loader<Result>) loader, (Result) data);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Any id other than loaderId gets a null loader.
            DataLoader loader = null;
            if (id == loaderId) {
                loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(ChapterSelectFragment.this);
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            waitView.setVisibility(View.GONE);
            int id = loader.getId();
            // The loader is destroyed after delivery, so a later load needs a fresh loadChapters
            // call.
            getLoaderManager().destroyLoader(id);
            if (id == loaderId) handleChapters(result);
        }
    }

    /**
     * Builds the shared-store entry for a chapter. The key is "300000001_" + specialId + "-" +
     * chapter id, so specialId "s9" with chapter 42 gives "300000001_s9-42". The content is a
     * ResWeb, serialized as JSON, that carries the chapter URL, the title, the logo taken from
     * itemJson's "logopath" and a SourceConfig with the chapter id. Any exception is printed, and
     * the partly filled resource is still returned.
     */
    private Resource buildResource(ChildrenBean select) {
        Resource resource = new Resource();
        try {
            String logo = "";
            if (!StringUtils.isEmpty(itemJson)) {
                JSONObject itemObject = NBSJSONObjectInstrumentation.init(itemJson);
                logo = (String) itemObject.get("logopath");
            }

            String uid = "300000001_" + specialId + "-" + select.getId();
            String cataid = "100000015";
            String key = uid;
            resource.setCataid(cataid);
            resource.setKey(key);

            ResWeb web = new ResWeb();
            web.setToolbarType(2);
            SourceConfig config = new SourceConfig();
            config.setCataid("100000001");
            // isResourceSelected matches rows by this chapter id.
            config.setChapterId("" + select.getId());
            config.setId(specialId);
            web.setResLogo(logo);

            String chapterTitle = select.getName();
            String id = "";
            if (!StringUtils.isEmpty(chapterTitle)) {
                id = URLEncoder.encode(chapterTitle, "utf-8");
            }

            web.setResUid(uid);
            web.setResUrl(select.getChapterUrl());
            web.setResTitle(select.getName());
            web.setSourceConfig(config);

            Gson gson = GsonProvider.getGson();
            String content = !(gson instanceof Gson)
                    ? gson.toJson(web)
                    : NBSGsonInstrumentation.toJson(gson, web);
            resource.setContent(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }

    private void toggleSelectAll() {
        // If the local list already holds as many rows as are selectable, it is cleared. Otherwise
        // it is refilled with the non-title rows in flat mode, or with every row in grouped mode.
        if (selectedChildren.size() == allChildren.size() - titleCount) {
            selectedChildren.clear();
        } else {
            selectedChildren.clear();
            if (mode == MODE_FLAT) {
                for (ChildrenBean c : allChildren) {
                    if (!c.isTitle()) selectedChildren.add(c);
                }
            } else if (mode == MODE_GROUPED) {
                selectedChildren.addAll(allChildren);
            }
        }

        updateButtons();
        // The refresh redraws rows through isSelected, which reads the shared store.
        adapter.notifyDataSetChanged();
    }
}
