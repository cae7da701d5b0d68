/*
 * Builds the header of a group profile screen: it inflates a fixed layout, then, when bindGroup
 * receives a Group, shows or hides each row and sets each switch from integer flags. Two kinds of
 * flag drive the rows: GroupAuth flags (usually 1 or 0) decide whether a row appears, and Group
 * fields decide a switch's initial state. User actions are not applied here; they are forwarded to
 * the single OnChangedListener as clicks or new switch states. The fields group, groupAuth and
 * listener are shared by every update method and handler. setShowIntroduce and setShowGroupName
 * take effect at the next bindGroup. Several handlers call the listener without checking it, so
 * setOnChangedListener should run before the header can be tapped.
 */
package com.elnoren.mobile.group.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.dao.UnreadMessageDao;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.Switch;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.Calendar;

/**
 * A RelativeLayout that holds the inflated profile header as its only child, so callers embed it
 * like any view and drive it through bindGroup and the listener.
 */
public class HeaderGroupProfile extends RelativeLayout {

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Receiver of every forwarded action. It stays null until setOnChangedListener is called.
     */
    private OnChangedListener listener;
    /**
     * Set by bindGroup and read again inside click and checked handlers, so handlers see the group
     * from the latest bind.
     */
    private Group group;
    /**
     * Never null after bindGroup, because a missing GroupAuth is replaced with a new one. Its
     * flags decide which rows are visible.
     */
    private GroupAuth groupAuth;
    private UnreadMessageDao groupDao;
    /**
     * The constructor's context, used for inflation.
     */
    private Context context;

    /**
     * Read only inside bindGroup (through updateIntroduce and updateName), so changing it after a
     * bind has no visible effect until the next bind.
     */
    private boolean showIntroduce = true;
    private boolean showGroupName = true;

    private View headerView;
    private RelativeLayout qrCodeSwitchLayout;
    private RelativeLayout qrCodeSlideLayout;
    private RelativeLayout qrCodeLayout;
    private RelativeLayout qrCodeVisibleLayout;
    private RelativeLayout validateLayout;
    private RelativeLayout codeLayout;
    private SwitchButton qrCodeSwitch;
    private TextView qrCodeSlideText;
    private TextView reloadQRCodeText;
    private ProgressBar loadingBar;
    private ImageView qrCodeImage;
    private Button shareButton;
    private TextView scanHintText;
    private TextView codeText;
    private Switch qrCodeVisibleSwitch;
    private Switch redHintSwitch;
    private RelativeLayout redHintLayout;
    private RelativeLayout addMemberLayout;
    private Switch validateSwitch;
    private Switch groupDynamicSwitch;
    private RelativeLayout groupSettingLayout;
    private RelativeLayout groupDynamicLayout;
    private RelativeLayout introductLayout;
    private RelativeLayout topicSettingLayout;
    private TextView introductText;
    private TextView adminIntroductText;
    private TextView nameText;
    private TextView nameArrow;
    private TextView instructionsText;
    private RelativeLayout avatarLayout;
    private RelativeLayout nameLayout;
    private TextView introductContent;
    private TextView introductTab;
    private GroupAvatar avatarView;
    private ImageView avatarImage;
    private TextView slideQRCodeText;
    private TextView switchQRCodeText;
    private TextView groupTitleText;
    private Switch isShowSwitch;
    private Switch attentionSwitch;
    private View exposeView;
    private RelativeLayout attentionLayout;
    private Switch lockAddSwitch;
    private RelativeLayout lockAddLayout;
    private Switch showPicSwitch;
    private Switch groupChatSwitch;
    private View groupChatDivider;
    private View sectionDivider;
    private RelativeLayout groupChatLayout;

    private View topicCheckView;
    private TextView topicCheckCountText;

    public HeaderGroupProfile(Context context) {
        this(context, null);
    }

