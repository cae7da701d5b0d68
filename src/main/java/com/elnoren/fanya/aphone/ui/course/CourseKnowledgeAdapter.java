/*
 * Backs a two-level course outline in a RecyclerView and runs per-chapter video caching from its
 * rows. Top-level rows (layer 1) collapse by cutting the deeper rows that follow them out of
 * knowledgeList into childListsById, keyed by the parent id, and expand by splicing that saved
 * list back in. Chapter rows show study status, the remembered current chapter, and a download,
 * progress or delete control rebuilt on every bind from files on disk and from the static
 * downloadTasks and downloadProgress maps. A download fetches each attachment's address on an
 * AsyncTask, then queues a DownloadTask2 on a single-thread executor. Its VideoDownloadListener
 * sums progress over the chapter, moves the finished temp file into the cache directory, and stops
 * or clears work when the network drops or turns into mobile data.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Attachment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.AppConfig;
import com.elnoren.video.cache.VideoBroadcastActions;
import com.elnoren.video.cache.VideoCacheRecord;
import com.elnoren.video.database.DownloadDataDao;
import com.elnoren.video.download.DownloadCallback;
import com.elnoren.video.download.VideoDownloader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述:课程目录adapter
 */
public class CourseKnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows currently shown, edited in place by collapseChildren and expandChildren; every position
     * passed around the adapter indexes this list as it stands at that moment.
     */
    private List<Knowledge> knowledgeList;
    private ChapterClickListener clickListener;
    private ChapterCheckListener chapterCheckListener;
    private Clazz clazz;
    /**
     * Index of the chosen chapter row in knowledgeList, or -1 when no row qualifies; recomputed by
     * selectChapter.
     */
    private int selectedPosition = -1;
    /**
     * Id of the chosen chapter, or empty when none; bindChapterViewHolder compares each row's id
     * against it to show the current-item marker.
     */
    private String selectedKnowledgeId = "";
    /**
     * Each adapter builds its own single-thread executor, so queued downloads run one after
     * another in submission order.
     */
    private ExecutorService executor;
    private DownloadDataDao videoDatabase;
    private Context context;
    /**
     * Set to true by either mobile-data confirmation dialog and never set back in the shown code,
     * so one confirmation covers later downloads from this adapter.
     */
    private boolean mobileDownloadConfirmed = false; // 是否已确认使用移动网络下载
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * 存放二级目录数据
     * key-一级目录 id
     * value -相应的二级目录数据
     */
    private Map<String, List<Knowledge>> childListsById = new HashMap<>();
    public static int REQUEST_CODE_A = 22112;
    public static int REQUEST_CODE_B = 22113;
    /**
     * 这个是用于视频下载
     * key objectid
     */
    public static Map<String, DownloadTask2> downloadTasks;
    /**
     * 以章节的id为key
     * key:knowledgeid
     * value: objectid -> {"exist":已下载大小,"total":总大小}
     */
    public static Map<String, Map<String, Map<String, Integer>>> downloadProgress;

    /**
     * The two static maps are created only by the first adapter built, so tasks and progress
     * recorded by an earlier adapter stay visible to later ones; the executor and DAO reference
     * are per instance.
     */
    public CourseKnowledgeAdapter(Context context, List<Knowledge> knowledgeList) {
        this.knowledgeList = knowledgeList;
        this.context = context;
        if (downloadTasks == null) {
            downloadTasks = new ConcurrentHashMap<>();
        }
        videoDatabase = DownloadDataDao.getInstance(this.context);
        executor = Executors.newSingleThreadExecutor();
        if (downloadProgress == null) {
            downloadProgress = new ConcurrentHashMap<>();
        }
    }

    /**
     * Must be set before the first bind, because both bind methods read clazz.course.bulletformat
     * and the chapter bind reads clazz.state and clazz.isfiled.
     */
    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    /**
     * The ordinals serve as RecyclerView view types: 0 for top-level rows, 1 for every deeper row.
     */
    private enum ItemType {
        KNOWLEDGE_NODE,
        KNOWLEDGE_SUB
    }

    @Override
    public int getItemViewType(int position) {
        // Only layer exactly 1 counts as a top-level row; layer 2, 3 or any other value gets the
        // chapter layout.
        Knowledge knowledge = (Knowledge) getItem(position);
        if (knowledge.layer == 1) {
            return ItemType.KNOWLEDGE_NODE.ordinal();
        } else {
            return ItemType.KNOWLEDGE_SUB.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type chosen in getItemViewType decides both the layout and the holder class,
        // and onBindViewHolder relies on that pairing through its instanceof check.
        if (viewType == ItemType.KNOWLEDGE_NODE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_node, parent, false);
            return new NodeViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_sub, parent, false);
            return new ChapterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Knowledge knowledge = (Knowledge) getItem(position);
        // The holder class alone picks the bind path, so a holder always gets the bind method that
        // matches the layout it was inflated from.
        if (holder instanceof NodeViewHolder) {
            bindNodeViewHolder((NodeViewHolder) holder, knowledge, position);
        } else {
            bindChapterViewHolder((ChapterViewHolder) holder, knowledge, position);
        }
    }


    private void bindNodeViewHolder(final NodeViewHolder holder, final Knowledge knowledge, final int position) {
        holder.partNode.setVisibility(View.VISIBLE);
        holder.partTitle.setText(knowledge.name);
        // An empty format or "Number" shows the row label; "Dot" blanks it; any other non-empty
        // value leaves the index text the recycled view already held.
        if (!StringUtils.isEmpty(clazz.course.bulletformat) && !StringUtils.equals("Number", clazz.course.bulletformat)) {
            if (StringUtils.equals("Dot", clazz.course.bulletformat)) {
                holder.partIndex.setText("");
            }
        } else {
            holder.partIndex.setText(knowledge.label);
        }
        // Tapping the row body only reports the click; expanding and collapsing happen solely
        // through the arrow icon.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (clickListener != null) {
                    clickListener.onItemClick(position, knowledge);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The arrow toggles expansion only when a click listener is set, and then reports the node
        // through onChapterSelected after the list has changed.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (clickListener != null) {
                    // position was captured at bind time; both toggles end in
                    // notifyDataSetChanged, which rebinds every row with fresh positions before
                    // the next tap.
                    updateNodeExpandState(position, knowledge, holder);
                    clickListener.onChapterSelected(knowledge);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The arrow appears only for nodes whose childList has entries; its direction mirrors
        // knowledge.isExpanded().
        if (knowledge.childList != null && !knowledge.childList.isEmpty()) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            if (knowledge.isExpanded()) {
                holder.statusIcon.setImageResource(R.drawable.group_expand_arrow_up);
            } else {
                holder.statusIcon.setImageResource(R.drawable.group_unexpand_arrow_down);
            }
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 一级目录展开状态变更
     */
    private void updateNodeExpandState(int position, Knowledge knowledge, NodeViewHolder holder) {
        // The expanded flag decides the direction; each branch flips the flag itself before
        // changing the list.
        if (knowledge.isExpanded()) {
            // 收缩子目录
            collapseChildren(position, knowledge);
        } else {
            // 展开子目录
            expandChildren(position, knowledge);
        }
        // Redraws the arrow straight away on this holder to match the new flag, ahead of the full
        // rebind that notifyDataSetChanged schedules.
        if (knowledge.childList != null && !knowledge.childList.isEmpty()) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            if (knowledge.isExpanded()) {
                holder.statusIcon.setImageResource(R.drawable.group_expand_arrow_up);
            } else {
                holder.statusIcon.setImageResource(R.drawable.group_unexpand_arrow_down);
            }
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 收缩子目录
     */
    private void collapseChildren(int position, Knowledge knowledge) {
        // Removes the run of rows after the node up to the next top-level row. For [A(1), a1(2),
        // a2(3), B(1)] at position 0, index 1 removes a1, index 2 removes a2, and index 3 hits B
        // and stops, leaving children = [a1, a2]. index counts every item visited, removed or not,
        // so the position + 1 test keeps comparing against the original positions.
        List<Knowledge> children = new ArrayList<>();
        knowledge.setExpanded(false);
        Iterator<Knowledge> iterator = knowledgeList.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Knowledge item = iterator.next();
            if (position + 1 <= index) {
                // Any layer of 1 or lower ends the run, so rows of every deeper layer are taken
                // along with the chapters directly below.
                if (item.layer <= 1) break;
                children.add(item);
                iterator.remove();
            }
            index++;
        }
        childListsById.remove(knowledge.id);
        // Saves the removed rows in their original order under the parent id; expandChildren reads
        // them back from here.
        childListsById.put(knowledge.id, children);
        notifyDataSetChanged();
    }

    /**
     * 展开子目录
     */
    private void expandChildren(int position, Knowledge knowledge) {
        // Relies on collapseChildren having stored this parent's rows earlier; the saved list
        // stays in the map after expanding and is replaced by the next collapse.
        knowledge.setExpanded(true);
        List<Knowledge> children = childListsById.get(knowledge.id);
        // Reinserts the saved rows right after the parent, so the example [A, B] at position 0
        // becomes [A, a1, a2, B] again.
        knowledgeList.addAll(position + 1, children);
        notifyDataSetChanged();
    }


    private void bindChapterViewHolder(final ChapterViewHolder holder, final Knowledge knowledge, final int position) {
        // A tap saves this chapter as the account's current one through selectChapter(true) before
        // the listener hears of it, and only when a click listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (clickListener != null) {
                    selectChapter(knowledge, true);
                    clickListener.onItemClick(position, knowledge);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Reserves 50dp, turned into pixels, at the title's right edge for the controls at the end
        // of the row.
        holder.titleView.setPadding(0, 0, DensityUtil.dip2px(context, 50 + 0), 0);
        holder.titleView.setText(knowledge.name);
        // Clears the badge text and the job-progress block first, because recycled holders keep
        // whatever an earlier row left there.
        holder.icon.setText("");
        holder.icon.setVisibility(View.VISIBLE);
        holder.jobProgress.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(clazz.course.bulletformat) && !StringUtils.equals("Number", clazz.course.bulletformat)) {
            if (StringUtils.equals("Dot", clazz.course.bulletformat)) {
                holder.subIndex.setVisibility(View.GONE);
                holder.subIndex.setText("");
            }
        } else {
            holder.subIndex.setVisibility(View.VISIBLE);
            holder.subIndex.setText(knowledge.label);
        }
        // Recomputes selectedKnowledgeId from saved preferences on every bind, so the marker below
        // follows the stored choice even without a click.
        selectChapter(knowledge, false);
        // Both branches hide the check button; only the current-item marker differs between them.
        if (StringUtils.equals(selectedKnowledgeId, knowledge.id)) {
            holder.currentIndicator.setVisibility(View.VISIBLE);
            holder.checkButton.setVisibility(View.GONE);
        } else {
            holder.currentIndicator.setVisibility(View.INVISIBLE);
            holder.checkButton.setVisibility(View.GONE);
        }
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (chapterCheckListener != null) {
                    chapterCheckListener.onCheckClick(knowledge);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //视频下载
        if (knowledge.attachmentList != null && knowledge.attachmentList.size() != 0) {
            // A chapter whose status is "close" gets no download button; the later checks below
            // can still show progress or delete controls for it.
            if (!StringUtils.equals("close", knowledge.status)) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            } else {//如果已经关闭了
                holder.downloadButton.setVisibility(View.GONE);
            }
            holder.removeButton.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.GONE);
            File objFile = null;
            File temp = null;
            long videoFilesSize = 0;
            int finished = 0;
            int waited = 0;
            for (Attachment attachment : knowledge.attachmentList) {
                // Recycled holders move between chapters, so a task still running for this
                // attachment has its listener pointed at the holder now showing the chapter; later
                // progress then lands on the visible row.
                DownloadTask2 downloadTask = downloadTasks.get(attachment.objectid);
                if (downloadTask != null) {
                    VideoDownloadListener listener = (VideoDownloadListener) downloadTask.getListener();
                    listener.setViewHolder(holder);
                    listener.setContext(context);
                    listener.setItemView(holder.itemView);
                }
                // The final cache file and the partial download share one name, objectid.mp4, in
                // two directories: the video cache directory and dataDir/temp.
                objFile = new File(VideoBroadcastActions.videoCacheDir + File.separator + attachment.objectid + ".mp4");
                temp = new File(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
                // finished counts attachments already moved into the cache; their sizes add up for
                // the delete button label.
                if (objFile.exists()) {
                    finished++;//下载完成数目
                    videoFilesSize += objFile.length();//统计总章节的大小
                }
                if (temp.exists()) {//说明没有下载完成，但是有临时文件存在，待下载
                    waited++;
                }
            }
            //存在该章节的下载进度记录，说明正在下载
            Map<String, Map<String, Integer>> objectidProgressMap = downloadProgress.get(knowledge.id);
            // The chapter shows the progress circle while it has an entry in downloadProgress,
            // placed there by startDownloads before any address is fetched.
            if (objectidProgressMap != null) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.chapterStatus.setVisibility(View.VISIBLE);
                int exist = 0;
                int total = 0;
                for (Map<String, Integer> map : objectidProgressMap.values()) {
                    // An empty inner map means no progress has arrived for that attachment yet;
                    // zeros are filled in so the unboxing sums below get numbers.
                    if (map.size() == 0) {
                        map.put("exist", 0);
                        map.put("total", 0);
                    }
                    exist += map.get("exist");
                    total += map.get("total");
                }

                // Whole-chapter percentage from the summed counts: for example 30 of 120 units
                // gives (30 / 120) × 100 = 25.
                int pro = (int) ((float) exist / (float) total * 100);
                holder.chapterProgress.setProgress(pro);
            }
            if (waited > 0) {//说明不是所有视频都已经下载，需要显示进度界面
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.chapterStatus.setVisibility(View.VISIBLE);
            }
            // Runs last, so when every attachment has its final file it overrides the progress and
            // download states and shows the delete button labelled with the total size.
            if (finished == knowledge.attachmentList.size()) {
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.chapterStatus.setVisibility(View.GONE);
                String str = formatSize(videoFilesSize);
                holder.removeButton.setText(str);
            }
        } else {
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.GONE);
        }
        //章节状态
        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {//锁
            holder.icon.setBackgroundResource(R.drawable.locknode);
            holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.OPEN) {//待学习
            holder.icon.setBackgroundResource(R.drawable.whitenode);
            // Only when either clazz flag equals 1 does an OPEN chapter with unfinished jobs get
            // the yellow badge carrying the job count; otherwise it keeps the white badge.
            if (clazz.state == 1 || clazz.isfiled == 1) {
                if (knowledge.jobUnfinishedCount > 0) {
                    holder.icon.setBackgroundResource(R.drawable.yellownode);
                    holder.icon.setText(knowledge.jobUnfinishedCount + "");

                } else {//当知识点下的任务做完的时候显示普通的标题颜色
                    holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
                }
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
            }
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.ALREADY_READ) {//已阅读
            holder.icon.setBackgroundResource(R.drawable.greennode);
            holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER) {//未完成
            holder.icon.setBackgroundResource(R.drawable.yellownode);
            holder.icon.setText(knowledge.jobUnfinishedCount + "");
            holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {//不可查看
            holder.icon.setBackgroundResource(R.drawable.graynode);
            holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.divider_line));
            //下载代码
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.GONE);
        }
        //点击下载按钮

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Asks for write-storage permission on every tap; the context must be a
                // StudentCourseActivity for this cast. When granted the download dialog opens;
                // both refusal branches show the same toast and open this app's system settings
                // page.
                new RxPermissions((StudentCourseActivity) context)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                showDownloadDialog(knowledge, holder);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                Toaster.showText(context, R.string.public_permission_external_storage_failed);
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            } else {
                                Toaster.showText(context, R.string.public_permission_external_storage_failed);
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            }
                        });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // While a download is shown in progress, tapping the circle cancels it and deletes its
        // files once permission is granted.
        holder.chapterStatus.setOnClickListener(new View.OnClickListener() {//取消下载
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                new RxPermissions((StudentCourseActivity) context)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                removeDownloadedCache(knowledge, holder);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                Toaster.showText(context, R.string.public_permission_external_storage_failed);
                            } else {
                                Toaster.showText(context, R.string.public_permission_external_storage_failed);
                            }
                        });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //下载完成后 给删除按钮设置点击事件
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Deleting a finished cache also goes through the permission check; refusal only
                // shows a toast, with no jump to settings.
                new RxPermissions((StudentCourseActivity) context)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                showDeleteCacheDialog(knowledge, holder);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                Toaster.showText(context, R.string.public_permission_external_storage_failed);
                            } else {
                                Toaster.showText(context, R.string.public_permission_external_storage_failed);
                            }
                        });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 开始下载
     */
    private void showDownloadDialog(final Knowledge knowledge, final ChapterViewHolder holder) {
        // Two steps: this dialog confirms the download, then the network is checked. Wi-Fi, or
        // mobile data already confirmed, starts at once; unconfirmed mobile data asks a second
        // time; no connection only shows a toast.
        ConfirmDialog mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setTitleRes(R.string.student_course_chapter_down_load)
                .setPositiveButton(R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkConnected(context)) {
                            if (!NetworkUtils.isWifiConnected(context) && !mobileDownloadConfirmed) {
                                ConfirmDialog confirmDownloadDialog = new ConfirmDialog(context);
                                confirmDownloadDialog.setMessage("当前为3G/4G网络，要继续吗？")
                                        .setPositiveButton(R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The flag is set before starting, so onProgress
                                                // will not stop these downloads again for being on
                                                // mobile data.
                                                mobileDownloadConfirmed = true;
                                                startDownloads(knowledge, holder);
                                            }
                                        })
                                        .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
                                confirmDownloadDialog.show();
                            } else {
                                startDownloads(knowledge, holder);
                            }
                        } else {
                            //网络没有查接
                            ToastUtils2.show(context, "当前无网络！");
                        }
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        mConfirmDialog.show();
    }

    /**
     * 此时一个知识点中可能会包含多个视频
     */
    private void showDeleteCacheDialog(final Knowledge knowledge, final ChapterViewHolder holder) {
        // For each attachment this removes the database record, the task entry and the final cache
        // file; temp files are left alone here, unlike in removeDownloadedCache.
        ConfirmDialog mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setMessage("确定删除该缓存视频吗？")
                .setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File temp1 = null;
                        for (Attachment attachment : knowledge.attachmentList) {
                            videoDatabase.deleteVideo(attachment.objectid);
                            downloadTasks.remove(attachment.objectid);
                            temp1 = new File(VideoBroadcastActions.videoCacheDir + File.separator + attachment.objectid + ".mp4");
                            if (temp1.exists())
                                temp1.delete();
                        }
                        // Dropping the chapter's progress entry keeps the next bind from showing
                        // the progress state.
                        downloadProgress.remove(knowledge.id);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.removeButton.setVisibility(View.GONE);
                        holder.chapterStatus.setVisibility(View.GONE);
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        mConfirmDialog.show();
    }


    /**
     * Cancels and wipes every attachment of the chapter. cancelDownload acts only on a downloader
     * that exists, while setCancelled makes a task still waiting in the executor skip its whole
     * run, since run checks the flag first.
     */
    private void removeDownloadedCache(final Knowledge knowledge, final ChapterViewHolder holder) {
        File temp1 = null;
        File temp2 = null;
        for (Attachment attachment : knowledge.attachmentList) {
            //取消下载
            DownloadTask2 downloadTask = downloadTasks.get(attachment.objectid);
            if (downloadTask != null) {
                downloadTask.cancelDownload();
                downloadTask.setCancelled(true);
            }
            // The task entry goes even when none existed, so a later bind finds no listener to
            // rewire.
            downloadTasks.remove(attachment.objectid);
            //从数据库中删除这条记录
            videoDatabase.deleteVideo(attachment.objectid);
            //删除正式文件
            temp1 = new File(VideoBroadcastActions.videoCacheDir + File.separator + attachment.objectid + ".mp4");

            // Both the final file and the partial temp file go, so the next bind counts the
            // chapter as neither finished nor waiting.
            temp2 = new File(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
            if (temp1.exists())
                temp1.delete();
            //删除临时文件
            if (temp2.exists())
                temp2.delete();
        }
        //移除该章节中的存于内存中的进度信息
        downloadProgress.remove(knowledge.id);
        // Buttons change directly on this holder; nothing calls notifyDataSetChanged here.
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.removeButton.setVisibility(View.GONE);
        holder.chapterStatus.setVisibility(View.GONE);

    }

    private void startDownloads(Knowledge knowledge, final ChapterViewHolder holder) {
        Map<String, Map<String, Integer>> objectidProgressMap = null;
        objectidProgressMap = new HashMap<>();
        // Registering the chapter before any fetch makes rebinds show the progress state at once,
        // and onProgress finds the map it updates.
        downloadProgress.put(knowledge.id, objectidProgressMap);
        for (final Attachment attachment : knowledge.attachmentList) {
            // Each attachment starts with an empty inner map, which the sums treat as 0 of 0 until
            // onProgress fills in exist and total.
            objectidProgressMap.put(attachment.objectid, new HashMap<String, Integer>());
            // One AsyncTask per attachment, given the objectid; the address lookup runs in
            // doInBackground and the result comes back on the main thread in onPostExecute.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return fetchUrl(params);
                }

                @Override
                protected void onPostExecute(String url) {
                    onUrlFetched(url);
                }

                /**
                 * 从服务器获取视频的下载地址
                 */
                protected String fetchUrl(String... params) {
                    String url = null;
                    try {
                        // The status query is the service base address with the objectid appended;
                        // the JSON reply's "http" field holds the video address.
                        String fetchUrl = FanyaUrls.ananasStatusUrl() + params[0];
                        String json = NetworkUtils.fetchString(fetchUrl);
                        if (json != null) {
                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
                            // optString returns an empty string, not null, when "http" is missing,
                            // so onUrlFetched treats an empty address as a failed lookup.
                            url = jsonObject.optString("http");
                        }
                    } catch (Exception e) {
                        // Any fetch or parse failure leaves url null, which onUrlFetched treats
                        // like a missing address.
                        e.printStackTrace();
                    }
                    return url;
                }

                protected void onUrlFetched(String url) {
                    // A failed lookup for any attachment removes the whole chapter's progress
                    // entry and rebinds; tasks already started for its other attachments are not
                    // cancelled here.
                    if (!StringUtils.isEmpty(url)) {
                        startDownloadTask(url, attachment, holder, knowledge);
                    } else {
                        downloadProgress.remove(knowledge.id);
                        notifyDataSetChanged();
                        ToastUtils2.show(context, "获取视频下载地址失败！");
                    }
                    super.onPostExecute(url);
                }
            }.execute(attachment.objectid);
        }
    }

    //开启下载任务
    private void startDownloadTask(final String url, final Attachment attachment, final ChapterViewHolder holder, Knowledge knowledge) {
        // Switches the row to the progress state, then builds a listener holding both file paths;
        // the task downloads into the temp path from byte 0, and onDownloadFinished later moves
        // the file into the cache.
        if (downloadProgress != null) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.chapterStatus.setVisibility(View.VISIBLE);
            File temp2 = new File(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
            File objFile = new File(VideoBroadcastActions.videoCacheDir + File.separator + attachment.objectid + ".mp4");
            DownloadCallback listener = new VideoDownloadListener(context, holder, attachment, knowledge, objFile, temp2);
            DownloadTask2 task = new DownloadTask2(listener);
            task.setUrl(url);
            task.setObjectId(attachment.objectid);//此时object的id就相当于task的id
            task.setLocalPath(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
            task.setStartPosition(0);//从头开始下载
            // DownloadTask2 extends Thread but is handed to the executor as a Runnable, so its run
            // body executes on the executor's single thread and waits behind earlier tasks.
            executor.execute(task);
            // Keyed by objectid, so starting the same attachment again replaces the older entry;
            // bind uses this map to rewire listeners to recycled rows.
            downloadTasks.put(attachment.objectid, task);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only visible rows; rows hidden by a collapse sit in childListsById and are not
        // counted.
        return knowledgeList.size();
    }

    public Object getItem(int position) {
        // Returns Object, so callers cast to Knowledge; an index outside the list throws from
        // List.get.
        return knowledgeList.get(position);
    }

    /**
     * Holds the views of a top-level row; bindNodeViewHolder fills the title, the index label and
     * the arrow icon.
     */
    static class NodeViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View fullLine;
        ViewGroup partNode;
        TextView partIndex;
        TextView partTitle;
        ImageView statusIcon;

        public NodeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            fullLine = itemView.findViewById(R.id.full_line);
            partNode = (ViewGroup) itemView.findViewById(R.id.part_node);
            partIndex = (TextView) itemView.findViewById(R.id.tv_part_index);
            partTitle = (TextView) itemView.findViewById(R.id.tv_part_title);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
        }
    }

    /**
     * Holds the views of a chapter row; listeners keep references to these holders so background
     * callbacks can update the download controls.
     */
    static class ChapterViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView icon;//状态指示图标
        TextView subIndex;
        TextView titleView;
        View currentIndicator;
        RelativeLayout jobProgress;
        ProgressBar jobProgressBar;
        TextView jobProgressText;
        TextView checkButton;
        TextView downloadButton;//下载按钮
        TextView removeButton;//删除本地视频缓存
        RelativeLayout chapterStatus;//下载/进度
        RoundProgressBar chapterProgress;//下载进度

        ChapterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (TextView) itemView.findViewById(R.id.tv_icon);
            subIndex = (TextView) itemView.findViewById(R.id.tv_sub_index);
            titleView = (TextView) itemView.findViewById(com.gartetor.R.id.tv_title);
            currentIndicator = itemView.findViewById(R.id.v_cur_item);
            jobProgress = (RelativeLayout) itemView.findViewById(R.id.job_progress);//新版任务数目布局
            jobProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_job);
            jobProgressText = (TextView) itemView.findViewById(R.id.tv_job_progress);
            checkButton = (TextView) itemView.findViewById(R.id.tv_chapter_check);//签到
            downloadButton = (TextView) itemView.findViewById(R.id.tv_chapter_download);
            removeButton = (TextView) itemView.findViewById(R.id.tv_chapter_remove);
            chapterStatus = (RelativeLayout) itemView.findViewById(R.id.chapter_status);
            chapterProgress = (RoundProgressBar) itemView.findViewById(R.id.chapter_progress);
        }
    }

    // 章节点击监听
    public static interface ChapterClickListener {
        /**
         * Fired for row taps on both row types; chapter rows save the selection before this call.
         */
        public void onItemClick(int position, Knowledge knowledge);

        /**
         * Fired from a top-level row's arrow after its children were expanded or collapsed.
         */
        public void onChapterSelected(Knowledge chapter);
    }

    public static interface ChapterCheckListener {
        /**
         * Fired from a chapter row's check button.
         */
        void onCheckClick(Knowledge chapter);
    }

    /**
     * 选择章节
     */
    private void selectChapter(Knowledge knowledge, boolean fromClick) {
        // Unviewable chapters return at once and keep the previous selection untouched, so tapping
        // one saves nothing.
        if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // The saved id is read before a click writes the new one, so this call resolves against
        // the previously saved chapter; the new id takes effect on the next call, such as the next
        // bind.
        String savedKnowledgeId = getSavedKnowledgeId(knowledge.id, account);

        if (fromClick) {
            // Stored per account under the puid followed by "_knowledge_id", so each signed-in
            // user keeps their own current chapter.
            PreferenceUtils.put(context, account.getPuid() + "_knowledge_id", knowledge.id);
        }
        // Cleared first so a failed search leaves no stale position or id behind.
        selectedPosition = -1;
        selectedKnowledgeId = "";
        if (!StringUtils.isEmpty(savedKnowledgeId)) {
            for (int i = 0; i < knowledgeList.size(); i++) {
                Knowledge k = knowledgeList.get(i);
                if (savedKnowledgeId.equals(k.id)) {
                    // The saved chapter is used only when it is visible, below the top level and
                    // not locked; collapsed rows are not in knowledgeList and so cannot match.
                    if (k.layer > 1 && k.getShowStatus() != KnowledgeShowStatus.LOCK) {
                        selectedPosition = i;
                        selectedKnowledgeId = savedKnowledgeId;
                        return;
                    }
                    // A matching but unusable saved row ends the search and falls through to the
                    // first usable chapter.
                    break;
                }
            }
        }
        // Fallback: the first visible chapter below the top level that is not locked. For [A(1),
        // c1 locked, c2 open] it picks c2 at index 2.
        if (StringUtils.isEmpty(selectedKnowledgeId)) {
            for (int i = 0; i < knowledgeList.size(); i++) {
                Knowledge k = knowledgeList.get(i);
                if (k.layer > 1 && k.getShowStatus() != KnowledgeShowStatus.LOCK) {
                    selectedPosition = i;
                    selectedKnowledgeId = k.id;
                    break;
                }
            }
        }
    }

    public int getSelectedPosition() {
        // Index into knowledgeList as it stood at the last selectChapter call; a later collapse or
        // expand shifts rows until the next bind recomputes it.
        return selectedPosition;
    }

    private String getSavedKnowledgeId(String knowledgeId, Account account) {
        // Returns null when the account has no saved chapter, which selectChapter treats the same
        // as an empty id.
        if (!PreferenceUtils.contains(context, account.getPuid() + "_knowledge_id")) {
            return null;
        }
        return PreferenceUtils.get(context, account.getPuid() + "_knowledge_id", null);
    }

    //下载监听
    public class VideoDownloadListener implements DownloadCallback {
        private Context context;
        /**
         * Replaced from bindChapterViewHolder whenever a recycled holder starts showing this
         * chapter, so UI callbacks reach the visible row.
         */
        private ChapterViewHolder viewHolder;
        private Attachment attachment;
        private Knowledge knowledge;
        /**
         * Final location in the video cache; the temp file is renamed onto it once the sizes
         * match.
         */
        private File targetFile;
        private File tempFile;
        private View itemView;
        /**
         * Size reported through onFileSize before the download starts; onDownloadFinished compares
         * the temp file length with it.
         */
        private int fileSize;

        public VideoDownloadListener(Context context, ChapterViewHolder holder, Attachment attachment, Knowledge knowledge, File targetFile, File tempFile) {
            this.context = context;
            this.viewHolder = holder;
            this.attachment = attachment;
            this.knowledge = knowledge;
            this.targetFile = targetFile;
            this.tempFile = tempFile;
            this.itemView = itemView;
        }

        @Override
        public void onFileSize(String objectid, int size) {
            Log.i("downloadVideo", "文件大小为。。。" + size);
            fileSize = size;
        }

        @Override
        public void onDownloadStart(String objectid) {
        }

        @Override
        public void onProgress(String objectid, final int exist, final int total) {
            if (downloadProgress != null) {
                Map<String, Map<String, Integer>> objectidProgressMap = downloadProgress.get(knowledge.id);
                if (objectidProgressMap != null) {
                    // tempMap is the empty inner map put in by startDownloads for this objectid.
                    Map<String, Integer> tempMap = objectidProgressMap.get(objectid);
                    tempMap.put("exist", exist);
                    tempMap.put("total", total);
                    objectidProgressMap.put(objectid, tempMap);
                    //progressbar 定义为int类型，最大为100
                    int exist1 = 0;
                    int total1 = 0;
                    for (Map<String, Integer> map : objectidProgressMap.values()) {
                        if (map.size() == 0) {
                            map.put("exist", 0);
                            map.put("total", 0);
                        }
                        exist1 += map.get("exist");
                        total1 += map.get("total");
                    }
                    // For example, one video at 50 of 100 and another not yet reported (0 of 0)
                    // give (50 + 0) / (100 + 0) × 100 = 50.
                    final int pro = (int) ((float) exist1 / (float) total1 * 100);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.chapterProgress.setProgress(pro);
                        }
                    });
                }
            }

            // Checked on every progress report. Going offline cancels every task in downloadTasks,
            // from all chapters, and deletes the database record, final file and temp file for
            // each objectid in downloadProgress before clearing it.
            if (!NetworkUtils.isNetworkConnected(context)) {//网络断开则销毁所有的下载任务
                //停止任务
                for (DownloadTask2 task : downloadTasks.values()) {
                    task.cancelDownload();
                }
                for (Map<String, Map<String, Integer>> tempMap : downloadProgress.values()) {
                    for (String key : tempMap.keySet()) {
                        videoDatabase.deleteVideo(key);//数据库中删除这个记录
                        File f = new File(VideoBroadcastActions.videoCacheDir + File.separator + key + ".mp4");
                        File f1 = new File(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + key + ".mp4");
                        if (f.exists()) {
                            f.delete();
                        }
                        if (f1.exists()) {
                            f1.delete();
                        }
                    }
                }
                // Once cleared, the rebind posted below turns every chapter row back to its
                // download or delete state.
                downloadProgress.clear();//清除记录
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.show(CourseKnowledgeAdapter.this.context, "失去网络连接...");
                        notifyDataSetChanged();
                    }
                });
            } else if (!NetworkUtils.isWifiConnected(context)) {
                //移动网络下未经确认则暂停任务并询问
                if (!mobileDownloadConfirmed) {
                    //停止任务
                    for (DownloadTask2 task : downloadTasks.values()) {
                        // On mobile data without confirmation every running task is cancelled
                        // first; the dialog then decides between restarting them and wiping them.
                        task.cancelDownload();
                    }
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the dialog when the activity is already finishing, since
                                // showing one there is not possible.
                                if (((Activity) context).isFinishing()) {
                                    return;
                                }
                                ConfirmDialog confirm = new ConfirmDialog(context);
                                confirm.setMessage("当前为3G/4G网络，要继续吗？")
                                        .setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //继续下载
                                                mobileDownloadConfirmed = true;
                                                // Continuing deletes the partial files and records
                                                // first. Each task in downloadTasks is then started
                                                // again from position 0. Each restarted task keeps
                                                // its own listener's viewHolder, and startDownloadTask
                                                // replaces their map entries.
                                                for (Map<String, Map<String, Integer>> tempMap : downloadProgress.values()) {
                                                    for (String key : tempMap.keySet()) {
                                                        videoDatabase.deleteVideo(key);//数据库中删除这个记录
                                                        File f = new File(VideoBroadcastActions.videoCacheDir + File.separator + key + ".mp4");
                                                        File f1 = new File(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + key + ".mp4");
                                                        if (f.exists()) {
                                                            f.delete();
                                                        }
                                                        if (f1.exists()) {
                                                            f1.delete();
                                                        }
                                                    }
                                                }
                                                // Iterates the live map while startDownloadTask puts
                                                // new tasks under the same keys; a ConcurrentHashMap
                                                // tolerates changes during iteration.
                                                for (String id : downloadTasks.keySet()) {
                                                    DownloadTask2 task = downloadTasks.get(id);
                                                    VideoDownloadListener listener = (VideoDownloadListener) task.getListener();
                                                    Knowledge knowledge1 = listener.getKnowledge();
                                                    View itemView = listener.getItemView();
                                                    String url = task.getUrl();
                                                    Attachment attachment = listener.getAttachment();
                                                    startDownloadTask(url, attachment, listener.getViewHolder(), knowledge1);
                                                }
                                            }
                                        })
                                        .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //取消下载，将存储的记录都清了
                                                for (Map<String, Map<String, Integer>> tempMap : downloadProgress.values()) {
                                                    // Cancelling wipes the records and both files for
                                                    // every objectid with recorded progress, then clears
                                                    // all progress so rows rebind to their download
                                                    // state.
                                                    for (String key : tempMap.keySet()) {
                                                        videoDatabase.deleteVideo(key);//数据库中删除这个记录
                                                        File f = new File(VideoBroadcastActions.videoCacheDir + File.separator + key + ".mp4");
                                                        File f1 = new File(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + key + ".mp4");
                                                        if (f.exists()) {
                                                            f.delete();
                                                        }
                                                        if (f1.exists()) {
                                                            f1.delete();
                                                        }
                                                    }
                                                }
                                                // downloadTasks keeps its entries here, so a later
                                                // bind still rewires their listeners.
                                                downloadProgress.clear();//清除记录
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        });
                                confirm.show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onDownloadStop(String objectid) {
        }

        @Override
        public void onDownloadFinished(String objectid) {
            try {
                // Success needs the temp file's length to equal the size the server reported; any
                // other length is handled as a failure of the whole chapter.
                Log.i("downloadVideo", "下载完成！！！");
                //将临时文件移动到正式的视频缓存目录下
                if (tempFile.length() == fileSize) {
                    // The cache directory is created when missing, because renameTo cannot move a
                    // file into a directory that does not exist.
                    File f = targetFile.getParentFile();
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    tempFile.renameTo(targetFile);
                } else {
                    //清除下载这个视频所在的章节相关的数据，取消所有的任务，和临时文件
                    for (Attachment attachment1 : knowledge.attachmentList) {
                        //取消下载
                        DownloadTask2 downloadTask = downloadTasks.get(attachment1.objectid);
                        // Every sibling attachment's task is cancelled and its files and record
                        // removed, so a chapter is never left half cached after one bad file.
                        if (downloadTask != null) {
                            downloadTask.cancelDownload();
                        }
                        downloadTasks.remove(attachment1.objectid);
                        //从数据库中删除这条记录
                        videoDatabase.deleteVideo(attachment1.objectid);
                        //删除正式文件
                        File f1 = new File(VideoBroadcastActions.videoCacheDir + File.separator + attachment1.objectid + ".mp4");
                        //删除临时文件
                        File f2 = new File(AppConfig.dataDir.getAbsolutePath() + "/temp" + File.separator + attachment1.objectid + ".mp4");
                        if (f1.exists())
                            f1.delete();
                        if (f2.exists())
                            f2.delete();
                    }
                    //移除该章节中的存于内存中的进度信息
                    downloadProgress.remove(knowledge.id);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.show(CourseKnowledgeAdapter.this.context, "下载文件失败！");
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.removeButton.setVisibility(View.GONE);
                            viewHolder.chapterStatus.setVisibility(View.GONE);
                        }
                    });
                    return;//后续不需要去更新界面
                }


                // 保存到扫描记录
                if (targetFile.exists()) {
                    // Registers the final path in VideoCacheRecord on a separate short-lived
                    // thread, adding it only when it is not already listed.
                    try {
                        new Thread() {
                            @Override
                            public void run() {
                                if (!VideoCacheRecord.getInstance().contains(targetFile.getAbsolutePath())) {
                                    VideoCacheRecord.getInstance().add(targetFile.getAbsolutePath());
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        Log.e("NewKnowledgeAdapter", Log.getStackTraceString(e));
                    }
                }
                // Recounts the chapter's final files after this move; only when the last
                // attachment arrives does the row switch to the delete button with the total size.
                int finished = 0;
                long videoFilesSize = 0;
                File temp1 = null;
                for (Attachment attachment1 : knowledge.attachmentList) {
                    temp1 = new File(VideoBroadcastActions.videoCacheDir + File.separator + attachment1.objectid + ".mp4");
                    if (temp1.exists()) {
                        finished++;//下载完成数目
                        videoFilesSize += temp1.length();//统计总章节的大小
                    }
                }
                if (finished == knowledge.attachmentList.size()) {
                    // For example, two files of 2,097,152 and 1,572,864 bytes total 3,670,016
                    // bytes, which formatSize shows as "3.5M".
                    final String str = formatSize(videoFilesSize);
                    //下载完成移除该章节下的正在下载的相关信息
                    downloadProgress.remove(knowledge.id);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.downloadButton.setVisibility(View.GONE);
                            viewHolder.removeButton.setVisibility(View.VISIBLE);
                            viewHolder.chapterStatus.setVisibility(View.GONE);
                            viewHolder.removeButton.setText(str);
                            ToastUtils2.showLong(CourseKnowledgeAdapter.this.context, "缓存后的视频，学习仍需网络，但不再消耗视频流量。");
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadError(String objectid, final Exception e) {
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(CourseKnowledgeAdapter.this.context)) {
                            return;
                        }
                        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(CourseKnowledgeAdapter.this.context)
                                .setMessage("下载文件出错!")
                                .setPositiveButton(R.string.i_know, null)
                                .create();
                        dialog.show();
                        DialogManager.getInstance().register(dialog);
                        // Removes this attachment's task and temp file and the chapter's
                        // progress entry.
                        downloadTasks.remove(attachment.objectid);
                        // Dropping the whole chapter's entry ends the progress view for it, even
                        // when its other attachments are still downloading.
                        downloadProgress.remove(knowledge.id);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.removeButton.setVisibility(View.GONE);
                        viewHolder.chapterStatus.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onStorageFull(final String objectid) {
            try {
                if (ActivityUtils.isActivityDestroyed(context)) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(context)) {
                            return;
                        }
                        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(CourseKnowledgeAdapter.this.context)
                                .setMessage("内存空间不足!")
                                .setPositiveButton(R.string.i_know, null)
                                .create();
                        dialog.show();
                        DialogManager.getInstance().register(dialog);
                        // Same cleanup as onDownloadError: removes the task, the chapter's
                        // progress entry and this attachment's temp file, then shows the download
                        // button again.
                        downloadTasks.remove(attachment.objectid);
                        downloadProgress.remove(knowledge.id);
                        if (tempFile.exists()) {
                            tempFile.delete();

                        }
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.removeButton.setVisibility(View.GONE);
                        viewHolder.chapterStatus.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public ChapterViewHolder getViewHolder() {
            // Read when downloads restart after mobile-data confirmation, so the new task reports
            // to whichever holder this listener was last pointed at.
            return viewHolder;
        }

        public void setViewHolder(ChapterViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public Knowledge getKnowledge() {
            return knowledge;
        }

        public void setKnowledge(Knowledge knowledge) {
            this.knowledge = knowledge;
        }

        public Attachment getAttachment() {
            return attachment;
        }

        public void setAttachment(Attachment attachment) {
            this.attachment = attachment;
        }
    }

    public void setClickListener(ChapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setChapterCheckListener(ChapterCheckListener chapterCheckListener) {
        this.chapterCheckListener = chapterCheckListener;
    }

    //批量视频下载
    public class DownloadTask2 extends Thread {
        /**
         * Also the key of this task in downloadTasks and part of both file names.
         */
        private String objectId;// 从知识点的附件列表中获取  也就是objectid
        private String url;
        private String localPath;// 本地文件路径
        /**
         * Created only inside run, so cancelDownload before the task starts running does nothing;
         * setCancelled covers that case.
         */
        private VideoDownloader downloader = null;
        private DownloadCallback listener;
        private int startPosition;
        private int fileSize;
        /**
         * Checked once at the start of run; setting it later does not stop a download already
         * under way.
         */
        private boolean cancelled = false;

        public DownloadTask2(DownloadCallback listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void run() {
            if (!cancelled) {
                // A new downloader is built on every run, resuming from startPosition, which
                // startDownloadTask always sets to 0.
                downloader = new VideoDownloader(videoDatabase, objectId, url, localPath, 1, startPosition);
                try {
                    downloader.setListener(listener);
                    fileSize = downloader.getFileSize();//从服务端获取视频的大小

                    if (fileSize <= 0) {
                        listener.onDownloadError(objectId, null);
                        return;
                    }
                    listener.onFileSize(objectId, fileSize);
                    // Compares bytes free on the external storage root with the file size; 0 free,
                    // as when storage is not mounted, rejects any positive size.
                    if (this.getAvailableSpace() < fileSize) {
                        listener.onStorageFull(objectId);
                        return;
                    }
                    Log.i("downloadVideo", "File Service fileSize " + fileSize);
                    //开始下载
                    downloader.start();
                    // onDownloadFinished is called only when the downloader reports finished after
                    // start returns; a cancelled or incomplete download gets no completion
                    // callback here.
                    if (downloader.isFinished()) {//成功完成监听器
                        if (listener != null)
                            listener.onDownloadFinished(objectId);
                        Log.i("downloadVideo", objectId + " download finished11111111111111111");
                    }
                } catch (Exception e) {
                    // Exceptions from the downloader are only printed; no listener method is
                    // called, so the row stays in its progress state.
                    e.printStackTrace();
                }
            }
        }

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public DownloadCallback getListener() {
            return listener;
        }

        public void setListener(DownloadCallback listener) {
            this.listener = listener;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public void cancelDownload() {
            // Cancels through the downloader, which exists only once run has begun.
            if (downloader != null)
                downloader.cancel();
        }

        public int getFileSize() {
            return fileSize;
        }

        public long getAvailableSpace() {
            // Free bytes are block size times available blocks: 4,096 × 250,000 = 1,024,000,000
            // bytes.
            String storageDirectory = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(storageDirectory)) {
                File file = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(file.getPath());
                long blockSize = statFs.getBlockSize();
                long blockNums = statFs.getAvailableBlocks();
                Log.i("downloadVideo", "SDCard block size===============" + blockSize);
                Log.i("downloadVideo", "SDCard available block count===============" + blockNums);
                return blockSize * blockNums;
            } else
                return 0;
        }
    }

    //格式化单位
    private String formatSize(long size) {
        // Divides by 1024 while the value is at least 1024 and a larger unit remains, then prints
        // one decimal. For example 3,670,016 becomes 3,584.0 and then 3.5, giving "3.5M";
        // 1,048,575 stays in K as 1,023.999, which rounds to "1,024.0K". Zero gives "0.0B".
        DecimalFormat formater = new DecimalFormat("#,##0.0");
        String[] units = {"B", "K", "M", "G", "T"};
        int i = 0;
        float finalSize = size;
        // The unit index stops at T, so a huge size keeps dividing no further and prints large T
        // values.
        while (i < units.length - 1 && finalSize >= 1024) {
            finalSize = finalSize / 1024f;
            i++;
        }
        return formater.format(finalSize) + units[i];

    }
}
