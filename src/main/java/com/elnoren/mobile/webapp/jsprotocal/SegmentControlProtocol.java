/*
 * Turns a web request into a row of up to four segment tabs in the host dialog's content view.
 * handleProtocol parses the JSON into segments and defaultIndex, then initTabs hides the dialog
 * title, shows one radio button per segment with its title, and checks the default tab. Tapping a
 * tab sends that segment's option to the web client. The group's check listener restyles
 * backgrounds by segment count and colours the checked tab white and the others blue. Segments
 * past the fourth are parsed but get no button.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SEGMENT_CONTROL")
public class SegmentControlProtocol extends BaseJsProtocol {
    private TextView titleView;
    private RadioGroup tabGroup;
    private RadioButton tab01Button;
    private RadioButton tab02Button;
    private RadioButton tab03Button;
    private RadioButton tab04Button;
    /**
     * Kept in JSON order. Position i maps to tab button i+1 in both listeners, so the list and the
     * buttons must stay in step.
     */
    private List<Segment> segments = new ArrayList<>();
    /**
     * Index of the tab checked after setup. It is 0 when the key is missing; a value outside 0 to
     * 3, or past the last segment, checks no tab.
     */
    private int defaultIndex;

    public SegmentControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        // Order matters: initTabs reads segments and defaultIndex, so parsing must come first. A
        // failure partway through parsing leaves only the segments collected before it.
        parseSegments(action);
        initTabs();
    }

    private void initTabs() {
        // Only dialogFragment is null-checked; contentView below is used without a check.
        if (dialogFragment != null) {
            dialogFragment.setTitleVisible(false);
        }

        tabGroup = (RadioGroup) contentView.findViewById(R.id.rgTabs);
        tab01Button = (RadioButton) contentView.findViewById(R.id.rb_tab01);
        tab02Button = (RadioButton) contentView.findViewById(R.id.rb_tab02);
        tab03Button = (RadioButton) contentView.findViewById(R.id.rb_tab03);
        tab04Button = (RadioButton) contentView.findViewById(R.id.rb_tab04);

        // All four buttons start hidden, so a later request with fewer segments does not leave old
        // tabs showing.
        tab01Button.setVisibility(View.GONE);
        tab02Button.setVisibility(View.GONE);
        tab03Button.setVisibility(View.GONE);
        tab04Button.setVisibility(View.GONE);
        // The listener is attached before any setChecked call, so checking the default tab also
        // applies its colours and backgrounds.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        tabGroup.setVisibility(View.VISIBLE);

        // Example: three segments with defaultIndex 1 show tabs 1 to 3, titled in order, and check
        // tab 2. A fourth segment would fill tab 4, and the switch skips any beyond that.
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            switch (i) {
                case 0:
                    tab01Button.setVisibility(View.VISIBLE);
                    tab01Button.setText(segment.getTitle());
                    if (defaultIndex == 0) {
                        tab01Button.setChecked(true);
                    }
                    break;

                case 1:
                    tab02Button.setVisibility(View.VISIBLE);
                    tab02Button.setText(segment.getTitle());
                    if (1 == defaultIndex) {
                        tab02Button.setChecked(true);
                    }
                    break;

                case 2:
                    tab03Button.setVisibility(View.VISIBLE);
                    tab03Button.setText(segment.getTitle());
                    if (2 == defaultIndex) {
                        tab03Button.setChecked(true);
                    }
                    break;

                case 3:
                    tab04Button.setVisibility(View.VISIBLE);
                    tab04Button.setText(segment.getTitle());
                    if (3 == defaultIndex) {
                        tab04Button.setChecked(true);
                    }
                    break;
            }
        }
        // All four buttons get the click listener, hidden ones included. Hidden buttons take no
        // taps, so only indexes within the list are read.
        tab01Button.setOnClickListener(tabClickListener);
        tab02Button.setOnClickListener(tabClickListener);
        tab03Button.setOnClickListener(tabClickListener);
        tab04Button.setOnClickListener(tabClickListener);
    }

    /**
     * This reacts to clicks rather than check changes, so tapping the tab that is already checked
     * sends its option again.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int checkedBtnId = v.getId();
            if (checkedBtnId == R.id.rb_tab01) {
                webClient.selectSegment(segments.get(0).getOption());
            } else if (checkedBtnId == R.id.rb_tab02) {
                webClient.selectSegment(segments.get(1).getOption());
            } else if (checkedBtnId == R.id.rb_tab03) {
                webClient.selectSegment(segments.get(2).getOption());
            } else if (checkedBtnId == R.id.rb_tab04) {
                webClient.selectSegment(segments.get(3).getOption());
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Backgrounds depend only on how many segments exist. One tab gets a solid border, two
            // get left and right ends, and three or four get a left end, middle pieces and a right
            // end.
            if (segments.size() == 1) {
                tab01Button.setBackgroundResource(R.drawable.blue_border_solid);
            } else if (segments.size() == 2) {
                tab01Button.setBackgroundResource(R.drawable.blue_selector_left);
                tab02Button.setBackgroundResource(R.drawable.blue_selector_right);
            } else if (segments.size() == 3) {
                tab01Button.setBackgroundResource(R.drawable.blue_selector_left);
                tab02Button.setBackgroundResource(R.drawable.blue_selector_middle);
                tab03Button.setBackgroundResource(R.drawable.blue_selector_right);
                tab04Button.setBackgroundResource(R.drawable.blue_selector_middle);
            } else if (segments.size() == 4) {
                tab01Button.setBackgroundResource(R.drawable.blue_selector_left);
                tab02Button.setBackgroundResource(R.drawable.blue_selector_middle);
                tab03Button.setBackgroundResource(R.drawable.blue_selector_middle);
                tab04Button.setBackgroundResource(R.drawable.blue_selector_right);
            }

            // Only the checked tab's text turns white; the other three are set blue whether they
            // are visible or not.
            if (checkedId == R.id.rb_tab01) {
                tab01Button.setTextColor(activity.getResources().getColor(R.color.white));
                tab02Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab03Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab04Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
            } else if (checkedId == R.id.rb_tab02) {
                tab01Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab02Button.setTextColor(activity.getResources().getColor(R.color.white));
                tab03Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab04Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
            } else if (checkedId == R.id.rb_tab03) {
                tab01Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab02Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab03Button.setTextColor(activity.getResources().getColor(R.color.white));
                tab04Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
            } else if (checkedId == R.id.rb_tab04) {
                tab01Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab02Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab03Button.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                tab04Button.setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
    };

    private void parseSegments(String data) {
        // A null request returns before clearing, so the earlier segments and defaultIndex stay.
        if (data == null) return;
        try {
            segments.clear();
            JSONObject jObject = new JSONObject(data);
            defaultIndex = jObject.optInt("defaultIndex");
            // optJSONArray returns null when segments is absent or not an array. The length call
            // then throws and is caught, leaving the list empty.
            JSONArray jSegments = jObject.optJSONArray("segments");
            for (int i = 0; i < jSegments.length(); i++) {
                // Each entry must be a JSON object. Any other element throws ClassCastException,
                // which ends the loop and keeps only the earlier segments.
                JSONObject segmentObj = (JSONObject) jSegments.get(i);
                Segment segment = new Segment();
                String title = segmentObj.optString("title");
                String option = segmentObj.optString("option");
                segment.setTitle(title);
                segment.setOption(option);
                // The index records position i, which matches the tab slot the segment fills.
                segment.setIndex(i);

                segments.add(segment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
