/*
 * Renders one reply of a note thread as a vertical row. setData binds a TopicReply to the views
 * inflated from item_topic_reply: author and facility, flower stats, follow button, praise count,
 * body text with @-mentions, links and smileys, a column of images, inline second-level replies
 * and attachments. Taps are forwarded to the ReplyListener given to setReplyListener, and most
 * handlers call it without a null check. Long presses open showPopupMenu, whose copy, edit, delete
 * and report items depend on the current account and on the ReplyAuth taken from setUserAuth.
 * setSearchContent and setReplyMeId only take effect on the next setData. The follow check runs on
 * a shared background executor and touches the row only if its tag is still the same reply.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.widget.TimeDrawable;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.util.DrawableUtils;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.LinkParser;
import com.gartetor.util.LinkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 笔记回复信息
 */

public class NoteReplyItem extends LinearLayout {
	/**
	 * Age limit for the "recent" colour: 1000 * 60 * 6 = 360000 ms. setReplyTime and setReplyInfo
	 * both compare now minus create_time against it. A reply at most this old shows its time in
	 * red; an older one shows it in grey.
	 */
	private static final long REPLY_TIMEOUT_MILLIS = 1000 * 60 * 6; // 6分钟

	private Context context;

	protected LayoutInflater inflater;
	public CircleImageView avatar;
	public TextView author;
	public TextView organization;
	private View replyHeader;
	public StatisUserDataView userFlower;

	public Button friendsButton;
	public Button praiseButton;
	public Button replyButton;
	public TextView floor;
	public TextView replyTime;
	public RelativeLayout replyLayout;

	public RelativeLayout replyContentLayout;
	public TextView replyContent;
	public LinearLayout replyImageLayout;
	public ArrayList<ImageView> imageViews;
	public TextView replyEditTip;
	public View coverView;

	public LinearLayout subRepliesLayout;
	public TextView topTag;
	public RelativeLayout bottomLayout;
	public RelativeLayout tagLayout;
	public TextView markView;
	public AttachmentViewLayout attachmentLayout;
	/**
	 * Text passed to StringUtils.highlight so that matches appear in red in the body and in
	 * sub-replies. It is null until setSearchContent is called.
	 */
	private String searchContent;
	/**
	 * A sub-reply whose id equals this value gets a light blue-grey background in setSubReply. The
	 * default is 0, so a sub-reply with id 0 matches until a real value is set.
	 */
	private int replyMeId;

	protected ReplyListener replyListener;
	/**
	 * Static, so the follow checks from every row share one executor instead of each row creating
	 * threads.
	 */
	private static Executor sExecutor = ExecutorFactory.newExecutor();
	private ContactManager contactResolver;
	private UserAuth userAuth;
	/**
	 * Reassigned from userAuth each time showPopupMenu runs. It stays null, and only own-reply
	 * rights apply, when no UserAuth was set.
	 */
	private ReplyAuth replyAuth;
	protected OperationAuth operationAuth;

	public NoteReplyItem(Context context) {
		super(context);
		initContext(context);
	}

	public NoteReplyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	/**
	 * Both constructors go through here, so every view field is looked up before any setter or
	 * setData can run.
	 */
	private void initContext(Context context) {
		this.context = context;
		initViews();
	}

	public void setUserAuth(UserAuth userAuth) {
		this.userAuth = userAuth;
	}

	/**
	 * The value is overwritten by showPopupMenu whenever a UserAuth has been set.
	 */
	public void setmOperationAuth(OperationAuth operationAuth) {
		this.operationAuth = operationAuth;
	}

