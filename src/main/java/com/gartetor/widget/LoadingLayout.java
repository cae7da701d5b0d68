/*
 * Header view for pull-to-refresh that shows a tip text, an arrow and a progress bar, switched
 * between display states by its show methods. The constructor inflates the header layout into this
 * frame, builds a pair of opposite rotations for the arrow, measures its natural height and stores
 * the three labels. showPullState, showReleaseState, showRefreshingState and resetArrow then swap
 * label text, arrow animation and progress visibility. The label setters only change what the next
 * of these calls shows.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;

public class LoadingLayout extends FrameLayout {

  /**
   * Milliseconds for each arrow flip.
   */
  static final int ANIMATION_DURATION = 150;

  private String pullLabel;
  private String refreshingLabel;
  private String releaseLabel;

  private final Animation flipUpAnimation;
  private final Animation flipDownAnimation;

  private final TextView tipsText;
  private final ImageView arrowImage;
  private final ProgressBar progressBar;
  
private int headContentHeight;

  @SuppressWarnings("deprecation")
  public LoadingLayout(Context context, final int mode, String releaseLabel, String pullLabel,
      String refreshingLabel) {
    super(context);
    // With this frame as root, inflate attaches the layout and returns this frame itself, so the
    // lookups below search the whole header.
    ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header1, this);
    tipsText = (TextView) header.findViewById(R.id.head_tipsTextView);
    arrowImage = (ImageView) header.findViewById(R.id.head_arrowImageView);
    progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);

    final Interpolator interpolator = new LinearInterpolator();
    // Turns the arrow half a turn about its centre. setFillAfter keeps it at -180 degrees after
    // the animation ends, and flipDownAnimation turns it back to 0.
    flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipUpAnimation.setInterpolator(interpolator);
    flipUpAnimation.setDuration(ANIMATION_DURATION);
    flipUpAnimation.setFillAfter(true);
    flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipDownAnimation.setInterpolator(interpolator);
    flipDownAnimation.setDuration(ANIMATION_DURATION);
    flipDownAnimation.setFillAfter(true);
    
    // Measured once here so getHeadContentHeight can report the content height before any layout
    // pass has run.
    measureView(this);
    headContentHeight = this.getMeasuredHeight();

    this.releaseLabel = releaseLabel;
    this.pullLabel = pullLabel;
    this.refreshingLabel = refreshingLabel;

    // Every mode, 2 included, gets the icon_refresh arrow.
    switch (mode) {
      case 2:
    	  arrowImage.setImageResource(R.drawable.icon_refresh);
        break;
      default:
    	  arrowImage.setImageResource(R.drawable.icon_refresh);
        break;
    }

  }
  
  public int getHeadContentHeight() {
		return headContentHeight;
	}
  
  private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; wrap or match heights are measured
		// unconstrained, which gives the content's own height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

  public void showPullState() {
	  tipsText.setText(pullLabel);
    arrowImage.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  public void showReleaseState() {
	  tipsText.setText(releaseLabel);
	  arrowImage.clearAnimation();
	  // Only the label and the arrow's rotation change here; arrow and progress visibility stay as
	  // the previous state left them.
	  arrowImage.startAnimation(flipUpAnimation);
  }

  public void setPullLabel(String pullLabel) {
    this.pullLabel = pullLabel;
  }

  public void showRefreshingState() {
	  tipsText.setText(refreshingLabel);
	  arrowImage.clearAnimation();
	  // INVISIBLE rather than GONE keeps the arrow's space, so the text does not shift while the
	  // progress bar shows.
	  arrowImage.setVisibility(View.INVISIBLE);
	  progressBar.setVisibility(View.VISIBLE);
  }

  public void setRefreshingLabel(String refreshingLabel) {
    this.refreshingLabel = refreshingLabel;
  }

  public void setReleaseLabel(String releaseLabel) {
    this.releaseLabel = releaseLabel;
  }

  public void resetArrow() {
	  tipsText.setText(pullLabel);
	  arrowImage.clearAnimation();
	  arrowImage.startAnimation(flipDownAnimation);
  }
  
  public void setTextColor(int color){
	  tipsText.setTextColor(color);
  }
  
}
