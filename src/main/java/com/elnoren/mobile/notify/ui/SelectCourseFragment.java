/*
 * Lets the user pick a course from the cached course list, then opens SelClazzReceiverActivity to
 * choose classes within it. Selected contacts and classes arrive in the fragment arguments and are
 * carried into that activity. The course itself travels through the static
 * CourseClazzHolder.course, not through the intent. A successful result from that activity is
 * passed on unchanged as the host activity's result, and the host then finishes. The right button
 * returns the held selections without opening any course, and the left button acts as back.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.ChatClazzCache;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 选择课程
 */
@NBSInstrumented
public class SelectCourseFragment extends BaseFragment implements View.OnClickListener, CourseAdapter.CourseSelectListener {

    public static final int REQUEST_CODE_LIST = 10;
    /**
     * Only a result for this request code together with RESULT_OK makes the host activity finish.
     */
    public static final int REQUEST_CODE_SELECT = 11;

    private PullToRefreshAndLoadListView listView;
    public CourseAdapter adapter;
    private TextView titleView;
    private Button leftButton, rightButton;
    /**
     * These start as empty lists, so the intents built below always carry non-null lists even when
     * the arguments have none.
     */
    private ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    private ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    private int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sel_mycourseist, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be set before this runs; a null bundle would throw on the next line.
        Bundle bundle = getArguments();
        // This local shadows the field, so a list replaces the empty default only when the
        // arguments actually hold one.
        ArrayList<ContactPersonInfo> selectedItems = bundle.getParcelableArrayList("selectedItems");
        ArrayList<Clazz> selectedClazzItems = bundle.getParcelableArrayList("selectedClazzItems");
        mode = bundle.getInt(CommonCodes.EXTRA_FROM);
        if (selectedItems != null) {
            this.selectedItems = selectedItems;
        }
        if (selectedClazzItems != null) {
            this.selectedClazzes = selectedClazzItems;
        }
        // initViews has to run first because it assigns listView, which the adapter is attached to
        // below.
        initViews(view);
        // The activity reference comes from onAttach, which the fragment lifecycle calls before
        // onViewCreated.
        adapter = new CourseAdapter(ChatClazzCache.getInstance(activity).getCourses());
        adapter.setOnCourseClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private View progressBar;
    private ImageView loadView;
    /**
     * Each row tap opens the class picker for the tapped course; the NBS enter and exit calls
     * bracket the handler for instrumentation.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Course info;
            info = (Course) parent.getItemAtPosition(position);
            openClazzReceiver(info);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Load-more is switched off, so the list shows only what ChatClazzCache returned. The progress
     * bar starts hidden, and nothing in this class shows it again.
     */
    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText("课程");
        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.listView);
        listView.setLoadMoreEnabled(false);
        listView.setOnItemClickListener(onItemClickListener);
        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        loadView = (ImageView) view.findViewById(R.id.ivLoad);
        loadView.setOnClickListener(this);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }

    /**
     * The course is set in the static holder before the activity starts. The current selections
     * are written into the fragment's own arguments bundle, and that whole bundle is copied into
     * the intent, so extras such as EXTRA_FROM also reach the next activity.
     */
    private void openClazzReceiver(Course info) {
        CourseClazzHolder.course = info;
        Intent intent = new Intent(getActivity(), SelClazzReceiverActivity.class);
        Bundle bundle = getArguments();
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        bundle.putSerializable("selectedClazzItems", selectedClazzes);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * Only redraws the list; the selections held here are not changed.
     */
    @Override
    public void onCourseClick(Course course) {
        adapter.notifyDataSetChanged();
    }

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * A cancelled or different result leaves this screen open. On success the data is forwarded
     * untouched, so a confirmed class choice closes the course screen as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * The selections returned by the right button are the lists held here, and they change only
     * from the arguments read in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            getActivity().onBackPressed();
        } else if (v == rightButton) {
            Intent intent = new Intent();
            // Classes go in as a Serializable extra and contacts as a Parcelable list, so the
            // receiver must read each one with the matching getter.
            intent.putExtra("selectedClazzItems", selectedClazzes);
            intent.putParcelableArrayListExtra("selectedItems", selectedItems);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
