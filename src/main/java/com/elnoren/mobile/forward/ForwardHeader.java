/*
 * Builds the header of the forward screen, a grid of option buttons, together with the rules that
 * decide which options work and the conversions those rules rely on. Callers first run
 * updateAvailability to set each ForwardOption's available flag from the ForwardParams, then
 * setOptions, which trims a copy of the list through limitOptions, lays the items out four to a
 * row and wires each available item to a ForwardListener callback. onOptionClick gives the same
 * dispatch for an option chosen outside the grid. Several checks build real output to decide
 * availability: toResource turns a single attachment into a Resource whose content is Gson JSON,
 * and toShareBean turns it into a WXShareBean that counts only with a non-empty target URL. All
 * click paths read the one listener stored by setOnForwardListener at click time.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.CardInfo;
import com.elnoren.mobile.attachment.MeetingNote;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.elnoren.mobile.group.AttBook;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.mobile.wxapi.WXShareBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.StringHasher;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发界面的头部view，包含各转发选项按钮
 */
public class ForwardHeader extends LinearLayout {

    /**
     * Items per row. It serves as each row's weightSum and as the divisor in the row count, so
     * changing it resizes both together.
     */
    private static final int columnCount = 4;

    /**
     * Kept from the constructor and reused for inflating items, reading strings, dp conversion,
     * the user-auth lookup and cloud-disk icon names.
     */
    private Context context;
    /**
     * Read only when a click fires, not when listeners are attached, so it may be set after
     * setOptions but must be set before the first click.
     */
    private ForwardListener forwardListener;

    /**
     * Root of the inflated header layout and the only direct child this view adds to itself.
     */
    private LinearLayout headerLayout;
    /**
     * Holds the row layouts. setOptions empties and refills it on each call.
     */
    private LinearLayout itemsLayout;
    /**
     * Hidden in initView and shown only through setHistoryTagVisibility.
     */
    private TextView historyTagView;

    public ForwardHeader(Context context) {
        super(context);
        initView(context);
    }

    public ForwardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors end here. The layout is inflated with no parent, so the XML root's own
     * layout attributes are not applied when it is added.
     */
    private void initView(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.header_forward, null);
        itemsLayout = headerLayout.findViewById(R.id.ll_items);
        historyTagView = headerLayout.findViewById(R.id.tv_history_tag);
        historyTagView.setVisibility(GONE);
        addView(headerLayout);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and passes it straight through.
     */
    public void setHistoryTagVisibility(int visibility) {
        historyTagView.setVisibility(visibility);
    }

