/*
 * A contact list row that binds a ContactPersonInfo to its child views and moves its content
 * container sideways to reveal action buttons. onFinishInflate fills the public view fields, so
 * the layout must be inflated before bindPerson, the margin methods or setShowAddButton run.
 * bindPerson resolves the display name through the ContactManager fetched in the constructor,
 * picks the school name or department for the second line, shows flower stats only when present,
 * loads the avatar and wires it to open a chat with both ids. When setShowFrom(true) was called
 * earlier, it also fills a source label chosen by the person's type.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FriendItemView extends LinearLayout {

    /**
     * Public child views; each is null until onFinishInflate runs, and stays null if the layout
     * lacks its id.
     */
    public CheckBox selectBox;
    public ImageView icon;
    public TextView nameText;
    public TextView unitText;
    public View itemContainer;
	public View lineView;
    public TextView deleteText;
    public TextView attentionDeleteText;
    public TextView moveText;
    public TextView countText;
    public TextView groupNameText;
    public TextView timeText;
    public TextView attentionText;
    public TextView attentionMeText;
    public ImageView rightArrow;
    public LinearLayout attentionLayout;
    
    /**
     * Read only in bindPerson, so it must be set before the bind it should affect.
     */
    private boolean showFrom = false;
    private TextView fromText;//显示数据来源的

    private Context context;

    private ContactPersonInfo personInfo;
    /**
     * Fetched once in the constructor; when it is null, bindPerson uses the show name directly.
     */
    private ContactManager contactNameResolver;

    public FriendItemView(Context context) {
        this(context, null);
    }

    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        contactNameResolver = ContactManager.getInstance(context);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The margin methods cast this view's layout params to MarginLayoutParams, so its parent
        // must provide margin-capable params.
        itemContainer = findViewById(R.id.itemContainer);
        selectBox = (CheckBox) findViewById(R.id.cb_selected); 
        icon = (ImageView) findViewById(R.id.iv_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        attentionDeleteText = (TextView) findViewById(R.id.tvAttentionDelete);
        moveText = (TextView) findViewById(R.id.tvMove);
        unitText = (TextView) findViewById(R.id.tv_unit);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        rightArrow = (ImageView) findViewById(R.id.ivRightArrow);
        countText = (TextView) findViewById(R.id.tvCount);
        groupNameText = (TextView) findViewById(R.id.tvGroupName);
        timeText = (TextView) findViewById(R.id.tvTime);
        userFlower = (StatisUserDataView) findViewById(R.id.userFlower);
        attentionMeText = (TextView)findViewById(R.id.tvAttentionMe);
        attentionLayout = (LinearLayout)findViewById(R.id.linearl_attention);

        fromText = (TextView)findViewById(R.id.tvFrom);
		// Looked up for callers; nothing in this class changes it.
		lineView = findViewById(R.id.line_view);
    }

    public void setShowFrom(boolean show) {
        showFrom = show;
	}

	/** Shows or hides the row's add-friend button. */
	public void setShowAddButton(boolean show) {
		attentionText.setVisibility(show ? VISIBLE : GONE);
	}

	/** Whether the row's check box can be ticked by the user. */
	public void setCheckEnabled(boolean enabled) {
		// The null check makes the call a no-op before inflation or when the layout has no
		// cb_selected box.
		if (selectBox != null) {
			selectBox.setEnabled(enabled);
		}
	}

	private void bindFromLabel(ContactPersonInfo personInfo) {
        fromText.setVisibility(VISIBLE);
        int cType =  personInfo.getType();

        // Made non-clickable, so the label does not take taps itself.
        fromText.setClickable(false);

        // Types 11, 14, 8 and 19 each map to their own string resource; any other type uses the
        // last resource. For example, type 8 shows pcenter_contents_hint_team.
        if(cType==11){
            fromText.setText(R.string.common_all_web);

        }else if(cType==14){
				fromText.setText(context.getString(R.string.message_added));

        } else if(cType==8){
            fromText.setText(R.string.pcenter_contents_hint_team);
        }else if(cType==19){
            fromText.setText(R.string.forward_messages);
        } else {//其他 是 来自 通讯录
            fromText.setText(R.string.pcenter_message_SendWeChat_OrganizationContacts);
        }
    }

    public ContactPersonInfo getPersonInfo() {
        return this.personInfo;
    }

    public void bindPerson(ContactPersonInfo personInfo,boolean fromAttention) {

        this.personInfo = personInfo;

        String personName = "";

        // The uid goes in as a string together with the show name; the resolver decides which name
        // is returned.
        if (contactNameResolver != null) {
            personName = contactNameResolver.resolveName(
                    this.personInfo.getUid() + "", this.personInfo.getShowName());
        } else {
            personName = this.personInfo.getShowName();
        }

        HighlightUtil.highlight(nameText, personName);
        // The school name wins over the department: an empty school name with a non-empty
        // department shows the department, and with both empty the line is hidden. Every branch
        // sets visibility, since a reused row would otherwise keep the last person's state.
        if (!StringUtils.isEmpty(this.personInfo.getSchoolname())) {
            unitText.setText(this.personInfo.getSchoolname());
            unitText.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmpty(this.personInfo.getDept())) {
            unitText.setText(this.personInfo.getDept());
            unitText.setVisibility(View.VISIBLE);
        } else {
            unitText.setVisibility(View.GONE);
        }
        
        UserFlowerData userFlowerData = personInfo.getUserFlowerData();

        if (userFlowerData != null) {
            Account t = personInfo.toUserInfo();
            // fromAttention is passed on as 1 or 0; without flower data the view is hidden, so a
            // reused row drops the old stats.
            userFlower.bindData(userFlowerData,t,fromAttention ? 1 : 0);
            userFlower.setVisibility(View.VISIBLE);
        } else {
            userFlower.setVisibility(View.GONE);
        }
        String urlAvatar = this.personInfo.getPic();
        ActivityUtils.loadImage(context, urlAvatar, icon, R.drawable.icon_user_head_portrait);
        // The listener reads the personInfo field when tapped, so after a rebind it opens the chat
        // of the latest person.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openChat(FriendItemView.this.personInfo.getUid(),FriendItemView.this.personInfo.getPuid());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if(showFrom){
            bindFromLabel(personInfo);
        }
    }

    /**
     * Both ids are passed on unchanged as strings, with no parsing.
     */
    private void openChat(String uid, String puid) {
    	CallbackRegistry.getContactPicker().openChat(getContext(), uid, puid);
    }

	public void setShowDelButton(boolean showDelButton) {
		MarginLayoutParams layout = (MarginLayoutParams) itemContainer.getLayoutParams();

		moveText.setVisibility(showDelButton ? VISIBLE : GONE);
		deleteText.setVisibility(showDelButton ? VISIBLE : GONE);

		// true gives 120 dp and false gives 0; at density 2 the right margin becomes -240 px or 0,
		// with both buttons shown or hidden to match.
		int imageSpace = showDelButton ? 120 : 0;

		layout.rightMargin = -DensityUtils.dip2px(getContext(), imageSpace);

		itemContainer.setLayoutParams(layout);
	}

	/**
	 * Shows only the move button and sets the margin to -60 dp, e.g. -180 px at density 3.
	 */
	public void resetSwipe() {
		MarginLayoutParams layout = (MarginLayoutParams) itemContainer.getLayoutParams();

		moveText.setVisibility(VISIBLE);
		deleteText.setVisibility(GONE);

		layout.rightMargin = -DensityUtils.dip2px(getContext(), 60);

		itemContainer.setLayoutParams(layout);
	}
	
	public void setShowAttentionDelButton(boolean showDelButton) {
		// Both regular buttons are hidden in every case, so only the attention delete button can
		// remain visible.
		deleteText.setVisibility(View.GONE);
		moveText.setVisibility(View.GONE);
		
		MarginLayoutParams layout = (MarginLayoutParams) itemContainer.getLayoutParams();
		
		// 80 dp in pixels, e.g. 240 at density 3; the margin is -240 when the button is shown and
		// 0 when hidden.
		int imageSpace = DensityUtils.dip2px(getContext(), 80f);

		attentionDeleteText.setVisibility(showDelButton?View.VISIBLE:View.GONE);
		
		int rightMargin = showDelButton ? imageSpace : 0; 
		layout.rightMargin = -rightMargin;

		itemContainer.setLayoutParams(layout);
		
	}

    public FriendFlowerData flowerData;
    /**
     * Filled in onFinishInflate and shown by bindPerson only when flower data exists.
     */
    public StatisUserDataView userFlower;
}
