/*
 * Footer for a group profile screen that switches a ViewFlipper between load-state panels and
 * decides whether to show a quit button. The owner registers an ActionListener with
 * setOptionListener, drives the panels with showState and passes the group to setup. Tapping the
 * load panel runs reload, which shows the loading panel and then calls onRetry. Tapping the quit
 * button calls onQuit. Both taps call the listener directly, so it has to be set before the user
 * can tap.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FooterGroupProfile extends RelativeLayout {
	/**
	 * Values for showState: 0, 1 and 2 select flipper children 0, 1 and 2, while 3, like any other
	 * value, hides the flipper.
	 */
	public static final int LOAD_STATE_0 = 0;
	public static final int LOAD_STATE_1 = 1;
	public static final int LOAD_STATE_2 = 2;
	public static final int LOAD_STATE_3 = 3;
	/**
	 * 特殊情况下的group
	 */
	private static final String SPECIAL_GROUP_ID = "199315";


	private Context context;
	private View groupView;
	private ViewFlipper flipper;
	private View loadView;
	private View loadingView;
	private View noDataView;
	private View quitView;
	private Button quitButton;
	/**
	 * Height in pixels, captured after the first layout pass and zero until then.
	 */
	private int viewHeight;
	private ActionListener actionListener;

	public FooterGroupProfile(Context context) {
		this(context,null);
	}
	public FooterGroupProfile(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FooterGroupProfile(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent, so the XML root's layout params are dropped; the explicit
		// MATCH_PARENT by WRAP_CONTENT params below replace them.
		groupView = LayoutInflater.from(context).inflate(R.layout.footer_group_profile, null);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(groupView, rlParams);
		bindViews(groupView);

		// 布局完成后记录高度
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				viewHeight = getHeight();
				// Unregisters itself so the height is recorded only once, after the first layout.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	private void bindViews(View container) {
		flipper = (ViewFlipper) container.findViewById(R.id.vfLoad);
		loadView = container.findViewById(R.id.viewLoad);
		loadView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				reload();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		loadingView = container.findViewById(R.id.viewLoading);
		noDataView = container.findViewById(R.id.viewNoDataHint);

		quitView = container.findViewById(R.id.viewQuit);
		quitButton=(Button) container.findViewById(R.id.btnQuit);
		quitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				actionListener.onQuit();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * 根据小组状态显示退出按钮
	 * @param group
	 */
    public void setup(Group group){
		GroupAuth auth = group.getGroupAuth();
		if(auth == null){
			// A group without auth data gets a fresh GroupAuth, so the checks below read its
			// values instead of failing on null.
			auth = new GroupAuth();
		}
		// Quit is shown only when status_join is 1, the id differs from SPECIAL_GROUP_ID and auth
		// quit is 1; any one of these failing hides it.
		if(group.getStatus_join()!=1 || StringUtils.isEqual(group.getId(), SPECIAL_GROUP_ID) || auth.getQuit()!=1){
			quitView.setVisibility(View.GONE);
		}else{
			if(auth.getDismiss()==1){
				quitView.setVisibility(View.VISIBLE);
			}else{
				// The text is replaced only when dismiss is not 1; with dismiss 1 the button keeps
				// whatever text the layout or an earlier call gave it.
				quitButton.setText(context.getString(R.string.something_xuexitong_quitgroups));
				quitView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 重新加载数据
	 */
	public void reload(){
		showState(LOAD_STATE_1);
		actionListener.onRetry();
	}
	/**
	 * 显示列表状态
	 * @param state
	 */
	public void showState(int state){
		// Made visible first, so a flipper hidden by an earlier list state reappears when a panel
		// state follows.
		flipper.setVisibility(View.VISIBLE);
		if(state == LOAD_STATE_0){//显示无数据或加载失败
			flipper.setDisplayedChild(0);
		}else if(state == LOAD_STATE_1){//显示加载
			flipper.setDisplayedChild(1);
		}else if(state == LOAD_STATE_2){//显示无数据提示
			flipper.setDisplayedChild(2);
		}else{//显示列表
			flipper.setVisibility(View.GONE);
		}
	}

	public void setOptionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void hideQuit() {
		quitView.setVisibility(View.GONE);
	}

	public interface ActionListener {
        void onRetry();
        void onQuit();
    }
}
