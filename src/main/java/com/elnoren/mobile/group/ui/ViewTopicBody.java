/*
 * Shows one group topic and turns taps, long presses and menu choices on it into listener
 * callbacks or page launches. The view shows the author header, the title and text with clickable
 * mentions, links and folder prefix, the content images, attachments, the score, and the praise,
 * reply and reward summaries. Callers register a TopicBodyListener and then call bindTopic, which
 * stores topic, folder and view mode and hands each part to its own setter. Later setters such as
 * setPraiseCount, setReplyOrder or refreshView change single parts without a full rebind. Long
 * presses build a permission-filtered popup menu. The topic, the recomputed operationAuth and the
 * suppressClick flag are shared between binding, menus and the click dispatch.
 */
package com.elnoren.mobile.group.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.CloudDiskSaver;
import com.elnoren.mobile.clouddisk.FolderChooser;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.ToolbarPopup;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttachmentMenuPopup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.note.ui.ContactPopupWindow;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.PreviewConfig;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.LinkParser;
import com.gartetor.util.LinkUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the OnClickListener for the title, content, reward, reward list and friends views, so
 * those clicks meet in one onClick that tells them apart by id or by view identity.
 */
public class ViewTopicBody extends RelativeLayout implements OnClickListener {

    /**
     * Kept from initViews and used for strings, resources, system services and every activity
     * launch in this class.
     */
    private Context context;
    private Button shareButton;
    /**
     * Set by setTopicBodyListener. Handlers that check it for null simply do nothing before a
     * listener is registered.
     */
    protected TopicBodyListener listener;
    protected Button replyOrderButton;
    protected TextView praiseButton;
    private LinearLayout imageContainer;
    protected RelativeLayout praisePanel;
    protected TextView praiseUserText;

    private View rootView;
    private LayoutInflater inflater;
    private TextView titleText, contentText, readCountText;
    private View coverView, contentLayout;
    private TextView deleteButton, editButton, praiseCountText;
    private View loadAllView, attachmentCover;
    private CircleImageView avatarView;
    private LiveStatusPoller liveRoom;
    private TextView authorText, publishTimeText, fromText, replyCountText, praiseUserTag;
    private TextView organizationText, forwardTipText, showReplyCountText, rewardButton, rewardListText, editTipText;
    private TextView friendsButton, markScoreText;
    /**
     * Built from the avatar_width and avatar_height integer resources when the view is created.
     */
    private ImageSize imageSize;
    /**
     * Holds the height from the first global layout only, because that layout listener removes
     * itself after one call.
     */
    private int bodyHeight;
    /**
     * Images decoded with these options skip both the memory cache and the disk cache and use
     * RGB_565.
     */
    private DisplayOptions displayOptions;
    private Topic topic;
    private ContactManager contactManager;
    /**
     * When true, the delete button and the Delete menu item appear whatever the server-side
     * permissions say.
     */
    private boolean superMan = false;
    /**
     * Recomputed by bindTopic and by showTopicMenu from the topic's user auth, falling back to an
     * empty OperationAuth. onClick reads it to decide canEdit.
     */
    private OperationAuth operationAuth;
    private RelativeLayout topLayout;
    private RelativeLayout topRoomLayout;
    private View praiseLayout;

    /**
     * Rebuilt on every setTopicContextImages in img_data order. The viewer receives it together
     * with the tapped index, so the two orders must match.
     */
    private ArrayList<TopicImage> topicImages;
    /**
     * 0, 1 or any other value picks the icon and label in updateReplyOrderView.
     */
    private int replyOrder;
    private int viewMode;
    private int rewardCount;
    private int mainTitleBarHeight; // 主界面标题栏高度
    /**
     * Created during initViews. It runs the delayed reset of suppressClick and receives the
     * folder-creator response from the background thread in setSourceText.
     */
    private FolderInfoHandler handler;
    private RelativeLayout titleRightLayout;
    private AttachmentViewLayout attachmentLayout;
    /**
     * A non-null folder hides Top and Unpin in the long-press menu.
     */
    private TopicFolder folder;
    /**
     * Set to true when the phone popup opens, so the TextView click that follows a phone span tap
     * is not also reported as onContentClick. It is cleared by that next click or after one
     * second.
     */
    private boolean suppressClick = false;

