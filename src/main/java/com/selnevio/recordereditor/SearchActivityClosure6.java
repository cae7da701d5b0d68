package com.selnevio.recordereditor;

import android.view.View;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

/**
 * Menu choice that resets every search filter and result, whatever position is chosen.
 */
class SearchActivityClosure6 implements OptionMenuView.OnOptionMenuClickListener {
    private final SearchActivity activity;

    SearchActivityClosure6(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onOptionMenuClick(int position, OptionMenu mb) {
        activity.searchInput.setText(null);
        activity.keyword = "";
        activity.historyAdapter.clear();

        activity.locationFilter = null;
        activity.withLocCheck.setChecked(false);
        activity.subjectFilter = null;
        activity.gradeFilter = null;
        activity.typeFilter = null;
        // The layout switches back to the view without location data, to match the unchecked box.
        activity.findViewById(R.id.with_loc_data).setVisibility(View.GONE);
        activity.findViewById(R.id.widthout_loc_data).setVisibility(View.VISIBLE);
        activity.resultAdapter1.clear();
        activity.resultAdapter2.clear();

        // Called with false after all filters are cleared.
        SearchActivity.access$7500(activity, false);
        return true;
    }
}
