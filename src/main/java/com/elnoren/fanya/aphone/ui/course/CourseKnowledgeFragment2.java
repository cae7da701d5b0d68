/*
 * Shows a course's chapter catalogue for a student, taken from the clazz in CourseClazzHolder, in
 * a list with a job-count header and a footer. Tapping an entry launches KnowledgePagerActivity in
 * watch, review or student mode, with the chosen id passed through
 * KnowledgePagerFragment.lastKnowledgeId. Tapping a chapter's check button opens a captcha popup;
 * its code goes to the self-service URL and, on success, the host activity refreshes. Every resume
 * after the first destroys and restarts a loader that fetches the clazz again in the background
 * and swaps its chapters into the same list the adapter holds. The host activity must be
 * StudentCourseActivity.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.DateUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.aphone.ui.CourseKnowledgeFooter;
import com.elnoren.fanya.aphone.ui.CourseKnowledgeHeader;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerFragment;
import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 展示课程的学习目录
 */
public class CourseKnowledgeFragment2 extends BaseFragment {

    /**
     * Request code used when openTargetKnowledge launches the pager; onActivityResult finishes the
     * host activity whenever a result comes back for it.
     */
    public static final int REQUEST_KNOWLEDGE = 38448;
    private static final int REQUEST_CHECK = 38449;
    /**
     * Loader id for the clazz reload; both reloadClazz and handleLoadFinished destroy it by this
     * id, so each reload starts a fresh loader.
     */
    private static final int LOADER_CLAZZ = 38464;
    /**
     * When the "from" argument equals this value, openTargetKnowledge skips the lock check and
     * adds a "comes" extra to the pager intent.
     */
    public static final int FROM_CHAPTER_LIST = 2;
    private int from;
    private SwipeRecyclerView recyclerView;
    private View loadingView;
    private ImageView verifyImage;
    private TextView verifyTipText;
    private TextView verifyErrorText;
    private EditText verifyCodeInput;
    private PopupWindow verifyPopup;
    /**
     * Each refresh or failed submit downloads this same URL again and shows whatever image it
     * returns.
     */
    private String verifyImageUrl = UrlConfig.MOOC1_API_URL + "img/code";
    private Clazz clazz;
    private TextView emptyText;
    /**
     * The adapter is built on this list instance, so callers refill it with clear and addAll and
     * then notify the adapter; assigning a new list would leave the adapter showing stale data.
     */
    private List<Knowledge> chapters = new ArrayList<Knowledge>();
    private CourseKnowledgeAdapter adapter;
    private CourseKnowledgeHeader header;
    private LinearLayoutManager layoutManager;
    /**
     * Created when the fragment is constructed; statusCallback posts through it so verify handling
     * runs on this handler's thread and not on an AsyncTask or loader thread.
     */
    private Handler handler = new Handler();

    /**
     * Optional id from the arguments; when set, loadChapters opens that entry straight away.
     */
    private String knowledgeId;
    /**
     * Set in onCreateView so the first onResume after the view is built does not reload the clazz
     * the holder has just supplied; later resumes reload it.
     */
    private boolean skipNextResume = false;
    /**
     * Passed unchanged to ChapterRemoteApi.loadClazz on each reload.
     */
    private String whetherStudentInClazz = "";
    private CourseKnowledgeFooter footer;

    public static CourseKnowledgeFragment2 newInstance(Bundle args) {
        CourseKnowledgeFragment2 fragment =
                new CourseKnowledgeFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The clazz comes from the static CourseClazzHolder, not the bundle; the bundle only
        // supplies from, knowledgeId and whetherStudentInClazz, and a missing bundle or holder
        // clazz shows a toast and finishes the activity.
        View layout = inflater.inflate(
                R.layout.fragment_student_course, container, false);
        Bundle bundle = getArguments();
        //判断参数是否为空
        if (bundle != null) {
            clazz = CourseClazzHolder.clazz;
            //Clazz不能为空
            if (clazz == null) {
                ToastUtils2.showToast(getContext(), "参数错误");
                getActivity().finish();
            }
            from = bundle.getInt("from", 0);
            knowledgeId = bundle.getString("knowledgeId");
            whetherStudentInClazz = bundle.getString("whetherStudentInClazz");
            skipNextResume = true;
            initViews(layout);
        } else {
            ToastUtils2.showToast(getContext(), "参数错误");
            getActivity().finish();
        }
        return layout;
    }