    /**
     * Width 0 with weight 1 makes the items in a row share its width equally against the row's
     * weightSum of columnCount. A row of three items therefore leaves a quarter of the width empty
     * instead of stretching.
     */
    private ForwardItem createItem() {
        ForwardItem item = new ForwardItem(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        item.setLayoutParams(params);
        return item;
    }

    /**
     * 根据转发参数判断各选项是否可用。
     * 应该在setOptions函数之前执行
     *
     * @param options 转发选项
     * @param params  转发参数
     */
    public void updateAvailability(List<ForwardOption> options, ForwardParams params) {
        // Each option is matched by its option string against the ForwardActivity constants. An
        // option whose string matches none of them keeps the flag it already had.
        // OPTION_WECHAT_OTHER reuses the OPTION_WECHAT check, so the two always agree.
        for (ForwardOption option : options) {
            if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_FORWARD_SINGLE)) {
                option.setAvailable(canForwardSingle(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SEND_TO_CHAT)) {
                option.setAvailable(canSendToChat(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SEND_TO_GROUP)) {
                option.setAvailable(canSendToGroup(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SHARE)) {
                option.setAvailable(canAlwaysShare(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_GENERAL)) {
                option.setAvailable(isNotSpecialSource(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SHARE_TO_FRIENDS)) {
                option.setAvailable(canShareToFriends(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SAVE)) {
                option.setAvailable(canAlwaysSave(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
                option.setAvailable(canSendWeChat(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_FRIENDS)) {
                option.setAvailable(canSendWeChatFriends(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_RESOURCE)) {
                option.setAvailable(hasSingleResource(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_FORWARD_RESOURCE)) {
                option.setAvailable(canForwardResource(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_OTHER)) {
                option.setAvailable(canSendWeChat(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_TEACHER_COURSE)) {
                option.setAvailable(isTeacherCourseShare(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_COPY)) {
                option.setAvailable(canAlwaysCopy(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SAVE_LOCAL)) {
                option.setAvailable(canSaveLocal(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_FORWARD)) {
                option.setAvailable(canAlwaysForward(params));
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
                option.setAvailable(canShareSingleSubject(params));
            }
        }
    }

    /**
     * Ignores params. The forward option is available in every case.
     */
    private boolean canAlwaysForward(ForwardParams params) {
        return true;
    }

    /**
     * Needs exactly one non-null attachment. A subject qualifies only with category 0. A
     * periodical qualifies only when its settings carry a source config with a non-blank aid enc
     * key. Every other attachment type, and a subject of any other category, gives false.
     */
    private boolean canShareSingleSubject(ForwardParams params) {
        if (params == null || params.getAttachmentList() == null || params.getAttachmentList().isEmpty()) {
            return false;
        }
        // With two or more attachments the option is off, even when the first one alone would
        // qualify.
        if (params.getAttachmentList().size() > 1) {
            return false;
        }
        Attachment attachment = params.getAttachmentList().get(0);
        if (attachment == null) {
            return false;
        }
        // Category 0 is the only subject category accepted here. A category 1 subject fails even
        // though toSubjectResource can convert it.
        if (attachment.getAttachmentType() == Attachment.TYPE_SUBJECT) {
            AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null && attSubject.getCategory() == 0) {
                return true;
            }
        } else if (attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL) {
            AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null
                    && attSubject.getSettings() != null
                    && attSubject.getSettings().getSourceConfig() != null
                    && !StringUtils.isBlank(attSubject.getSettings().getSourceConfig().getAidEncKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores params. Copy is offered in every case.
     */
    private boolean canAlwaysCopy(ForwardParams params) {
        return true;
    }

    /**
     * Ignores params. Share is offered in every case.
     */
    private boolean canAlwaysShare(ForwardParams params) {
        return true;
    }

    /**
     * Ignores params. Save is offered in every case.
     */
    private boolean canAlwaysSave(ForwardParams params) {
        return true;
    }

    /**
     * Two or more attachments are rejected before ForwardChecker is asked. A single attachment or
     * an empty list is handed on to ForwardChecker's canForward.
     */
    private boolean canSaveLocal(ForwardParams params) {
        if (params.getAttachmentList().size() > 1) {
            return false;
        }
        return ForwardChecker.getInstance().canForward(params);
    }

    /**
     * 设置转发选项，并为每个可用的按钮设置点击监听
     * 按钮的可用性依赖于先调用updateAvailability方法
     *
     * @param options 转发选项
     * @param params  转发参数
     */
    public void setOptions(List<ForwardOption> options, ForwardParams params) {
        // Works on a copy because limitOptions rewrites the list it is given. The caller's list
        // keeps its order and size.
        List<ForwardOption> optionsCopy = new ArrayList<>();
        optionsCopy.addAll(options);
        // 限制入口数目，如果超出则折叠
        limitOptions(optionsCopy);
        // Collects one view per kept option, plus the More item when needed, before any row is
        // built.
        List<ForwardItem> forwardItems = new ArrayList<ForwardItem>();
        // Every kept option gets an item that shows its data. Unavailable ones are shown but get
        // no click listener, so tapping them calls nothing.
        for (final ForwardOption option : optionsCopy) {
            ForwardItem item = createItem();
            item.setData(option);
            // Each listener calls onOptionChosen with the option string and then one numbered
            // action. The numbers do not follow option order (RESOURCE goes to the seventeenth,
            // FORWARD_RESOURCE to the nineteenth, WECHAT_OTHER to the tenth), and the mapping must
            // stay the same as the one in onOptionClick.
            if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_FORWARD_SINGLE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The option is captured as a final loop variable, so each listener
                            // reports the option of its own item.
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onPrimaryAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SEND_TO_CHAT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onSecondaryAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SEND_TO_GROUP)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onThirdAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SHARE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onFourthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_GENERAL)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onFifthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SHARE_TO_FRIENDS)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onSixthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SAVE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onSeventhAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onEighthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_FRIENDS)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onNinthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_RESOURCE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onSeventeenthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_FORWARD_RESOURCE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onNineteenthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_OTHER)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onTenthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_TEACHER_COURSE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onTwelfthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_COPY)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onThirteenthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SAVE_LOCAL)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onFourteenthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_FORWARD)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onFifteenthAction();
                        }
                    });
                }
            } else if (StringUtils.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardListener.onOptionChosen(option.getOption());
                            forwardListener.onSixteenthAction();
                        }
                    });
                }
            }
            forwardItems.add(item);
        }
        // 是否需要显示更多按钮
        if (options.size() > 7) {
            forwardItems.add(getForwardMoreItem());
        }
        // Clearing first lets setOptions run again without stacking a second grid under the first.
        itemsLayout.removeAllViews();
        // 创建每行的LinearLayout和跟随的分隔line
        // 控制行数来控制创建的LinearLayout数目
        LinearLayout[] rowLayouts = new LinearLayout[(forwardItems.size() + columnCount - 1) / columnCount];
        for (int i = 0; i < forwardItems.size(); i++) {
            // 创建新行
            if (i % columnCount == 0) {
                if (i > 0) {
                    // 创建分割线
                    View line = new View(context);
                    // The separator is 1 raw pixel high, not 1 dp, so it stays a hairline at every
                    // screen density.
                    line.setBackgroundColor(Color.parseColor("#FFD9D9D9"));
                    line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    itemsLayout.addView(line);
                }
                LinearLayout linear = new LinearLayout(context);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                // 12 dp on the sides and 15 dp on top, with no bottom padding. Vertical spacing
                // between rows comes from each row's top padding.
                linear.setPadding(DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 15), DensityUtils.dp2px(context, 12), 0);
                // The weightSum matches columnCount so that each weight-1 item takes exactly one
                // column, even in a partly filled last row.
                linear.setWeightSum(columnCount);
                itemsLayout.addView(linear);
                // Later items find their row by integer division. For example, i = 5 goes to
                // rowLayouts[1], the row created at i = 4.
                rowLayouts[i / columnCount] = linear;
            }
            ForwardItem forwardItem = forwardItems.get(i);
            // Because rows are created in index order before use, rowLayouts[i / columnCount] is
            // set by the time any item is added to it.
            rowLayouts[i / columnCount].addView(forwardItem);
        }
    }

    /**
     * 限制入口数目，如果超出则折叠
     *
     * @param optionsCopy 要限制的选项列表，会被直接修改
     */
    public static void limitOptions(List<ForwardOption> optionsCopy) {
        // 限制入口数目，如果超出则折叠
        List<ForwardOption> hiddenOptions = new ArrayList<>();
        // The iterator's own remove is used so the list can shrink during the loop without a
        // ConcurrentModificationException. Unavailable options move to hiddenOptions in their
        // original order.
        for (Iterator<ForwardOption> iterator = optionsCopy.iterator(); iterator.hasNext(); ) {
            ForwardOption forwardOption = iterator.next();
            if (!forwardOption.isAvailable()) {
                iterator.remove();
                hiddenOptions.add(forwardOption);
            }
        }
        // The number of free slots below seven. Zero or less means nothing is brought back.
        int diff = 7 - optionsCopy.size();
        if (diff > 0) {
            // 考虑转发到微信等折叠之后，在留出来的空位优先选择
            for (int i = 0; i < hiddenOptions.size(); i++) {
                ForwardOption hiddenOption = hiddenOptions.get(i);
                if (StringUtils.isEqual(hiddenOption.getOption(), ForwardActivity.OPTION_WECHAT) || StringUtils.isEqual(hiddenOption.getOption(), ForwardActivity.OPTION_WECHAT_FRIENDS) || StringUtils.isEqual(hiddenOption.getOption(), ForwardActivity.OPTION_WECHAT_OTHER)) {
                    optionsCopy.add(hiddenOption);
                    // Stops as soon as the list reaches seven, so a later OPTION_WECHAT kind is
                    // left out once the slots are full.
                    if (optionsCopy.size() >= 7) {
                        break;
                    }
                }
            }
        } else if (optionsCopy.size() >= 8) {
            List<ForwardOption> result = new ArrayList<>();
            // The first seven are copied out before clear, because subList is a view of
            // optionsCopy and clearing first would empty it too.
            result.addAll(optionsCopy.subList(0, 7));
            optionsCopy.clear();
            optionsCopy.addAll(result);
        }
    }

    /**
     * Dispatches an option picked outside the grid with the same mapping the grid's click
     * listeners use. A null option, one with an empty option string, or an unavailable one returns
     * before the listener is touched.
     */
    public void onOptionClick(ForwardOption forwardOption) {
        if (forwardOption == null) {
            return;
        }
        if (StringUtils.isEmpty(forwardOption.getOption())) {
            return;
        }
        if (!forwardOption.isAvailable()) {
            return;
        }
        // onOptionChosen comes before every numbered action. An option string that matches no
        // constant still reaches onOptionChosen but triggers no action.
        forwardListener.onOptionChosen(forwardOption.getOption());
        if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_FORWARD_SINGLE)) {
            forwardListener.onPrimaryAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_SEND_TO_CHAT)) {
            forwardListener.onSecondaryAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_SEND_TO_GROUP)) {
            forwardListener.onThirdAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_SHARE)) {
            forwardListener.onFourthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_GENERAL)) {
            forwardListener.onFifthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_SHARE_TO_FRIENDS)) {
            forwardListener.onSixthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_SAVE)) {
            forwardListener.onSeventhAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_WECHAT)) {
            forwardListener.onEighthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_WECHAT_FRIENDS)) {
            forwardListener.onNinthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_RESOURCE)) {
            forwardListener.onSeventeenthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_FORWARD_RESOURCE)) {
            forwardListener.onNineteenthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_WECHAT_OTHER)) {
            forwardListener.onTenthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_TEACHER_COURSE)) {
            forwardListener.onTwelfthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_COPY)) {
            forwardListener.onThirteenthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_SAVE_LOCAL)) {
            forwardListener.onFourteenthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_FORWARD)) {
            forwardListener.onFifteenthAction();
        } else if (StringUtils.isEqual(forwardOption.getOption(), ForwardActivity.OPTION_SUBJECT)) {
            forwardListener.onSixteenthAction();
        }
    }

    /**
     * 产生“更多”按钮的ForwardItem
     * 该ForwardItem的启用和提示信息是固定的
     *
     * @return ForwardItem, “更多”按钮的ForwardItem
     */
    private ForwardItem getForwardMoreItem() {
        // A synthetic option is built for the More button. It is marked available and uses the
        // same icon for both states, so it never looks disabled.
        ForwardOption forwardOption = new ForwardOption();
        forwardOption.setAvailable(true);
        forwardOption.setIcon("ic_forward_more");
        forwardOption.setDisabledIcon("ic_forward_more");
        // Its option string is the localized label, which matches no ForwardActivity constant, so
        // it never enters the option dispatch.
        forwardOption.setOption(context.getString(R.string.forward_more));
        ForwardItem item = createItem();
        item.setData(forwardOption);
        // Clicking More calls only onMoreClicked, without a preceding onOptionChosen.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardListener.onMoreClicked();
            }
        });
        return item;
    }

    /**
     * 判断单个分享是否可用：附件只有一个且能取到分享链接
     */
    private boolean canForwardSingle(ForwardParams params) {
        // Needs exactly one attachment. ForwardHelper2 supplies its share URL, and a null or empty
        // URL makes the option unavailable.
        List<Attachment> attachmentList = params.getAttachmentList();
        if (attachmentList.size() != 1) {
            return false;
        }
        Attachment attachment = attachmentList.get(0);
        String shareUrl = ForwardHelper2.getShareUrl(attachment);
        return !StringUtils.isEmpty(shareUrl);
    }

    /**
     * 判断是否可以直接发送聊天
     * 根据来源类型和转发模式确定
     */
    private boolean canSendToChat(ForwardParams params) {
        // Allowed for a fixed set of source types, or for forward mode 2 or 3 whatever the source
        // type. The list matches canSendToGroup except that 45 is missing here.
        int sourceType = params.getSourceType();
        return sourceType == 1
                || sourceType == 2
                || sourceType == 3
                || sourceType == 4
                || sourceType == 5
                || sourceType == 6
                || sourceType == 8
                || sourceType == 9
                || sourceType == 11
                || sourceType == 17
                || sourceType == 18
                || sourceType == 7
                || sourceType == 16
                || sourceType == 20
                || sourceType == 21
                || sourceType == 23
                || sourceType == 22
                || sourceType == 10
                || sourceType == 24
                || sourceType == 25
                || sourceType == 27
                || sourceType == 37
                || sourceType == 38
                || sourceType == 39
                || sourceType == 40
                || sourceType == 41
                || sourceType == 43
                || sourceType == 44
                || sourceType == 47
                || sourceType == 48
                || sourceType == 50
                || params.getForwardMode() == 2
                || params.getForwardMode() == 3;
    }


    /**
     * 判断是否可发送到群
     *
     * @return 群链接是否可用
     */
    private boolean canSendToGroup(ForwardParams params) {
        // The same source-type set as canSendToChat plus 45. With source type 45 and forward mode
        // 1, a group send is offered but a chat send is not.
        int sourceType = params.getSourceType();
        return sourceType == 1
                || sourceType == 2
                || sourceType == 3
                || sourceType == 4
                || sourceType == 5
                || sourceType == 6
                || sourceType == 8
                || sourceType == 9
                || sourceType == 11
                || sourceType == 17
                || sourceType == 18
                || sourceType == 7
                || sourceType == 16
                || sourceType == 20
                || sourceType == 21
                || sourceType == 23
                || sourceType == 22
                || sourceType == 10
                || sourceType == 24
                || sourceType == 25
                || sourceType == 27
                || sourceType == 37
                || sourceType == 38
                || sourceType == 39
                || sourceType == 40
                || sourceType == 41
                || sourceType == 43
                || sourceType == 45
                || sourceType == 44
                || sourceType == 47
                || sourceType == 48
                || sourceType == 50
                || params.getForwardMode() == 2
                || params.getForwardMode() == 3;
    }

    /**
     * 来源类型不是50时可用
     */
    private boolean isNotSpecialSource(ForwardParams params) {
        // Only source type 50 turns the general option off. Every other value, including 0, keeps
        // it on.
        return params.getSourceType() != 50;
    }

    /**
     * 判断分享到同事是否可用
     * 来源类型为40、50、38时或账号满足限制条件时不可用
     */
    private boolean canShareToFriends(ForwardParams params) {
        // The checks run in order: source types 40 and 50 are refused outright. After that, the
        // option is on only when the account has no mirror domains and the source type is not 38.
        if (params.getSourceType() == 40) {
            return false;
        }
        if (params.getSourceType() == 50) {
            return false;
        }
        if (!AccountManager.getInstance().hasMirrorDomains() && params.getSourceType() != 38) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否:
     * 1、图片转发模式下，首张图片的本地文件存在，则该选项可用
     * 2、单个附件且能生成带链接的微信分享内容，则该选项可用
     */
    private boolean canSendWeChat(ForwardParams params) {
        // Forward mode 2 ignores the attachments entirely and depends only on the first picture's
        // local file.
        if (params.getForwardMode() == 2) {
            return hasLocalPicture(params);
        }
        // Otherwise it needs exactly one attachment, and a full share bean is built just to test
        // for it. The bean is non-null only when it has a non-empty target URL.
        int size = params.getAttachmentList().size();
        if (size != 1) {
            return false;
        }
        WXShareBean wxShareBean = toShareBean(params, false);
        return wxShareBean != null;
    }

    /**
     * 是否:
     * 1、图片转发模式下，首张图片的本地文件存在，则该选项可用
     * 2、单个附件且能生成带链接的朋友圈分享内容，则该选项可用
     */
    private boolean canSendWeChatFriends(ForwardParams params) {
        // Same rules as canSendWeChat, but the bean is built with isFriends set to true.
        if (params.getForwardMode() == 2) {
            return hasLocalPicture(params);
        }
        int size = params.getAttachmentList().size();
        if (size != 1) {
            return false;
        }
        WXShareBean wxShareBean = toShareBean(params, true);
        return wxShareBean != null;
    }

    /**
     * Checks only the first picture in the source data. Null source data, a null or empty picture
     * list, or an empty local path each give false before the file system is touched.
     */
    private boolean hasLocalPicture(ForwardParams params) {
        SourceData sourceData = params.getSourceData();
        if (null == sourceData) {
            return false;
        }
        List<ForwardPictureInfo> forwardPictureInfoList = sourceData.getPictureInfoList();
        if (null == forwardPictureInfoList || forwardPictureInfoList.isEmpty()) {
            return false;
        }
        ForwardPictureInfo forwardPictureInfo = forwardPictureInfoList.get(0);
        String localPath = forwardPictureInfo.getLocalPath();
        if (StringUtils.isEmpty(localPath)) {
            return false;
        }
        // File.exists runs on the calling thread, so this check touches storage while availability
        // is being computed.
        File localFile = new File(localPath);
        return localFile.exists();
    }

    /**
     * 判断单选时资源转发是否可用
     */
    private boolean hasSingleResource(ForwardParams params) {
        // Converts without SourceData, so a web attachment is judged only by its own URL and never
        // by any stored web JSON.
        int size = params.getAttachmentList().size();
        if (size != 1) {
            return false;
        }
        Resource resource = toResource(params);
        return resource != null;
    }

    /**
     * 来源类型不是50且单个分享可用时可用
     */
    private boolean canForwardResource(ForwardParams params) {
        // Source type 50 is refused first. Otherwise this is exactly canForwardSingle.
        if (params.getSourceType() == 50) {
            return false;
        }
        return canForwardSingle(params);
    }

    /**
     * 来源类型为1、2、8且有附件时可用
     */
    private boolean canUseSingleAttachment(ForwardParams params) {
        int sourceType = params.getSourceType();
        return (sourceType == 1
                || sourceType == 2
                || sourceType == 8)
                && params.getAttachmentList() != null
                && !params.getAttachmentList().isEmpty();
    }

    /**
     * 判断课程分享是否可用：角色为5，来源类型符合或首个附件为类型4的聊天课程，且有附件
     */
    private boolean isTeacherCourseShare(ForwardParams params) {
        // Requires a current user auth from UserAuthManager. A missing auth gives false before the
        // attachments are read.
        if (params == null) {
            return false;
        }
        UserAuthManager userAuthManager = UserAuthManager.getInstance(context);
        CurrentUserAuth userAuth = userAuthManager.getCurrentAuth();
        if (userAuth == null) {
            return false;
        }
        int role = userAuth.getRole();

        int sourceType = params.getSourceType();
        // A first attachment whose chat course has type 4 counts as a shared tool, and that lets
        // any source type pass the source-type part of the test.
        boolean isSharedTool = false;
        List<Attachment> attachment = params.getAttachmentList();
        if (!attachment.isEmpty()) {
            AttChatCourse att_chat_course = attachment.get(0).getAtt_chat_course();
            if (att_chat_course != null && att_chat_course.getType() == 4) {
                isSharedTool = true;
            }
        }
        // Role 5 is required in every case. The result is then true for one of the listed source
        // types or a shared tool, and only when the attachment list is not empty.
        boolean isTeacherShareCondition = role == 5
                && (sourceType == 3
                || sourceType == 6
                || sourceType == 7
                || sourceType == 1
                || sourceType == 2
                || sourceType == 15
                || isSharedTool
                || sourceType == 25
                || sourceType == 41)
                && attachment != null
                && !attachment.isEmpty();
        return isTeacherShareCondition;
    }

    public Resource toResource(ForwardParams params) {
        // Passes null SourceData, so web attachments go through the attachment-based branch only.
        return toResource(null, params);
    }

    public Resource toResource(SourceData sourceData, ForwardParams params) {
        // Like the availability checks, this needs exactly one attachment. An empty list or
        // several attachments give null.
        List<Attachment> attachmentList = params.getAttachmentList();
        if (attachmentList == null || attachmentList.size() != 1) {
            return null;
        }
        Attachment attachment = attachmentList.get(0);
        if (attachment == null) {
            return null;
        }
        // Selects the conversion by attachment type. Types not handled below fall through and give
        // null.
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == Attachment.TYPE_PERIODICAL || attachmentType == Attachment.TYPE_NEWSPAPER
                || attachmentType == Attachment.TYPE_RSS || attachmentType == Attachment.TYPE_SUBJECT) {
            // Periodical, newspaper, RSS and subject attachments share toSubjectResource, which
            // picks its branch by subject category.
            return toSubjectResource(attachment);
        } else if (attachmentType == Attachment.TYPE_TOPIC) {
            // 话题
            Resource resource = null;
            // A topic without a share URL gives no resource.
            AttTopic attTopic = attachment.getAtt_topic();
            if (attTopic == null || StringUtils.isEmpty(attTopic.getShareUrl())) {
                return null;
            }
            ResTopic resTopic = new ResTopic();
            resTopic.setCircleId(attTopic.getAtt_group().getId());
            resTopic.setBbsid(attTopic.getAtt_group().getBbsId());
            resTopic.setCircleName(attTopic.getAtt_group().getName());
            // The numeric id is turned into a string by concatenation. The same string is used as
            // the resource key.
            resTopic.setId(attTopic.getId() + "");
            List<String> images = attTopic.getImages();
            if (images == null) {
                images = new ArrayList<>();
            }
            // At most five images are kept. For example, 8 images become the first 5. The kept
            // list is a subList view of the topic's own list.
            if (!images.isEmpty() && images.size() > 5) {
                // 资源图片数目不得超过5个
                resTopic.setImgs(images.subList(0, 5));
            } else {
                resTopic.setImgs(images);
            }
            // The title falls back first to the first 80 characters of the content, then to a
            // fixed placeholder when both are empty.
            String title = attTopic.getTitle();
            if (StringUtils.isEmpty(title)) {
                title = truncateTitle(attTopic.getContent());
            }
            resTopic.setTitle(StringUtils.isEmpty(title) ? "未命名话题" : title);
            resTopic.setShareUrl(attTopic.getShareUrl());
            resTopic.setCreaterId(attTopic.getCreatorId());
            resTopic.setCreaterName(attTopic.getCreatorName());
            // The key is the topic id and the catalog id is fixed. The content is the whole
            // ResTopic serialised with the shared Gson.
            resource = new Resource();
            resource.setKey(attTopic.getId() + "");
            resource.setCataid("100000020");
            Gson gson = GsonProvider.getGson();
            resource.setContent(gson.toJson(resTopic));
            return resource;
        } else if (attachmentType == Attachment.TYPE_NOTE) {
            // 笔记
            Resource resource = null;
            AttNote att_note = attachment.getAtt_note();
            // A note without a share URL gives no resource, just as for topics.
            if (att_note == null || StringUtils.isEmpty(att_note.getShareUrl())) {
                return null;
            }
            ResNote resNote = new ResNote();
            resNote.setCreaterId(att_note.getCreatorId());
            resNote.setCreaterName(att_note.getCreatorName());
            resNote.setCid(att_note.getCid());
            resNote.setIsRtf(att_note.getIsRtf());
            List<String> images = att_note.getImages();
            if (images == null) {
                images = new ArrayList<>();
            }
            // The same five-image cap as for topics.
            if (!images.isEmpty() && images.size() > 5) {
                // 资源图片数目不得超过5个
                resNote.setImgs(images.subList(0, 5));
            } else {
                resNote.setImgs(images);
            }
            // The title falls back to the first 80 characters of the plain-text content, then to a
            // fixed placeholder.
            String title = att_note.getTitle();
            if (StringUtils.isEmpty(title)) {
                title = truncateTitle(att_note.getContentTxt());
            }
            resNote.setTitle(StringUtils.isEmpty(title) ? "未命名笔记" : title);
            resNote.setShareUrl(att_note.getShareUrl());
            // Keyed by the note's cid rather than a numeric id.
            resource = new Resource();
            resource.setKey(att_note.getCid());
            resource.setCataid("100000021");
            Gson gson = GsonProvider.getGson();
            resource.setContent(gson.toJson(resNote));
            return resource;
        } else if (attachmentType == Attachment.TYPE_MICRO_COURSE) {
            // Unlike topics and notes, no URL is required. Any non-null micro course gives a
            // resource.
            MicroCourse microCourse = attachment.getAtt_micro_course();
            if (microCourse == null) {
                return null;
            }
            ResMicroCourse resMicroCourse = new ResMicroCourse();
            resMicroCourse.setCover(microCourse.getCover());
            resMicroCourse.setInsertTime(microCourse.getInsertTime());
            resMicroCourse.setPuid(microCourse.getPuid());
            resMicroCourse.setTitle(microCourse.getTitle());
            resMicroCourse.setUrl(microCourse.getUrl());
            resMicroCourse.setUuid(microCourse.getUuid());
            Resource resource = new Resource();
            resource.setCataid("100000026");
            // The catalog name is looked up in ResourceCata.cataNames under the same id that is
            // set as cataid, so the two stay paired.
            resource.setCataName(ResourceCata.cataNames.get("100000026"));
            // The key is the micro-course uuid, read back from the copy just built.
            resource.setKey(resMicroCourse.getUuid());
            Gson gson = GsonProvider.getGson();
            resource.setContent(gson.toJson(resMicroCourse));
            return resource;
        } else if (attachmentType == Attachment.TYPE_CHAT_COURSE) {
            // resource stays null unless live params exist, so a chat course without them returns
            // null through the shared return.
            Resource resource = null;
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse == null) {
                return null;
            }
            LiveParams liveParams = attChatCourse.getLiveParams();
            if (liveParams != null) {
                ResLive resLive = new ResLive();
                resLive.setLiveId(liveParams.getLiveId());
                resLive.setLogo(liveParams.getIconUrl());
                resLive.setStreamName(liveParams.getStreamName());
                resLive.setPullUrl(liveParams.getPullUrl());
                resLive.setDownUrl(liveParams.getDownUrl());
                resLive.setSubTitle(attChatCourse.getSubTitle());
                resLive.setTitle(attChatCourse.getTitle());
                resLive.setToolbarType(attChatCourse.getToolbarType());
                resLive.setType(attChatCourse.getType());
                resLive.setUserName(liveParams.getUserName());
                resource = new Resource();
                resource.setCataid("100000022");
                // Keyed by stream name, not by live id.
                resource.setKey(liveParams.getStreamName());
                Gson gson = GsonProvider.getGson();
                resource.setContent(gson.toJson(resLive));
            }
            return resource;
        } else if (attachmentType == Attachment.TYPE_WEB) {
            // When SourceData carries web JSON, that JSON decides the result and the attachment's
            // own web fields are ignored.
            if (sourceData != null && !StringUtils.isEmpty(sourceData.getResWebJson())) {
                Resource resource = null;
                try {
                    JSONObject jsonObject = new JSONObject(sourceData.getResWebJson());
                    String cataId = jsonObject.optString("cataid");
                    // Only JSON whose cataid equals the fixed web catalog id is used. Any other
                    // value, or a missing one, gives null.
                    if (!StringUtils.isEqual(cataId, "100000015")) {
                        return null;
                    }
                    // The Resource is created before content is checked. JSON without a content
                    // object returns a non-null Resource with no cataid, key or content set.
                    resource = new Resource();
                    JSONObject jsonContent = jsonObject.optJSONObject("content");
                    if (jsonContent != null) {
                        ResWeb resWeb = ResWeb.parse(jsonContent.toString());
                        resource.setCataid(cataId);
                        resource.setKey(resWeb.getResUid());
                        resource.setContent(jsonContent.toString());
                        // With no resUid, the key is a hash of the resource URL with one trailing
                        // slash removed. So "a/b/" and "a/b" get the same key.
                        if (EmptyUtil.isBlank(resource.getKey())) {
                            String resUrl = resWeb.getResUrl();
                            if (resUrl.lastIndexOf("/") == resUrl.length() - 1) {
                                resUrl = resUrl.substring(0, resUrl.length() - 1);
                                resource.setKey(StringHasher.hash(resUrl));
                            } else {
                                resource.setKey(StringHasher.hash(resUrl));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException is only printed. The method then returns whatever resource
                    // holds: null if parsing failed at the start, or a partly filled Resource.
                    e.printStackTrace();
                }
                return resource;
            }
            // The attachment-based path fills the web fields only when the page has a URL. Without
            // a URL no resource is made.
            ResWeb resWeb = new ResWeb();
            AttWebPage webPage = attachment.getAtt_web();
            if (webPage != null && !StringUtils.isEmpty(webPage.getUrl())) {
                resWeb.setResTitle(webPage.getTitle());
                resWeb.setResUrl(webPage.getUrl());
                resWeb.setResContent(webPage.getContent());
                resWeb.setToolbarType(webPage.getToolbarType());
            }
            String resUrl = resWeb.getResUrl();
            if (StringUtils.isEmpty(resUrl)) {
                return null;
            }
            Resource resource = new Resource();
            resource.setCataid("100000015");
            // Only one trailing slash is removed, so "x//" is hashed as "x/". The hashed form is
            // the key, and the content keeps the URL as given.
            if (resUrl.lastIndexOf("/") == resUrl.length() - 1) {
                resUrl = resUrl.substring(0, resUrl.length() - 1);
                resource.setKey(StringHasher.hash(resUrl));
            } else {
                resource.setKey(StringHasher.hash(resUrl));
            }
            Gson gson = GsonProvider.getGson();
            resource.setContent(gson.toJson(resWeb));
            return resource;
        } else if (attachmentType == Attachment.TYPE_NOTICE) {
            // A notice needs no URL. Any non-null NoticeInfo gives a resource.
            NoticeInfo noticeInfo = attachment.getAtt_notice();
            if (noticeInfo == null) {
                return null;
            }
            ResNotice resNotice = new ResNotice();
            // Numeric creator ids are turned into strings by concatenation to fit ResNotice's
            // string fields.
            resNotice.setCreaterId(noticeInfo.getCreaterId() + "");
            resNotice.setCreaterName(noticeInfo.getCreaterName());
            resNotice.setCreaterPuid(noticeInfo.getCreaterPuid() + "");
            resNotice.setId(noticeInfo.getId());
            String title = noticeInfo.getTitle();
            // With an empty title the truncated content is used. If the content is empty as well,
            // truncateTitle returns null and the title stays null, with no placeholder as in
            // topics and notes.
            resNotice.setTitle(StringUtils.isEmpty(title) ? truncateTitle(noticeInfo.getContent()) : title);
            resNotice.setIdCode(noticeInfo.getIdCode());
            resNotice.setLogo(noticeInfo.getLogo());
            resNotice.setInsertTime(noticeInfo.getInsertTime());
            resNotice.setSourceType(noticeInfo.getSourceType());
            Resource resource = new Resource();
            resource.setKey(noticeInfo.getId() + "");
            resource.setCataid("100000028");
            Gson gson = GsonProvider.getGson();
            resource.setContent(gson.toJson(resNotice));
            return resource;
        } else if (attachmentType == Attachment.TYPE_NOTE_FOLDER) {
            // Only a note folder with notebook data gives a resource. The notebook's cid, name,
            // introduction and opened state are copied into a fresh NoteBook keyed by cid.
            if (attachment.getAtt_notebook() != null) {
                NoteBook noteBook = new NoteBook();
                noteBook.setCid(attachment.getAtt_notebook().getCid());
                noteBook.setName(attachment.getAtt_notebook().getName());
                noteBook.setIntroduce(attachment.getAtt_notebook().getIntroduce());
                noteBook.setOpenedState(attachment.getAtt_notebook().getOpenedState());

                Resource resource = new Resource();
                resource.setCataid("100000023");
                resource.setKey(noteBook.getCid());
                Gson gson = new Gson();
                resource.setContent(gson.toJson(noteBook));
                return resource;
            }
        }
        // Reached by every type without its own branch, and by a note folder without notebook
        // data.
        return null;
    }

    private static Resource toSubjectResource(Attachment attachment) {
        // Without subject data there is nothing to convert, whatever the attachment type.
        AttSubject subject = attachment.getAtt_subject();
        if (subject == null) {
            return null;
        }
        Resource resource = null;
        // Category 0 uses the unified category id as cataid and the aid as key. The content is the
        // subject settings as JSON, and null settings become the JSON literal null.
        if (subject.getCategory() == 0) {
            resource = new Resource();
            resource.setCataid(subject.getUnifiedCateID());
            resource.setKey(subject.getAid());
            Gson gson = GsonProvider.getGson();
            SubjectSettings settings = subject.getSettings();
            resource.setContent(gson.toJson(settings));
        } else if (subject.getCategory() == 1) {
            // In category 1 the transfer key decides the form. Blank means the same result as
            // category 0.
            if (StringUtils.isBlank(subject.getTransferKey())) {
                // 没有transferKey时，与category为0的处理相同
                resource = new Resource();
                resource.setCataid(subject.getUnifiedCateID());
                resource.setKey(subject.getAid());
                Gson gson = GsonProvider.getGson();
                SubjectSettings settings = subject.getSettings();
                resource.setContent(gson.toJson(settings));
            } else {
                String[] keys = null;
                if (subject != null && !StringUtils.isEmpty(subject.getTransferKey())) {
                    keys = subject.getTransferKey().split("_");
                }
                // The transfer key must split on "_" into at least two parts. For "abc_123" the
                // source is "abc" and the key stays "abc_123". A key without an underscore leaves
                // resource null.
                if (keys != null && keys.length > 1) {
                    ResWeb resWeb = new ResWeb();
                    resWeb.set_source_(keys[0]);
                    resWeb.setResUid(subject.getTransferKey());
                    // The web resource is built from the chapter fields and gets toolbar type 2,
                    // with the settings' source config copied over when settings exist.
                    resWeb.setToolbarType(2);
                    resWeb.setResLogo(subject.getChapterLogo());
                    resWeb.setResTitle(subject.getChapterTitle());
                    resWeb.setResUrl(subject.getChapterLink());
                    SubjectSettings settings = subject.getSettings();
                    if (settings != null) {
                        resWeb.setSourceConfig(settings.getSourceConfig());
                    }
                    resource = new Resource();
                    resource.setKey(subject.getTransferKey());
                    resource.setCataid("100000015");
                    Gson gson = GsonProvider.getGson();
                    resource.setContent(gson.toJson(resWeb));
                }
            }
        }
        // Any category other than 0 or 1 also returns null here.
        return resource;
    }

    /**
     * 处理资源笔记，话题的标题如果为空直接取内容的前80个字符
     *
     * @param contentText 内容文本
     * @return 标题
     */
    public static String truncateTitle(String contentText) {
        // Null or empty text gives null, so callers must supply their own placeholder. Longer text
        // is cut to 80 chars: 100 characters become the first 80, and 80 or fewer come back
        // unchanged.
        if (!StringUtils.isEmpty(contentText)) {
            if (contentText.length() > 80) {
                return contentText.substring(0, 80);
            } else {
                return contentText;
            }
        }
        return null;
    }

    /**
     * 将唯一的附件转换为微信分享内容WXShareBean，没有分享链接时返回null
     *
     * @param params    转发参数
     * @param isFriends 是否分享到朋友圈
     * @return 微信分享内容
     */
    public WXShareBean toShareBean(ForwardParams params, boolean isFriends) {
        // Needs exactly one non-null attachment. Otherwise the result is null.
        List<Attachment> attachmentList = params.getAttachmentList();
        if (attachmentList == null || attachmentList.size() != 1) {
            return null;
        }
        Attachment attachment = attachmentList.get(0);
        if (attachment == null) {
            return null;
        }
        WXShareBean wxShareBean = buildShareBean(attachment, isFriends);
        // A bean without a target URL is discarded. This is what ties the OPTION_WECHAT
        // availability checks to having a link.
        if (wxShareBean == null || StringUtils.isEmpty(wxShareBean.getWithTargetUrl())) {
            return null;
        }
        return wxShareBean;
    }

    /**
     * 将附件转换为微信分享
     *
     * @param attachment 附件
     * @param isFriends  是否分享到朋友圈
     * @return 转换后的微信分享
     */
    private WXShareBean buildShareBean(Attachment attachment, boolean isFriends) {
        // Stays null for any attachment type not listed below, so such attachments cannot be
        // shared this way.
        WXShareBean wxShareBean = null;
        if (attachment == null) {
            return null;
        }
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == Attachment.TYPE_TOPIC) {
            // 话题
            wxShareBean = topicShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_NOTE) {
            // 资源笔记
            wxShareBean = noteShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_SUBJECT || attachmentType == Attachment.TYPE_NEWSPAPER
                || attachmentType == Attachment.TYPE_PERIODICAL) {
            // Subject, newspaper and periodical attachments are shared only when their settings
            // exist and their level is at most 200. A level of 201 or more gives no bean.
            if (attachment.getAtt_subject() != null
                    && attachment.getAtt_subject().getSettings() != null
                    && attachment.getAtt_subject().getSettings().getLevel() <= 200) {
                wxShareBean = subjectShare(attachment, isFriends);
            }
        } else if (attachmentType == Attachment.TYPE_REGION) {
            // 地区
            wxShareBean = regionShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_COURSE) {
            wxShareBean = courseShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_NOTICE) {
            wxShareBean = noticeShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_GROUP) {
            wxShareBean = groupShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_APP_DOWNLOAD) {
            wxShareBean = appDownloadShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_CHAT_COURSE) {
            // 直播
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse != null) {
                // Only chat courses of type 4 are shared. Other types give null.
                if (attChatCourse.getType() == 4) {
                    wxShareBean = liveShare(attachment, isFriends);
                }
            }
        } else if (attachmentType == Attachment.TYPE_WEB) {
            // 网址
            wxShareBean = webShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_CLOUD_FILE) {
            // 云盘
            wxShareBean = cloudDiskShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_VIDEO) {
            // 视频
            wxShareBean = videoShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_BOOK) {
            wxShareBean = bookShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_MICRO_COURSE) {
            wxShareBean = microCourseShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_CLASS_QRCODE_INFO) {
            wxShareBean = classQrCodeShare(attachment, isFriends);
        } else if (attachmentType == Attachment.TYPE_MEETING_NOTE) {
            wxShareBean = meetingNoteShare(attachment, isFriends);
        }
        return wxShareBean;
    }

    private WXShareBean meetingNoteShare(Attachment attachment, boolean isFriends) {
        // The target URL and title come from the meeting note. The text comes from the card
        // content only when a CardInfo is present.
        WXShareBean wxShareBean = new WXShareBean();
        MeetingNote meetingNote = attachment.getAtt_meeting_note();
        wxShareBean.setWithTargetUrl(meetingNote.getShareurl());
        wxShareBean.setTitleText(meetingNote.getTitle());
        CardInfo cardInfo = attachment.getCardInfo();
        if (null != cardInfo) {
            wxShareBean.setWithText(cardInfo.getContent());
            wxShareBean.setIsFrients(isFriends);
        }
        return wxShareBean;
    }

    private WXShareBean classQrCodeShare(Attachment attachment, boolean isFriends) {
        // The URL, title and description come from the class QR code info. When the course logo is
        // empty the media falls back to the drawable name "ic_web_link".
        AttClassQRCodeInfo attClassQRCodeInfo = attachment.getAtt_class_qrcode_info();
        if (attClassQRCodeInfo != null) {
            String courseQrcodeUrl = attClassQRCodeInfo.getUrl();
            String title = attClassQRCodeInfo.getCourseName();
            WXShareBean wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(courseQrcodeUrl);
            wxShareBean.setTitleText(title);
            String cover = attClassQRCodeInfo.getCourseLogo();
            wxShareBean.setWithMedia(StringUtils.isEmpty(cover) ? "ic_web_link" : cover);
            wxShareBean.setWithText(attClassQRCodeInfo.getCourseDescription());
            wxShareBean.setIsFrients(isFriends);
            return wxShareBean;
        }
        return null;
    }

    /**
     * A micro course with a blank URL is refused here, before toShareBean's own URL check.
     */
    private WXShareBean microCourseShare(Attachment attachment, boolean isFriends) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null || StringUtils.isBlank(microCourse.getUrl())) {
            return null;
        }
        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(microCourse.getUrl());
        shareBean.setIsFrients(isFriends);
        shareBean.setTitleText(microCourse.getTitle());
        String cover = microCourse.getCover();
        shareBean.setWithMedia(StringUtils.isEmpty(cover) ? "ic_web_link" : cover);
        shareBean.setWithText(microCourse.getDescription());
        return shareBean;
    }

    private WXShareBean bookShare(Attachment attachment, boolean isFriends) {
        // Book URL, title, content and cover are copied as they are, with the same "ic_web_link"
        // fallback for an empty cover.
        AttBook attBook = attachment.getAtt_book();
        if (attBook != null) {
            String bookRUL = attBook.getBookUrl();
            String title = attBook.getBookTitle();
            WXShareBean wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(bookRUL);
            wxShareBean.setTitleText(title);
            String cover = attBook.getBookCoverUrl();
            wxShareBean.setWithMedia(StringUtils.isEmpty(cover) ? "ic_web_link" : cover);
            wxShareBean.setWithText(attBook.getBookContent());
            wxShareBean.setIsFrients(isFriends);
            return wxShareBean;
        }
        return null;
    }

    /**
     * 只用于云盘(分享云盘文件/文件夹到微信)
     *
     * @param attachment 附件
     * @param isFriends  是否分享到朋友圈
     * @return 微信分享内容
     */
    private WXShareBean cloudDiskShare(Attachment attachment, boolean isFriends) {
        AttCloudDiskFile attCloudDiskFile = attachment.getAtt_clouddisk();
        if (attCloudDiskFile != null) {
            String title = attCloudDiskFile.getName();
            // The link comes from ForwardHelper2 and the media is an icon name chosen by
            // CloudDiskFileUtils2 for this file, never a remote image. The text is always empty.
            String link = ForwardHelper2.getCloudDiskShareUrl(attCloudDiskFile);
            String cover = CloudDiskFileUtils2.getIconName(context, attCloudDiskFile);
            WXShareBean wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(link);
            wxShareBean.setTitleText(title);
            wxShareBean.setWithMedia(cover);
            wxShareBean.setWithText("");
            wxShareBean.setIsFrients(isFriends);
            return wxShareBean;
        }
        return null;
    }

    private WXShareBean webShare(Attachment attachment, boolean isFriends) {
        // The page URL, title, content and logo are copied as they are. An empty logo falls back
        // to "ic_web_link".
        AttWebPage attWebPage = attachment.getAtt_web();
        if (attWebPage != null) {
            String link = attWebPage.getUrl();
            String title = attWebPage.getTitle();
            WXShareBean wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(link);
            wxShareBean.setTitleText(title);
            String cover = attWebPage.getLogo();
            wxShareBean.setWithMedia(StringUtils.isEmpty(cover) ? "ic_web_link" : cover);
            wxShareBean.setWithText(attWebPage.getContent());
            wxShareBean.setIsFrients(isFriends);
            return wxShareBean;
        }
        return null;
    }

    private WXShareBean topicShare(Attachment att, boolean isFriends) {
        WXShareBean wxShareBean = new WXShareBean();
        AttTopic attTopic = att.getAtt_topic();
        String title = attTopic.getTitle();
        String link = attTopic.getShareUrl();
        String content = attTopic.getContent();
        String creatorName = attTopic.getCreatorName();
        List<String> images = attTopic.getImages();
        // An empty title becomes the fixed topic placeholder, so the second check that follows can
        // never change anything further.
        if (StringUtils.isEmpty(title)) {
            title = "话题";
        }
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)) {
            title = "话题";
        }
        // The text becomes "name\r\ncontent" when both are present, only the content when the name
        // is empty, only the name when the content is empty, and an empty string when both are
        // missing.
        if (StringUtils.isEmpty(creatorName) && StringUtils.isEmpty(content)) {
            creatorName = "";
        } else if (StringUtils.isEmpty(creatorName) && !StringUtils.isEmpty(content)) {
            creatorName = attTopic.getContent();
        } else if (!StringUtils.isEmpty(creatorName) && StringUtils.isEmpty(content)) {
            // 只有创建者名称时保持不变
        } else {
            creatorName = attTopic.getCreatorName() + "\r\n" + attTopic.getContent();
        }
        String imagePath = null;
        // Only the first image is used, rewritten by ActivityUtils into a 100 by 100 resized URL.
        // Without images the media is null.
        if (!(images == null || images.isEmpty())) {
            imagePath = images.get(0);
            imagePath = ActivityUtils.getResizedImageUrl(imagePath, 100, 100, 1);
        }
        wxShareBean.setIsFrients(isFriends);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(creatorName);
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setWithMedia(imagePath);
        return wxShareBean;
    }

    private WXShareBean noteShare(Attachment att, boolean isFriends) {
        WXShareBean wxShareBean = new WXShareBean();
        // Built the same way as topicShare, but from the note's plain-text content, with the note
        // placeholder as title.
        AttNote attNote = att.getAtt_note();
        String link = attNote.getShareUrl();
        String title = attNote.getTitle();
        String content = attNote.getContentTxt();
        String creatorName = attNote.getCreatorName();
        List<String> images = attNote.getImages();
        if (StringUtils.isEmpty(title)) {
            title = "笔记";
        }
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)) {
            title = "笔记";
        }
        // Same four cases as for topics, joining the name and the note's plain text with "\r\n".
        if (StringUtils.isEmpty(creatorName) && StringUtils.isEmpty(content)) {
            creatorName = "";
        } else if (StringUtils.isEmpty(creatorName) && !StringUtils.isEmpty(content)) {
            creatorName = attNote.getContentTxt();
        } else if (!StringUtils.isEmpty(creatorName) && StringUtils.isEmpty(content)) {
            // 只有创建者名称时保持不变
        } else {
            creatorName = attNote.getCreatorName() + "\r\n" + attNote.getContentTxt();
        }
        String imagePath = null;
        // As for topics, the first image is resized to 100 by 100, and without images the media is
        // null.
        if (!(images == null || images.isEmpty())) {
            imagePath = images.get(0);
            imagePath = ActivityUtils.getResizedImageUrl(imagePath, 100, 100, 1);
        }
        wxShareBean.setIsFrients(isFriends);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(creatorName);
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setWithMedia(imagePath);
        return wxShareBean;
    }

    private WXShareBean videoShare(Attachment attachment, boolean isFriends) {
        WXShareBean wxShareBean = new WXShareBean();
        AttVideo attVideo = attachment.getAtt_video();
        // A video without objectId2 gives no bean.
        if (attVideo == null || StringUtils.isBlank(attVideo.getObjectId2())) {
            return null;
        }
        // The share URL is formatted from objectId2 and resid. A null resid is written as the text
        // "null".
        String shareUrl = String.format("https://video-host.example/share/%s/playVideo?resid=%s&version=1", attVideo.getObjectId2(), attVideo.getResid());
        String title = attVideo.getFileTitle();
        if (StringUtils.isEmpty(title)) {
            title = "视频";
        }
        String cover = attVideo.getCoverUrl();
        wxShareBean.setIsFrients(isFriends);
        // The title slot always holds the fixed video label, and the file title, or the same label
        // when it is empty, goes into the text.
        wxShareBean.setTitleText("视频");
        wxShareBean.setWithText(title);
        wxShareBean.setWithTargetUrl(shareUrl);
        wxShareBean.setWithMedia(cover);
        return wxShareBean;
    }

    private WXShareBean subjectShare(Attachment attachment, boolean isFriends) {
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null) {
            return null;
        }
        String link = null;
        String cover = null;
        String title = null;
        String content = null;
        // Periodicals and the other subject types differ in two ways: in category 1 a periodical
        // takes its title from the category name, and for the friends target a periodical title
        // has " - content" appended on a new line.
        if (attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL) {
            if (attSubject.getCategory() == 0) {
                link = attSubject.getSubjectLink();
                cover = attSubject.getSubjectLogo();
                title = attSubject.getSubjectTitle();
                content = attSubject.getSubjectDescription();
                if (StringUtils.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils.isEmpty(content)) {
                    content = "";
                }
                if (isFriends) {
                    // For example, title "A" and content "B" become "A\n - B". The empty-string
                    // defaults just above mean missing parts never print as "null".
                    title = title + "\n - " + content;
                }
            } else if (attSubject.getCategory() == 1) {
                link = attSubject.getChapterLink();
                cover = attSubject.getChapterLogo();
                title = attSubject.getCategoryName();
                content = attSubject.getChapterDescription();
                if (StringUtils.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils.isEmpty(content)) {
                    content = "";
                }
                if (isFriends) {
                    title = title + "\n - " + content;
                }
            }
        } else {
            // Other subject types take category 0 data from the subject fields and category 1 data
            // from the chapter fields, with no friends-specific title.
            if (attSubject.getCategory() == 0) {
                link = attSubject.getSubjectLink();
                cover = attSubject.getSubjectLogo();
                title = attSubject.getSubjectTitle();
                content = attSubject.getSubjectDescription();
                if (StringUtils.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils.isEmpty(content)) {
                    content = "";
                }
            } else if (attSubject.getCategory() == 1) {
                link = attSubject.getChapterLink();
                cover = attSubject.getChapterLogo();
                title = attSubject.getChapterTitle();
                content = attSubject.getChapterDescription();
                if (StringUtils.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils.isEmpty(content)) {
                    content = "";
                }
            }
        }
        // A category other than 0 or 1 leaves every field null, and the null link makes
        // toShareBean reject the bean.
        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setWithMedia(cover);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(content);
        wxShareBean.setIsFrients(isFriends);
        return wxShareBean;
    }

    private WXShareBean regionShare(Attachment attachment, boolean isFriends) {
        Region region = attachment.getAtt_region();
        if (region == null) {
            return null;
        }
        // The region's app URL, logo and name are used, and the creator name fills the text slot.
        String link = region.getAppUrl();
        String cover = region.getAppLogo();
        String title = region.getName();
        String content = region.getCreatorName();
        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setWithMedia(cover);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(content);
        wxShareBean.setIsFrients(isFriends);
        return wxShareBean;
    }

    private WXShareBean courseShare(Attachment attachment, boolean isFriends) {
        AttCourse attCourse = attachment.getAtt_course();
        if (attCourse == null) {
            return null;
        }
        // All four fields come from the course's knowledge fields with no fallbacks, so a null URL
        // is rejected later by toShareBean.
        String link = attCourse.getKnowledgeUrl();
        String cover = attCourse.getKnowledgeLogo();
        String title = attCourse.getKnowledgeLabel();
        String content = attCourse.getKnowledgeContent();
        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setWithMedia(cover);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(content);
        wxShareBean.setIsFrients(isFriends);
        return wxShareBean;
    }

    private WXShareBean noticeShare(Attachment attachment, boolean isFriends) {
        NoticeInfo noticeInfo = attachment.getAtt_notice();
        if (noticeInfo == null) {
            return null;
        }
        String link = noticeInfo.getShareUrl();
        String cover = noticeInfo.getLogo();
        String title = noticeInfo.getTitle();
        String content = noticeInfo.getContent();
        // An empty title becomes the fixed notice placeholder. The content is used as it is, even
        // when empty.
        if (StringUtils.isEmpty(title)) {
            title = "通知";
        }
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)) {
            title = "通知";
        }
        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setWithMedia(cover);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(content);
        wxShareBean.setIsFrients(isFriends);
        return wxShareBean;
    }

    private WXShareBean groupShare(Attachment attachment, boolean isFriends) {
        AttGroupInfo attGroupInfo = attachment.getAtt_group();
        if (attGroupInfo == null) {
            return null;
        }
        // Only a link and the group name are set, with no media and no text.
        String link = attGroupInfo.getShareUrl();
        String title = attGroupInfo.getGroupName();
        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setTitleText(title);
        wxShareBean.setIsFrients(isFriends);
        return wxShareBean;
    }

    private WXShareBean appDownloadShare(Attachment attachment, boolean isFriends) {
        AppDownLoadObj appDownLoadObj = attachment.getAtt_appdownload();
        if (appDownLoadObj != null) {
            // The download URL, app title and description fill the bean. No media is set.
            String link = appDownLoadObj.getDownloadUrl();
            String title = appDownLoadObj.getAppTitle();
            WXShareBean wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(link);
            wxShareBean.setTitleText(title);
            wxShareBean.setWithText(appDownLoadObj.getDescription());
            wxShareBean.setIsFrients(isFriends);
            return wxShareBean;
        }
        return null;
    }

    public WXShareBean liveShare(Attachment attachment, boolean isFriends) {
        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
        // A chat course without live params gives no bean. The link itself is built by
        // ForwardHelper2 from the whole attachment.
        if (attChatCourse.getLiveParams() == null) {
            return null;
        }
        String link = ForwardHelper2.getLiveShareUrl(attachment);
        String title = attChatCourse.getTitle();
        String content = attChatCourse.getSubTitle();
        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(link);
        wxShareBean.setTitleText(title);
        // An empty title falls back to the fixed live label. An empty subtitle is replaced by a
        // single space, so the text is never empty.
        if (StringUtils.isEmpty(wxShareBean.getTitleText())) {
            wxShareBean.setTitleText("直播");
        }
        wxShareBean.setWithText(content);
        if (StringUtils.isEmpty(wxShareBean.getWithText())) {
            wxShareBean.setWithText(" ");
        }
        wxShareBean.setIsFrients(isFriends);
        return wxShareBean;
    }

    /**
     * 设置转发监听器
     *
     * @param forwardListener 转发监听器
     */
    public void setOnForwardListener(ForwardListener forwardListener) {
        this.forwardListener = forwardListener;
    }

    /**
     * 转发监听器
     */
    public interface ForwardListener {

        /**
         * Called for OPTION_FORWARD_SINGLE, after onOptionChosen.
         */
        void onPrimaryAction();

        /**
         * Receives the option string before each numbered action, from both the grid and
         * onOptionClick. The More item does not call it.
         */
        void onOptionChosen(String option);

        /**
         * Called for OPTION_SEND_TO_CHAT.
         */
        void onSecondaryAction();

        /**
         * Called for OPTION_SEND_TO_GROUP.
         */
        void onThirdAction();

        /**
         * Called for OPTION_SHARE.
         */
        void onFourthAction();

        /**
         * Called for OPTION_GENERAL.
         */
        void onFifthAction();

        /**
         * Called for OPTION_SHARE_TO_FRIENDS.
         */
        void onSixthAction();

        /**
         * Called for OPTION_SAVE.
         */
        void onSeventhAction();

        /**
         * Called for OPTION_WECHAT.
         */
        void onEighthAction();

        /**
         * Called for OPTION_WECHAT_FRIENDS.
         */
        void onNinthAction();

        /**
         * Called for OPTION_WECHAT_OTHER.
         */
        void onTenthAction();

        void onEleventhAction();

        /**
         * Called for OPTION_TEACHER_COURSE.
         */
        void onTwelfthAction();

        /**
         * Called for OPTION_COPY.
         */
        void onThirteenthAction();

        /**
         * Called for OPTION_SAVE_LOCAL.
         */
        void onFourteenthAction();

        /**
         * Called for OPTION_FORWARD.
         */
        void onFifteenthAction();

        /**
         * Called for OPTION_SUBJECT.
         */
        void onSixteenthAction();

        /**
         * Called only by the More item that setOptions adds when more than seven options were
         * passed in.
         */
        void onMoreClicked();

        /**
         * Called for OPTION_RESOURCE.
         */
        void onSeventeenthAction();

        void onEighteenthAction();

        /**
         * Called for OPTION_FORWARD_RESOURCE.
         */
        void onNineteenthAction();
    }
}
