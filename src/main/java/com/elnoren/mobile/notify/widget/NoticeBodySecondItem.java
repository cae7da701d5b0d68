/*
 * Renders the area below a notice body: a summary of users who praised it, a reply count, a
 * reply-order button and a load-all view. The host calls setFrom and setNoticeBodyListener, then
 * setData with a NoticeInfo, which either hides the praise summary or builds it through
 * setPraiseUsers. Reply-order and load-all clicks go to the listener, while clicks on the praise
 * area open NoticePraiseUserActivity directly. updateReplyOrderVisibility then decides whether the
 * praise-user layout stays shown.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.elnoren.study.contacts.ContactManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class NoticeBodySecondItem extends LinearLayout {
	
    protected LayoutInflater inflater;

    private Button replyOrderButton;
    private RelativeLayout praiseUserLayout ;
    private LinearLayout praisePanel;
    private TextView praiseUserText;
    private View loadAllView;
    private ImageView praiseBottomLine;
    private TextView replyCountText;

    private Context context;
    private ViewNoticeBody.NoticeBodyListener noticeBodyListener;
    /**
     * Compared with CommonCodes.CODE_6 in setData and updateReplyOrderVisibility; it stays 0 until
     * setFrom runs, so setFrom must be called before those.
     */
    private int from;

    public NoticeBodySecondItem(Context context) {
        super(context);
        initContext(context);
    }

    public NoticeBodySecondItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        initView();
    }

    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);

        inflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children here, so the findViewById calls
        // below find them.
        inflater.inflate(R.layout.view_notice_body_new_header2, this);
        praiseUserLayout = (RelativeLayout) findViewById(R.id.rlPraiseUser);
        praisePanel=(LinearLayout) findViewById(R.id.llPraiseUser);
        praiseUserText = (TextView) findViewById(R.id.tvPraiseUser);
        replyOrderButton = (Button) findViewById(R.id.btnReplyOrder);
        loadAllView= findViewById(R.id.viewLoadAll);
        replyCountText=(TextView) findViewById(R.id.tvReplyCount);
        praiseBottomLine=(ImageView)findViewById(R.id.ivPraiseBottomLine);
        replyOrderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The listener is read at click time, so it may be set after initView; with none
				// set the click does nothing.
				if (noticeBodyListener != null) {
		            noticeBodyListener.onReplyOrderClick();
		        }
				NBSActionInstrumentation.onClickEventExit();
			}
		});
        loadAllView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (noticeBodyListener != null) {
		            noticeBodyListener.onLoadAllClick();	
		        }
				NBSActionInstrumentation.onClickEventExit();
			}
		});
    }
   

    public void setData(final NoticeInfo noticeInfo) {
    	// Reset on every setData call so the extras carry the latest notice's id and praise count.
    	praisePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				Intent intent=new Intent(context, NoticePraiseUserActivity.class);
				intent.putExtra("noticeId", noticeInfo.getId());
				intent.putExtra("praiseCount", noticeInfo.getPraise_count());
				context.startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
    	// When from equals CommonCodes.CODE_6, setPraiseUsers is skipped, so the praise text and
    	// its click listener keep whatever an earlier call left.
    	if (from == CommonCodes.CODE_6) {
			praiseUserLayout.setVisibility(View.GONE);
		} else {
			setPraiseUsers(noticeInfo);
		}
    	if(noticeInfo.getPraise_count()>0){
    		praiseBottomLine.setVisibility(View.VISIBLE);
    	}else{
    		// INVISIBLE keeps the line's space, unlike GONE.
    		praiseBottomLine.setVisibility(View.INVISIBLE);
    	}
    }

    public void setPraiseUsers(final NoticeInfo noticeInfo) {
    	// Only a non-null notice with a non-empty praise list gets a click listener and built
    	// text; otherwise the text is cleared, yet the layout is still made visible.
    	if(noticeInfo!=null&&noticeInfo.getPraise_users()!=null&&!noticeInfo.getPraise_users().isEmpty()){
    		praiseUserLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Unlike the praise panel listener in setData, this one starts the activity only
				// when the context is a BaseActivity.
				if(context instanceof BaseActivity){
					Intent intent=new Intent(context, NoticePraiseUserActivity.class);
					intent.putExtra("noticeId", noticeInfo.getId());
					intent.putExtra("praiseCount", noticeInfo.getPraise_count());
					context.startActivity(intent);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
    		
	    	String praiseText = "";
	        List<PraiseUser> users = noticeInfo.getPraise_users();
	        // At most three users are named, and a separator follows a name only if it is among
	        // the first two and not the list's last entry: [A, B, C, D] gives "A、B、C", [A, B]
	        // gives "A、B". A null name is skipped.
	        for (int i = 0; i < users.size(); i++) {
	        	if (i >= 3) {
					break;
				}
	        	PraiseUser user = users.get(i);
	            String name = ContactManager.getInstance(context).getPuidRemarkOrDefault(user.getPuid()+"",user.getUname());
	            if(name != null){
	            	if (i < 2 && i < users.size() - 1) {
	            		praiseText += name + "、";
					}else {
						praiseText += name;
					}
	            }
	        }
	        // The trailing space is part of praiseText, so it falls inside the first color span
	        // below.
	        praiseText += " ";
	        String postLikeCountstr = " " + noticeInfo.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis);
	        SpannableString praiseSpan;
	        // Up to three praises the suffix is a space, the count and the like-this text; above
	        // three the and-text comes first, e.g. count 5 gives names, the and-text, " 5 ", then
	        // the like-this text.
	        if (noticeInfo.getPraise_count() <= 3) {
	        	praiseSpan=new SpannableString(praiseText + postLikeCountstr);
			}else {
				praiseSpan=new SpannableString(praiseText + context.getString(R.string.pcenter_contents_and) + " " + noticeInfo.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
			}
	        // The first span covers exactly the names part; the second runs from its end to the
	        // end of the string.
	        praiseSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), 0, praiseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        praiseSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), praiseText.length(), praiseSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        praiseUserText.setText(praiseSpan);
	        praiseUserLayout.setVisibility(View.VISIBLE);
    	}else{
    		praiseUserText.setText("");
    		praiseUserLayout.setVisibility(View.VISIBLE);
    	}
    }

    public void setPraisePanelVisiable(int visiable){
    	praisePanel.setVisibility(visiable);	
    }
    public void setLoadAllVisibility(int visibility) {
        if(loadAllView!=null)
        	loadAllView.setVisibility(visibility);
    }
    public void setmRlPraiseUserVisibility(int visibility) {
        if(praiseUserLayout!=null)
        	praiseUserLayout.setVisibility(visibility);
    }
    

    public void setReplyOrder(int order) {
        // Order 0 shows the ascending icon; any other value shows the descending one.
        if (order == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_desc), null, null, null);
        }
    }
    
    /***设置总回复数**/
    public void setReplyCount(int totalCount){
    	replyCountText.setText("回复:"+NumberFormatUtils.formatCount(totalCount));
    }
    
    public void updateReplyOrderVisibility(boolean hasMore) {
        // The praise-user layout is hidden only when the reply-order button ends up GONE and the
        // praise panel is already GONE; with hasMore outside CODE_6 it is forced visible. Since
        // the panel's current visibility is read, setPraisePanelVisiable must run first to count.
        if(from == CommonCodes.CODE_6){
        	replyOrderButton.setVisibility(View.GONE);
        	if (praisePanel.getVisibility() == View.GONE) {
				praiseUserLayout.setVisibility(View.GONE);
			}
        }else {
        	replyOrderButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
			if (hasMore) {
				praiseUserLayout.setVisibility(View.VISIBLE);
			} else {
				if (praisePanel.getVisibility() == View.GONE) {
					praiseUserLayout.setVisibility(View.GONE);
				}	
			}
		}
   }

    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
    }

    public void setNoticeBodyListener(ViewNoticeBody.NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }
    /**
     * 设置回复排序显示隐藏
     */
    public void setReplyOrderVisiable(int visiable)
    {
    	replyOrderButton.setVisibility(visiable);
    }

    public void setFrom(int from) {
		this.from = from;
	}
}
