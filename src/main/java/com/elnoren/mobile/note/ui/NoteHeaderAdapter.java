/*
 * Binds the header row of a note detail list: the reply count, the reply-order button, the edit
 * notice, the reward line and the strip of users who praised the note. convert unwraps the
 * NoteDetailHeader item and passes its note to bindNoteHeader, which sets click handlers and then
 * applies the state held in fields. The setters fill those fields beforehand, and each bind reads
 * them again, so a setter change only shows after the row is bound again. Reply-order, load-all,
 * reward and reward-user taps go to the NoteBodyListener when one is set. A tap on the praise
 * strip opens NotePraiseListFragment.
 */
package com.elnoren.mobile.note.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.library.app.FragmentLauncher;
import com.chaychan.adapter.BaseItemProvider;
import com.gartetor.AppConfig;
import com.gartetor.util.StringUtils;

import java.util.List;

public class NoteHeaderAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
	/**
	 * Receives header clicks and may be null; every listener call here is skipped in that case.
	 */
	private ViewNoteBody.NoteBodyListener listener;
	private int replyCount;
	/**
	 * A value of 0 selects the position icon on the reply-order button, and any other value
	 * selects the inverted icon.
	 */
	private int replyOrder;
	private boolean canReward;
	private String rewardPrefix;
	private boolean replyEnabled;
	/**
	 * Starts at 0, which is View.VISIBLE; whenever noteMode is not CODE_6, bindPraiseUsers later
	 * overrides the visibility set from this field.
	 */
	private int praiseVisibility;
	private int loadAllVisibility = View.GONE;
	private int noteMode;
	/**
	 * When 0 the reward line is hidden; otherwise it shows rewardPrefix followed by the formatted
	 * count.
	 */
	private int rewardCount;

	protected LayoutInflater inflater;

	/**
	 * Every item routed to this provider must be a NoteDetailHeader, or the cast fails.
	 */
	@Override
	public void convert(BaseViewHolder holder, Parcelable data, int position) {
		bindNoteHeader(((NoteDetailHeader) data).getmNote(), holder);
	}

	/**
	 * Handlers are set again on every bind, which replaces those left on a recycled holder, and
	 * each one reads the listener field at click time.
	 */
	protected void bindClickListeners(BaseViewHolder holder) {
		holder.getView(R.id.btnReplyOrder).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onReplyOrderClick();
						}
					}
				});

		holder.getView(R.id.viewLoadAll).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onLoadAll();
						}
					}
				});

		holder.getView(R.id.btnReward).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onReward();
						}
					}
				});

	}

	@Override
	public int layout() {
		return R.layout.view_note_body_new_header2;
	}

	@Override
	public int viewType() {
		return 600;
	}

	public void bindNoteHeader(final NoteInfo noteInfo, BaseViewHolder holder) {
		// A null note leaves the holder as it was, including any handlers from an earlier bind.
		if (noteInfo == null) {
			return;
		}

		bindClickListeners(holder);

		LinearLayout llPraiseUser = (LinearLayout)holder.getView(R.id.llPraiseUser);
		llPraiseUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("noteId", noteInfo.getCid());
				bundle.putInt("praiseCount", noteInfo.getPraise_count());
				FragmentLauncher.startFragment(mContext, NotePraiseListFragment.class, bundle);
			}
		});

		TextView textView = (TextView)holder.getView(R.id.TvTopicEditTip);
		if (StringUtils.isEmpty(noteInfo.getUpdateText())) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(noteInfo.getUpdateText());
			textView.setVisibility(View.VISIBLE);
		}

		Button btnReplyOrder = (Button)holder.getView(R.id.btnReplyOrder);
		if (replyOrder == 0) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_topic_reply_position);
			btnReplyOrder.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_topic_reply_invert);
			btnReplyOrder.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null, null);
		}

		// The strip first takes the setter's visibility, and the container checks below read it
		// back, so this step has to come before them.
		llPraiseUser.setVisibility(praiseVisibility);
		holder.getView(R.id.viewLoadAll).setVisibility(loadAllVisibility);


		holder.setText(R.id.tvReplyCount, "回复:" + NumberFormatUtils.formatCount(replyCount));


		RelativeLayout rlPrisesUser = (RelativeLayout)holder.getView(R.id.rlPraiseUser);
		// In CODE_6 mode the reply-order button is hidden, and the outer container hides if the
		// strip is hidden. In other modes the button follows canReward, and canReward also forces
		// the container visible.
		if (noteMode == CommonCodes.CODE_6) {
			btnReplyOrder.setVisibility(View.GONE);
			if (llPraiseUser.getVisibility() == View.GONE) {
				rlPrisesUser.setVisibility(View.GONE);
			}
		} else {
			btnReplyOrder.setVisibility(canReward ? View.VISIBLE : View.GONE);
			if (canReward) {
				rlPrisesUser.setVisibility(View.VISIBLE);
			} else {
				if (llPraiseUser.getVisibility() == View.GONE) {
					rlPrisesUser.setVisibility(View.GONE);
				}
			}
		}

		TextView tvRewardTag = (TextView)holder.getView(R.id.tvRewardTag);
		// A zero count hides the reward line completely.
		if (rewardCount == 0) {
			tvRewardTag.setVisibility(View.GONE);
		} else {
			String prefix = rewardPrefix;
			String text = rewardPrefix + String.format(mContext.getString(R.string.how_user_reward), rewardCount);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onRewardUsersClick(rewardCount);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(0xff0099ff);
				}
			};
			SpannableString spannableString = new SpannableString(text);
			// Only the text after the prefix is clickable. For example, prefix "ab" and a
			// formatted count part of 5 characters give text of length 7 and a span over 2..7,
			// drawn in opaque blue by updateDrawState.
			spannableString.setSpan(clickableSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvRewardTag.setText(spannableString);
			// LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan.
			tvRewardTag.setMovementMethod(LinkMovementMethod.getInstance());
			tvRewardTag.setVisibility(View.VISIBLE);
		}

		btnReplyOrder.setEnabled(replyEnabled);

		final boolean testModel = AppConfig.testMode;
		// CODE_6 hides the praise container whatever the earlier checks decided. Other modes
		// rebuild the strip from the note's praise users, which replaces the praiseVisibility
		// applied above.
		if (noteMode == CommonCodes.CODE_6) {
			rlPrisesUser.setVisibility(View.GONE);
		} else {
			bindPraiseUsers(noteInfo, holder);

		}
		// The reward button is hidden when test mode is off and is never made visible in this
		// method.
		if (!testModel)
			holder.getView(R.id.btnReward).setVisibility(View.GONE);
	}

	/**
	 * Sets the strip's text and visibility from the note's praise users. With no users it clears
	 * both texts and hides the strip, and it hides the container only if the reply-order button is
	 * already hidden, so bindNoteHeader must set the button's visibility first.
	 */
	public void bindPraiseUsers(final NoteInfo noteInfo, BaseViewHolder holder) {
		TextView tvPrisesUser = (TextView)holder.getView(R.id.tvPraiseUser);
		TextView tvPraiseCount = (TextView)holder.getView(R.id.tvPraiseCount);
		LinearLayout llPraiseUser = (LinearLayout)holder.getView(R.id.llPraiseUser);
		Button btnReplyOrder = (Button)holder.getView(R.id.btnReplyOrder);
		RelativeLayout rlPrisesUser = (RelativeLayout)holder.getView(R.id.rlPraiseUser);
		final List<PraiseUser> prisesUsers = noteInfo.getPraise_users();

		if (prisesUsers != null && !prisesUsers.isEmpty()) {
			llPraiseUser.setVisibility(View.VISIBLE);
			String praiseUserNames = "";
			// show at most three user names
			int length = prisesUsers.size() > 3 ? 3
					: prisesUsers.size();
			for (int i = 0; i < length; i++) {
				PraiseUser pu = prisesUsers.get(i);
				String userName = pu.getUname();
				if (userName == null) {
					continue;
				}
				// Five users A to E give length 3 and "A、B、C"; two users give "A、B". The separator
				// is left off after the third name and after the last user.
				if (i < 2
						&& i < prisesUsers.size() - 1) {
					praiseUserNames += userName + "、";
				} else {
					praiseUserNames += userName;
				}
			}
			tvPrisesUser.setText(praiseUserNames + " ");

			// For up to 3 praises the count is shown alone; above 3, the pcenter_contents_and
			// string goes before the count.
			if (noteInfo.getPraise_count() <= 3) {
				tvPraiseCount.setText(noteInfo.getPraise_count() + " " + mContext.getString(R.string.pcenter_contents_peoplelikethis));
			} else {
				tvPraiseCount.setText(mContext.getString(R.string.pcenter_contents_and) + noteInfo.getPraise_count() + " " + mContext.getString(R.string.pcenter_contents_peoplelikethis));
			}
			rlPrisesUser.setVisibility(View.VISIBLE);
		} else {
			tvPrisesUser.setText("");
			tvPraiseCount.setText("");
			llPraiseUser.setVisibility(View.GONE);
			if (btnReplyOrder.getVisibility() == View.GONE) {
				rlPrisesUser.setVisibility(View.GONE);
			}
		}
	}

	public void setPraiseVisibility(int praiseVisibility) {
		this.praiseVisibility = praiseVisibility;
	}

	public void setLoadAllVisibility(int loadAllVisibility) {
		this.loadAllVisibility = loadAllVisibility;
	}

	public void setReplyOrder(int replyOrder) {
		this.replyOrder = replyOrder;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setCanReward(boolean canReward) {
		this.canReward = canReward;
	}

	public void setRewardInfo(String prefix, int count) {
		rewardCount = count;
		rewardPrefix = prefix;
	}

	public void setReplyEnabled(boolean replyEnabled) {
		this.replyEnabled = replyEnabled;
	}

	public void setListener(ViewNoteBody.NoteBodyListener listener) {
		this.listener = listener;
	}

	public void setNoteMode(int noteMode) {
		this.noteMode = noteMode;
	}
}
