/*
 * A contact list row that fills its child views from a ContactPersonInfo and shifts its content
 * container sideways to expose action buttons. The layout must be inflated first, because
 * onFinishInflate is what fills the public view fields that bindPerson and the three margin
 * methods use. bindPerson resolves the display name through the ContactManager fetched in the
 * constructor, shows the school name and flower stats only when present, loads the avatar and
 * makes a tap on it open a chat. setShowFrom must be called before bindPerson for the source label
 * to be filled.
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

public class FriendItemSortView extends LinearLayout {

    /**
     * Public child views; each is null until onFinishInflate runs, and stays null if the inflated
     * layout lacks its id.
     */
    public CheckBox selectBox;
    public ImageView icon;
    public TextView nameText;
    public TextView unitText;
    public View itemContainer;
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
     * Read only inside bindPerson, so a change affects the next bind, not the current one.
     */
    private boolean showFrom = false;
    private TextView fromText;//显示数据来源的

    private Context context;

    private ContactPersonInfo personInfo;
    /**
     * Fetched once in the constructor; when it is null, bindPerson uses the person's show name
     * directly.
     */
    private ContactManager contactNameResolver;

    public FriendItemSortView(Context context) {
        this(context, null);
    }

    public FriendItemSortView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        contactNameResolver = ContactManager.getInstance(context);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This row looks up itemContainerls as its container; the margin methods cast its layout
        // params to MarginLayoutParams, so its parent must supply margin-capable params.
        itemContainer = findViewById(R.id.itemContainerls);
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
    }

    public void setShowFrom(boolean show) {
        showFrom = show;
	}

	private void bindFromLabel(ContactPersonInfo personInfo) {
        fromText.setVisibility(VISIBLE);
        int cType =  personInfo.getType();

        fromText.setClickable(false);

        // Type 11 uses a string resource; every other type gets the fixed literal below.
        if(cType==11){
            fromText.setText(R.string.common_all_web);

        }else {//其他 是 来自 通讯录
            fromText.setText("通讯录");
        }
    }

    public ContactPersonInfo getPersonInfo() {
        return this.personInfo;
    }

    public void bindPerson(ContactPersonInfo personInfo,boolean fromAttention) {

        this.personInfo = personInfo;

        String personName = "";

        // The uid goes in as a string together with the show name; the resolver decides which name
        // comes back.
        if (contactNameResolver != null) {
            personName = contactNameResolver.resolveName(
                    this.personInfo.getUid() + "", this.personInfo.getShowName());
        } else {
            personName = this.personInfo.getShowName();
        }

        HighlightUtil.highlight(nameText, personName);
        
        // Both branches set visibility because a row may be rebound to another person; an empty
        // school name hides the line instead of leaving the last one.
        if(!StringUtils.isEmpty(this.personInfo.getSchoolname())) {
        	unitText.setText(this.personInfo.getSchoolname());
        	unitText.setVisibility(View.VISIBLE);
        } else {
        	unitText.setVisibility(View.GONE);
        }
        
        UserFlowerData userFlowerData = personInfo.getUserFlowerData();

        if (userFlowerData != null) {
            Account t = personInfo.toUserInfo();
            userFlower.bindData(userFlowerData,t,fromAttention ? 1 : 0);
            userFlower.setVisibility(View.VISIBLE);
        } else {
            userFlower.setVisibility(View.GONE);
        }
        String urlAvatar = this.personInfo.getPic();
        ActivityUtils.loadImage(context, urlAvatar, icon, R.drawable.icon_user_head_portrait);
        // The listener reads the personInfo field at tap time, so after a rebind it opens the chat
        // of the newest person, not the one bound when the listener was made.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // getUid must parse as a decimal int here, otherwise parseInt throws
                // NumberFormatException inside the click.
                openChat(Integer.parseInt(FriendItemSortView.this.personInfo.getUid()));
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if(showFrom){
            bindFromLabel(personInfo);
        }
    }

    private void openChat(int uid) {
        // The int is turned back into a string, and no second id is passed.
        CallbackRegistry.getContactPicker().openChat(context,""+uid,null);
    }

	public void setShowDelButton(boolean showDelButton) {
		MarginLayoutParams layout = (MarginLayoutParams) itemContainer.getLayoutParams();

		moveText.setVisibility(showDelButton ? VISIBLE : GONE);
		deleteText.setVisibility(showDelButton ? VISIBLE : GONE);

		// true gives 120 dp and false gives 0; at a density of 2 the right margin becomes -240 px
		// or 0, with both buttons shown or hidden to match.
		int imageSpace = showDelButton ? 120 : 0;

		layout.rightMargin = -DensityUtils.dip2px(getContext(), imageSpace);

		itemContainer.setLayoutParams(layout);
	}

	/**
	 * Leaves only the move button visible and pulls the container 60 dp past the right edge, e.g.
	 * -180 px at density 3.
	 */
	public void resetSwipe() {
		MarginLayoutParams layout = (MarginLayoutParams) itemContainer.getLayoutParams();

		moveText.setVisibility(VISIBLE);
		deleteText.setVisibility(GONE);

		layout.rightMargin = -DensityUtils.dip2px(getContext(), 60);

		itemContainer.setLayoutParams(layout);
	}
	
	public void setShowAttentionDelButton(boolean showDelButton) {
		// Both regular buttons are hidden whatever showDelButton is, so only the attention delete
		// button can remain.
		deleteText.setVisibility(View.GONE);
		moveText.setVisibility(View.GONE);
		
		MarginLayoutParams layout = (MarginLayoutParams) itemContainer.getLayoutParams();
		
		// 80 dp in pixels, e.g. 240 at density 3; the margin becomes -240 when the button is shown
		// and 0 when not.
		int imageSpace = DensityUtils.dip2px(getContext(), 80f);

		attentionDeleteText.setVisibility(showDelButton?View.VISIBLE:View.GONE);
		
		int rightMargin = showDelButton ? imageSpace : 0; 
		layout.rightMargin = -rightMargin;

		itemContainer.setLayoutParams(layout);
		
	}

    public FriendFlowerData flowerData;
    /**
     * Filled in onFinishInflate; bindPerson shows it only when the person carries flower data.
     */
    public StatisUserDataView userFlower;
}
