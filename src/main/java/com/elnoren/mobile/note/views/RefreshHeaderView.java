/*
 * Inflates a pull-to-refresh header and runs it as a small state machine fed by touch events that
 * the host passes in. handleTouchEvent takes a start Y and turns finger travel into state changes
 * and pullDistance. onRelease, on up or cancel, either starts a refresh and calls the listener or
 * resets the header. finishRefresh returns the header to the done look and stamps the update time.
 * updateHeaderByState maps each state to the arrow, progress bar and tip text, and the fields
 * state, pullDistance and shouldRotateBack are shared by all these methods.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.Date;

public class RefreshHeaderView extends FrameLayout {
    /**
     * STATE_DONE and STATE_FINISHED share the value 3, so a finished header takes the STATE_DONE
     * branches everywhere. STATE_RELEASE_TO_REFRESH is 0, the int default, and initViews sets
     * state to STATE_DONE instead of leaving the default, which would read as release-to-refresh.
     */
    protected static final int STATE_DONE=3;
    protected static final int STATE_PULL_TO_REFRESH=1;
    private static final int STATE_CANCELLED=4;
    private static final int STATE_FINISHED=3;
    private static final int STATE_RELEASE_TO_REFRESH=0;
    private static final int STATE_REFRESHING=2;

    private static final String TAG=RefreshHeaderView.class.getSimpleName();

    /**
     * Inflating with this as the root attaches the layout and returns this view, so headerView is
     * the header itself.
     */
    protected View headerView;
    public ProgressBar progressBar;
    public ImageView arrowImageView;
    public TextView lastUpdatedTextView;
    public TextView tipsTextView;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    /**
     * Set on entering release-to-refresh so that the next drop back to pull-to-refresh plays the
     * arrow back down; cleared after that animation and on every release.
     */
    private boolean shouldRotateBack;
    /**
     * Together with downY, records whether the current gesture has a baseline and the Y that
     * finger travel is measured from.
     */
    private boolean isTouchTracking;
    private int downY;
    /**
     * How far the header should show: a third of the finger travel while pulling, headerHeight
     * while refreshing, 0 when done.
     */
    public int pullDistance;
    protected int state;
    /**
     * Measured once at construction; reaching release-to-refresh needs finger travel of three
     * times this.
     */
    protected int headerHeight;


    private OnRefreshListener refreshListener;
    public interface OnRefreshListener{
        void onRefresh();
    }



    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        init();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init(){
        headerView= LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1,this);
        initViews();
    }


    private void initViews(){
        arrowImageView=(ImageView)headerView.findViewById(R.id.head_arrowImageView);
        progressBar=(ProgressBar)headerView.findViewById(R.id.head_progressBar);
        tipsTextView=(TextView)headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView=(TextView)headerView.findViewById(R.id.head_lastUpdatedTextView);
        // Measuring here yields a height before any layout pass, and the threshold in
        // handleTouchEvent depends on it.
        measureView(headerView);
        headerHeight=headerView.getMeasuredHeight();
        pullDistance=0;
        headerView.invalidate();
        // The arrow turns from 0 to 180 degrees about its centre in 250 ms and, with fill-after,
        // stays turned; the down animation reverses this in 200 ms.
        rotateUpAnimation=new RotateAnimation(0.0f,180.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation=new RotateAnimation(180.0f,0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);
        state=STATE_DONE;
    }

    /**
     * Measures a view without a parent size. A positive layout height is measured exactly, while
     * WRAP_CONTENT or MATCH_PARENT heights are unspecified so the view reports its natural height;
     * missing layout params default to match-parent width and wrap-content height.
     */
    protected void measureView(View view){
        ViewGroup.LayoutParams p=view.getLayoutParams();
        if (p==null){
            p=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0,p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight>0){
            childHeightSpec=MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
        }else {
            childHeightSpec=MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec,childHeightSpec);
    }


    /**
     * Always returns false, so the event is never reported as consumed. canPullDown only gates
     * when the baseline is taken: at down, or at the first move that allows pulling if down did
     * not.
     */
    public boolean handleTouchEvent(MotionEvent ev,boolean canPullDown){
        int action=ev.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if (canPullDown&&!isTouchTracking){
                    isTouchTracking=true;
                    downY=(int)ev.getY();
                    Log.d(TAG,"在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY=(int)ev.getY();
                if (!isTouchTracking&&canPullDown){
                    Log.d(TAG,"在move时候记录下位置");
                    isTouchTracking=true;
                    downY=moveY;
                }
                // While refreshing, moves change nothing. The blocks below run in sequence on one
                // event, so a state set by an earlier block is seen by later ones; release
                // dropping back to pull is then checked by the pull block, which leaves it, since
                // the travel is already under the threshold.
                if (state != STATE_REFRESHING &&isTouchTracking&&state!=STATE_CANCELLED){
                    if (state==STATE_RELEASE_TO_REFRESH){
                        // With headerHeight 60, a travel of 150 gives 150/3 = 50, under 60, so
                        // release falls back to pull; a travel of 0 or upward goes to done.
                        if (((moveY-downY)/3<headerHeight)&&(moveY-downY>0)){
                            state=STATE_PULL_TO_REFRESH;
                            updateHeaderByState();
                            Log.d(TAG,"由松开刷新状态转变到下拉刷新状态");
                        }else if (moveY-downY<=0){
                            state=STATE_DONE;
                            updateHeaderByState();
                            Log.d(TAG,"由松开刷新状态转变到done状态");
                        }
                    }
                    if (state==STATE_PULL_TO_REFRESH){
                        // Integer division: a travel of 180 gives 60 and reaches the threshold,
                        // while 179 gives 59 and stays in pull.
                        if ((moveY-downY)/3>=headerHeight){
                            state=STATE_RELEASE_TO_REFRESH;
                            shouldRotateBack=true;
                            updateHeaderByState();
                            Log.d(TAG,"由done或者下拉刷新状态转变到松开刷新");
                        }
                        else if (moveY-downY<=0){
                            state=STATE_DONE;
                            updateHeaderByState();
                            Log.d(TAG,"由DOne或者下拉刷新状态转变到done状态");
                        }
                    }

                    // The done check comes last, so a gesture starting from done reaches pull on
                    // this move and can reach release only on a later move.
                    if (state==STATE_DONE){
                        if (moveY-downY>0){
                            state=STATE_PULL_TO_REFRESH;
                            updateHeaderByState();
                        }
                    }
                    if (state==STATE_PULL_TO_REFRESH||state==STATE_RELEASE_TO_REFRESH){
                        // the header follows the finger at a third of its movement
                        pullDistance=(moveY-downY)/3;
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onRelease();
                break;
        }
        return false;
    }

    /**
     * Only release-to-refresh starts a refresh: the state becomes refreshing, the header is
     * redrawn, then the listener runs. Pull-to-refresh just resets. Both flags are always cleared,
     * so the next gesture takes a new baseline.
     */
    protected void onRelease(){
        if (state!=STATE_REFRESHING&&state!=STATE_CANCELLED){
            if (state==STATE_PULL_TO_REFRESH){
                state=STATE_DONE;
                updateHeaderByState();
                Log.d(TAG,"由下拉刷新状态，到done状态");
            }
            if (state==STATE_RELEASE_TO_REFRESH){
                state=STATE_REFRESHING;
                updateHeaderByState();
                notifyRefresh();
                Log.d(TAG,"由松开刷新状态，到done状态");
            }
        }
        isTouchTracking=false;
        shouldRotateBack=false;
    }

    /**
     * For refreshing and done this also sets pullDistance, holding the header fully open or
     * closing it.
     */
    protected void updateHeaderByState(){
        switch (state){
            case STATE_RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                Log.d(TAG,"当前状态，松开刷新");
                break;
            case STATE_PULL_TO_REFRESH:
                arrowImageView.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(VISIBLE);
                // Only a return from release turns the arrow back; a first entry from done shows
                // it unturned. The tip text is the same in both branches.
                if (shouldRotateBack){
                    shouldRotateBack=false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }else {
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                Log.d(TAG,"当前状态，下拉刷新");
                break;
            case STATE_REFRESHING:
                pullDistance=headerHeight;
                progressBar.setVisibility(VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(GONE);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                Log.d(TAG,"当前状态,正在刷新...");
                break;
            case STATE_DONE:
                pullDistance=0;
                progressBar.setVisibility(GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                Log.d(TAG,"当前状态，done");
                break;

        }
    }

    public void setRefreshListener(OnRefreshListener listener){
        this.refreshListener=listener;
    }

    private void notifyRefresh(){
        if (refreshListener!=null){
            refreshListener.onRefresh();
        }
    }

    /**
     * STATE_FINISHED equals STATE_DONE, so the redraw closes the header and shows the completed
     * icon, and the timestamp uses the device locale. If the state is already done the call does
     * nothing and the old timestamp stays.
     */
    public void finishRefresh(){
        if(state!=STATE_FINISHED){
            state=STATE_FINISHED;
            lastUpdatedTextView.setText("最近更新:"+new Date().toLocaleString());
            updateHeaderByState();
        }
    }
}