    /**
     * Order matters: loadChapters fills chapters and sets up the header before the adapter is
     * built on that list, and it may already launch the target knowledge.
     */
    private void initViews(View root) {
        recyclerView = (SwipeRecyclerView) root.findViewById(R.id.rv_knowledge);
        loadingView = root.findViewById(com.gartetor.R.id.loading);
        loadingView.setVisibility(View.GONE);
        emptyText = (TextView) root.findViewById(R.id.tv_empty);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        header = new CourseKnowledgeHeader(getContext());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToUnfinishedJob();

            }
        });
        footer = new CourseKnowledgeFooter(getContext());
        recyclerView.addHeaderView(header);
        recyclerView.addFooterView(footer);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Re-checks footer visibility and the top-of-list notice whenever scrolling
                // starts, settles or stops.
                updateScrollState();
            }
        });
        loadChapters();
        adapter = new CourseKnowledgeAdapter(getContext(), chapters);
        adapter.setClazz(clazz);
        adapter.setChapterCheckListener(chapterCheckListener);
        footer.hide();
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(knowledgeClickListener);
    }

    /**
     * The header view sits at adapter position 0, so chapter index i is shown at position i + 1;
     * for example, index 5 scrolls to position 6 with its top at the top edge. Indexes 0 to 2 and
     * the -1 for no match leave the list where it is.
     */
    private void scrollToUnfinishedJob() {
        int unfinishedJobIndex = findUnfinishedJobIndex();
        if (unfinishedJobIndex > 2) {
            layoutManager.scrollToPositionWithOffset(unfinishedJobIndex + 1, 0);
            layoutManager.setStackFromEnd(false);
        }
    }

    /**
     * Returns the index of the first entry whose status is JOB_NOT_OVER and whose
     * jobUnfinishedCount is above zero, or -1 when the list is empty or nothing matches.
     */
    private int findUnfinishedJobIndex() {
        for (int i = 0; i < chapters.size(); i++) {
            Knowledge knowledge = chapters.get(i);
            if (knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER) {
                if (knowledge.jobUnfinishedCount > 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The footer shows when the adapter holds more items than the visible span: with 30 items and
     * positions 0 to 9 visible, 29 > 9 shows it; with 10 items and the same span, 9 > 9 hides it.
     * A last position of -1, with nothing laid out, also hides it.
     */
    private void updateScrollState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();

        if (recyclerView.getAdapter().getItemCount() - 1 > lastPosition - firstPosition
                && lastPosition != -1) {
            footer.show();
        } else {
            footer.hide();
        }
        // Positions 0 and 1 cover the header and the first chapter, so the host activity is told
        // the list is at its top; the cast fails if the host is not StudentCourseActivity.
        if (firstPosition <= 1) {
            ((StudentCourseActivity) getActivity()).onListScrollTop();
        }
    }

    /**
     * Each check click builds a new full-screen, focusable popup and repoints the verify fields at
     * its views, so the later image and submit callbacks act on the latest popup.
     */
    private CourseKnowledgeAdapter.ChapterCheckListener chapterCheckListener =
            new CourseKnowledgeAdapter.ChapterCheckListener() {
                @Override
                public void onCheckClick(final Knowledge knowledge) {
                    View popupView = LayoutInflater.from(getContext()).inflate(R.layout.pw_chapter_check, null);
                    verifyPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    verifyPopup.setAnimationStyle(R.style.popup_window);
                    verifyPopup.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
                    verifyPopup.setFocusable(true);
                    verifyPopup.setOutsideTouchable(true);
                    // The input method settings let the keyboard open for the code field and
                    // resize the popup instead of covering it.
                    verifyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    verifyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    LinearLayout verifyParent = (LinearLayout) popupView.findViewById(R.id.dismissVerify);
                    verifyCodeInput = (EditText) popupView.findViewById(R.id.verify_code);
                    verifyTipText = (TextView) popupView.findViewById(R.id.tv_tip);
                    verifyTipText.setVisibility(View.GONE);
                    verifyErrorText = (TextView) popupView.findViewById(R.id.verify_tip);
                    verifyErrorText.setVisibility(View.GONE);
                    TextView tvRefresh = (TextView) popupView.findViewById(R.id.tv_refresh);
                    verifyImage = (ImageView) popupView.findViewById(R.id.iv_verify);
                    tvRefresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadVerifyImage(verifyImageUrl);
                        }
                    });
                    Button check = (Button) popupView.findViewById(R.id.check);
                    // Touching the dismissVerify area closes the keyboard first and then the
                    // popup, so the keyboard does not stay open after the popup goes.
                    verifyParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard(verifyCodeInput);
                            verifyPopup.dismiss();
                        }
                    });
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String verifyCode = verifyCodeInput.getText().toString();
                            // Blank or whitespace-only input shows the prompt in the error line
                            // and sends nothing.
                            if (StringUtils.isBlank(verifyCode)) {
                                verifyErrorText.setVisibility(View.VISIBLE);
                                verifyErrorText.setText("请输入验证码");
                            } else {
                                submitVerifyCode(verifyCode, knowledge.id);
                            }
                        }
                    });
                    // The first image is fetched before the popup is shown; the popup is then
                    // registered with DialogManager.
                    loadVerifyImage(verifyImageUrl);
                    verifyPopup.showAtLocation((View) popupView.findViewById(R.id.exam_parent), Gravity.CENTER, 0, 0);
                    DialogManager.getInstance().addPopupWindow(verifyPopup);
                }
            };

    /**
     * Hides the image, shows a loading tip and clears the typed code, then downloads and decodes
     * the bytes on an AsyncTask. A download exception or null bytes gives a null bitmap, which
     * shows the failure tip in place of the image.
     */
    private void loadVerifyImage(final String url) {
        verifyImage.setVisibility(View.GONE);
        verifyTipText.setVisibility(View.VISIBLE);
        verifyTipText.setText("图片加载中。。。");
        verifyCodeInput.setText("");
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                byte[] bytes = null;
                try {
                    bytes = NetworkUtils.downloadBytes(url, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bytes != null ? NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length) : null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showImage(bitmap);
            }

            protected void showImage(Bitmap bitmap) {
                if (bitmap != null) {
                    verifyImage.setVisibility(View.VISIBLE);
                    verifyTipText.setVisibility(View.GONE);
                    verifyImage.setImageBitmap(bitmap);
                } else {
                    verifyImage.setVisibility(View.GONE);
                    verifyTipText.setVisibility(View.VISIBLE);
                    verifyTipText.setText("图片获取失败，\n请稍后再试");
                }
            }
        }.execute();
    }

    /**
     * Arguments go to execute in the order chatid, knowledge id, code, puid, which is the order
     * doInBackground passes params[0] to params[3] to FanyaUrls.selfServiceUrl.
     */
    private void submitVerifyCode(final String verifyCode, final String knowledgeId) {
        loadingView.setVisibility(View.VISIBLE);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = FanyaUrls.selfServiceUrl(params[0], params[1], params[2], params[3]);
                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(NetworkUtils.requestString(url));
                    // When checkStatus returns true, null is returned and the result is shown as a
                    // wrong code; statusCallback may then handle the response on the handler.
                    if (ChapterRemoteApi.checkStatus(json, getContext(), statusCallback)) {
                        return null;
                    }
                    return json.optString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String status) {
                super.onPostExecute(status);
                loadingView.setVisibility(View.GONE);
                // Only the exact status "success" closes the keyboard and popup and asks the host
                // activity to refresh; any other status, null or an exception shows "验证码错误" and
                // loads a new image so the user can try again.
                if ("success".equals(status)) {
                    hideKeyboard(verifyCodeInput);
                    verifyPopup.dismiss();
                    ((StudentCourseActivity) getContext()).refresh(false);
                } else {
                    verifyErrorText.setText("验证码错误");
                    verifyErrorText.setVisibility(View.VISIBLE);
                    loadVerifyImage(verifyImageUrl);
                }
            }
        }.execute(clazz.chatid, knowledgeId, verifyCode, AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * Uses the given view's window token, so the view must still be attached to a window when this
     * runs.
     */
    private void hideKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * The context check stops VerifyCodeHelper from working with a context that has already been
     * destroyed by the time the posted runnable runs.
     */
    private ChapterRemoteApi.ApiCallback statusCallback = new ChapterRemoteApi.ApiCallback() {
        @Override
        public void onResult(final JSONObject rawJson, final boolean checked) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isContextDestroyed(getContext())) {
                        return;
                    }
                    VerifyCodeHelper.handleVerifyResult(getContext(), rawJson, checked);
                }
            });
        }
    };

    private CourseKnowledgeAdapter.ChapterClickListener knowledgeClickListener = new CourseKnowledgeAdapter.ChapterClickListener() {
        @Override
        public void onItemClick(int position, Knowledge itemWrapper) {
            // The adapter is redrawn before the knowledge opens, so any selection change in the
            // adapter shows at once.
            adapter.notifyDataSetChanged();
            openKnowledge(itemWrapper);
        }

        @Override
        public void onChapterSelected(Knowledge itemWrapper) {

        }
    };

    /**
     * Writes the course and clazz back into CourseClazzHolder before anything else, even when a
     * fast click or a status then stops the launch, so the pager reads the current objects.
     */
    public void openKnowledge(Knowledge knowledge) {

        CourseClazzHolder.course = clazz.course;
        CourseClazzHolder.clazz = clazz;
        // 防止快速点击开启重复点击事件
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Null entries, layer-1 chapter headings and CAN_NOT_LOOK entries do nothing; LOCK entries
        // only show a dialog explaining why.
        if (knowledge == null || knowledge.layer == 1 || knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            return;
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
            String tip = getContext().getString(R.string.knowledge_is_close);
            // The tip depends on the status string: "close" uses knowledge_is_close, "time"
            // appends the formatted begintime to knowledge_is_time, and any other value uses
            // knowledge_is_task.
            if ("close".equals(knowledge.status)) {
                tip = getContext().getString(R.string.knowledge_is_close);
            } else if ("time".equals(knowledge.status)) {
                tip = getContext().getString(R.string.knowledge_is_time)
                        + DateUtils.getDateTimeStr(knowledge.begintime);
            } else {
                tip = getContext().getString(R.string.knowledge_is_task);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage(tip);
            builder.setPositiveButton("确定", null);
            AlertDialog dialog = builder.show();
            DialogManager.getInstance().addDialog(dialog);
            return;
        }
        // The pager gets the knowledge id from this static field, not from the intent.
        KnowledgePagerFragment.lastKnowledgeId = knowledge.id;
        // The mode comes from clazz fields in this order: isfiled == 1 gives "watch", then state
        // == 1 gives "review", and otherwise canStudy gives "student" or "watch". For example,
        // canStudy true, isfiled 0 and state 1 gives "review".
        if (!clazz.course.canStudy) {
            if (clazz.isfiled == 1) {
                Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                intent.putExtra("from", "watch");
                startActivity(intent);
            } else if (clazz.state == 1) {
                Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                intent.putExtra("from", "review");
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                intent.putExtra("from", "watch");
                startActivity(intent);
            }
        } else {
            if (clazz.isfiled == 1) {
                Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                intent.putExtra("from", "watch");
                startActivity(intent);
            } else if (clazz.state == 1) {
                Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                intent.putExtra("from", "review");
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                intent.putExtra("from", "student");
                startActivity(intent);
            }
        }
    }

    //展示章节目录
    private void loadChapters() {
        // Returns early when clazz is null, before the list or header are touched.
        if (clazz == null) {
            return;
        }
        chapters.clear();
        // Fills the list from the course's chapterList and expands every layer-1 entry.
        chapters.addAll(clazz.course.chapterList);
        for (Knowledge chapter : chapters) {
            if (chapter.layer == 1) {
                chapter.setExpanded(true);
            }
        }
        updateEmptyView();
        // The job-count header is shown only for a clazz with isfiled and state both not 1 and a
        // nonzero unfinishedJobcount; otherwise it is hidden.
        if (clazz.isfiled != 1 && clazz.state != 1) {
            if (clazz.course.unfinishedJobcount == 0) {
                header.hide();
            } else {
                header.setJobCount(clazz.course.unfinishedJobcount);
                header.show();
            }
        } else {
            header.hide();
        }
        if (!StringUtils.isEmpty(knowledgeId)) {
            openTargetKnowledge();
        }
    }

    private void updateEmptyView() {
        if (chapters.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Scans chapterList for entries whose id equals knowledgeId and launches the pager for result
     * for each matching entry below layer 1. After a launch the scan continues; a matching entry
     * that is not launched ends the scan. A LOCK status shows the dialog and stops the scan.
     */
    private void openTargetKnowledge() {
        for (Knowledge chapter : clazz.course.chapterList) {
            if (knowledgeId.equals(chapter.id)) {
                KnowledgePagerFragment.lastKnowledgeId = chapter.id;
                // In the chapter-list mode the show status is not checked; the intent also carries
                // "comes" set to from.
                if (FROM_CHAPTER_LIST == from) {
                    if (chapter != null && chapter.layer != 1) {
                        if (!clazz.course.canStudy) {
                            Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                            intent.putExtra("from", "watch");
                            intent.putExtra("comes", from);
                            startActivityForResult(intent, REQUEST_KNOWLEDGE);
                        } else {
                            Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                            intent.putExtra("from", "student");
                            intent.putExtra("comes", from);
                            startActivityForResult(intent, REQUEST_KNOWLEDGE);
                        }
                        continue;
                    }
                } else {
                    // Otherwise CAN_NOT_LOOK entries are skipped, LOCK entries get the same dialog
                    // as openKnowledge, and the mode is "watch" or "student" by canStudy alone,
                    // with no check of isfiled or state.
                    if (chapter != null && chapter.layer != 1 && chapter.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {
                        if (chapter.getShowStatus() == KnowledgeShowStatus.LOCK) {
                            String tip = getContext().getString(R.string.knowledge_is_close);
                            if ("close".equals(chapter.status)) {
                                tip = getContext().getString(R.string.knowledge_is_close);
                            } else if ("time".equals(chapter.status)) {
                                tip = getContext().getString(R.string.knowledge_is_time)
                                        + DateUtils.getDateTimeStr(chapter.begintime);
                            } else {
                                tip = getContext().getString(R.string.knowledge_is_task);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("提示");
                            builder.setMessage(tip);
                            builder.setPositiveButton("确定", null);
                            AlertDialog dialog = builder.show();
                            DialogManager.getInstance().addDialog(dialog);
                            return;
                        }
                        if (!clazz.course.canStudy) {
                            Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                            intent.putExtra("from", "watch");
                            startActivityForResult(intent, REQUEST_KNOWLEDGE);
                        } else {
                            Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
                            intent.putExtra("from", "student");
                            startActivityForResult(intent, REQUEST_KNOWLEDGE);

                        }
                        continue;
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume except the first after onCreateView, then clears the flag so the
        // next resume reloads.
        if (!skipNextResume) {
            reloadClazz();
        } else {
            skipNextResume = false;
        }
    }

    private void reloadClazz() {
        // Destroying the loader first makes initLoader build a new loader with the new bundle
        // instead of reusing an earlier one and its result.
        getLoaderManager().destroyLoader(LOADER_CLAZZ);
        Bundle bundle = new Bundle();

        // The clazzPersonUrlByCourse template is filled with three empty strings and passed to
        // DataLoader as "apiUrl".
        String apiUrl = String.format(FanyaUrls.clazzPersonUrlByCourse(),
                "", "", "");

        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_CLAZZ, bundle, new ClazzLoaderCallbacks());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_KNOWLEDGE, from openTargetKnowledge, close the host activity;
        // openKnowledge uses startActivity and gets no result here.
        if (requestCode == REQUEST_KNOWLEDGE) {
            getActivity().finish();
        }
    }

    boolean pendingScroll = true;

    /**
     * Runs at most once: the flag clears after the first call that finds an adapter. The selected
     * position gets +1 for the header, and positions up to 2 leave the list where it is.
     */
    public void scrollToPendingPosition() {
        if (!pendingScroll) {
            return;
        }
        if (adapter == null) {
            return;
        }
        int position = adapter.getSelectedPosition();
        if (position > 2) {
            layoutManager.scrollToPositionWithOffset(position + 1, 0);
        }
        pendingScroll = false;
    }

    private class ClazzLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadFinished(loader, result);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            // Only LOADER_CLAZZ gets a DataLoader; any other id returns null.
            switch (id) {
                case LOADER_CLAZZ:
                    DataLoader dataLoader = new DataLoader(getContext(), args);
                    dataLoader.setOnLoadingListener(new ClazzLoadingListener());
                    loader = (Loader) dataLoader;
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        public void handleLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as its result arrives, so each reload delivers one
            // result.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_CLAZZ:
                    applyResult(result);
                    break;
            }
        }

    }

    /**
     * The result's data holds the inner Result set by loadClazzData, so a failed load that set
     * nothing is ignored here.
     */
    private void applyResult(Result result) {
        if (result.getData() == null) {
            return;
        }
        Result retResult = (Result) result.getData();
        switch (retResult.getStatus()) {
            // Status 0 comes from the course-status check: a message, if present, is shown as is;
            // otherwise the status map's code and status go into a connection-failure toast, for
            // example "(code-status)".
            case 0:
                if (retResult.getMessage() != null) {
                    ToastUtils2.showText(getContext(), retResult.getMessage());
                } else {
                    Map data = (Map) retResult.getData();
                    if (data != null) {
                        String status = (String) data.get("status");
                        String code = (String) data.get("code");
                        ToastUtils2.showToast(getContext(), "连接服务器失败，请稍后重试(" + code + "-" + status + ")");
                    }
                }
                break;
            default:
                // Before the new clazz replaces the old one, defaultShowCatalog and isMirror are
                // read from the old course and then written into the new one.
                int defaultShowCatalog = clazz.course.defaultShowCatalog;
                int isMirror = clazz.course.isMirror;//镜像课程标识
                Course course = clazz.course;
                clazz = (Clazz) retResult.getData();
                clazz.course.defaultShowCatalog = defaultShowCatalog;
                clazz.course.isMirror = isMirror;
                // The holder's clazz becomes the new object, while the holder's course becomes the
                // Course captured before the swap.
                CourseClazzHolder.clazz = clazz;
                CourseClazzHolder.course = course;
                // Only the list contents change, so the adapter, which holds the same list,
                // redraws after the notify.
                chapters.clear();
                chapters.addAll(clazz.course.chapterList);
                adapter.notifyDataSetChanged();
                updateEmptyView();
                break;
        }
    }

    /**
     * Lets the fetch run in the DataLoader's loading callback, writing into the Result that later
     * reaches onLoadFinished.
     */
    private class ClazzLoadingListener implements DataLoader.OnLoadingListener {

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            switch (loader.getId()) {
                case LOADER_CLAZZ:
                    loadClazzData(result, true);
                    break;
            }
        }
    }

    /**
     * With getLatest, the course status is checked first: a "result" of "1" stores the status map
     * with status 0 and stops; otherwise loadClazz's Result is stored. Up to three attempts are
     * made, repeating only when an exception is thrown; if all three throw, the Result keeps no
     * data and applyResult ignores it.
     */
    private void loadClazzData(Result result, boolean getLatest) {
        int retry = 3;
        Result retResult = new Result();
        if (getLatest) {
            for (int i = 0; i < retry; i++) {
                try {
                    Map<String, String> statusMap = ChapterRemoteApi.getCourseStatus(getContext(), clazz.course, statusCallback);
                    if (StringUtils.isEqual(statusMap.get("result"), "1")) {
                        retResult.setData(statusMap);
                        retResult.setStatus(0);
                        result.setData(retResult);
                        return;
                    }

                    retResult = ChapterRemoteApi.loadClazz(getContext(), clazz, whetherStudentInClazz, statusCallback);
                    result.setData(retResult);
                    return;
                } catch (Exception e) {
                    LogUtils.e("updateStatus error!", e);
                }
            }
        } else {
            try {
                retResult = ChapterRemoteApi.loadClazz(getContext(), clazz, whetherStudentInClazz, statusCallback);
                result.setData(retResult);
            } catch (Exception e) {
                LogUtils.e("updateStatus error!", e);
            }
        }
    }
}
