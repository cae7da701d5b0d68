/*
 * Builds and shows the filter popup, a list of label groups that each hold selectable filter
 * items. When the caller passes saved labels they are copied in. When it passes none, the user's
 * course resources are loaded and refreshLabels assembles a default group, a course group and an
 * extra group. Reset clears every checked flag and unfolds every group, while confirm hands the
 * label list to the listener and dismisses. The course group lists the current course first and,
 * for long lists, ends in a "more" entry that the adapter's all-click expands to the full list.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;
import com.elnoren.mobile.resource.MyCourseResourceManager;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.popup.PopupHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class FilterPopup {
	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<FilterLabelBean> labels = new ArrayList<>();
	private FilterLabelAdapter adapter;
	private ListView listView;
	private PopupWindow popupWindow;
	private Activity activity;
	private View contentView;
	private Button resetButton;
	private Button positiveButton;
	private String selectedCourseId;
	private FilterConfirmListener confirmListener;
	private FilterLabelBean defaultLabel;
	private FilterLabelBean extraLabel;
	private FilterLabelProvider labelHelper;
	private List<Resource> resources = new ArrayList<>();
	private List<FilterItemBean> filterItems = new ArrayList<>();
	private FilterLabelBean courseLabel;

	public void setListener(FilterConfirmListener listener) {
		this.confirmListener = listener;
	}

	/**
	 * courseId marks which course item starts checked and sorts first.
	 */
	public FilterPopup(Activity activity, String courseId) {
		this.activity = activity;
		this.selectedCourseId = courseId;
	}

	public void show(List<FilterLabelBean> labels, View clickView) {
		// labelHelper is only created on this path, and refreshLabels depends on it.
		if (labels.isEmpty()) {
			//如果页面没保存标签集合 则重新加载
			labelHelper = new FilterLabelProvider();
			loadResources();
		} else {
			if (!this.labels.isEmpty()) {
				this.labels.clear();
			}
			this.labels.addAll(labels);
		}
		// Each call builds a new window and a new adapter.
		contentView = LayoutInflater.from(activity).inflate(R.layout.filter_popwindow_view, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		adapter = new FilterLabelAdapter(activity, this.labels);
		adapter.setListener(adapterCallback);
		listView.setAdapter(adapter);
		resetButton = (Button) contentView.findViewById(R.id.btn_reset);
		positiveButton = (Button) contentView.findViewById(R.id.btn_positive);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		PopupHelper.show(activity, clickView, popupWindow);
		positiveButton.setOnClickListener(clickListener);
		resetButton.setOnClickListener(clickListener);
	}

	private FilterLabelAdapter.FilterListener adapterCallback = new FilterLabelAdapter.FilterListener() {
		@Override
		public void onAllClick() {
			// courseLabel is only set by refreshLabels, so after a show with saved labels this
			// does nothing.
			if (courseLabel != null) {
				List<FilterItemBean> items = new ArrayList<>();
				items.addAll(buildCourseItems());
				List<FilterItemBean> shown = courseLabel.getFilterList();
				// Copies the shown items over the rebuilt list, all but the last one, the "more"
				// entry, so their checked state survives. With 11 courses plus "more" shown and 20
				// courses loaded, the first 11 keep their old objects, the other 9 are new, and
				// "more" is gone.
				for (int i = 0; i < shown.size() - 1 && i < items.size(); i++) {
					items.set(i, shown.get(i));
				}
				courseLabel.setFilterList(items);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			int id = v.getId();
			if (id == R.id.btn_reset) {
				resetFilters();
			} else if (id == R.id.btn_positive) {
				// The listener must be set before the confirm button is pressed.
				confirmListener.onConfirm(labels);
				popupWindow.dismiss();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	public boolean isShowing() {
		if (popupWindow != null){
			return popupWindow.isShowing();
		}
		return false;
	}

	public void dismiss(){
		if (popupWindow != null){
			popupWindow.dismiss();
		}
	}


	private void loadResources() {
		// The load listener is attached right after the load is requested, and refreshLabels runs
		// from onLoaded. A load error leaves the labels unchanged.
		MyCourseResourceManager.getInstance().load(activity);
		MyCourseResourceManager.getInstance().setOnLoadListener(new MyCourseResourceManager.OnLoadListener() {
			@Override
			public void onLoaded(List<Resource> resourceList) {
				resources.clear();
				resources.addAll(resourceList);
				refreshLabels();
			}

			@Override
			public void onError() {
			}
		});
	}

	private void refreshLabels() {
		List<FilterItemBean> cacheItems = buildCourseItems();
		// More than 13 courses are cut to the first 11 plus a "more" entry, so 14 courses give 12
		// entries, while 13 courses show all 13.
		if (cacheItems.size() > 13) {
			filterItems = cacheItems.subList(0, 11);
			FilterItemBean more = createMoreItem();
			filterItems.add(more);
		} else {
			filterItems.clear();
			filterItems.addAll(cacheItems);
		}
		// The course group is created once per popup object and reused on later refreshes.
		if (courseLabel == null) {
			courseLabel = new FilterLabelBean();
			courseLabel.setName(activity.getResources().getString(R.string.mission_course_label));
			courseLabel.setFold(false);
			courseLabel.setType(1);
			courseLabel.setFilterList(filterItems);
		}
		defaultLabel = labelHelper.getDefaultLabel(activity.getApplicationContext());
		extraLabel = labelHelper.getExtraLabel(activity.getApplicationContext());
		if (!labels.isEmpty()) {
			labels.clear();
		}
		// Labels are rebuilt in a fixed order: default, course, extra.
		labels.add(defaultLabel);
		labels.add(courseLabel);
		labels.add(extraLabel);
		adapter.notifyDataSetChanged();
	}

	// 课程筛选项, 当前选中的课程排在最前
	@NonNull
	private List<FilterItemBean> buildCourseItems() {
		List<FilterItemBean> items = new ArrayList<>();
		int courseSize = resources.size();
		// Only resources whose contents are a Course become items. The selected course is inserted
		// at index 0, and the others keep their load order.
		for (int i = 0; i < courseSize; i++) {
			Resource resource = resources.get(i);
			FilterItemBean item = new FilterItemBean();
			Object contents = resource.getContents();
			if (contents instanceof Course) {
				Course course = (Course) contents;
				item.setFilterType(1);
				item.setCourseId(course.id);
				item.setName(course.name);
				if (StringUtils.isEqual(selectedCourseId, course.id)) {
					item.setChecked(true);
					items.add(0, item);
				} else {
					item.setChecked(false);
					items.add(item);
				}
			}
		}
		return items;
	}

	private FilterItemBean createMoreItem() {
		FilterItemBean more = new FilterItemBean();
		more.setName("更多");
		more.setChecked(false);
		// Type 4 is what FilterItemAdapter styles as the "more" entry.
		more.setFilterType(4);
		return more;
	}


	private void resetFilters() {
		// Every group's fold flag is cleared, so all groups show in full after a reset.
		if (labels.isEmpty()) return;
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).setFold(false);
			for (int j = 0; j < labels.get(i).getFilterList().size(); j++) {
				labels.get(i).getFilterList().get(j).setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
	}


	public interface FilterConfirmListener {
		void onConfirm(List<FilterLabelBean> labelBeans);
	}
}