    /**
     * Each constructor calls initViews after super, so the inflated layout and the bound children
     * exist whichever inflation path builds the view.
     */
    public ViewTopicBody(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ViewTopicBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewTopicBody(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Order matters here. The handler and contact manager come first, the layout is inflated and
     * added to this view, and only then does bindViews look up children, because one lookup goes
     * through this view rather than rootView.
     */
    protected void initViews(Context context) {
        this.handler = new FolderInfoHandler();
        this.contactManager = ContactManager.getInstance(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's own root params are ignored and the
        // MATCH_PARENT by WRAP_CONTENT params below decide its size.
        rootView = inflater.inflate(R.layout.view_topic_body, null);
        RelativeLayout.LayoutParams rootLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, rootLayout);
        int width = this.context.getResources().getInteger(R.integer.avatar_width);
        int height = this.context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(width, height);

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888 and drops alpha, which
        // halves decoded image memory.
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayOptions.Builder().cacheInMemory(
                false).cacheOnDisk(false).decodingOptions(decodingOptions).build();

        // This must follow addView: bindViews finds rlTop through this view's findViewById, which
        // only sees rootView once it has been added.
        bindViews(rootView);

        // Removing the listener inside its first callback captures the first laid-out height only.
        // Later size changes leave bodyHeight untouched.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                bodyHeight = getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Read when bindTopic sets the delete button and when showTopicMenu builds its items, so set
     * it before either runs.
     */
    public void setIsSuperMan(boolean isSuperMan) {
        this.superMan = isSuperMan;
    }

    /**
     * Looks up every child, wires click and long-press handlers, and sets the starting state.
     * Edit, delete, reward, reward list, friends, praise count and mark score start hidden, the
     * praise panel starts gone and reply order starts disabled.
     */
    private void bindViews(View view) {
        this.readCountText = (TextView) view.findViewById(R.id.tvReadCount);
        this.coverView = view.findViewById(R.id.viewCover);
        this.avatarView = (CircleImageView) view.findViewById(R.id.ivAvatar);
        this.authorText = (TextView) view.findViewById(R.id.tvAuthor);
        this.publishTimeText = (TextView) view.findViewById(R.id.tvPublishTime);
        this.fromText = (TextView) view.findViewById(R.id.tvFrom);
        this.deleteButton = (TextView) view.findViewById(R.id.btnDel);
        replyCountText = (TextView) view.findViewById(R.id.tvReplyCount);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        this.editButton = (TextView) view.findViewById(R.id.btnEdit);
        this.editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick();
                }
            }
        });
        // Both stay hidden until bindTopic chooses their visibility from the permissions and the
        // creator check.
        this.editButton.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        this.titleText = (TextView) view.findViewById(R.id.tvTitle);
        this.titleText.setOnClickListener(this);
        this.contentText = (TextView) view.findViewById(R.id.tvContent);
        this.contentText.setOnClickListener(this);
        this.imageContainer = (LinearLayout) view.findViewById(R.id.llImage);
        this.editTipText = (TextView) view.findViewById(R.id.TvTopicEditTip);
        // A long press anywhere on the image strip opens the same topic menu as the title and
        // content.
        imageContainer.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                return true;
            }
        });
        this.praisePanel = (RelativeLayout) view.findViewById(R.id.rlPraiseUser);
        this.praiseUserText = (TextView) view.findViewById(R.id.tvPraiseUser);
        // The tag marks that a long press happened. The mention span's onClick, which fires when
        // the finger lifts, sees the tag, skips opening the user and clears it.
        titleText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                v.setTag(R.id.tag_on_long_clicked, true);
                return true;
            }
        });
        // Does the same tagging as the title, so a long press on a mention in the content does not
        // also open that user.
        this.contentText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ViewTopicBody.this.showTopicMenu();
                v.setTag(R.id.tag_on_long_clicked, true);
                return true;
            }
        });
        this.praiseButton = (TextView) view.findViewById(R.id.btnPraise);
        praiseLayout = view.findViewById(R.id.rlPraise);
        // The whole praise row is the tap target, not just the praise icon text inside it.
        praiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick();
                }
            }
        });
        this.replyOrderButton = (Button) view.findViewById(R.id.btnReplyOrder);
        replyOrderButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyOrderClick();
                }
            }
        });
        // Stays disabled until a caller passes true to setReplyOrderEnable.
        replyOrderButton.setEnabled(false);
        praisePanel.setVisibility(View.GONE);
        this.organizationText = (TextView) view.findViewById(R.id.tvOrganization);
        this.shareButton = (Button) view.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onShareClick();
            }
        });
        this.forwardTipText = (TextView) view.findViewById(R.id.tvForwardTip);

        // Found through this view rather than the passed view. This works only because initViews
        // has already added rootView.
        topLayout = (RelativeLayout) findViewById(R.id.rlTop);
        topLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                return true;
            }
        });
        loadAllView = view.findViewById(R.id.viewLoadAll);
        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAllClick();
                }
            }
        });
        rewardButton = (TextView) view.findViewById(R.id.tvReward);
        // These three views use the class-level onClick, which tells them apart by comparing view
        // references.
        rewardButton.setOnClickListener(this);
        rewardListText = (TextView) view.findViewById(R.id.tvRewardList);
        rewardListText.setOnClickListener(this);
        topRoomLayout = (RelativeLayout) view.findViewById(R.id.rlTopRoom);


        rewardButton.setVisibility(View.GONE);
        rewardListText.setVisibility(View.GONE);
        praiseUserTag = (TextView) view.findViewById(R.id.tvPraiseUserTag);
        contentLayout = view.findViewById(R.id.rlContent);

        friendsButton = (TextView) view.findViewById(R.id.btnFriends);
        friendsButton.setVisibility(View.GONE);
        friendsButton.setOnClickListener(this);

        showReplyCountText = (TextView) view.findViewById(R.id.tvShowReplyCount);

        praiseCountText = (TextView) view.findViewById(R.id.tv_praise_count);
        // Hidden until setPraiseCount receives a positive count.
        praiseCountText.setVisibility(GONE);
        titleRightLayout = (RelativeLayout) view.findViewById(R.id.rlTitleRight);
        markScoreText = (TextView) view.findViewById(R.id.ivMark);
        // Hidden until setScore shows it for the creator or for a user allowed to set scores.
        markScoreText.setVisibility(GONE);
        attachmentLayout = (AttachmentViewLayout) view.findViewById(R.id.attachmentLayout);
        attachmentCover = view.findViewById(R.id.attachmentCover);
    }

    /**
     * Returns {height, screenY}. getLocationOnScreen fills {x, y}, and slot 0 is then overwritten
     * with the height. For content 300 px tall at y 420 the result is {300, 420}. Before binding
     * it returns {0, 0}.
     */
    public int[] getContentHeightOnScreen() {
        int[] result = new int[2];
        if (contentLayout == null) {
            return result;
        }
        contentLayout.getLocationOnScreen(result);
        result[0] = contentLayout.getHeight();
        return result;
    }

    /**
     * Only positive counts are shown; zero or a negative count hides the label. For example, 12
     * shows "12" and 0 hides it.
     */
    public void setPraiseCount(int praiseCount) {
        if (praiseCount > 0) {
            praiseCountText.setText("" + praiseCount);
            praiseCountText.setVisibility(VISIBLE);
        } else {
            praiseCountText.setVisibility(GONE);
        }
    }

    /**
     * Guarded against null so it is harmless if the layout lacks the load-all view.
     */
    public void setLoadAllVisibility(int visibility) {
        if (loadAllView != null) {
            loadAllView.setVisibility(visibility);
        }
    }

    /**
     * Stores the order and redraws the button at once, so icon and label always follow the last
     * value set.
     */
    public void setReplyOrder(int sortOrder) {
        this.replyOrder = sortOrder;
        updateReplyOrderView();
    }

    /**
     * Redraws after enabling so the icon and label match the current order.
     */
    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
        updateReplyOrderView();
    }

    /**
     * Order 0 shows the invert icon with the time label, order 1 the position icon with the time
     * label, and any other value the position icon with the praise label.
     */
    private void updateReplyOrderView() {
        if (replyOrder == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_topic_reply_invert), null, null, null);
            replyOrderButton.setText(R.string.topic_body_order_tag_time);
        } else if (replyOrder == 1) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_topic_reply_position), null, null, null);
            replyOrderButton.setText(R.string.topic_body_order_tag_time);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_topic_reply_position), null, null, null);
            replyOrderButton.setText(R.string.topic_body_order_tag_parise);
        }
    }

    public void setReplyOrderVisiable(int visiable) {
        replyOrderButton.setVisibility(visiable);
    }

    public void setPraisePanelVisiable(int visiable) {
        praisePanel.setVisibility(visiable);
    }

    /**
     * Builds the long-press menu in a fixed order: Copy, Edit, Top or Unpin, Delete, Report. Each
     * item appears only if its check passes, and the chosen label is dispatched to a copy action
     * or a listener callback.
     */
    private void showTopicMenu() {
        if (listener != null) {
            // onBeforeAction is called even when no topic is bound, before the early return.
            listener.onBeforeAction();
        }
        if (topic == null) {
            return;
        }
        boolean canCopy;
        // Copy is offered only for topics that are not active topics and that have a non-blank
        // title or content.
        if (!topic.isActiveTopic()
                && (!StringUtils.isBlank(this.topic.getTitle())
                || !StringUtils.isBlank(this.topic.getContent()))) {
            canCopy = true;
        } else {
            canCopy = false;
        }
        // Refreshed from the bound topic so that the menu checks and a later onClick read the same
        // permissions.
        if (topic.getUserAuth() != null) {
            operationAuth = topic.getUserAuth().getOperationAuth();
        } else {
            operationAuth = new OperationAuth();
        }

        boolean canDelete = false;
        // Both ids are turned into strings by concatenation, so the comparison works whatever
        // numeric or string types the getters return.
        if (superMan ||
                ("" + AccountManager.getInstance().getCurrentAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId())
        ) {
            canDelete = true;
        } else if (operationAuth != null && operationAuth.getDelete() == 1) {
            canDelete = true;
        }

        boolean canTop = false;
        // Pinning is offered only with the top-set permission and only when the topic is not shown
        // inside a folder.
        if (operationAuth != null && operationAuth.getTopSet() == 1 && folder == null) {
            canTop = true;
        }
        boolean canEdit = false;
        OperationAuth auth = operationAuth;
        // Editing needs the current user to be the creator or to hold update permission, and it is
        // never offered for active topics.
        if (("" + AccountManager.getInstance().getCurrentAccount().getUid())
                .equals("" + topic.getTopicBody().getCreaterId())
                || (auth != null && auth.getUpdate() == 1)) {
            if (!topic.isActiveTopic()) {
                canEdit = true;
            }
        }
        List<String> itemNames = new ArrayList<String>();
        ToolbarPopup toolbarPopup = new ToolbarPopup();
        if (canCopy) {
            itemNames.add(context.getString(R.string.topiclist_code_Copy));
        }

        if (canEdit) {
            itemNames.add(context.getString(R.string.topiclist_code_Edit));
        }
        if (canTop) {
            // The label follows the current pin state: top equal to 1 offers Unpin, anything else
            // offers Top.
            if (topic.getTopicBody().getTop() == 1) {
                itemNames.add(context.getString(R.string.topic_Unpin));
            } else {
                itemNames.add(context.getString(R.string.topic_Top));
            }
        }

        if (canDelete) {
            itemNames.add(context.getString(R.string.topiclist_code_Delete));
        }
        // Report appears for non-active topics whose creator differs from the current user, judged
        // by puid when the creator puid is non-blank or by uid. For example, creator puid "A"
        // against current puid "B" adds Report.
        if (!topic.isActiveTopic() &&
                ((!StringUtils.isBlank(topic.getCreate_puid()) &&
                        !StringUtils.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getCurrentAccount().getPuid())) ||
                        (!StringUtils.isBlank(topic.getCreaterId() + "")
                                && !StringUtils.isEqual(topic.getCreaterId() + "", AccountManager.getInstance().getCurrentAccount().getUid())))) {
            itemNames.add(context.getString(R.string.topic_Report));
        }
        // Items are matched back by their localized label, so two menu labels that resolved to the
        // same string would trigger the first matching branch.
        toolbarPopup.setItems(context, itemNames, new ToolbarPopup.ItemClickListener() {

            @Override
            public void onItemClick(PopupWindow popupWindow, String name) {
                // The popup is dismissed first; its dismiss listener then hides the cover before
                // the chosen action runs.
                popupWindow.dismiss();
                if (StringUtils.isEqual(context.getString(R.string.topiclist_code_Copy), name)) {
                    // The copy check stands alone and the branches after it are an else-if chain,
                    // so each chosen label triggers at most one listener call.
                    copyTopicText();
                }
                if (StringUtils.isEqual(context.getString(R.string.topiclist_code_Edit), name)) {
                    if (listener != null) {
                        listener.onEditClick();
                    }
                } else if (StringUtils.isEqual(context.getString(R.string.topic_Unpin), name)) {
                    if (listener != null) {
                        listener.onUnpinClick();
                    }
                } else if (StringUtils.isEqual(context.getString(R.string.topic_Top), name)) {
                    if (listener != null) {
                        listener.onTopClick();
                    }
                } else if (StringUtils.isEqual(context.getString(R.string.topiclist_code_Move), name)) {
                    if (listener != null) {
                        listener.onMoveClick();
                    }
                } else if (StringUtils.isEqual(context.getString(R.string.topiclist_code_Delete), name)) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                } else if (StringUtils.isEqual(context.getString(R.string.topic_Report), name)) {
                    if (listener != null) {
                        listener.onReportClick();
                    }
                }
            }
        });
        // The cover is hidden on any dismissal, whether from an item tap or from touching outside
        // the popup.
        toolbarPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
        // The dim cover is shown just before the popup and stays until the dismiss listener hides
        // it.
        coverView.setVisibility(View.VISIBLE);
        toolbarPopup.showAtPosition(context, rootView);
    }

    /**
     * The button is hidden when the creator is already a friend or is the current user, and shown
     * otherwise. It does nothing before a topic is bound.
     */
    public void updateFriendsButton() {
        if (topic == null) {
            return;
        }
        boolean isFriend = contactManager.isFriend("" + topic.getCreaterId());
        boolean isSelf = AccountManager.getInstance().getCurrentAccount().getUid().equals(topic.getCreaterId() + "");
        if (isFriend || isSelf) {
            friendsButton.setVisibility(View.GONE);
        } else {
            friendsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns only the vertical screen coordinate from getLocationOnScreen.
     */
    private int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Adds 30 dp to the passed height. At density 3.0 a 144 px bar is stored as 234.
     */
    public void setMainTitleBarHeight(int mainTitleBarHeight) {
        this.mainTitleBarHeight = mainTitleBarHeight;
        this.mainTitleBarHeight += DensityUtils.dp2px(context, 30);
    }

    /**
     * Copies the text as currently displayed, so a prepended folder name and the link text go
     * along as plain characters.
     */
    private void copyTopicText() {
        ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String titleText = this.titleText.getText().toString();
        String contentText = this.contentText.getText().toString();
        ClipData clipData;
        // A newline separates title and content only when both are non-empty. A title "Hi" with
        // empty content copies "Hi".
        if (StringUtils.isEmpty(titleText) || StringUtils.isEmpty(contentText)) {
            clipData = ClipData.newPlainText(null, titleText + contentText);
        } else {
            clipData = ClipData.newPlainText(null, titleText + "\n" + contentText);
        }
        cbm.setPrimaryClip(clipData);
    }

    /**
     * Stores liveRoom, topic, folder and viewMode before the null checks, so a bind with a null
     * topic still clears the topic that other methods see. Then it fills every section from the
     * topic body.
     */
    public void bindTopic(Topic topic, String currentUid, Group group,
                          boolean multiGroup, RewardUserInfo rewardInfo, TopicFolder folder, LiveStatusPoller liveRoom, int viewMode) {
        this.liveRoom = liveRoom;
        this.topic = topic;
        this.folder = folder;
        this.viewMode = viewMode;
        if (topic == null) {
            return;
        }
        TopicBody topicBody = topic.getTopicBody();
        if (topicBody == null) {
            return;
        }
        String readString = context.getString(R.string.topiclist_code_Read);
        int readCount = topicBody.getReadPersonCount();
        // A positive read count is shown in the link color and opens the reader list when tapped.
        // Zero or less shows a grey label ending in 0.
        if (readCount > 0) {
            readCountText.setTextColor(Color.parseColor("#FF0099FF"));
            topicBody.getReadPersonCount();
            readCountText.setText(readString + NumberFormatUtils.formatCount(topicBody.getReadPersonCount()));
            readCountText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FriendFlowerFragment.class);
                    intent.putExtra("topicId", "" + topic.getId());
                    // readCount is captured from the enclosing scope, so the reader list receives
                    // the count as it was when bound.
                    intent.putExtra("readCount", readCount);
                    ActivityLauncher.launchFragment(context, intent);
                }
            });
        } else {
            readCountText.setTextColor(Color.parseColor("#999999"));
            readCountText.setText(readString + "0");
        }
        // The reply count label caps at 9999+, while showReplyCountText below uses
        // NumberFormatUtils.
        setReplyCount(topicBody.getReply_count());

        // A zero reply count hides the secondary reply label entirely instead of showing 0.
        if (topicBody.getReply_count() == 0) {
            showReplyCountText.setVisibility(View.GONE);
        } else {
            showReplyCountText.setText("回复:" + NumberFormatUtils.formatCount(topicBody.getReply_count()));
            showReplyCountText.setVisibility(View.VISIBLE);
        }

        // Uses the same fallback as showTopicMenu, so operationAuth is never null after a bind
        // with a topic body.
        if (topic.getUserAuth() != null) {
            operationAuth = topic.getUserAuth().getOperationAuth();
        } else {
            operationAuth = new OperationAuth();
        }
        if (("" + AccountManager.getInstance().getCurrentAccount().getUid()).equals("" + topicBody.getCreaterId())
                && StringUtils.isBlank(topicBody.getTitle())) {
            StringUtils.isBlank(topicBody.getText_content());
        }

        // 设置编辑和删除按钮权限
        if (
                (operationAuth != null && operationAuth.getDelete() == 1) ||
                        superMan ||
                        ("" + AccountManager.getInstance().getCurrentAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId())
        ) {
            // Delete appears for delete permission, the superMan flag or the creator.
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        if (("" + AccountManager.getInstance().getCurrentAccount().getUid())
                .equals("" + topic.getTopicBody().getCreaterId())) {
            // Unlike the menu's Edit item, this button needs the current user to be the creator;
            // update permission alone does not show it.
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }


        // 设置话题发布者头像
        ActivityUtils.loadImage(context, topicBody.getPhoto(), avatarView, R.drawable.icon_user_head_portrait);
        // The avatar tap calls onBeforeAction and then onAuthorClick. The name tap below calls
        // only onAuthorClick.
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onBeforeAction();
                    listener.onAuthorClick();
                }
            }
        });

        // 设置话题发布者昵称
        if (contactManager != null) {
            // A contact remark for the creator's uid takes precedence over the creator name sent
            // with the topic.
            String name = contactManager.getUidRemarkOrDefault("" + topicBody.getCreaterId(), topicBody.getCreaterName());
            authorText.setText(name);
        } else {
            authorText.setText(topicBody.getCreaterName());
        }

        // 单击话题发布者昵称
        authorText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onAuthorClick();
                }
            }
        });

        // formatTime drops the year for timestamps in the current year.
        publishTimeText.setText(formatTime(topicBody.getCreate_time()));

        // 显示话题来自哪个小组
        if (multiGroup && group != null && !StringUtils.isBlank(group.getName())) {
            // The prefix is two characters, so the span from 2 to the end colors just the group
            // name. For a group named "Math" the span covers 2 to 6.
            String from = "来自" + group.getName();
            SpannableString ss = new SpannableString(from);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            ss.setSpan(span, 2, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fromText.setText(ss);
            fromText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(group.getId())) {
                        // Navigation happens only when the group has a non-empty id.
                        GroupNavigator.openTopicList(context, group.getId(), null, null);
                    }
                }
            });
        } else {
            fromText.setVisibility(View.GONE);
        }

        // 设置单位（院系）
        organizationText.setText(topicBody.getCreaterFacility());

        // Must run after author and organization text are set: the layout callback measures
        // whatever text those views hold when layout next happens.
        adjustNameWidths();

        // 设置话题标题
        setTopicTitle(topicBody);

        // 设置话题内容
        setTopicContent(topicBody, topic.getPrefix());

        // The edit note is shown only when the body carries non-empty update text.
        if (StringUtils.isEmpty(topicBody.getUpdateText())) {
            editTipText.setVisibility(View.GONE);
        } else {
            editTipText.setText(topicBody.getUpdateText());
            editTipText.setVisibility(VISIBLE);
        }

        setTopicContextImages(topic);

        // 设置赞按钮状态
        if (topicBody.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
        setScore(topic);
        setPraiseUsers(topic);

        topicBody.getType();
        // Attachments are read from the topic, not from the topic body.
        setAttachment(topic);

        // rewardInfo must not be null, since setRewardText reads from it directly.
        setRewardText(rewardInfo);
        // The count comes from the topic object, while setPraiseUsers reads the body's praise
        // count.
        setPraiseCount(this.topic.getPraise_count());
    }

    /**
     * Hidden first, so an empty title leaves the view gone. Otherwise mention spans go on before
     * link detection, and the URL, phone and email handlers are wired to this view's actions.
     */
    private void setTopicTitle(TopicBody topicBody) {
        titleText.setVisibility(GONE);
        String title = topicBody.getTitle();
        if (!StringUtils.isEmpty(title)) {
            SpannableStringBuilder result = new SpannableStringBuilder(title);
            // Mentions are spanned first so that they exist on the builder before LinkUtils adds
            // its spans over the same text.
            highlightAtTo(result, topicBody.getAtTo());
            String regex = "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}"
                    + "(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|"
                    + "(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|"
                    + "(wang)|(net)|(org)|"
                    + "(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|"
                    + "(tm)|(tv)|"
                    + "(tel)|(us)|(website)|(host)|(press)|(ren)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?";
            LinkUtils.addLinks(result, new LinkUtils.LinkListener() {
                @Override
                public void onUrlClick(String url) {
                    //点击网址，打开网页
                    WebAppLauncher.open(context, url);
                }

                @Override
                public void onPhoneClick(String phone) {
                    showContactPopup(phone);
                }

                @Override
                public void onEmailClick(String email) {
                    // 点击邮箱打开邮箱
                    sendEmail(email);
                }
            }, regex);
            titleText.setText(result);
            // LinkMovementMethod is what routes touches to the ClickableSpans; without it the
            // links would render but not respond.
            titleText.setMovementMethod(LinkMovementMethod.getInstance());
            titleText.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets suppressClick and schedules its reset after 1000 ms, then shows a call, copy or cancel
     * popup at the bottom of the window and registers it with DialogManager.
     */
    public void showContactPopup(final String phone) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressClick = false;
            }
        }, 1000);
        // Setting the flag on the UI thread before the popup appears makes the title or content
        // onClick, which follows the span tap, return early instead of reporting onContentClick.
        suppressClick = true;
        ContactPopupWindow pop = new ContactPopupWindow(context);
        pop.setCallText(context.getResources().getString(R.string.chat_phone_call));
        pop.setCopyText(context.getResources().getString(R.string.chat_phone_copy));
        pop.setChoiceActionListener(new ContactPopupWindow.ChoiceActionListener() {
            @Override
            public void onCall() {
                callPhone(phone);
            }

            @Override
            public void onCopy() {
                copyText(phone);
            }

            @Override
            public void onCancel() {
            }
        });
        pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().add(pop);
    }

    /**
     * ACTION_CALL dials directly and needs the call permission. A SecurityException falls back to
     * ACTION_DIAL, which opens the dialer with the number filled in.
     */
    private void callPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
        }
    }

    private void copyText(String phone) {
        // Uses the older text clipboard type, which the clipboard service object also implements.
        android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(phone);
    }

    /**
     * Builds a plain-text send intent with only the recipient filled, and lets the user pick the
     * app through a chooser.
     */
    public void sendEmail(String email) {
        String[] EmailAddress = new String[]{email};//设置收件人邮箱
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");//设置邮件格式
        intent.putExtra(Intent.EXTRA_EMAIL, EmailAddress);//设置收件人
        context.startActivity(Intent.createChooser(intent, "发送"));//调用系统的邮件系统
    }

    /**
     * Clears the strip and adds one item per image, sized against the screen width minus 24 dp.
     * Each image is registered in topicImages with a preview config and bound to open the viewer
     * at its own index.
     */
    private void setTopicContextImages(Topic topic) {
        List<TopicImage> imageList = topic.getTopicBody().getImg_data();
        topicImages = new ArrayList<TopicImage>();
        // 设置话题内容图片
        imageContainer.removeAllViews();
        // At a 1080 px screen and density 3.0 the padding is 72 px, so maxPicWidth is 1008.
        int padding = DensityUtils.dp2px(context, 24);
        int maxPicWidth = DensityUtils.getScreenWidth(context) - padding;
        if (imageList != null && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                TopicImage litImg = imageList.get(i);
                View imageItem = inflater.inflate(R.layout.topic_image, null);
                // The divider is hidden on the last image so none trails the strip.
                if (i == (imageList.size() - 1)) {
                    imageItem.findViewById(R.id.ivLine).setVisibility(View.GONE);
                }
                imageContainer.addView(imageItem);
                ImageView contentImage = (ImageView) imageItem.findViewById(R.id.ivImage);
                contentImage.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // A long press on any single image opens the same topic menu as the rest
                        // of the body.
                        showTopicMenu();
                        return true;
                    }
                });
                // Height over width. A 600 by 400 image gives about 0.667, so picHeight is 672 at
                // a max width of 1008.
                float scale = (float) litImg.getLitHeight() / (float) litImg.getLitWidth();
                int picHeight = (int) (maxPicWidth * scale);
                // Images without a positive height keep the layout's default params.
                if (litImg.getLitHeight() > 0) {
                    ViewGroup.LayoutParams pLayoutParams = contentImage.getLayoutParams();
                    // Against 1008: a 600 px image, above a third of 1008 (336), is stretched to
                    // 1008 by 672. A 300 by 200 image keeps 300 by 200. A 1500 by 1000 image
                    // shrinks to 1008 by 672. A width of exactly 1008 is kept as is. With a width
                    // of 0 the scale is infinite, but that case keeps the original size, so
                    // picHeight is not used.
                    if (maxPicWidth > litImg.getLitWidth()) {
                        // 图片宽度大于最大宽度1/3的按最大宽度显示，否则按原尺寸显示
                        if ((litImg.getLitWidth() > maxPicWidth / 3)) {
                            pLayoutParams.width = maxPicWidth;
                            pLayoutParams.height = picHeight;
                        } else {
                            pLayoutParams.width = litImg.getLitWidth();
                            pLayoutParams.height = litImg.getLitHeight();
                        }
                    } else if (maxPicWidth < litImg.getLitWidth()) {
                        pLayoutParams.width = maxPicWidth;
                        pLayoutParams.height = picHeight;
                    } else {
                        pLayoutParams.width = litImg.getLitWidth();
                        pLayoutParams.height = litImg.getLitHeight();
                    }
                    contentImage.setLayoutParams(pLayoutParams);
                }
                // Each image gets a preview config with edit and show options set to 1 before the
                // viewer receives the list.
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                litImg.setConfig(config);
                topicImages.add(litImg);
                // Passing i lets a tap open the viewer at the same position this image holds in
                // topicImages.
                bindImage(i, contentImage, litImg.getLitimg());
            }
        }
        // The strip is visible only when the body has at least one image.
        if (imageList != null && !imageList.isEmpty()) {
            imageContainer.setVisibility(VISIBLE);
        } else {
            imageContainer.setVisibility(GONE);
        }
    }

    /**
     * Hidden first. When the first prefix item has type 1, its folder name is prepended and later
     * made a tappable span that opens that folder's topic list. Mentions and links are added as in
     * the title.
     */
    private void setTopicContent(TopicBody topicBody, List<PrefixItem> prefixItems) {
        contentText.setVisibility(GONE);
        String content = topicBody.getText_content();
        final PrefixItem.PrefixFolder clickFolder;
        // Only the first prefix item is examined. Items after it are ignored, and a null first
        // item means no folder.
        if (prefixItems != null && !prefixItems.isEmpty() && prefixItems.get(0) != null
                && prefixItems.get(0).getPrefixType() == 1) {
            clickFolder = prefixItems.get(0).getPrefixFolder();
            // The name is joined with no separator, so a folder "Notes" with text "Read this"
            // becomes "NotesRead this".
            content = clickFolder.folderName + content;
        } else {
            clickFolder = null;
        }
        if (!StringUtils.isEmpty(content)) {
            SpannableStringBuilder result = new SpannableStringBuilder(content);
            highlightAtTo(result, topicBody.getAtTo());
            String regex = "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}"
                    + "(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|"
                    + "(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|"
                    + "(wang)|(net)|(org)|"
                    + "(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|"
                    + "(tm)|(tv)|"
                    + "(tel)|(us)|(website)|(host)|(press)|(ren)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?";
            LinkUtils.addLinks(result, new LinkUtils.LinkListener() {
                @Override
                public void onUrlClick(String url) {
                    //点击网址，打开网页
                    WebAppLauncher.open(context, url);
                }

                @Override
                public void onPhoneClick(String phone) {
                    // 点击电话号码
                    showContactPopup(phone);
                }

                @Override
                public void onEmailClick(String email) {
                    // 点击邮箱打开邮箱
                    sendEmail(email);
                }
            }, regex);
            // Without a folder, or with a blank folder name, the text is shown with mention and
            // link spans only.
            if (clickFolder == null || StringUtils.isBlank(clickFolder.folderName)) {
                contentText.setText(result);
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                contentText.setVisibility(VISIBLE);
                return;
            }
            // Because the name was prepended, its first occurrence starts at 0 and the span covers
            // exactly the prefix.
            int start = content.indexOf(clickFolder.folderName);
            if (start < 0) {
                return;
            }
            int end = start + clickFolder.folderName.length();
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With a listener, the folder list also receives the listener's course group
                    // class item; without one it gets null. The folder id is narrowed to int.
                    if (listener != null) {
                        GroupNavigator.openTopicListInFolder(context, clickFolder.circleId,
                                (int) clickFolder.folderId, clickFolder.folderName, listener.getCourseGroupClassItem());
                    } else {
                        GroupNavigator.openTopicListInFolder(context, clickFolder.circleId,
                                (int) clickFolder.folderId, clickFolder.folderName, null);
                    }
                }

                // Drawn without underline, in the same link color as the group name.
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#0099FF"));
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(result);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setVisibility(VISIBLE);
        }
    }

    /**
     * Marks every occurrence of each display name of each mention with a span that reports the
     * mention's uid and puid to the listener. Null mentions and empty display names are skipped.
     */
    private void highlightAtTo(SpannableStringBuilder result, List<AtToInfo> atTos) {
        if (atTos == null || atTos.isEmpty()) {
            return;
        }
        for (final AtToInfo atInfo : atTos) {
            if (atInfo == null) {
                continue;
            }
            String[] displayNames = atInfo.getDisplayNames();
            for (int i = 0; i < displayNames.length; i++) {
                String displayName = displayNames[i];
                // 计算displayName在整个字符串中的位置
                int from = 0;
                // The length check keeps an empty name out: indexOf of "" would match at the same
                // position forever.
                while (displayName.length() > 0 && from < result.length()) {
                    String temp = result.toString();
                    int start = -1;
                    // Searching from the end of the last match spans every separate occurrence. In
                    // "hi @Ann and @Ann", "@Ann" gets spans at 3 to 7 and 12 to 16.
                    start = temp.indexOf(displayName, from);
                    if (start < 0) {
                        break;
                    } else {
                        result.setSpan(new ClickableSpan() {
                                           @Override
                                           public void onClick(View widget) {
                                               // A tag left by the long-press handler means this
                                               // tap ends a long press, so the user page is not
                                               // opened. The tag is cleared afterwards so the next
                                               // plain tap works.
                                               if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                                                   listener.onAtUserClick(atInfo.getUid(), atInfo.getPuid());
                                               }
                                               widget.setTag(R.id.tag_on_long_clicked, null);
                                           }

                                           // super is not called, so the span gets this color but
                                           // none of the default link styling.
                                           public void updateDrawState(TextPaint ds) {
                                               ds.setColor(0xff0099ff);
                                           }
                                       }, start, start + displayName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The minus one and plus one cancel out, so the next search starts right
                        // after the matched name.
                        from = start + displayName.length() - 1 + 1;
                    }
                }
            }
        }
    }

    /**
     * With a positive average, the marked icon and "评分:" with the average are shown, a trailing
     * ".0" is trimmed, and the label becomes visible for the creator. Otherwise only the unmarked
     * icon is set. Score-set permission then makes the label visible and tappable for anyone who
     * holds it.
     */
    private void setScore(Topic topic) {
        ScoreItem score = topic.getScore();
        if (score != null) {
            if (score.getAvg_score() > 0.00) {
                // Compared by puid; a missing score or a zero average leaves visibility to the
                // permission check below.
                if (AccountManager.getInstance().getCurrentAccount().getPuid().equals(topic.getCreate_puid())) {
                    markScoreText.setVisibility(View.VISIBLE);
                }
                String avgScore = String.valueOf(score.getAvg_score());
                // 4.0 becomes "4" and 10.0 becomes "10", while 4.5 stays "4.5".
                if (avgScore.endsWith(".0")) {
                    avgScore = avgScore.substring(0, avgScore.indexOf(".0"));
                }
                avgScore = "评分:" + avgScore;
                if (score.getAvg_score() == 0.00) {
                    avgScore = "评分";
                }
                markScoreText.setText(avgScore);
                markScoreText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.icon_res_marked), null, null, null);
            } else {
                markScoreText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.icon_res_unmark), null, null, null);
            }
        }
        if (topic.getUserAuth() != null) {
            // Only score-set permission attaches the click that reports onMarkScoreClick.
            if (topic.getUserAuth().getOperationAuth().getScoreSet() == 1) {
                markScoreText.setVisibility(View.VISIBLE);
                markScoreText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMarkScoreClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Updates the score label after the user scores: a non-zero score gets the marked icon and
     * "评分:" plus the score with any ".0" trimmed, and zero gets the unmarked icon and the bare
     * label. Visibility is left unchanged.
     */
    public void setMarkScoreView(double score) {
        if (score != 0.00) {
            markScoreText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_res_marked), null, null, null);
        } else {
            markScoreText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_res_unmark), null, null, null);
        }
        String avgScore = String.valueOf(score);
        if (avgScore.endsWith(".0")) {
            avgScore = avgScore.substring(0, avgScore.indexOf(".0"));
        }
        avgScore = "评分:" + avgScore;
        if (score == 0.00) {
            avgScore = "评分";
        }
        markScoreText.setText(avgScore);
    }

    //动态调整名字和单位的宽度，使其不会互相挤占
    private void adjustNameWidths() {
        // Waits for layout so topRoomLayout has a width, then uses the measured text widths to
        // stop the name and the organization from crowding each other. The listener removes itself
        // on its first call, so each bind adjusts once.
        topRoomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                topRoomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams pAuthorLayoutParams = authorText
                        .getLayoutParams();
                ViewGroup.LayoutParams pOrganizationLayoutParams = organizationText
                        .getLayoutParams();
                String userName = authorText.getText().toString();
                String Company = organizationText.getText().toString();
                int nameWidthByPaint = 0;
                if (!StringUtils.isBlank(userName)) {
                    nameWidthByPaint = (int) authorText.getPaint().measureText(userName);
                }
                int CompanyWidthByPaint = 0;
                if (!StringUtils.isBlank(Company)) {
                    // The organization text is measured with the author view's paint, so both
                    // widths use the same text metrics.
                    CompanyWidthByPaint = (int) authorText.getPaint().measureText(Company);
                }
                if (friendsButton.getVisibility() == View.VISIBLE) {
                    // A visible friends button adds 30 dp to the organization's share, since it
                    // shares the row.
                    CompanyWidthByPaint += DensityUtils.dp2px(context, 30);
                }
                int screenWidth = topRoomLayout.getWidth();
                int margin = DensityUtils.dp2px(context, 12);
                int padding = DensityUtils.dp2px(context, 6);
                // For a 1000 px row at density 3.0: both halves at least 500 set each view to 500
                // minus 18 px. A name of 600 beside an organization of 200 sets the name to 1000 -
                // 200 - 36 = 764. If neither reaches half, the widths stay as they are.
                if (nameWidthByPaint >= screenWidth / 2 && CompanyWidthByPaint >= screenWidth / 2) {
                    pOrganizationLayoutParams.width = screenWidth / 2 - padding;
                    pAuthorLayoutParams.width = screenWidth / 2 - padding;
                } else if (nameWidthByPaint >= screenWidth / 2) {
                    pAuthorLayoutParams.width = screenWidth - CompanyWidthByPaint - margin;
                } else if (CompanyWidthByPaint >= screenWidth / 2) {
                    pOrganizationLayoutParams.width = screenWidth - nameWidthByPaint - margin;
                }
                organizationText.setLayoutParams(pOrganizationLayoutParams);
                authorText.setLayoutParams(pAuthorLayoutParams);
            }
        });
    }


    /**
     * Builds the forward-source line in forwardTipText for the given attachment type. Topic, note
     * and cloud-file sources get a tappable, colored creator name in italic text. Subject-like
     * types and courses get plain text. The resource-folder case fetches the folder creator on a
     * background thread and hands the answer to FolderInfoHandler.
     */
    private void setSourceText(final TopicBody body, int attType) {
        SpannableString spannableString = null;
        if (attType == Attachment.TYPE_TOPIC) {
            String initText = context.getString(R.string.topiclist_code_from);
            String name = body.getSource_createrName();
            String note = "\u7684" + body.getSource_circleName();
            note += "\u5c0f\u7ec4";
            String source = initText + name + note;
            spannableString = new SpannableString(source);
            ClickableSpan clickableSpanName = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LoginInfoLauncher.startByUid(context, body.getSource_createrId());
                }

                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // The span background is forced transparent so the name shows no press
                    // highlight.
                    ds.bgColor = Color.parseColor("#00000000");
                }
            };
            // The name span runs from the end of the prefix to the end of the name. A
            // two-character prefix and the name "Li" give 2 to 4.
            spannableString.setSpan(clickableSpanName, initText.length(),
                    initText.length() + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int color = Color.parseColor("#FF0099FF");
            spannableString.setSpan(new ForegroundColorSpan(color), initText.length(), initText
                    .length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The whole line is italic, while only the name gets the link color.
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, source.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (attType == Attachment.TYPE_NOTE) {
            String initText = context.getString(R.string.topiclist_code_from);
            String name = body.getSource_createrName();
            String note = "\u7684\u7b14\u8bb0";
            String source = initText + name + note;
            spannableString = new SpannableString(source);
            ClickableSpan clickableSpanName = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LoginInfoLauncher.startByUid(context, body.getSource_createrId());
                }

                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.bgColor = Color.parseColor("#00000000");
                }
            };
            spannableString.setSpan(clickableSpanName, initText.length(),
                    initText.length() + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int color = Color.parseColor("#FF0099FF");
            spannableString.setSpan(new ForegroundColorSpan(color), initText.length(), initText
                    .length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, source.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (attType == Attachment.TYPE_SUBJECT || attType == Attachment.TYPE_NEWSPAPER ||
                attType == Attachment.TYPE_RSS || attType == Attachment.TYPE_PERIODICAL) {
            Attachment attachment = null;
            // Only the first attachment of the body decides the source text.
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                attachment = body.getAttachment().get(0);
            }
            AttSubject attSubject = null;
            String title = null;
            if (attachment != null && attachment.getAtt_subject() != null) {
                attSubject = attachment.getAtt_subject();

                // Category 0 uses the subject title and category 1 the chapter title. Other
                // categories leave the title null, and no text is set.
                if (attSubject.getCategory() == 0) {
                    title = attSubject.getSubjectTitle();
                } else if (attSubject.getCategory() == 1) {
                    title = attSubject.getChapterTitle();
                }

                if (title != null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(context.getString(R.string.topiclist_code_from));
                    buffer.append("\"");
                    buffer.append(title);
                    buffer.append("\"");
                    spannableString = new SpannableString(buffer.toString());
                }

            }

        } else if (attType == Attachment.TYPE_CLOUD_FILE) {
            Attachment attachment = null;
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                attachment = body.getAttachment().get(0);
            }

            if (attachment != null && attachment.getAtt_clouddisk() != null) {
                String initText = context.getString(R.string.topiclist_code_from);
                String readString = attachment.getAtt_clouddisk().getAuthor();
                // An empty or null author becomes "", leaving a zero-length name span and the
                // plain text "from" plus the suffix.
                if (StringUtils.isEmpty(readString)) {
                    readString = "";
                }
                String note = "的云盘";
                String source = initText + readString + note;
                spannableString = new SpannableString(source);
                ClickableSpan clickableSpanName = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LoginInfoLauncher.startByUid(context, body.getSource_createrId());
                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.bgColor = Color.parseColor("#00000000");
                    }
                };
                spannableString.setSpan(clickableSpanName, initText.length(),
                        initText.length() + readString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                int color = Color.parseColor("#FF0099FF");
                spannableString.setSpan(new ForegroundColorSpan(color), initText.length(), initText
                        .length() + readString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, source.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else if (attType == Attachment.TYPE_RESOURCE_FOLDER) {
            Attachment attachment = null;
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                attachment = body.getAttachment().get(0);
            }

            AttResource resource = null;
            if (attachment != null && attachment.getAtt_resource() != null) {
                resource = attachment.getAtt_resource();
                // 获取用户信息
                String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                if (!StringUtils.isEmpty(resource.getCreatorId())) {
                    final String creatorId = resource.getCreatorId();
                    // The HTTP call runs off the main thread. Blank responses are dropped, and
                    // others go through the handler so parsing and span building run on the
                    // handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String userInfoJson = NetworkUtils.httpGet(ApiUrls.getUserUrl(creatorId,
                                    puid, null));
                            if (StringUtils.isBlank(userInfoJson)) {
                                return;
                            }
                            Message msg = Message.obtain();
                            msg.what = FolderInfoHandler.WHAT_FOLDER_INFO;
                            msg.obj = userInfoJson;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        } else if (attType == Attachment.TYPE_COURSE) {
            Attachment attachment = null;
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                attachment = body.getAttachment().get(0);
            }

            if (attachment != null && attachment.getAtt_course() != null) {
                String courseName = attachment.getAtt_course().getCourseName();
                if (courseName != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("\u6b64\u8bdd\u9898\u8f6c\u81ea\u8bfe\u7a0b");
                    builder.append("\u300a");
                    builder.append(courseName);
                    builder.append("\u300b");
                    spannableString = new SpannableString(builder.toString());
                }
            }
        }

        // Nothing changes when no text was built, as in the resource-folder case, where the
        // handler takes over.
        if (spannableString != null) {
            forwardTipText.setText(spannableString);
            // A movement method is needed for the creator-name ClickableSpan to receive taps.
            forwardTipText.setMovementMethod(new LinkMovementMethod());
            forwardTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts above 9999 show "9999+", so 12000 shows "9999+"; 9999 and below go through the
     * formatted string resource.
     */
    public void setReplyCount(int replyCount) {
        if (replyCount > 9999) {
            replyCountText.setText("9999+");
        } else {
            replyCountText.setText(context.getString(R.string.topiclist_code_replycount,
                    replyCount));
        }
    }


    /**
     * rewardinfo and its reward list must not be null. An empty list hides the line. Otherwise up
     * to three names, using contact remarks where known, are joined with commas, and the third
     * gets "等" appended before the loop stops. The formatted count that follows is colored.
     */
    public void setRewardText(RewardUserInfo rewardinfo) {
        rewardCount = rewardinfo.getRewardCount();
        List<RewardListUserBean> rewardList = rewardinfo.getRewardLists();
        int size = rewardList.size();
        String howUserReward = getContext().getString(R.string.how_user_reward);
        String two = String.format(howUserReward, rewardCount);
        if (size == 0) {
            rewardListText.setVisibility(GONE);
        } else {
            String opName = "";
            for (int i = 0; i < rewardList.size(); i++) {
                RewardListUserBean userBean = rewardList.get(i);
                String remark;
                if (contactManager != null) {
                    remark = contactManager.
                            getUidRemarkOrDefault(userBean.getUid() + "", userBean.getName());
                } else {
                    remark = userBean.getName();
                }

                // Four givers A, B, C, D give "A,B,C等". Two givers A, B give "A,B".
                if (i == 2) {
                    opName = opName + remark + "等";
                    break;
                } else if (i == rewardList.size() - 1) {
                    opName = opName + remark;
                } else {
                    opName = opName + remark + ",";
                }
            }
            //用span去处理普通字体和蓝色字体
            SpannableString one = new SpannableString(opName + two);
            int start = opName.length();
            int end = opName.length() + two.length();
            // The span is applied only when the count text is non-empty; in the other case the
            // text is set and visibility is left unchanged.
            if (start >= end) {
                rewardListText.setText(one);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0099FF"));
                one.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                rewardListText.setText(one);
                rewardListText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 高亮 LinkParser 找出的区间
     */
    private SpannableStringBuilder highlightKeywords(String content) {
        // Each entry maps a start offset to its end offset, and each pair gets its own colored
        // span.
        SparseIntArray positions = LinkParser.findHighlightRanges(content);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(null, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (positions != null && positions.size() > 0) {
            for (int i = 0, len = positions.size(); i < len; i++) {
                int start = positions.keyAt(i);
                int end = positions.get(start);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * index is final so the click opens the viewer on this image's slot in topicImages.
     */
    private void bindImage(final int index, ImageView imageView, String imageUrl) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(index);
            }
        });

        ActivityUtils.loadImageWithDefault(context, imageUrl, imageView, 0,
                R.drawable.bg_img_default);
    }

    /**
     * onBeforeAction is called before the viewer starts, as with the menu and the avatar tap.
     */
    private void openImageViewer(int index) {
        if (listener != null) {
            listener.onBeforeAction();
        }
        TopicImageViewerActivity.start(context, topicImages, index, true);
    }

    /**
     * With praise users, the first three names are joined by "、" and a count tag is appended;
     * tapping the panel opens the full list. Without them both texts are cleared. In both cases
     * the panel is made visible.
     */
    public void setPraiseUsers(Topic topic) {
        TopicBody body = topic.getTopicBody();
        if (body == null) {
            return;
        }
        if (body.getPraise_users() != null && !body.getPraise_users().isEmpty()) {
            praisePanel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent data = new Intent(context, PraiseUserActivity.class);
                    data.putExtra("topicId", body.getId());
                    data.putExtra("praiseCount", body.getPraise_count());
                    // A new ArrayList is passed because the Parcelable list extra needs an
                    // ArrayList.
                    data.putParcelableArrayListExtra("praiseUsers", new java.util.ArrayList<>(body.getPraise_users()));
                    context.startActivity(data);
                }
            });
            List<PraiseUser> users = body.getPraise_users();
            String name = "";
            for (int i = 0; i < users.size() && i < 3; i++) {
                PraiseUser user = users.get(i);
                String remark;
                if (contactManager != null) {
                    remark = contactManager.getUidRemarkOrDefault(user.getUid() + "", user.getUname());
                } else {
                    remark = user.getUname();
                }
                if (remark != null) {
                    // A separator follows names at index 0 and 1 when more names come after. Four
                    // users A, B, C, D give "A、B、C ", and two give "A、B ".
                    if (i < 2 && i < users.size() - 1) {
                        name += remark + "、";
                    } else {
                        name += remark;
                    }
                }
            }
            name += " ";

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) praiseUserTag.getLayoutParams();
            int width = DensityUtils.dp2px(context, 100);
            SpannableString spannableString;
            // More than three praises use the longer "and N people like this" text with 160 dp
            // reserved. One to three use "N people like this" with 100 dp, and zero uses an empty
            // tag.
            if (body.getPraise_count() > 3) {
                String str;
                str = context.getString(R.string.pcenter_contents_and)
                        + body.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis);
                spannableString = new SpannableString(str);
                width = DensityUtils.dp2px(context, 160);
            } else {
                if (body.getPraise_count() > 0) {
                    String str = body.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis);
                    spannableString = new SpannableString(str);
                } else {
                    spannableString = new SpannableString("");
                }
            }
            int color = Color.parseColor("#FF0099FF");
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            praiseUserText.setText(name);
            praiseUserTag.setText(spannableString);
            // Right padding equal to the tag width keeps the names from running under the tag.
            praiseUserText.setPadding(DensityUtils.dp2px(context, 12), 0, width, 0);//对他人已点赞做了padding处理，处于点赞和他人已点赞之上

            // A negative left margin equal to that width pulls the tag back into the space
            // reserved by the padding.
            layoutParams.leftMargin = -width;//"他人已点赞"根据他人点赞名字动态调整位置
            praiseUserTag.setLayoutParams(layoutParams);
            praisePanel.setVisibility(View.VISIBLE);
        } else {
            praiseUserText.setText("");
            praiseUserTag.setText("");
            praisePanel.setVisibility(View.VISIBLE);
        }
    }

    private void setAttachment(Topic topic) {
        // Attachments come from the topic object. A null or empty list hides the layout.
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(VISIBLE);
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(topic.getAttachment());
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isMoreAtt, AttachmentView view) {
                    // The long-pressed item supplies both the anchor view and the attachment for
                    // the menu.
                    showAttachmentMenu(view, view.getAttachment());
                    return false;
                }
            });
        } else {
            attachmentLayout.setVisibility(GONE);
        }
    }

    /**
     * 长按附件显示的动作菜单，内容为“转发”，部分附件还有“保存到云盘”
     */
    private void showAttachmentMenu(View view, final Attachment attachment) {
        // Video, cloud file, cloud folder and voice attachments get "save to cloud" and "forward";
        // every other type gets only "forward". Nothing happens without a bound topic.
        if (topic == null) {
            return;
        }
        AttachmentMenuPopup toolbarPopup = new AttachmentMenuPopup();
        if (isRewardAttachmentType(attachment.getAttachmentType())) {
            toolbarPopup.showWithOffset(context, view,
                    new String[]{
                            context.getString(R.string.save_to_cloud),
                            context.getString(R.string.grouplist_forward)}
                    , 32);
        } else {
            toolbarPopup.showWithOffset(context, view,
                    new String[]{
                            context.getString(R.string.grouplist_forward)}
                    , 32);
        }
        // The listener is set after the popup is shown. The chosen label goes to
        // handleAttachmentMenu together with this attachment.
        toolbarPopup.setListener(new AttachmentMenuPopup.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                handleAttachmentMenu(text, attachment);
            }
        });
    }

    /**
     * True only for video, cloud file, cloud folder and voice. Those types get the extra
     * save-to-cloud entry.
     */
    private boolean isRewardAttachmentType(int attachmentType) {
        boolean stuck = false;
        switch (attachmentType) {
            case Attachment.TYPE_VIDEO:
            case Attachment.TYPE_CLOUD_FILE:
            case Attachment.TYPE_CLOUD_FOLDER:
            case Attachment.TYPE_VOICE:
                stuck = true;
                break;
        }
        return stuck;
    }

    /**
     * True only for chat-course attachments whose chat course has type 1. A null chat course gives
     * false.
     */
    private boolean isChatCourseAttachment(Attachment attachment) {
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse != null && chatCourse.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user first picks a target folder. The save runs only from that callback, and each
     * message from the saver is shown as a toast.
     */
    private void saveToCloud(final Attachment attachment) {
        FolderChooser.launchChooser(getContext(), new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderChosen(CloudDiskFile1 currentFile, CloudDiskFile1 targetFolder) {
                CloudDiskSaver.getInstance(getContext()).saveAttachment(getContext(), attachment, currentFile, targetFolder, new CloudDiskSaver.MessageCallback() {
                    @Override
                    public void onMessage(String message) {
                        ToastUtils2.showText(getContext(), message);
                    }
                });
            }
        });
    }

    /**
     * Matches the chosen label against localized strings. The attachment menu offers only save and
     * forward, and the remaining branches forward other labels to the listener.
     */
    private void handleAttachmentMenu(String item, Attachment attachment) {
        if (StringUtils.isEqual(context.getString(R.string.save_to_cloud), item)) {
            saveToCloud(attachment);
        } else if (StringUtils.isEqual(context.getString(R.string.grouplist_forward), item)) {
            forwardAttachment(attachment);
        } else if (StringUtils.isEqual(context.getString(R.string.topiclist_code_Edit), item)) {
            if (listener != null) {
                listener.onEditClick();
            }
        } else if (StringUtils.isEqual(context.getString(R.string.grouplist_Delete), item)) {
            if (listener != null) {
                listener.onDeleteClick();
            }
        } else if (StringUtils.isEqual(context.getString(R.string.grouplist_Top), item)) {
            if (listener != null) {
                listener.onTopClick();
            }
        } else if (StringUtils.isEqual(context.getString(R.string.grouplist_Unpin), item)) {
            if (listener != null) {
                listener.onUnpinClick();
            }
        } else if (StringUtils.isEqual(context.getString(R.string.common_move), item)) {
            if (listener != null) {
                listener.onMoveClick();
            }
        } else if (StringUtils.isEqual(context.getString(R.string.topic_Report), item)) {
            if (listener != null) {
                listener.onReportClick();
            }
        }
    }

    /**
     * Sends the bound topic as source type 1 together with a one-item list holding only this
     * attachment, in forward mode 1.
     */
    private void forwardAttachment(Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> list = new ArrayList<Attachment>();
        list.add(attachment);
        ForwardHelper2.startForwardWithMode(context, 1, sourceData, list);
    }

    /**
     * Returns a new Topic carrying just the given attachment. Creator, counts, time, images and
     * group are copied from the source, while title, text and share URL are blanked and the body
     * type is 1.
     */
    private Topic buildAttachmentTopic(Topic topic, Attachment attachment) {
        Topic chatTopic = new Topic();
        TopicBody topicBody = new TopicBody();
        List<Attachment> attList = new ArrayList<Attachment>();
        attList.add(attachment);

        topicBody.setImg_data(topic.getContent_imgs());
        topicBody.setText_content("");
        topicBody.setTitle("");
        topicBody.setType(1);
        topicBody.setChoice(topic.getChoice());
        topicBody.setCreate_time(topic.getCreate_time());
        topicBody.setCreaterFacility(topic.getCreaterFacility());
        topicBody.setCreaterName(topic.getCreaterName());
        topicBody.setCreaterId(topic.getCreaterId());
        topicBody.setId(topic.getId());
        topicBody.setIsPraise(topic.getIsPraise());
        topicBody.setIsRepost(topic.getIsRepost());
        topicBody.setPhoto(topic.getPhoto());
        topicBody.setPraise_count(topic.getPraise_count());
        topicBody.setReadPersonCount(topic.getReadPersonCount());
        topicBody.setShareUrl("");
        topicBody.setReply_count(topic.getReply_count());
        chatTopic.setAttachment(attList);
        chatTopic.setTopicBody(topicBody);

        chatTopic.setChoice(topic.getChoice());
        chatTopic.setContent("");
        chatTopic.setContent_imgs(topic.getContent_imgs());
        chatTopic.setCreaterId(topic.getCreaterId());
        chatTopic.setCreaterName(topic.getCreaterName());
        chatTopic.setCreate_time(topic.getCreate_time());
        chatTopic.setId(topic.getId());
        chatTopic.setIsPraise(topic.getIsPraise());
        chatTopic.setPhoto(topic.getPhoto());
        chatTopic.setPraise_count(topic.getPraise_count());
        chatTopic.setReply_count(topic.getReply_count());
        chatTopic.setTitle("");
        chatTopic.setTop(topic.getTop());

        chatTopic.setCreaterFacility(topic.getCreaterFacility());
        chatTopic.setIsRepost(topic.getIsRepost());
        chatTopic.setType(topic.getType());
        chatTopic.setReadPersonCount(topic.getReadPersonCount());
        chatTopic.setShareUrl("");
        chatTopic.setGroup(topic.getGroup());
        return chatTopic;
    }

    /**
     * True only when title and text are empty and the image list has no entries. The topic, its
     * body and img_data must all be non-null.
     */
    public boolean isTopicEmpty() {
        boolean tempIsTitle = StringUtils.isEmpty(topic.getTopicBody().getTitle());
        boolean tempIsContent = StringUtils.isEmpty(topic.getTopicBody().getText_content());
        boolean tempIsContentImage = false;
        int imgCount = topic.getTopicBody().getImg_data().size();
        if (imgCount == 0) {
            tempIsContentImage = true;
        }
        return tempIsTitle && tempIsContent && tempIsContentImage;
    }

    public void reset() {
    }

    /**
     * Uses the same icon rule as bindTopic, so a praise toggle can redraw the button without a
     * full rebind.
     */
    public void setPraiseState(int isPraise) {
        if (isPraise == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }

    /**
     * Timestamps in the current year show month, day and time; others also show the year. Both
     * years are formatted in the device's default time zone.
     */
    private String formatTime(long timeMillis) {
        if (new SimpleDateFormat("yyyy").format(new Date()).toString()
                .equals(new SimpleDateFormat("yyyy").format(new Date(timeMillis)).toString())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeMillis)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis))
                    .toString();
        }
    }

    /**
     * canEdit is true for the creator or for update permission, and false before a bind sets topic
     * and operationAuth. Title and content taps first consume a pending suppressClick; the other
     * views are matched by reference.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean canEdit = false;
        if (topic == null || operationAuth == null) {
            canEdit = false;
        } else {
            if (AccountManager.getInstance().getCurrentAccount().getUid().equals(topic.getTopicBody().getCreaterId() + "")) {
                canEdit = true;
            } else if (operationAuth != null && operationAuth.getUpdate() == 1) {
                canEdit = true;
            }
        }
        if (id == R.id.tvTitle) {
            if (suppressClick) {
                suppressClick = false;
                return;
            }
            if (listener != null) {
                listener.onContentClick(canEdit);
            }
        } else if (id == R.id.tvContent) {
            if (suppressClick) {
                suppressClick = false;
                return;
            }
            if (listener != null) {
                listener.onContentClick(canEdit);
            }
        } else if (v == rewardButton) {
            openRewardPage();
        } else if (v == rewardListText) {
            openRewardList();
        } else if (v == friendsButton) {
            if (listener != null) {
                listener.onFriendsClick();
            }
        }
    }

    /**
     * Opens the reward giver list with the topic id, category "8", the last reward count and the
     * creator id. Without a topic it still starts, with none of those extras.
     */
    private void openRewardList() {
        Intent intent = new Intent(context, RewardUserListActivity.class);
        if (this.topic != null) {
            if (this.topic.getTopicBody() != null) {
                intent.putExtra("id", topic.getTopicBody().getId() + "");
            }
            intent.putExtra("category", "8");
            intent.putExtra("rewardCount", this.rewardCount);
            intent.putExtra("createid", this.topic.getCreaterId() + "");
        }
        context.startActivity(intent);
    }

    /**
     * Needs a topic with a group. A creator rewarding their own topic gets a toast instead.
     * Otherwise the reward page opens in the web viewer with form data such as
     * "category=8&sid=123&res=...&inUid=456" posted to the select-money URL.
     */
    private void openRewardPage() {
        if (topic == null) return;
        Group group = topic.getGroup();
        if (group == null) return;
        if (AccountManager.getInstance().getCurrentAccount().getUid().equals(topic.getCreaterId() + "")) {
            ToastUtils2.showTextRes(context, R.string.topic_reward_toast);
            return;
        }
        String res = getRewardRes();
        String url = ApiUrls.selectMoneyUrl();
        String postData = "category=8&sid=" + topic.getId() + "&res=" + res + "&inUid=" + topic.getCreaterId();
        WebViewerParams baseWebViewerParams = new WebViewerParams();
        baseWebViewerParams.setTitle(context.getString(R.string.common_reward));
        baseWebViewerParams.setUrl(url);
        baseWebViewerParams.setUseClientTool(1);
        baseWebViewerParams.setPostData(postData);
        final Intent data = new Intent(context, WebAppViewerActivity.class);
        data.putExtra("webViewerParams", baseWebViewerParams);
        context.startActivity(data);
    }

    /**
     * Packs group name, short title, prompt, type "3", group id, topic id, attachment and logos
     * into a RedPaperParam, serializes it with the shared Gson and URL-encodes it for the post
     * body.
     */
    private String getRewardRes() {
        RedPaperParam redPaperParam = new RedPaperParam();
        //圈子名字
        redPaperParam.setName(topic.getGroup().getName());
        String resTitle = getResTitle();
        // Titles longer than 10 characters are cut to their first 9, so a 12-character title
        // becomes 9 characters.
        if (resTitle.length() > 10) resTitle = resTitle.substring(0, 9);
        redPaperParam.setName2(resTitle);
        // 显示的提示语
        redPaperParam.setDiscription(getContext().getString(R.string.topic_reward));
        redPaperParam.setStype("3");
        redPaperParam.setSid(topic.getGroup().getId());
        redPaperParam.setSid2(topic.getId() + "");
        redPaperParam.setAttachment(ForwardHelper2.attachmentFromTopic(topic));
        redPaperParam.setLogo(getRewardLogoInfo());
        Gson gson = GsonProvider.getGson();
        String rewardInfo = gson.toJson(redPaperParam);
        // The one-argument URLEncoder.encode uses the platform default charset.
        rewardInfo = URLEncoder.encode(rewardInfo);
        return rewardInfo;
    }

    /**
     * The group logo is preferred, and the photo list is used only when there is no logo. Entries
     * are joined with ";", so [a, b, c] gives "a;b;c". A null group gives "".
     */
    @NonNull
    private String getRewardLogoInfo() {
        Group group = topic.getGroup();
        List<String> logoUrlList = new ArrayList<>();
        StringBuilder groupLogoUrl = new StringBuilder();
        if (group != null) {
            if (group.getLogo() != null) {
                logoUrlList.add(group.getLogo());
            } else if (group.getPhotoList() != null) {
                logoUrlList.addAll(group.getPhotoList());
            }
            for (int i = 0; i < logoUrlList.size(); i++) {
                String logoUrl = logoUrlList.get(i);
                if (i == logoUrlList.size() - 1) {
                    groupLogoUrl.append(logoUrl);
                } else {
                    groupLogoUrl.append(logoUrl).append(";");
                }
            }
        }
        return groupLogoUrl.toString();
    }

    /**
     * Returns the first non-null of title and content, then "[图片]" when an image list exists, then
     * a red-packet or generic label chosen from the first attachment.
     */
    private String getResTitle() {
        if (topic.getTitle() != null) return topic.getTitle();
        if (topic.getContent() != null) return topic.getContent();
        if (topic.getContent_imgs() != null) return "[图片]";
        if (topic.getAttachment() != null) {
            Attachment attachment = topic.getAttachment().get(0);
            return attachment.getAtt_red_packet() != null ? "[红包]" : "[附件]";
        }
        return "[附件]";
    }

    /**
     * Redraws what can change after a bind: the friends button and the praise users of the bound
     * topic.
     */
    public void refreshView() {
        // The friends button is updated even without a topic, where it returns at once; praise
        // users are redrawn only when a topic is bound.
        updateFriendsButton();
        if (topic != null) {
            setPraiseUsers(topic);
        }
    }

    /**
     * Opened from a search: the praise panel and the reply order are not offered.
     */
    public void setSearchMode() {
        // Only hides the two views; a later call to setPraiseAndReplyVisibility can show them
        // again.
        setPraisePanelVisiable(View.GONE);
        setReplyOrderVisiable(View.GONE);
    }

    /**
     * Replaces any earlier listener. Callbacks wired in bindViews read the field when they fire,
     * so the change applies to them immediately.
     */
    public void setTopicBodyListener(TopicBodyListener listener) {
        this.listener = listener;
    }

    /**
     * The uid is passed as a string extra.
     */
    private void openUserInfo(int uid) {
        Intent data = new Intent(context, LoginInfoActivity.class);
        data.putExtra("uid", uid + "");
        context.startActivity(data);
    }

    /**
     * Created in initViews, so it handles messages on the thread that built the view. It parses
     * the folder-creator response sent from setSourceText.
     */
    @NBSInstrumented
    public class FolderInfoHandler extends Handler {

        public static final int WHAT_FOLDER_INFO = 0;

        /**
         * Ignores other message codes and empty payloads. It builds a "from <name>" folder line
         * whose name part is tappable, colored and in italic text.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_FOLDER_INFO) {
                String userInfoJson = (String) msg.obj;
                if (userInfoJson == null || userInfoJson.length() == 0) {
                    return;
                }
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(userInfoJson);
                    // The "msg" field holds JSON text of its own, so it is parsed a second time to
                    // reach name and uid.
                    JSONObject json = NBSJSONObjectInstrumentation.init(jsonObject.getString("msg"));
                    final String uname = json.getString("name");
                    final String uid = json.getString("uid");

                    // The line is built only when both name and uid are present and non-empty.
                    if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(uid)) {
                        String initText = context.getString(R.string.topiclist_code_from);
                        String note = "的文件夹";
                        String source = initText + uname + note;
                        SpannableString spannableString = new SpannableString(source);
                        ClickableSpan clickableSpanName = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The uid must be numeric, because Integer.parseInt throws on
                                // anything else.
                                openUserInfo(Integer.parseInt(uid));
                            }

                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        };
                        spannableString.setSpan(clickableSpanName, initText.length(),
                                initText.length() + uname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        int color = Color.parseColor("#FF0099FF");
                        spannableString.setSpan(new ForegroundColorSpan(color), initText.length(), initText
                                .length() + uname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, source.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No praise and at most one reply hide the panel. While screen casting is in state 1 on a
     * discussion topic, reply order is hidden and the panel shows only with praise. Otherwise
     * reply order needs more than one reply and the panel is shown. Praise 0 with 3 replies shows
     * both.
     */
    public void setPraiseAndReplyVisibility(int praiseCount, int replyCount) {
        if (praiseCount <= 0 && replyCount <= 1) {
            praisePanel.setVisibility(View.GONE);
        } else {
            int state = ScreenCastController2.getInstance().getState();
            if (isDiscussTopic() && state == 1) {
                replyOrderButton.setVisibility(GONE);
                if (praiseCount > 0) {
                    praisePanel.setVisibility(View.VISIBLE);
                } else {
                    praisePanel.setVisibility(View.GONE);
                }
            } else {
                if (replyCount > 1) {
                    replyOrderButton.setVisibility(View.VISIBLE);
                } else {
                    replyOrderButton.setVisibility(View.GONE);
                }
                praisePanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A topic counts as a discussion only when its uuid is non-blank and ends with
     * "_topicDiscuss".
     */
    private boolean isDiscussTopic() {
        if (topic == null) {
            return false;
        }
        String uuid = topic.getUuid();
        if (StringUtils.isBlank(uuid)) {
            return false;
        }
        return uuid.endsWith("_topicDiscuss");
    }

    /**
     * Receives every user action this view does not handle itself. Most callbacks carry no data,
     * so the implementer reads the state it needs from the topic it bound.
     */
    public interface TopicBodyListener {

        /**
         * 弹出菜单或打开其他页面之前调用
         */
        public void onBeforeAction();

        /**
         * 单击话题标题或内容
         *
         * @param canEdit 是否编辑权限
         */
        void onContentClick(boolean canEdit);

        /**
         * Reached from the delete button, the menu and the attachment menu.
         */
        void onDeleteClick();

        /**
         * Reached from both the avatar tap and the author name tap.
         */
        void onAuthorClick();

        /**
         * Called from the menu when the topic is not pinned and pinning is permitted outside a
         * folder.
         */
        public void onTopClick();

        /**
         * Called from the menu when the bound topic's top flag is 1.
         */
        public void onUnpinClick();

        /**
         * Fired by a tap on the praise row. This view does not change the icon itself;
         * setPraiseState does that.
         */
        public void onPraiseClick();

        public void onEditClick();

        public void onReplyClick();

        /**
         * Fired only while the reply order button is enabled; the implementer is expected to call
         * setReplyOrder with the new value.
         */
        public void onReplyOrderClick();

        public void onReportClick();

        public void onShareClick();

        public void onLoadAllClick();

        /**
         * Reached only through a label match on the move string in the menu handlers.
         */
        public void onMoveClick();

        /**
         * Fired by the friends button, which updateFriendsButton shows only for non-friends other
         * than the current user.
         */
        public void onFriendsClick();

        /**
         * Fired by the score label once setScore has found score-set permission.
         */
        public void onMarkScoreClick();

        /**
         * Receives the uid and puid of the tapped mention, unless the tap ended a long press.
         */
        public void onAtUserClick(String adminUid, String puid);

        /**
         * Read when a folder prefix is tapped; its result goes with the folder navigation and may
         * be null.
         */
        public CourseGroupClassItem getCourseGroupClassItem();
    }

}