    public HeaderGroupProfile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors lead here. The header is inflated and its views looked up right
     * away, so bindGroup can run as soon as the view exists.
     */
    public HeaderGroupProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHeader();
    }

    /**
     * Inflates with a null parent, which drops the layout's root params. The view is then added
     * with explicit MATCH_PARENT width and WRAP_CONTENT height so the header fills the width and
     * grows with its visible rows.
     */
    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.header_group_profile, null);
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(headerView, headParams);
        bindViews(headerView);
    }

    /**
     * Looks up the layout's views by id and casts them to their expected types. If a type in the
     * layout does not match, a ClassCastException is thrown while the header is being constructed.
     */
    private void bindViews(View headView) {
        nameLayout = (RelativeLayout) headView.findViewById(R.id.rlName);
        nameText = (TextView) headView.findViewById(R.id.tvName);
        avatarView = (GroupAvatar) headView.findViewById(R.id.ivAvatar);
        qrCodeSwitchLayout = (RelativeLayout) headView.findViewById(R.id.rlQRCodeSwitch);
        qrCodeSwitch = (SwitchButton) headView.findViewById(R.id.cbQRCodeSwitch);
        qrCodeSlideLayout = (RelativeLayout) headView.findViewById(R.id.rlQRCodeSlide);
        qrCodeSlideText = (TextView) headView.findViewById(R.id.tvQRCodeSlide);
        qrCodeLayout = (RelativeLayout) headView.findViewById(R.id.rlQRCode);
        reloadQRCodeText = (TextView) headView.findViewById(R.id.tvReloadQRCode);
        loadingBar = (ProgressBar) headView.findViewById(R.id.pbLoading);
        qrCodeImage = (ImageView) headView.findViewById(R.id.ivQRCode);
        shareButton = (Button) headView.findViewById(R.id.btnShare);
        scanHintText = (TextView) headView.findViewById(R.id.tvScanHint);

        codeLayout = (RelativeLayout) headView.findViewById(R.id.rlCode);
        codeText = (TextView) headView.findViewById(R.id.tvCode);
        instructionsText = (TextView) headView.findViewById(R.id.tvInstructions);
        qrCodeVisibleLayout = (RelativeLayout) headView.findViewById(R.id.rlQRCodeVisible);
        validateSwitch = (Switch) headView.findViewById(R.id.cbValidateSwitch);
        validateLayout = (RelativeLayout) headView.findViewById(R.id.rlValidate);
        qrCodeVisibleSwitch = (Switch) headView.findViewById(R.id.cbQRCodeVisibleSwitch);
        redHintLayout = (RelativeLayout) headView.findViewById(R.id.rlRedHint);
        redHintSwitch = (Switch) headView.findViewById(R.id.cbRedHint);
        addMemberLayout = (RelativeLayout) headView.findViewById(R.id.rlAddMember);

        groupSettingLayout = (RelativeLayout) headView.findViewById(R.id.rlGroupSetting);
        groupDynamicLayout = (RelativeLayout) headView.findViewById(R.id.rlGroupDynamic);
        groupDynamicSwitch = (Switch) headView.findViewById(R.id.cbGroupDynamic);
        introductTab = (TextView) headView.findViewById(R.id.tvIntroductTab);
        introductContent = (TextView) headView.findViewById(R.id.tvIntroductContent);
        introductLayout = (RelativeLayout) headView.findViewById(R.id.rlIntroduct);
        introductText = (TextView) headView.findViewById(R.id.tvIntroduct);
        topicSettingLayout = (RelativeLayout) headView.findViewById(R.id.rlGroupTopicSetting);
        adminIntroductText = (TextView) headView.findViewById(R.id.tvGroupIntroduct_admin);
        nameArrow = (TextView) headView.findViewById(R.id.tvNameArrow);
        slideQRCodeText = (TextView) headView.findViewById(R.id.tvSlideQRCodeText);
        switchQRCodeText = (TextView) headView.findViewById(R.id.tvSwitchQRCodeText);
        topicCheckView = headView.findViewById(R.id.rlTopicCheck);
        topicCheckCountText = (TextView) headView.findViewById(R.id.tv_topic_check_count);
    }


    /**
     * Takes effect at the next bindGroup. When false, the introduction area is hidden at that
     * bind.
     */
    public void setShowIntroduce(boolean show) {
        this.showIntroduce = show;
    }

    /**
     * Takes effect at the next bindGroup. When false, the name row is hidden and gets neither text
     * nor a click handler.
     */
    public void setShowGroupName(boolean show) {
        this.showGroupName = show;
    }

    /**
     * Group must not be null, since its getters are called at once. Permission-based rows are
     * refreshed in a fixed order. When hideDynamic is true, the dynamic row is hidden first and
     * updateDynamicSwitch is skipped, so nothing shows the row again; the red-hint listener and
     * manager-setting row are then left as an earlier bind set them.
     */
    public void bindGroup(Group group, boolean hideDynamic) {
        setGroupDynamicHidden(hideDynamic);
        this.group = group;
        this.groupAuth = group.getGroupAuth();
        // A missing GroupAuth becomes a fresh default instance, so every later flag read works
        // without null checks.
        if (groupAuth == null) {
            groupAuth = new GroupAuth();
        }
        updateName();
        updateIntroduce();
        updateAvatar();
        updateQRCode();
        // Runs after updateQRCode so that the QR image and invite-code rows start hidden on every
        // bind, whatever state an earlier bind left.
        hideQRCodeLayouts();
        updateSlideQRCode();
        updateAddMember();
        updateTopicCheck();
        updateVisibleSwitch();
        updateValidateSwitch();
        // The red-hint listener, the dynamic switch and the manager-setting row are refreshed only
        // when the dynamic section is not hidden.
        if (!hideDynamic) {
            clearRedHintListener();
            updateDynamicSwitch();
            updateManagerSetting();
        }
    }

    /**
     * The row appears only when getShowTopicCheck() is 1. The pending count is turned into text by
     * string concatenation, so a count of 3 shows "3" and a count of 0 shows "0". Any other flag
     * value hides the row.
     */
    private void updateTopicCheck() {
        if (groupAuth.getShowTopicCheck() == 1) {
            topicCheckView.setVisibility(View.VISIBLE);
            topicCheckCountText.setText(group.getTopicNeedCheckCount() + "");
            // This click handler checks the listener for null before forwarding.
            topicCheckView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTopicCheckClick();
                    }
                }
            });
        } else {
            topicCheckView.setVisibility(View.GONE);
        }
    }

    private void updateTopicSetting() {
        if (groupAuth.getAddTopicFolder() == 1) {
            topicSettingLayout.setVisibility(View.VISIBLE);
            topicSettingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicSettingClick();
                }
            });
        } else {
            topicSettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the introduction is turned off, hiding only the member-facing layout; the
     * admin text is left as it was.
     */
    private void updateIntroduce() {

        if (!showIntroduce) {
            introductLayout.setVisibility(View.GONE);
            return;
        }

        // Both variants are hidden first so that a rebind with a blank introduction clears
        // whatever an earlier bind showed.
        introductLayout.setVisibility(View.GONE);
        adminIntroductText.setVisibility(View.GONE);


        final String introduct = group.getIntroduce();
        // Users whose getAddMem() is 1 see the plain admin text. All others see the separate
        // introduction layout. In both cases nothing is shown when the text is blank.
        if (groupAuth.getAddMem() == 1) {
            if (!StringUtils.isBlank(introduct)) {
                adminIntroductText.setText(group.getIntroduce());
                adminIntroductText.setVisibility(View.VISIBLE);
            }
        } else {
            if (!StringUtils.isBlank(introduct)) {
                // Eight leading spaces indent the first line of the text inside the member-facing
                // layout.
                introductContent.setText("        " + group.getIntroduce());
                introductLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When the name is turned off, the method returns before setting the text or a click handler.
     */
    private void updateName() {
        if (!showGroupName) {
            nameLayout.setVisibility(View.GONE);
            return;
        }
        nameText.setText(group.getName());
        if (groupAuth.getModifyName() == 1) {// 有修改圈名权限
            // A click with rename permission is forwarded as onModifyNameClick. The arrow signals
            // that the row can be tapped.
            nameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onModifyNameClick();
                }
            });
            nameArrow.setVisibility(View.VISIBLE);
        } else {
            // Without permission, any compound drawables on the name are removed and the click
            // handler from an earlier bind is cleared, so the row becomes a plain label.
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nameLayout.setOnClickListener(null);
            nameArrow.setVisibility(View.GONE);
        }
    }

    private void updateAvatar() {
        // Prefers the logo thumbnail from getLitimg(). Only when the group has no logo object does
        // the avatar fall back to the group's photo list.
        if (group.getLogo_img() != null) {
            avatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            avatarView.setImage(group.getPhotoList());
        }
        // The avatar click is always wired: the listener (GroupProfileFragment) offers a new logo to
        // those who may rename the group (getModifyName() 1) and shows the logo to the others.
        avatarView.setOnClickListener(new ClickDispatcher());
    }

    /**
     * Shows a local file as the avatar through its file URI. If the file is null or does not
     * exist, the call does nothing and the current image stays.
     */
    public void setAvatar(File file) {
        if (file != null && file.exists()) {
            avatarView.setImage(Uri.fromFile(file).toString());
        }
    }

    /**
     * Detaches both listeners first, so the setChecked calls below do not report the programmatic
     * state to onQRCodeSwitchChanged as if the user had toggled it.
     */
    private void updateQRCode() {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitchLayout.setOnClickListener(null);
        // A getShowBarcode() of 0 hides the whole QR switch row. Any other value shows it and
        // mirrors getShowQrcode(): 0 means unchecked with the invite-code text hidden, and any
        // nonzero value means checked with the invite code shown.
        if (groupAuth.getShowBarcode() == 0) {
            qrCodeSwitchLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                qrCodeSwitch.setChecked(false);
                switchQRCodeText.setVisibility(View.GONE);
            } else {
                switchQRCodeText.setText(group.getInviteCode());
                switchQRCodeText.setVisibility(View.VISIBLE);
                qrCodeSwitch.setChecked(true);
            }

            // Returns true, consuming the editor action, whenever CommonUtils.isFastClick()
            // reports true; otherwise the action is passed on.
            qrCodeSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }

                    return false;
                }
            });

            // Attached only after the checked state has been set, so only later user toggles reach
            // the listener, carrying the new state.
            qrCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onQRCodeSwitchChanged(isChecked);
                }
            });


            // A tap anywhere on the row is forwarded as onQRCodeClick, separate from toggling the
            // switch.
            qrCodeSwitchLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQRCodeClick();
                    }
                }
            });
            qrCodeSwitchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This row is the alternative to the QR switch row. It is shown only when getShowBarcode() is
     * 0 and getShowQrcode_img() is 1. For example, flags 0 and 1 show the row with the invite
     * code, while a showBarcode of 1 hides it whatever the image flag is.
     */
    private void updateSlideQRCode() {
        if (groupAuth.getShowBarcode() == 0 && group.getShowQrcode_img() == 1) {
            qrCodeSlideLayout.setVisibility(VISIBLE);
            slideQRCodeText.setText(group.getInviteCode());
            qrCodeSlideLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQRCodeClick();
                    }
                }
            });
        } else {
            qrCodeSlideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the QR image block and the invite-code block. bindGroup calls it after updateQRCode.
     */
    private void hideQRCodeLayouts() {
        qrCodeLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
    }

    private void updateCode() {
        loadQRCodeImage();
        scanHintText.setText(context.getString(R.string.something_xuexitong_users));
        scanHintText.setOnClickListener(new ClickDispatcher());
        shareButton.setOnClickListener(new ClickDispatcher());

        if (StringUtils.isEmpty(group.getInviteCode())) {
            group.setInviteCode("");
        }

        codeText.setText(group.getInviteCode());
        codeText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                StringUtils.copyToClipboard(context, group.getInviteCode());
                ToastUtils2.showToast(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
        if (groupAuth.getShowBarcode() == 0 && group.getShowQrcode_img() == 1) {
            return;
        } else {
            qrCodeLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadQRCodeImage() {

        String qrcodeUrl = group.getQrcode_img();
        if (StringUtils.isEmpty(qrcodeUrl)) {
            loadingBar.setVisibility(View.GONE);
            reloadQRCodeText.setText("二维码加载失败");
            reloadQRCodeText.setVisibility(View.VISIBLE);
            qrCodeImage.setImageResource(R.drawable.ic_default_image);
            qrCodeImage.setOnClickListener(null);
            return;
        }

        // prefer the cached copy when it exists
        final String localPath = CachePaths.getImagePath(qrcodeUrl);
        String imageUri = !StringUtils.isEmpty(localPath) && new File(localPath).exists()
                ? Uri.fromFile(new File(localPath)).toString() : qrcodeUrl;

        reloadQRCodeText.setVisibility(View.GONE);
        Glide.with(context).load(imageUri).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                qrCodeImage.setImageResource(R.drawable.ic_default_image);
                loadingBar.setVisibility(View.VISIBLE);
                qrCodeImage.setOnClickListener(null);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                loadingBar.setVisibility(View.GONE);
                if (resource == null) {
                    reloadQRCodeText.setVisibility(View.VISIBLE);
                    qrCodeImage.setVisibility(View.INVISIBLE);
                    reloadQRCodeText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadQRCodeImage();
                        }
                    });
                } else {
                    reloadQRCodeText.setVisibility(View.GONE);
                    qrCodeImage.setImageBitmap(resource);
                    qrCodeImage.setVisibility(View.VISIBLE);
                    ActivityUtils.saveBitmap(resource, localPath);
                }
            }

            @Override
            public void onLoadFailed(Exception e, @Nullable Drawable errorDrawable) {
                loadingBar.setVisibility(View.GONE);
                reloadQRCodeText.setVisibility(View.VISIBLE);
                qrCodeImage.setVisibility(View.INVISIBLE);
                reloadQRCodeText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadQRCodeImage();
                    }
                });
                if (!StringUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
    }

    private void openUpgrade() {
        VersionUpgradActivity.start(context);
    }

    /**
     * Same pattern as the QR switch. A getModifyVisibleState() of 0 hides the row. Otherwise, a
     * getMemberVisible() of 0 leaves the switch unchecked and any other value checks it, before
     * the listener is attached.
     */
    private void updateVisibleSwitch() {
        qrCodeVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyVisibleState() == 0) {
            qrCodeVisibleLayout.setVisibility(View.GONE);
        } else {
            if (group.getMemberVisible() == 0) {
                qrCodeVisibleSwitch.setChecked(false);
            } else {
                qrCodeVisibleSwitch.setChecked(true);
            }
            qrCodeVisibleSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            qrCodeVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reports the new state. The switch is not reverted here if the change later
                    // fails.
                    listener.onMemberVisibleChanged(isChecked);
                }
            });
            qrCodeVisibleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility depends on getModifyExpose(), while the switch state comes from getIsCheck(): 0
     * means unchecked and any other value means checked. The listener is detached first so that
     * setting the state does not call onValidateChanged.
     */
    private void updateValidateSwitch() {
        validateSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            validateLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsCheck() == 0) {
                validateSwitch.setChecked(false);
            } else {
                validateSwitch.setChecked(true);
            }
            validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            validateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onValidateChanged(isChecked);
                }
            });
            validateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With getAddManager() equal to 1, the settings row is shown, its click goes to
     * onGroupSettingClick, and the red-hint row is hidden. Otherwise only the settings row is
     * hidden, and the red-hint row keeps the visibility it already had.
     */
    private void updateManagerSetting() {

        if (groupAuth.getAddManager() == 1) {

            groupSettingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGroupSettingClick();
                }
            });
            groupSettingLayout.setVisibility(View.VISIBLE);
            redHintLayout.setVisibility(View.GONE);
        } else {
            groupSettingLayout.setVisibility(View.GONE);
        }
    }

    private void updateGroupChat() {
        if (groupAuth.getGroupChat() == 1) {
            groupChatLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupChatClick();
                    }
                }
            });
            groupChatLayout.setVisibility(View.VISIBLE);
        } else {
            groupChatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only detaches the red-hint switch's listener; no new listener is attached here. This stops
     * earlier handlers from firing when the switch changes.
     */
    private void clearRedHintListener() {
        redHintSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Clicks are routed through ClickDispatcher, which maps this row's id to onAddMemberClick.
     * Without permission, the click handler is cleared along with hiding the row, so a hidden row
     * from an earlier bind does not keep a stale handler.
     */
    private void updateAddMember() {
        if (groupAuth.getAddMem() == 1) {
            addMemberLayout.setOnClickListener(new ClickDispatcher());
            addMemberLayout.setVisibility(View.VISIBLE);
        } else {
            addMemberLayout.setOnClickListener(null);
            addMemberLayout.setVisibility(View.GONE);
        }

    }

    private void updateAttention() {
        attentionSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowAttentionSet() == 0) {
            attentionLayout.setVisibility(View.GONE);
        } else {
            attentionLayout.setVisibility(View.VISIBLE);
            if (group.getAttention() == 1) {
                attentionSwitch.setChecked(true);
            } else {
                attentionSwitch.setChecked(false);
            }
            attentionSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            attentionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onAttentionChanged(isChecked);
                }
            });
        }
    }

    /**
     * Detaches the listener before setting the state, like the other switches.
     */
    private void updateDynamicSwitch() {
        groupDynamicSwitch.setOnCheckedChangeListener(null);
        // The dynamic row is hidden for users who can add members, even when the activity setting
        // itself is visible. In the visible case the row is made visible again here.
        if (groupAuth.getShowActivitySet() == 0 || groupAuth.getAddMem() == 1) {
            groupDynamicLayout.setVisibility(View.GONE);
        } else {
            // Only a value of exactly 1 checks the switch, so a value of 2 leaves it unchecked.
            // This differs from the switches that test against 0.
            if (group.getShowActivity() == 1) {
                groupDynamicSwitch.setChecked(true);
            } else {
                groupDynamicSwitch.setChecked(false);
            }
            groupDynamicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            groupDynamicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onShowDynamicChanged(isChecked);
                }
            });
            groupDynamicLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateExposeSwitch() {
        isShowSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            exposeView.setVisibility(View.GONE);
        } else {
            if (group.getIsShow() == 1) {
                isShowSwitch.setChecked(true);
            } else {
                isShowSwitch.setChecked(false);
            }
            isShowSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            isShowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onExposeChanged(isChecked);
                    }
                }
            });
            exposeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateLockAdd() {
        lockAddSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowLockAddSet() == 0) {
            lockAddLayout.setVisibility(View.GONE);
        } else {
            if (group.getLockAdd() == 0) {
                lockAddSwitch.setChecked(false);
            } else {
                lockAddSwitch.setChecked(true);
            }
            lockAddSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            lockAddSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onLockAddChanged(isChecked);
                    }
                }
            });
            lockAddLayout.setVisibility(View.VISIBLE);
        }

    }

    private void updateShowPic() {
        showPicSwitch.setOnCheckedChangeListener(null);
        if (group.getShowPic() == 0) {
            showPicSwitch.setChecked(false);
        } else {
            showPicSwitch.setChecked(true);
        }
        showPicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        showPicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onShowPicChanged(isChecked);
            }
        });
    }

    private void updateGroupChatSwitch() {
        groupChatSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowGroupChatSet() == 0) {
            groupChatDivider.setVisibility(View.GONE);
        } else {
            if (group.getShowGroupChat() == 0) {
                groupChatSwitch.setChecked(false);
            } else {
                groupChatSwitch.setChecked(true);
            }
            groupChatSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            groupChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onShowGroupChatChanged(isChecked);

                }

            });
            groupChatDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can only hide the row. Passing false changes nothing, and updateDynamicSwitch decides
     * whether the row is shown.
     */
    private void setGroupDynamicHidden(boolean hideDynamic) {
        if (hideDynamic) {
            groupDynamicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any previous listener. Handlers read the field when they run, so views that are
     * already bound use the new listener without a rebind.
     */
    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    private class DatePickerListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar editData = Calendar.getInstance();
            editData.set(year, monthOfYear, dayOfMonth, 23, 59, 0);
            listener.onExpireTimeSet(editData.getTimeInMillis());
        }
    }

    /**
     * Callbacks that the host implements. The header only forwards actions. Switch callbacks carry
     * the switch's new checked state, and the header changes no group field itself.
     */
    public interface OnChangedListener {
        void onModifyNameClick();

        void onQRCodeSwitchChanged(boolean isChecked);

        void onExpireTimeSet(long expireTime);

        void onAvatarClick();

        void onMemberVisibleChanged(boolean isChecked);

        void onShareClick();

        void onValidateChanged(boolean isChecked);

        void onScanHintClick();

        void onShowDynamicChanged(boolean isChecked);

        void onAddMemberClick();

        void onExposeChanged(boolean isChecked);

        void onGroupSettingClick();

        void onLockAddChanged(boolean isChecked);

        void onInstructionsClick();

        void onAttentionChanged(boolean isChecked);

        void onGroupChatClick();

        void onShowPicChanged(boolean isChecked);

        void onQRCodeClick();

        void onShowGroupChatChanged(boolean isChecked);

        void onIntroduceClick();

        void onTopicSettingClick();

        void onTopicCheckClick();

        /** The group's category picked (the profile sends it); no view of the header picks one yet. */
        void onCategoryChanged(long categoryId);
    }

    /**
     * One dispatcher class serves several views and chooses the callback by the clicked view's id.
     * The rlCode row also maps to onQRCodeClick, and an id not listed here is ignored.
     */
    @NBSInstrumented
    private class ClickDispatcher implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Compares the id in an if chain. Each matching branch calls the listener without a
            // null check.
            int id = v.getId();
            if (id == R.id.btnShare) {
                listener.onShareClick();
            } else if (id == R.id.tvScanHint) {
                listener.onScanHintClick();
            } else if (id == R.id.tvInstructions) {
                listener.onInstructionsClick();
            } else if (id == R.id.rlAddMember) {
                listener.onAddMemberClick();
            } else if (id == R.id.rlCode) {
                listener.onQRCodeClick();
            } else if (id == R.id.rlIntroduct) {
                listener.onIntroduceClick();
            } else if (id == R.id.ivAvatar) {
                listener.onAvatarClick();
            }
        }

    }

}