	/**
	 * Inflates with this row as the parent, so the layout's children attach directly to the row.
	 * setData dereferences the looked-up fields without null checks, so an override must still
	 * fill them.
	 */
	protected void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_topic_reply, this);
		avatar = (CircleImageView) findViewById(R.id.ivAvatar);
		author = (TextView) findViewById(R.id.tvAuthor);
		organization = (TextView) findViewById(R.id.tvOrganization);
		replyHeader = findViewById(R.id.rlReplyHeader);
		userFlower = (StatisUserDataView) findViewById(R.id.userFlower);
		friendsButton = (Button) findViewById(R.id.btnFriends);
		praiseButton = (Button) findViewById(R.id.btnPraise);
		replyButton = (Button) findViewById(R.id.btnReply);
		floor = (TextView) findViewById(R.id.tvFloor);
		replyTime = (TextView) findViewById(R.id.tvReplyTime);
		replyLayout = (RelativeLayout) findViewById(R.id.rlReply);
		replyContentLayout = (RelativeLayout) findViewById(R.id.rlReplyContent);
		replyContent = (TextView) findViewById(R.id.tvReplyContent);
		replyImageLayout = (LinearLayout) findViewById(R.id.llReplyImage);
		topTag = (TextView) findViewById(R.id.tvTopTag);
		bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);
		tagLayout = (RelativeLayout) findViewById(R.id.rlTag);
		replyEditTip = (TextView) findViewById(R.id.tvReplyEditTip);
		coverView = findViewById(R.id.viewCover);
		subRepliesLayout = (LinearLayout) findViewById(R.id.llSubReplies);
		markView = (TextView) findViewById(R.id.ivMark);
		attachmentLayout = (AttachmentViewLayout) findViewById(R.id.attachmentLayout);
		// May be null; setData and setFriends fall back or bail out on that.
		contactResolver = ContactManager.getInstance(context);
	}

	public void setReplyListener(ReplyListener listener) {
		this.replyListener = listener;
	}

	/**
	 * Host callbacks for this row. An edit arrives through onSubReplyClick with the reply being
	 * edited and its parent, and the parent is null for a top-level reply. getUserFlower is a
	 * query that setUserFlower uses to fetch stats.
	 */
	public interface ReplyListener {
		/**
		 * 点击"举报"按钮回调
		 */
		void onReport(TopicReply reply);

		/**
		 * 点击回复楼时回调
		 */
		void onReplyClick(TopicReply reply);

		/**
		 * 点击"编辑"时回调
		 */
		void onSubReplyClick(TopicReply reply, TopicReply subReply);

		/**
		 * Both ids arrive as decimal strings, built by concatenating the numeric values with "".
		 */
		void onUserClick(String uid, String puid);

		void onPreviewImage(TopicReply reply, int index);

		/**
		 * 点击删除评论时回调
		 */
		void onDeleteReply(TopicReply reply);

		void onMoreImages(TopicReply reply, int position);

		/**
		 * 点赞
		 */
		public void onPraise(TopicReply reply);

		public void onPopupShown(PopupWindow pw);

		public void onBlankClick();

		public void onFriendsClick(TopicReply reply);

		public void onImageClick(TopicReply reply, int position);

		public UserFlower getUserFlower(TopicReply reply);

	}

	/**
	 * Rows are rebound as a list scrolls, so each section below resets its own visibility and
	 * listeners. setTag(reply) records which reply is current, and checkAttention compares against
	 * it to drop stale results.
	 */
	public void setData(final TopicReply reply) {
		setTag(reply);
		ActivityUtils.loadImage(context, reply.getPhoto(), avatar, R.drawable.icon_user_head_portrait);
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				replyListener.onUserClick(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The display name uses the contact remark looked up by puid when the puid is non-zero,
		// otherwise the remark looked up by uid. Both fall back to the creator name.
		if (null != contactResolver) {
			String puid = reply.getCreaterPuid() + "";
			String name = "";
			if (reply.getCreaterPuid() != 0) {
				name = contactResolver.getPuidRemarkOrDefault(puid, reply.getCreater_name());
			} else {
				name = contactResolver.getUidRemarkOrDefault(reply.getCreater_id() + "", reply.getCreater_name());
			}
			author.setText(name);
		} else {
			author.setText(reply.getCreater_name());
		}
		organization.setText(reply.getCreaterFacility());
		// The facility is hidden when it is empty or equals one fixed facility name. The tag
		// margin is then 0; otherwise it is 110dp so the tag area lines up with the facility text.
		if (StringUtils.isEmpty(reply.getCreaterFacility()) || StringUtils.isEqual("示例公司", reply.getCreaterFacility())) {
			organization.setVisibility(View.GONE);
			setTagMargin(0);
		} else {
			organization.setVisibility(View.VISIBLE);
			setTagMargin(110);
		}
		setUserFlower(reply);
		setFriends(reply);
		floor.setText(reply.getFloor());
		setReplyTime(reply);
		setPraise(reply);
		// The reply button, the reply area and the header all lead to onReplyClick with the same
		// reply.
		replyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				replyListener.onReplyClick(reply);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		replyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				replyListener.onReplyClick(reply);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		replyHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				replyListener.onReplyClick(reply);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		setReplyText(reply);
		setReplyImage(reply);
		// A blank update text hides the edit tip and clears it, so a recycled row keeps no old
		// tip.
		if (StringUtils.isBlank(reply.getUpdateText())) {
			replyEditTip.setVisibility(View.GONE);replyEditTip.setText("");
		} else {
			replyEditTip.setText(reply.getUpdateText());replyEditTip.setVisibility(View.VISIBLE);
		}

		// The cover starts hidden. showPopupMenu shows it while the popup is open, and the popup's
		// dismiss listener hides it again.
		coverView.setVisibility(View.GONE);
		setSubReply(reply);
		// A tap on the row itself checks for a missing listener, unlike the other handlers in
		// setData.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (replyListener != null) {
					replyListener.onReplyClick(reply);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// 设置置顶标识
		setTopTag(reply);
		// 设置附件
		setAttachment(reply);
	}

	/**
	 * Pads the facility text on the right by the offset and pulls tagLayout left by the same
	 * amount. At density 2, a margin of 110 gives 220 px of right padding and a leftMargin of
	 * -220.
	 */
	public void setTagMargin(int margin) {
		MarginLayoutParams param = (MarginLayoutParams) tagLayout.getLayoutParams();
		int offset = DensityUtils.dpToPx(context, (float) margin);
		// Without existing params, fresh WRAP_CONTENT margin params are used, so only the left
		// margin is set on them.
		if (param == null) {
			param = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		organization.setPadding(0, 0, offset, 0);
		param.leftMargin = -offset;
		tagLayout.setLayoutParams(param);

	}

	/**
	 * A null or empty attachment list hides the layout and returns. Otherwise the list is shown
	 * without its tail view.
	 */
	private void setAttachment(final TopicReply reply) {
		if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
			attachmentLayout.setVisibility(View.GONE);
			return;
		}
		List<Attachment> data = reply.getAttachment();
		attachmentLayout.setShowTailView(false);
		attachmentLayout.setAttachmentList(data);
		attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(boolean isLongClick, AttachmentView attachmentView) {
				// A long press on an attachment opens the same menu as a long press on the reply
				// text, anchored on the content area.
				showPopupMenu(reply, null, replyContentLayout, replyContent, coverView);
				return false;
			}
		});
		attachmentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the value 1 shows the pinned tag; any other value hides it.
	 */
	protected void setTopTag(TopicReply reply) {
		if (reply.getTop() == 1) {
			topTag.setVisibility(View.VISIBLE);
		} else {
			topTag.setVisibility(View.GONE);
		}
	}

	private void setReplyTime(final TopicReply reply) {
		replyTime.setText(ActivityUtils.formatTime(reply.getCreate_time()));
		// Elapsed time is wall clock minus create_time, in milliseconds. Created 5 minutes ago
		// gives 300000, which is not above 360000, so the time is red. Created 7 minutes ago gives
		// 420000, so it is grey.
		if ((System.currentTimeMillis() - reply.getCreate_time()) > REPLY_TIMEOUT_MILLIS) {
			// 灰色
			replyTime.setTextColor(Color.parseColor("#FFCCCCCC"));
		} else {
			replyTime.setTextColor(Color.parseColor("#FFFF3333"));
		}
	}

	private void setPraise(final TopicReply reply) {
		// A praise flag of 0 picks the empty icon; any other value picks the filled one.
		if (reply.getIsPraise() == 0) {
			// 没赞过
			praiseButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_reply_do_praise_null), null, null, null);
		} else {
			// 已赞
			praiseButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_group_do_praised), null, null, null);
		}

		// A count of zero or less shows only the icon, with no number.
		if (reply.getPraiseCount() <= 0) {
			praiseButton.setText("");
		} else {
			praiseButton.setText(reply.getPraiseCount() + "");
		}

		praiseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				replyListener.onPraise(reply);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	private void setReplyText(final TopicReply reply) {
		// The body is shown when it has @ targets or non-blank content. Otherwise everything is
		// cleared below so that a recycled row shows nothing.
		if ((reply.getAtTo() != null && !reply.getAtTo().isEmpty()) || !StringUtils.isBlank(reply.getContent())) {
			// If building the spans throws, the stack trace is printed. The view then keeps
			// whatever visibility and listeners it had from its previous binding.
			try { // 一定要try，防止抛异常
				setReplyTextContent(reply);
				replyContent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						if (replyListener != null) {
							replyListener.onReplyClick(reply);
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				replyContent.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Marks the view as long-pressed. A ClickableSpan under the finger still
						// fires when the finger lifts; the span handlers skip their action while
						// the mark is set and then clear it.
						showPopupMenu(reply, null, replyContentLayout, replyContent, coverView);
						v.setTag(R.id.tag_on_long_clicked, true);
						return true;
					}
				});
				replyContent.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			replyContent.setVisibility(View.GONE);
			replyContent.setText("");
			replyContent.setOnClickListener(null);
			replyContent.setOnLongClickListener(null);
		}
	}

	/**
	 * Writes "" back into the reply model when its content is null, so later reads, including the
	 * copy check in showPopupMenu, see an empty string.
	 */
	private void setReplyTextContent(final TopicReply reply) {
		if (reply.getContent() == null) {
			reply.setContent("");
		}
		final List<AtToInfo> atTos = reply.getAtTo();
		// With @ targets, the mention spans are attached first, then search matches are
		// highlighted, then links are added. The result then passes through SmileUtils for
		// emoticon images.
		if (atTos != null && !atTos.isEmpty()) {
			SpannableStringBuilder spb = new SpannableStringBuilder(reply.getContent());
			appendAtSpans(spb, atTos);

			spb = StringUtils.highlight(spb, searchContent, Color.parseColor("#FFFF0000"));
			replyContent.setText(spb);
			LinkUtils.linkify(spb, new LinkUtils.LinkListener() {
				@Override
				public void onUrlClick(String url) {
					// A URL opens only when the tap did not end a long press. The mark is cleared
					// in either case so that the next tap works.
					if (replyContent.getTag(R.id.tag_on_long_clicked) == null) {
						WebAppLauncher.open(context, url);
					}
					replyContent.setTag(R.id.tag_on_long_clicked, null);
				}

				// Phone numbers and e-mail addresses found by linkify get no action here.
				@Override
				public void onPhoneClick(String phoneNumber) {

				}

				@Override
				public void onEmailClick(String email) {

				}
			});
			Spannable span = SmileUtils.getSmiledText(context, spb);
			// LinkMovementMethod is what makes the ClickableSpans respond to taps on this
			// TextView.
			replyContent.setMovementMethod(LinkMovementMethod.getInstance());
			replyContent.setText(span);
		} else {
			// Without @ targets, the plain content is highlighted, linkified and converted to
			// smileys in the same order, minus the mention step.
			SpannableStringBuilder spb = new SpannableStringBuilder(reply.getContent());
			StringUtils.highlight(spb, searchContent, Color.parseColor("#FFFF0000"));
			LinkUtils.linkify(spb, new LinkUtils.LinkListener() {
				@Override
				public void onUrlClick(String url) {
					if (replyContent.getTag(R.id.tag_on_long_clicked) == null) {
						WebAppLauncher.open(context, url);
					}
					replyContent.setTag(R.id.tag_on_long_clicked, null);
				}

				@Override
				public void onPhoneClick(String phoneNumber) {

				}

				@Override
				public void onEmailClick(String email) {

				}
			}, null);
			Spannable span = SmileUtils.getSmiledText(context, spb);
			replyContent.setMovementMethod(LinkMovementMethod.getInstance());
			replyContent.setText(span);
		}
	}

	/**
	 * LinkParser.findLinkRanges returns a map from each link start to its end. Each pair colours
	 * that range blue. For example, the pair 4→14 colours characters 4 to 13, since a span end is
	 * exclusive.
	 */
	private SpannableStringBuilder buildHighlightText(String content) {
		SparseIntArray positions = LinkParser.findLinkRanges(content);
		SpannableStringBuilder inputSpan = new SpannableStringBuilder(content);
		int length = content.length();
		inputSpan.setSpan(null, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (positions != null && positions.size() > 0) {
			for (int i = 0; i < positions.size(); i++) {
				int start = positions.keyAt(i);
				int end = positions.get(start);
				inputSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return inputSpan;
	}

	/**
	 * For every display name of every @ target, each occurrence in the text is wrapped in a
	 * ClickableSpan that reports that target's uid and puid. updateDrawState sets only the blue
	 * colour without calling super, so mentions are not underlined.
	 */
	private void appendAtSpans(SpannableStringBuilder spb, List<AtToInfo> atTos) {
		for (final AtToInfo atToInfo : atTos) {
			String[] names = atToInfo.getDisplayNames();
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				int nameLength = name.length();
				int start = 0;
				// The nameLength guard skips empty names. indexOf("") matches at the start
				// position every time, so an empty name would never advance the search.
				while (nameLength > 0 && start < spb.length()) {
					int nameStart = spb.toString().indexOf(name, start);
					if (nameStart < 0) {
						break;
					}
					ClickableSpan clickSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							NBSActionInstrumentation.onClickEventEnter(widget, this);
							// The same long-press mark as on the body: a release after a long
							// press does not open the user, and the mark is cleared afterwards.
							if (widget.getTag(R.id.tag_on_long_clicked) == null) {
								replyListener.onUserClick(atToInfo.getUid(), atToInfo.getPuid());
							}
							widget.setTag(R.id.tag_on_long_clicked, null);
							NBSActionInstrumentation.onClickEventExit();
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(0xFF0099FF);
						}
					};
					spb.setSpan(clickSpan, nameStart, nameStart + nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The next search resumes right after the match. For example, name "abc" found
					// at 5 resumes at 8, so no character is wrapped twice for the same name.
					start = nameStart + nameLength - 1 + 1;
				}
			}
		}
		if (spb != null) {
			// A zero-width space is appended after all spans. With exclusive span bounds it never
			// joins a mention, so the text never ends inside a clickable name.
			spb.append("\u200B");
		}
	}

	/* 添加图片 */
	private void setReplyImage(final TopicReply reply) {
		// Each image becomes its own full-width ImageView stacked in replyImageLayout. The views
		// are removed first so that a rebound row does not accumulate images.
		final List<TopicImage> images = reply.getImg_data();
		replyImageLayout.removeAllViews();
		if (images == null || images.isEmpty()) {
			replyImageLayout.setVisibility(View.GONE);
		} else {
			// 设置显示的图片最大宽度
			final ArrayList<TopicImage> _image = new ArrayList<TopicImage>();
			// The widest an image may be drawn: screen width minus 80dp.
			int lit_width = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 80.0F);
			for (int i = 0; i < images.size(); i++) {
				final int index = i;
				final TopicImage litImage = images.get(index);
				_image.add(litImage);
				ImageView view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setPadding(1, 1, 1, 1);
				view.setBackgroundResource(R.drawable.bg_image_boder_d9d9d9);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// Scaled height = thumbnail height / width * lit_width. With lit_width 1000 and a
				// 600x400 thumbnail, that gives 666.
				float layout_height = ((float) litImage.getLitHeight() / (float) litImage.getLitWidth()) * lit_width;
				// A thumbnail height of zero or less leaves the default params. One wider than
				// lit_width, or wider than a third of it but narrower than it, is drawn lit_width
				// wide at the scaled height: 600x400 gives 1000x666, and 1500x1000 also gives
				// 1000x666. Otherwise the native size is used, so 200x100 stays 200x100.
				if (litImage.getLitHeight() <= 0) {
					// 不需要处理
				} else if ((lit_width > litImage.getLitWidth()) && (litImage.getLitWidth() > (lit_width / 3))) {
					layoutParam.width = lit_width;
					layoutParam.height = (int) layout_height;
					view.setLayoutParams(layoutParam);
				} else if (lit_width < litImage.getLitWidth()) {
					layoutParam.width = lit_width;
					layoutParam.height = (int) layout_height;
					view.setLayoutParams(layoutParam);
				} else {
					layoutParam.width = litImage.getLitWidth();
					layoutParam.height = litImage.getLitHeight();
					view.setLayoutParams(layoutParam);
				}
				// This changes the same params object already set on the view in the sized
				// branches, so the 13dp bottom gap applies at the next layout.
				layoutParam.setMargins(0, 0, 0, DensityUtils.dpToPx(context, 13.0F));
				ActivityUtils.loadImage(context, litImage.getLitimg(), view, R.drawable.bg_img_default);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						previewImages(_image, index);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				view.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showPopupMenu(reply, null, replyContentLayout, replyContent, coverView);
						return true;
					}
				});
				replyImageLayout.addView(view);
			}
			// The image column itself also routes taps to onReplyClick and long presses to the
			// menu for gaps between images.
			replyImageLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					replyListener.onReplyClick(reply);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			replyImageLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showPopupMenu(reply, null, replyContentLayout, replyContent, coverView);
					return true;
				}
			});
			replyImageLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates one item_sub_reply row per second-level reply after clearing the old rows. Each
	 * row's long-press menu receives the sub-reply together with this parent reply.
	 */
	private void setSubReply(final TopicReply reply) {
		final List<TopicReply> subReplies = reply.getSecond_data();
		subRepliesLayout.removeAllViews();
		if (subReplies == null || subReplies.isEmpty()) {
			subRepliesLayout.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < subReplies.size(); i++) {
				final TopicReply subReply = subReplies.get(i);
				// Inflated without a parent, so the row's root layout attributes are dropped and
				// addView gives it the vertical LinearLayout default params.
				final View itemView = inflater.inflate(R.layout.item_sub_reply, null);
				if (subReply.getId() == replyMeId) {
					itemView.setBackgroundColor(Color.parseColor("#FFE9EEF4"));
				} else {
					itemView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				}
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						replyListener.onReplyClick(subReply);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				subRepliesLayout.addView(itemView);
				final TextView textView = (TextView) itemView.findViewById(R.id.tvReply);
				final RelativeLayout imageLayout = (RelativeLayout) itemView.findViewById(R.id.rlImage);
				final View cover = itemView.findViewById(R.id.viewCover);
				cover.setVisibility(View.GONE);

				final TextView editTipView = (TextView) itemView.findViewById(R.id.tvReplyEditTip);
				// Builds the whole "author reply-target：content time" line as spans into this
				// single TextView.
				setReplyInfo(textView, subReply);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						replyListener.onReplyClick(subReply);
						NBSActionInstrumentation.onClickEventExit();
					}
				});

				textView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showPopupMenu(subReply, reply, itemView, textView, cover);
						v.setTag(R.id.tag_on_long_clicked, true);
						return true;
					}
				});

				if (StringUtils.isBlank(subReply.getUpdateText())) {
					editTipView.setVisibility(View.GONE);
				} else {
					editTipView.setText(subReply.getUpdateText());
					editTipView.setVisibility(View.VISIBLE);
				}
				// Sub-reply images use the compact three-slot grid rather than the full-width
				// column used for the main reply.
				setImages(subReply, reply, imageLayout, itemView, textView, cover);
			}
			subRepliesLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Text layout: authName + separith + to + "：" + content + two spaces, then the time string,
	 * which is replaced by an image. An empty author name becomes two spaces, so the author span
	 * always has a length.
	 */
	private void setReplyInfo(final TextView tv, final TopicReply reply) {
		String authName = reply.getCreater_name();
		if (StringUtils.isEmpty(authName)) {
			authName = "  ";
		}
		String separith = "";
		String to = "";
		final TopicReply toReply = reply.getReplyTo();
		// The " 回复 " separator and the target name appear only when there is a reply target and
		// the creator differs from that target in both uid and puid.
		if (toReply != null) {
			if (reply.getCreater_id() != toReply.getReplyToUid()
					&& reply.getCreaterPuid() != toReply.getReplyToPuid()) {
				to = toReply.getReplyToName();
				if (StringUtils.isEmpty(to)) {
					to = "  ";
				}
				separith = " 回复 ";
			}
		}
		String authToFormat = "：";

		String content = reply.getContent();
		String authToName = authName + separith + to + authToFormat + content + "  ";
		long time = reply.getCreate_time();
		String timeStr = ActivityUtils.formatTime(time);
		// True while the reply is at most six minutes old, which selects the red time colour
		// below.
		boolean isTimeOut = (System.currentTimeMillis() - reply.getCreate_time()) <= REPLY_TIMEOUT_MILLIS;
		SpannableStringBuilder sp = new SpannableStringBuilder(authToName + timeStr);
		// 点击发言人或受话人时回调
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				NBSActionInstrumentation.onClickEventEnter(widget, this);
				if (widget.getTag(R.id.tag_on_long_clicked) == null) {
					replyListener.onUserClick(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
				}
				widget.setTag(R.id.tag_on_long_clicked, null);
				NBSActionInstrumentation.onClickEventExit();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 去除下划线
				ds.bgColor = Color.parseColor("#00000000");
			}
		}, 0, authName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				NBSActionInstrumentation.onClickEventEnter(widget, this);
				if (widget.getTag(R.id.tag_on_long_clicked) == null) {
					replyListener.onUserClick(toReply.getReplyToUid() + "", toReply.getReplyToPuid() + "");
				}
				widget.setTag(R.id.tag_on_long_clicked, null);
				NBSActionInstrumentation.onClickEventExit();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 去除下划线
				ds.bgColor = Color.parseColor("#00000000");
			}
		}, (authName + separith).length(), (authName + separith + to).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, authName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), authName.length(),
				(authName + separith).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Blue runs from the target through the colon (6..9 in the example), and grey covers the
		// content and the trailing spaces.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (authName + separith).length(),
				(authName + separith + to + authToFormat).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")),
				(authName + separith + to + authToFormat).length(),
				authToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TimeDrawable td = new TimeDrawable(getContext());
		td.setTextSize(12.0F);
		if (isTimeOut) {
			//小于设置的时间REPLY_TIMEOUT_MILLIS时，红色
			td.setTextColor(Color.parseColor("#FFFF3333"));
		} else {
			//大于设置的时间REPLY_TIMEOUT_MILLIS时，灰色
			td.setTextColor(Color.parseColor("#FFCCCCCC"));
		}
		td.setText(timeStr);
		int margintTop = DensityUtils.dpToPx(getContext(), 3.0F);
		// The bounds add 3dp to the drawable's height, giving the time bitmap extra room above the
		// text line. The bitmap then replaces the time characters through an ImageSpan, so the
		// time keeps its own 12-unit size and colour.
		td.setBounds(0, 0, td.getIntrinsicWidth(), td.getIntrinsicHeight() + margintTop);
		Bitmap bmp = DrawableUtils.toBitmap(td);
		ImageSpan imgSpan = new ImageSpan(getContext(), bmp);
		sp.setSpan(imgSpan, authToName.length(), (authToName + timeStr).length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// Highlighting and linkify run after the fixed spans, and the @ spans are added last here.
		// Unlike the main body, this also appends a zero-width space after the time.
		sp = StringUtils.highlight(sp, searchContent, Color.parseColor("#FFFF0000"));

		LinkUtils.linkify(sp, new LinkUtils.LinkListener() {
			@Override
			public void onUrlClick(String url) {
				WebAppLauncher.open(context, url);
			}

			@Override
			public void onPhoneClick(String phoneNumber) {

			}

			@Override
			public void onEmailClick(String email) {

			}
		}, null);

		if (reply.getAtTo() != null && !reply.getAtTo().isEmpty()) {
			appendAtSpans(sp, reply.getAtTo());
		}

		Spannable smiledText = SmileUtils.getSmiledText(context, sp);
		tv.setText(smiledText);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Shows up to three square thumbnails. imageLayout and each slot are hidden first, so a
	 * missing image list leaves the grid hidden and fewer images leave the unused slots hidden.
	 */
	private void setImages(final TopicReply reply, final TopicReply topReply, View imageLayout,
			final View itemView,
			final TextView textView, final View cover) {
		imageLayout.setVisibility(View.GONE);
		// 设置回复图片内容
		final List<TopicImage> images = reply.getImg_data();
		if (images == null || images.isEmpty()) {
			return;
		}
		ImageView firstImage = (ImageView) imageLayout.findViewById(R.id.ivImage0);
		firstImage.setVisibility(View.GONE);
		ImageView secondImage = (ImageView) imageLayout.findViewById(R.id.ivImage1);
		secondImage.setVisibility(View.GONE);
		ImageView thirdImage = (ImageView) imageLayout.findViewById(R.id.ivImage2);
		thirdImage.setVisibility(View.GONE);
		ImageView moreView = (ImageView) imageLayout.findViewById(R.id.ivMore);
		moreView.setVisibility(View.GONE);

		// Side length = (screen width - 74dp) / 3. At 1080 px and density 3: (1080 - 222) / 3 =
		// 286 px.
		int width = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 74.0F)) / 3;
		for (int i = 0; i < images.size(); i++) {
			if (i > 2) {
				break;
			}
			final int imageIndex = i;
			final TopicImage litImage = images.get(i);
			ImageView imageView = null;
			if (i == 0) {
				imageView = firstImage;
			} else if (i == 1) {
				imageView = secondImage;
			} else if (i == 2) {
				imageView = thirdImage;
			} else {
				break;
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setImageSize(imageView, width, width);
			// The full image URL's "_fileSize" query value decides the source. A value of 204800
			// bytes (200 KB) or less loads the full image; otherwise the thumbnail is used. A
			// non-numeric value makes parseLong throw.
			String fileSize = Uri.parse(litImage.getImgUrl()).getQueryParameter("_fileSize");
			String imageUrl = litImage.getLitimg();
			// 原图不超过200KB时直接加载原图
			if (!StringUtils.isEmpty(fileSize) && Long.parseLong(fileSize) <= 204800L) {
				imageUrl = litImage.getImgUrl();
			}
			ActivityUtils.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSActionInstrumentation.onClickEventEnter(view, this);
					previewImages(images, imageIndex);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			imageView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showPopupMenu(reply, topReply, itemView, textView, cover);
					return true;
				}
			});
			imageView.setVisibility(View.VISIBLE);
		}
		imageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				replyListener.onReplyClick(reply);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		imageLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopupMenu(reply, topReply, itemView, textView, cover);
				return true;
			}
		});
		// More than three images shows the more marker. Only the first three are reachable from
		// the grid, though a tap passes the full list to the viewer.
		if (images.size() > 3) {
			ImageView moreImage = (ImageView) imageLayout.findViewById(R.id.ivMore);
			moreImage.setVisibility(View.VISIBLE);
		}
		imageLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * subReply is the reply being acted on, and reply is its parent or null for a top-level reply.
	 * anchor sets the vertical position, and cover is shown while the popup is open. Items are
	 * appended in this order: copy, edit, delete, report.
	 */
	protected void showPopupMenu(final TopicReply subReply, final TopicReply reply, View anchor,
			final TextView textView, final View cover) {
		View pv = inflater.inflate(R.layout.pw_toolbar_1, null);
		LinearLayout ll = (LinearLayout) pv.findViewById(R.id.llItems);
		// Focusable with a transparent background and outside touch enabled, so a tap outside
		// dismisses the popup and its dismiss listener hides the cover.
		final PopupWindow pw = new PopupWindow(pv, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				android.R.color.transparent)));
		pw.setOutsideTouchable(true);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				cover.setVisibility(View.GONE);
			}
		});
		// The copy button comes from the popup layout itself and is labelled and wired only when
		// the content is non-empty. It copies the raw content, not the styled text.
		boolean isShowCopy = !StringUtils.isEmpty(subReply.getContent());
		if (isShowCopy) {
			Button btn = (Button) pv.findViewById(R.id.btn);
			btn.setText(R.string.topiclist_code_Copy);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					pw.dismiss();
					if (subReply == null) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(subReply.getContent());
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		// Rights are re-read on every menu open, so a later setUserAuth applies without rebinding.
		if (userAuth != null) {
			replyAuth = userAuth.getReplyAuth();
			operationAuth = userAuth.getOperationAuth();

		}
		boolean isShowDelete = false;
		boolean isShowEdit = false;
		// The author of the reply, matched on uid or puid against the current account, may always
		// delete. Anyone else needs ReplyAuth delete equal to 1.
		if (StringUtils.isEqual(subReply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
				|| StringUtils.isEqual(subReply.getCreaterPuid() + "",
						AccountManager.getInstance().getCurrentAccount().getPuid())) {
			isShowDelete = true;
		} else if (replyAuth != null && replyAuth.getDelete() == 1) {
			isShowDelete = true;
		} else {
			isShowDelete = false;
		}

		// Edit follows the same rule with ReplyAuth update equal to 1.
		if (StringUtils.isEqual(subReply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
				|| StringUtils.isEqual(subReply.getCreaterPuid() + "",
						AccountManager.getInstance().getCurrentAccount().getPuid())) {
			isShowEdit = true;
		} else if (replyAuth != null && replyAuth.getUpdate() == 1) {
			isShowEdit = true;
		} else {
			isShowEdit = false;
		}

		if (isShowEdit) {
			View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
			Button btn = (Button) itemView.findViewById(R.id.btn1);
			View divler = itemView.findViewById(R.id.show_divler);
			// Each added item hides its divider when no visible item comes before it. For an own
			// reply with empty content, Edit comes first without a divider, then Delete with one,
			// and there is no Report.
			if (!isShowCopy)
				divler.setVisibility(View.GONE);
			ll.addView(itemView);
			btn.setText(R.string.topiclist_code_Edit);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					pw.dismiss();
					replyListener.onSubReplyClick(subReply, reply);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		if (isShowDelete) {
			View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
			Button btn = (Button) itemView.findViewById(R.id.btn1);
			View divler = itemView.findViewById(R.id.show_divler);
			if (!isShowCopy && !isShowEdit) {
				divler.setVisibility(View.GONE);
			}
			ll.addView(itemView);
			btn.setText(R.string.common_delete);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					pw.dismiss();

					showDeleteDialog(subReply);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		// The report item is built for every menu but added only when the reply belongs to someone
		// else.
		View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
		Button btnReport = (Button) itemView.findViewById(R.id.btn1);
		btnReport.setText(context.getString(R.string.topic_Report));
		View divler = itemView.findViewById(R.id.show_divler);
		if (!isShowCopy && !isShowEdit && !isShowDelete) {
			divler.setVisibility(View.GONE);
		}
		btnReport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				pw.dismiss();
				if (replyListener != null) {
					replyListener.onReport(subReply);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 是自己，不显示举报选项
		if (StringUtils.isEqual(subReply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
				|| StringUtils.isEqual(subReply.getCreaterPuid() + "",
				AccountManager.getInstance().getCurrentAccount().getPuid())) {
		} else {
			ll.addView(itemView);
		}


		// The content is measured unconstrained to learn the popup height before it is placed.
		pv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pv.getMeasuredWidth();
		int pw_height = pv.getMeasuredHeight();
		Rect r = new Rect();
		if (anchor != null) {
			anchor.getGlobalVisibleRect(r);
			int top = r.top;
			// y = anchor's global top minus popup height, clamped to at least 30dp. An anchor top
			// of 500 with a popup of 120 gives 380. An anchor top of 100 gives -20, which becomes
			// 30dp (90 px at density 3).
			int yPos = -pw_height + top;
			int minHeight = DensityUtils.dpToPx(getContext(), 30.0F);
			if (yPos < minHeight) {
				yPos = minHeight;
			}
			// Gravity.TOP places it relative to the window holding this row. The popup is shown,
			// and the cover raised, only when an anchor was given. It is then registered with
			// DialogManager.
			pw.showAtLocation(NoteReplyItem.this, Gravity.TOP, 0, yPos);
			cover.setVisibility(View.VISIBLE);
			DialogManager.getInstance().register(pw);
		}

	}

	/**
	 * Cancel only dismisses. Delete only reports onDeleteReply, and removing the reply is left to
	 * the listener.
	 */
	protected void showDeleteDialog(final TopicReply subReply) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(context.getString(R.string.note_delete_reply));
		dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				replyListener.onDeleteReply(subReply);
			}
		});
		dialog.show();
	}

	/**
	 * Sets edit and option flags on every image's preview config, which mutates the shared
	 * TopicImage objects. It then opens the viewer with a new list holding the same images, at the
	 * tapped position.
	 */
	private void previewImages(List<TopicImage> images, int position) {
		for (TopicImage image : images) {
			PreviewConfig config = new PreviewConfig();
			config.setEdit(1);
			config.setShowOpt(1);
			image.setConfig(config);
		}

		TopicImageViewerActivity.start(context, new ArrayList<>(images), position,
				true);
	}

	/**
	 * Relies on the view already having layout params, as the slots inflated inside the sub-reply
	 * layout do.
	 */
	private void setImageSize(final ImageView img, int width, int height) {
		ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		img.setLayoutParams(layoutParams);
	}

	/**
	 * Hidden first. The stats are shown only when the listener returns data and bindData returns
	 * 1. The account passed in combines the reply's uid and name with the flower's puid.
	 */
	private void setUserFlower(final TopicReply topicReply) {
		userFlower.setVisibility(View.GONE);
		if (replyListener != null) {
			UserFlower userFlowerDto = replyListener.getUserFlower(topicReply);
			if (userFlowerDto == null) {
				return;
			}
			final Account account = new Account();
			account.setUid(String.valueOf(topicReply.getCreater_id()));
			account.setPuid(userFlowerDto.getPuid());
			account.setName(topicReply.getCreater_name());
			if (userFlower.bindData(userFlowerDto.getCount(), account) == 1) {
				userFlower.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The button starts hidden and is never shown on the user's own replies, matched by uid or
	 * puid.
	 */
	private void setFriends(final TopicReply reply) {
		friendsButton.setVisibility(View.GONE);
		if (contactResolver == null) {
			return;
		}

		boolean isMe = false; // 是否是自己
		if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(),
				String.valueOf(reply.getCreater_id())) ||
				(StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(),
						String.valueOf(reply.getCreaterPuid())))) {
			isMe = true;
		}
		if (isMe) {
			return;
		}
		// checkAttention stores 1 when the author is not a friend. A cached 1 therefore shows the
		// button at once, before the background recheck, which runs in every case.
		if (reply.getAttentionStatus() == 1) { // 已加关注
			showFriendsButton(reply);
		}
		checkAttention(reply);
	}

	/**
	 * The contact lookups run off the main thread and write 2 (friend) or 1 (not a friend) back
	 * onto the reply, so the next bind can use the cached status.
	 */
	private void checkAttention(final TopicReply reply) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = contactResolver.isFriend(reply.getCreater_id() + "")
						|| contactResolver.isPuidFriend(reply.getCreaterPuid() + "");
				reply.setAttentionStatus(result ? 2 : 1);
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) { // 未关注
					// Identity check against the row's tag: if the row has been rebound to another
					// reply in the meantime, the result is dropped.
					if (reply == getTag()) {
						showFriendsButton(reply);
					}
				}
			}
		}.executeOnExecutor(sExecutor);
	}

	/**
	 * Shows the follow button and routes its tap to onFriendsClick.
	 */
	private void showFriendsButton(final TopicReply reply) {
		friendsButton.setVisibility(View.VISIBLE);
		friendsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (replyListener != null) {
					replyListener.onFriendsClick(reply);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Takes effect on the next setData, since highlighting happens while the spans are built.
	 */
	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	/**
	 * Takes effect on the next setData, when the sub-reply rows are rebuilt.
	 */
	public void setReplyMeId(int replyMeId) {
		this.replyMeId = replyMeId;
	}

}
