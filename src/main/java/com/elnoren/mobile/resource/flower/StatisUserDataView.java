/*
 * Shows a user's flower graphic and a star rating, and opens a dialog with the bound data when
 * tapped. bindData stores the data, account and list position. setFlowerViewData then asks
 * CallbackRegistry.getFlowerDialogs() for per-petal RatioData and draws one of two things: a
 * single five-petal ViewUserPetal, or, in sub-petal mode, one small ViewUserPetal per ring in
 * subPetalContainer. showRating then sizes the RatingBar. The click handler reads the fields set
 * by the last bindData, and displayMode is static, so changing it switches every instance on its
 * next bind.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class StatisUserDataView extends RelativeLayout {

	/**
	 * Each ring covers nine stages: ring r (counting from 0) is full once every petal's stage
	 * exceeds 9*(r+1), that is 9, 18 or 27.
	 */
	public static final int STAGES_PER_RING = 9;
	public static final int STAGES_PER_TWO_RINGS = STAGES_PER_RING * 2;
	/**
	 * Values for displayMode: MODE_USER_PETAL draws one flower in userPetalView, MODE_SUB_PETAL
	 * draws one flower per ring in subPetalContainer.
	 */
	public static final int MODE_USER_PETAL = 0x1;
	public static final int MODE_SUB_PETAL = 0x2;

    /**
     * Static, so shared by all instances and read in setFlowerViewData on each bind; any other
     * value draws neither view.
     */
    public static int displayMode = MODE_SUB_PETAL;//默认MODE_SUB_PETAL

    private ViewUserPetal userPetalView;
    private LinearLayout subPetalContainer;
    private RatingBar ratingBar;
    private LinearLayout rootLayout;
    private Dialog dialog;
    private Context context;
    private UserFlowerData flowerData;
    private Account account;
    /**
     * When true, bindData(data, account) replaces null with a new UserFlowerData; when false it
     * skips null or all-zero data.
     */
    private boolean acceptNullData = true;
    private boolean showRating = true;
    /**
     * Stays -1 when bound through the two-argument bindData; handed to the dialog as is.
     */
    private int position = -1;
    /**
     * Upper limit on the number of star slots; 0 means no limit (see showRating).
     */
    private int starNum = 0;

    public StatisUserDataView(Context context) {
        this(context, null);
    }

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);// 初始化界面
    }

	private void initViews(Context context) {
		inflate(context, R.layout.statisuserdataview, this);

		userPetalView = (ViewUserPetal) findViewById(R.id.flowerView);
        ratingBar = (RatingBar) findViewById(R.id.starView);
        rootLayout = (LinearLayout) findViewById(R.id.rootView);
        subPetalContainer = (LinearLayout) findViewById(R.id.llFlowerView);
        rootLayout.setOnClickListener(new RootClickListener());
        adjustStarHeight();
	}

	/**
	 * Sets the rating bar's height to the pixel height of the star drawable, so the bar is as tall
	 * as one star. The cast requires the rating bar's parent in the inflated layout to be a
	 * LinearLayout.
	 */
	private void adjustStarHeight() {
		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(
				getResources(), R.drawable.star_solid);
		int newHeight = bitmap.getHeight();
		// With a zero height the bar keeps the height it was inflated with.
		if(newHeight == 0) return;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingBar
				.getLayoutParams();
		params.height = newHeight;
		ratingBar.setLayoutParams(params);
	}

    /**
     * Only clears the clickable flag; a later setCanCLick(true) attaches a listener, and Android's
     * setOnClickListener makes the view clickable again.
     */
    public void disableClick() {
        rootLayout.setClickable(false);
    }

	public void setFlowerViewData(UserFlowerData userFlowerData) {
		if (userFlowerData == null) {
			userPetalView.setVisibility(View.GONE);
			subPetalContainer.setVisibility(View.GONE);
			return;
		}
		// Both modes read entries 0 to 4 of this array, so a non-null result must hold at least
		// five.
		RatioData[] rates = CallbackRegistry.getFlowerDialogs().getRatios(getContext(), userFlowerData);
		if (rates == null) {
			userPetalView.setVisibility(View.GONE);
			subPetalContainer.setVisibility(View.GONE);
			return;
		}
		// Single-flower mode passes each of the five petals' raw ratio and stage; the sub-petal
		// container's visibility is left as it was.
		if (displayMode == MODE_USER_PETAL) {
			userPetalView.drawPetals(new float[] {rates[0].getRatio(),
							rates[1].getRatio(),
							rates[2].getRatio(),
							rates[3].getRatio(),
							rates[4].getRatio()},
					new int[] { rates[0].getStage(),
							rates[1].getStage(),
							rates[2].getStage(),
							rates[3].getStage(),
							rates[4].getStage() });
			userPetalView.setVisibility(View.VISIBLE);
		} else if (displayMode == MODE_SUB_PETAL) {
			updatePetals(rates);
			subPetalContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Walks rings 0 to 2 and fills one child view per ring. A ring whose threshold every petal
	 * exceeds is drawn as five final-stage petals and the walk goes on; the first ring that some
	 * petal does not exceed is drawn partially and ends the walk. Example stages {20,12,25,10,30}:
	 * ring 0 is full; in ring 1 petals 0, 2 and 4 get stage 9 with ratio_18, petals 1 and 3 get
	 * 12-9=3 and 10-9=1 with getRatio, and the walk stops at ring 1.
	 */
	private void updatePetals(RatioData[] rates) {
		// Index of the last full ring; used only when all three rings are full.
		int maxRing = 1;
		int ring = 0;
		float[] ratios;
		int[] stages;
		for(; ring < 3; ) {
			int currentRing = ring + 1;
			int stage = STAGES_PER_RING * currentRing;
			boolean currentRingFull = true;
			for (int i = 0; i < 5; i++) {
				if (rates[i].getStage() > stage) {
					continue;
				}
				else {
					currentRingFull = false;
					break;
				}
			}
			// A full ring takes the ratio kept for that ring: ratio_9 for ring 0, ratio_18 for
			// ring 1 and the current ratio for ring 2.
			if (currentRingFull) {
				// 当前环已经满了，接着往下判断
				if (stage == STAGES_PER_RING) {
					ratios = new float [] {
							rates[0].getRatio_9(),
							rates[1].getRatio_9(),
							rates[2].getRatio_9(),
							rates[3].getRatio_9(),
							rates[4].getRatio_9()};
				}
				else if (stage == STAGES_PER_TWO_RINGS) {
					ratios = new float [] {
							rates[0].getRatio_18(),
							rates[1].getRatio_18(),
							rates[2].getRatio_18(),
							rates[3].getRatio_18(),
							rates[4].getRatio_18()};
				}
				else {
					ratios = new float [] {
							rates[0].getRatio(),
							rates[1].getRatio(),
							rates[2].getRatio(),
							rates[3].getRatio(),
							rates[4].getRatio()};
				}
				// Every petal of a full ring is drawn at stage 9, which selects the last petal
				// drawable.
				stages = new int[] {9,9,9,9,9};
				updatePetal(ratios, stages, ring);
			}
			else {
				stages = new int[5];
				ratios = new float[5];
				for (int i = 0; i < 5; i++) {
					if (rates[i].getStage() > stage) {
						stages[i] = STAGES_PER_RING;
						// For ring 2 (stage 27) a petal above 27 uses its current ratio.
						if (stage == STAGES_PER_RING) {
							ratios[i] = rates[i].getRatio_9();
						} else if (stage == STAGES_PER_TWO_RINGS) {
							ratios[i] = rates[i].getRatio_18();
						} else {
							ratios[i] = rates[i].getRatio();
						}
					}
					else {
						// A petal at or below the threshold keeps its stage within this ring; a
						// stage equal to the threshold gives 9, e.g. 18 in ring 1 gives 18-9=9,
						// while a stage of 0 in ring 0 stays 0 and selects the unlit drawable.
						stages[i] = rates[i].getStage() - (ring * STAGES_PER_RING);
						ratios[i] = rates[i].getRatio();
					}
				}
				updatePetal(ratios, stages, ring);
				break;
			}
			// maxRing trails ring by one, so after the third full ring it is 2 while ring has
			// become 3.
			maxRing = ring;
			ring = currentRing;
		}
		// 三环都已满时，最后一环为最外环
		if (ring >= 3) {
			ring = maxRing;
		}

		/**
		 * -----------------防止刷新数据时候，之前的外环显示在上面------------------
		 */
		for (int i = subPetalContainer.getChildCount() - 1; i > ring; i--) {
			if (subPetalContainer.getChildAt(i) != null) {
				subPetalContainer.removeViewAt(i);
			}
		}
	}

	/**
	 * Reuses the child at index ring or appends a new 24dp square ViewUserPetal. Rings are drawn
	 * in increasing order, so a missing child at index ring means the container holds exactly ring
	 * children and the appended view lands at that index.
	 */
	private void updatePetal(float[] ratios, int[] stages, int ring) {
		ViewUserPetal userPetal;
		if (subPetalContainer.getChildAt(ring) == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					DensityUtils.dip2px(context, 24f),
					DensityUtils.dip2px(context, 24f));
			userPetal = new ViewUserPetal(context);
			subPetalContainer.addView(userPetal, params);
		}
		else {
			userPetal = (ViewUserPetal) subPetalContainer.getChildAt(ring);
		}
		userPetal.drawPetals(ratios, stages);
	}

    /**
     * Shows the bar only for a positive star count while showRating is true. The count is rounded
     * up to get the number of slots: 3.4 gives 4 slots with 3.4 filled. A non-zero starNum no
     * larger than that replaces it, so starNum 3 gives 3 slots.
     */
    public void showRating(float starCount, long count) {
    	if (starCount > 0 && showRating) {
    		ratingBar.setStepSize(0.1f);// 每个刻度保留一位小数
    		int star = (int) starCount;
    		if (star < starCount){
    			//星数显示为刻度总数比实际获星数多一个，其他星星会用空心来填充
    			star++;
    		}
    		if(starNum != 0 && starNum <= star){
    			ratingBar.setNumStars(starNum);
    		}else{
    			ratingBar.setNumStars(star);
    		}
			ratingBar.setRating(starCount);
			ratingBar.setVisibility(View.VISIBLE);
    	}
    	else {
    		ratingBar.setVisibility(View.GONE);
    	}
    }

    /**
     * Returns 1 when the data was bound and 0 when it was skipped; a skip leaves the earlier data,
     * account and views untouched.
     */
    public int bindData(UserFlowerData userFlowerData, Account account) {
    	if (acceptNullData) {
        	if (userFlowerData == null) {
        		userFlowerData = new UserFlowerData();
            }
    	}
    	else {
    		if (isEmptyData(userFlowerData)) {
    			return 0;
    		}
    	}
        this.flowerData = userFlowerData;
        this.account = account;
        this.position = -1;
        setFlowerViewData(userFlowerData);
        showRating(userFlowerData.getMyStarCount(),
                userFlowerData.getMySpecialsSubCount());
        return 1;
    }

    /**
     * Empty means null, or all five counters read here equal zero.
     */
    private boolean isEmptyData(UserFlowerData userFlowerData) {
        if (userFlowerData == null)
            return true;
        else if (userFlowerData.getPv() == 0
                && userFlowerData.getNote_topic_count() == 0
                && userFlowerData.getFolowCount() == 0
                && userFlowerData.getSubCount() == 0
                && userFlowerData.getReadDuration() == 0)
            return true;
        else
            return false;
    }

    /**
     * Unlike the two-argument form, null is always rejected and all-zero data is still bound; the
     * position is kept for the dialog.
     */
    public int bindData(UserFlowerData userFlowerData, Account account, int position) {
        if (userFlowerData == null) {
            return 0;
        }
        this.flowerData = userFlowerData;
        this.account = account;
        this.position = position;
        setFlowerViewData(userFlowerData);
        showRating(userFlowerData.getMyStarCount(),
                userFlowerData.getMySpecialsSubCount());
        return 1;
    }
    
    /**
     * The dialog is built on the first tap and reused for this view; each tap passes the data,
     * account and position from the latest bind.
     */
    private void showDialog(String label) {
        if(dialog == null){
            dialog = CallbackRegistry.getFlowerDialogs().createDialog(context);
        }
        CallbackRegistry.getFlowerDialogs().showUserFlower(dialog, label, flowerData, account, position);
    }
    
    /**
     * Delegates to the registry's flower-dialog helper; this view's own dialog field is not
     * cleared.
     */
    public void release() {
    	CallbackRegistry.getFlowerDialogs().release();
    }

    @NBSInstrumented
    private class RootClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            showDialog("");
            NBSActionInstrumentation.onClickEventExit();
        }
    }
    
    /**
     * 设置是否显示星数
     * @param showRating
     */
    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }

    /**
     *  设置星数显示的最大数量，默认全部显示
     * @param starNum 星数显示数量
     */
    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }
    
    /**
     * @param acceptNullData 为true时null数据按空数据显示，为false时空数据不绑定
     */
    public void setAcceptNullData(boolean acceptNullData) {
		this.acceptNullData = acceptNullData;
	}

    
    /**
     * true attaches a new listener, which also makes the root clickable again after disableClick;
     * false removes the listener.
     */
    public void setCanCLick(boolean flag){
        if (flag) {
            rootLayout.setOnClickListener(new RootClickListener());
        } else {
            rootLayout.setOnClickListener(null);
        }
    }
}
