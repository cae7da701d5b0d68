/*
 * Builds a header block under a note body with an edit tip, a praise summary, reply ordering and
 * count, a load-all action and a reward line. Clicks on reply order, load all and reward go to the
 * NoteBodyListener the host sets, and are ignored while none is set. setData fills the view from a
 * NoteInfo and must run before any events arrive, since the EventBus handlers compare against its
 * id. While attached to a window the view listens for updated note info, reward events and
 * praise-list results. A from value of CODE_6, set through setFrom, keeps the praise and
 * reply-order row hidden.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.model.NotePraiseInfo;
import com.elnoren.mobile.note.model.NoteInfoHolder;
import com.elnoren.mobile.note.model.NoteRewardEvent;
import com.elnoren.mobile.note.ui.NotePraiseListFragment;
import com.gartetor.AppConfig;
import com.gartetor.util.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteBodySecondItem extends LinearLayout {
    protected LayoutInflater inflater;
    private Context context;
    private AttachmentViewLayout forwardInfoLayout;
    private TextView updateTipView;

    private View loadAllView;
    private Button replyOrderButton;
    private Button rewardButton;
    private RelativeLayout praiseUserLayout;
    private TextView praiseUserView;
    private LinearLayout praisePanel;
    private TextView rewardTagView;
    private TextView praiseCountView;
    private TextView replyCountView;

    /**
     * Last note given to setData or taken from a matching event; the praise handlers read its id.
     */
    private NoteInfo noteInfo;
    private ViewNoteBody.NoteBodyListener noteBodyListener;

    /**
     * Defaults to 0 until setFrom runs; it must be set before setData and setReplyOrderVisible to
     * take effect there.
     */
    private int from;

    public NoteBodySecondItem(Context context) {
        super(context);
        init(context);
    }

    public NoteBodySecondItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        initViews();

    }


    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);
        // Inflates with this view as parent and attaches the result, so the lookups below find
        // children of this layout.
        inflater.inflate(R.layout.view_note_body_new_header2, this);

        forwardInfoLayout = (AttachmentViewLayout) this.findViewById(R.id.view_forward_info);

        updateTipView = (TextView) this.findViewById(R.id.TvTopicEditTip);
        praiseUserLayout = (RelativeLayout) this.findViewById(R.id.rlPraiseUser);
        praisePanel = (LinearLayout) this.findViewById(R.id.llPraiseUser);
        praiseUserView = (TextView) this.findViewById(R.id.tvPraiseUser);
        praiseCountView = (TextView) this.findViewById(R.id.tvPraiseCount);
        replyOrderButton = (Button) this.findViewById(R.id.btnReplyOrder);
        loadAllView = this.findViewById(R.id.viewLoadAll);
        rewardButton = (Button) this.findViewById(R.id.btnReward);
        rewardTagView = (TextView) this.findViewById(R.id.tvRewardTag);
        replyCountView = (TextView) this.findViewById(R.id.tvReplyCount);

        // The reward button stays hidden for the whole app when rewards are switched off.
        if (!AppConfig.rewardEnabled) {
            rewardButton.setVisibility(View.GONE);
        }

        replyOrderButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onReplyOrderClick();
                }
            }
        });


        loadAllView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onLoadAll();
                }
            }
        });


        rewardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onReward();
                }
            }
        });
    }

    private void notifyListener(int what) {
        if (noteBodyListener != null) {
            noteBodyListener.onEdit(what);
        }
    }

    public void setData(final NoteInfo info) {
        noteInfo = info;

        // The listener captures this info, so the praise list opens with the id and count of the
        // note last passed to setData.
        praisePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("noteId", info.getCid());
                bundle.putInt("praiseCount", info.getPraise_count());
                FragmentLauncher.startFragment(context, NotePraiseListFragment.class, bundle);

            }
        });
        //设置更新tip
        if (StringUtils.isEmpty(noteInfo.getUpdateText())) {
            updateTipView.setVisibility(View.GONE);
        } else {
            updateTipView.setText(noteInfo.getUpdateText());
            updateTipView.setVisibility(View.VISIBLE);
        }
        // With CODE_6 the whole praise row is hidden and praise users are not rendered at all.
        if (from == CommonCodes.CODE_6) {
            praiseUserLayout.setVisibility(GONE);
        } else {
            setPraiseUsers(info);
        }
    }


    public void setPraiseUsers(NoteInfo info) {
        List<PraiseUser> users = info.getPraise_users();
        if (users == null || users.isEmpty()) {
            praiseUserView.setText("");
            praiseCountView.setText("");
            praisePanel.setVisibility(GONE);
            // The outer row is hidden only when the reply-order button is also gone, so an empty
            // praise list keeps the row while the button still shows.
            if (replyOrderButton.getVisibility() == GONE) {
                praiseUserLayout.setVisibility(GONE);
            }
            return;
        }
        praisePanel.setVisibility(View.VISIBLE);
        String praiseUserStr = "";
        int i, len = users.size();
        String u;
        // Takes at most three names and adds the separator only after the first two and only when
        // more users follow; e.g. users A, B, C, D give "A、B、C" and A, B give "A、B". A null name
        // is skipped, leaving the previous separator in place.
        for (i = 0; i < len && i < 3; i++) {
            u = users.get(i).getUname();
            if (u == null) continue;
            if (i < 2 && i < len - 1) {
                praiseUserStr += u + "、";
            } else {
                praiseUserStr += u;
            }
        }
        // The trailing space separates the names from the count text that follows.
        praiseUserStr += " ";
        praiseUserView.setText(praiseUserStr);
        // Uses the note's praise count, not the list size: 3 or less shows just the count and the
        // like text, and above 3 the "and" string comes first, e.g. 7 gives and-text, "7 ", then
        // like-text.
        if (info.getPraise_count() <= 3) {
            praiseCountView.setText(info.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
        } else {
            praiseCountView.setText(context.getString(R.string.pcenter_contents_and) + info.getPraise_count() + " " + context
                    .getString(R.string.pcenter_contents_peoplelikethis));
        }
        praiseUserLayout.setVisibility(View.VISIBLE);
    }


    public void setPraisePanelVisiable(int visiable) {
        praisePanel.setVisibility(visiable);
    }

    public void setLoadAllVisibility(int visible) {
        if (loadAllView != null) loadAllView.setVisibility(visible);
    }

    public void setReplyOrder(int filter) {
        // 0 selects the ascending icon; any other value selects the descending one.
        if (filter == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_desc), null, null, null);
        }
    }

    public void setReplyCount(int replyCount) {
        replyCountView.setText("回复:" + NumberFormatUtils.formatCount(replyCount));
    }

    public void setReplyOrderVisible(boolean visible) {
        // With CODE_6 the button is hidden whatever visible says, and the row stays only while the
        // praise panel still shows.
        if (from == CommonCodes.CODE_6) {
            replyOrderButton.setVisibility(GONE);
            if (praisePanel.getVisibility() == GONE) {
                praiseUserLayout.setVisibility(GONE);
            }
            return;
        }
        replyOrderButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing the button forces the row visible even with no praise users; hiding it hides the
        // row only when the praise panel is also gone.
        if (visible) {
            praiseUserLayout.setVisibility(View.VISIBLE);
        } else {
            if (praisePanel.getVisibility() == View.GONE) {
                praiseUserLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setReward(String reward, final int inputReward) {
        // Only zero hides the tag; any other count, negative included, is rendered.
        if (inputReward == 0) {
            rewardTagView.setVisibility(GONE);
            return;
        }
        String text = reward + String.format(getContext().getString(R.string.how_user_reward), inputReward);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                if (noteBodyListener != null) {
                    noteBodyListener.onRewardUsersClick(inputReward);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Because the default draw state is not applied, the clickable part is drawn in
                // this fixed blue without the usual link underline.
                ds.setColor(Color.parseColor("#0099ff"));
            }
        };
        SpannableString spString = new SpannableString(text);
        // The span covers only the formatted count after the reward prefix; e.g. a 4-character
        // prefix makes characters 4 to the end clickable.
        spString.setSpan(span, reward.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rewardTagView.setText(spString);
        // Without a link movement method the ClickableSpan would never receive taps.
        rewardTagView.setMovementMethod(LinkMovementMethod.getInstance());
        rewardTagView.setVisibility(VISIBLE);
    }

    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
    }

    public void setNoteBodyListener(ViewNoteBody.NoteBodyListener noteBodyListener) {
        this.noteBodyListener = noteBodyListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * True only between attach and detach; every event handler drops events while it is false.
     */
    private boolean attached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Unregistering first avoids EventBus rejecting a second registration when the view is
        // attached again without a detach in between.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterPraised(NoteInfoHolder holder) {
        if (!attached) return;
        NoteInfo info = holder.getNoteInfo();
        // Only an event for the same note id replaces the stored note and reruns setData, which
        // also rebinds the praise panel click.
        if (info != null && StringUtils.isEqual(info.getCid(), noteInfo.getCid())) {
            noteInfo = info;
            setData(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showReward(NoteRewardEvent rewardEvent) {
        if (!attached) return;
        // Applied without any note id check, so every reward event updates this header while it is
        // attached.
        setReward(rewardEvent.getText(), rewardEvent.getRewardCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(NotePraiseInfo praiseInfo) {
        if (!attached) return;
        List<PraiseUser> users = praiseInfo.getPraiseUsers();
        String noteId = praiseInfo.getText();
        // The event's generic fields are reused: count carries a flag, text the note id and
        // position the praise total; only flag 2 with a matching id is applied.
        int _f = praiseInfo.getCount();
        int praise_count = praiseInfo.getPosition();
        if (_f == 2 && StringUtils.isEqual(noteId, noteInfo.getCid())) {
            // Updates the stored note in place and redraws just the praise row, leaving the edit
            // tip untouched.
            noteInfo.setPraise_users(users);
            noteInfo.setPraise_count(praise_count);
            setPraiseUsers(noteInfo);
        }
    }
}
