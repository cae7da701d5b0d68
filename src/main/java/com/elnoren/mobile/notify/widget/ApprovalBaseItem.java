package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.util.RichTextUtil;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * Notice item for approvals: colours the approver's opinion and, when needed, inflates the opinion
 * input and approval flow from view stubs.
 */
public class ApprovalBaseItem extends NoticeBaseItem {

    private ApprovalOpinionView opinionView;
    private ApprovalFlowView flowView;
    private ViewNoticeBody.NoticeBodyListener noticeBodyListener;

    public ApprovalBaseItem(Context context) {
        super(context);
        // Only the one-argument constructor sets context; with the attribute constructor, context
        // relies on the parent class.
        this.context = context;
    }

    public ApprovalBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.create_approval_base_item, this);
        imageContainer = (LinearLayout) rootView.findViewById(R.id.llImage);
        contentEdit = (EditText) rootView.findViewById(R.id.tvContent);
        attachmentLayout = (AttachmentViewLayout) rootView.findViewById(R.id.view_attachments);
        // Images are capped at the screen width minus 24dp.
        imageMaxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 24f);
    }


    @Override
    public void setData(NoticeInfo info) {
        this.noticeInfo = info;
        if (null == info) {
            return;
        }
        // Empty content is shown as a grey forwarded-to-another-approver line.
        if (StringUtils.isEmpty(info.getContent())) {
            String content = info.getCreaterName() + "的审批意见: <font color = \"" + "#999999"
                    + "\">转他人审批</font>";
            contentEdit.setText(Html.fromHtml(content));
        } else {
            /**
             * 多行审批对方说明
             */
            String noticeContent = info.getContent().replaceAll("\r\n?", "\n");
            String approvalName = info.getCreaterName();
            String[] str = noticeContent.split("\n");
            // The first line decides the colour: agree is green, refuse is red, any other text is
            // plain.
            String judge = str[0]; //审批意见第一行
            // Proposer 1 or source type 4002 takes this branch; the rest use the plain opinion
            // rendering below.
            if ((noticeInfo.getProposer() == 1) || (noticeInfo.getSourceType() == 4002)) {
                if (noticeInfo.getSourceType() == 4002 && noticeInfo.getProposer() != 1) {//审批同意或拒绝显示
                    if (judge.equals("同意") || judge.equals("拒绝")) {
                        // A single line colours the whole content; with more lines only the second
                        // line is added, in grey, and any later lines are dropped.
                        if (str.length == 1) {
                            if (judge.equals("同意")) {
                                String content = approvalName + "的审批意见: <font color = \"" + "#42cdb8"
                                        + "\">" + noticeContent + "</font>";
                                contentEdit.setText(Html.fromHtml(content));
                            } else {
                                String content = approvalName + "的审批意见: <font color = \"" + "#ff706a"
                                        + "\">" + noticeContent + "</font>";
                                contentEdit.setText(Html.fromHtml(content));
                            }
                        } else {
                            if (judge.equals("同意")) {
                                String content = approvalName + "的审批意见: <font color = \"" + "#42cdb8" + "\">"
                                        + judge + "</font>\r\n<font color = \"" + "#999999" + "\">" + str[1] + "</font>";
                                content = content.replace("\r\n", "<br />");
                                contentEdit.setText(Html.fromHtml(content));
                            } else {
                                String content = approvalName + "的审批意见: <font color = \"" + "#ff706a" + "\">"
                                        + judge + "</font>\r\n<font color = \"" + "#999999" + "\">" + str[1] + "</font>";
                                content = content.replace("\r\n", "<br />");
                                contentEdit.setText(Html.fromHtml(content));
                            }
                        }
                    } else if (judge.equals("同意") || judge.equals("拒绝")) {

                    } else {
                        String content = approvalName + "的审批意见: " + noticeContent;
                        contentEdit.setText(content);
                    }

                } else {
                    // Writes the normalised text back into the model before rich text is applied.
                    info.setContent(noticeContent);
                    final SpannableString spannableString = new SpannableString(noticeContent);
                    RichTextUtil.setRichText(getContext(), contentEdit, spannableString, new RichTextUtil.RichTextCallback() {
                        @Override
                        public void onResult(String str) {
                            // Marks that rich-text processing changed the content shown.
                            contentChanged = true;
                        }
                    });
                }
            } else {
                if (judge.equals("同意") || judge.equals("拒绝")) {
                    if (str.length == 1) {
                        if (judge.equals("同意")) {
                            String content = approvalName + "的审批意见: <font color = \"" + "#42cdb8" + "\">" + noticeContent + "</font>";
                            contentEdit.setText(Html.fromHtml(content));
                        } else {
                            String content = approvalName + "的审批意见: <font color = \"" + "#ff706a" + "\">" + noticeContent + "</font>";
                            contentEdit.setText(Html.fromHtml(content));
                        }
                    } else {
                        if (judge.equals("同意")) {
                            String content = approvalName + "的审批意见: <font color = \"" + "#42cdb8" + "\">" + judge + "</font>\r\n" + "<font color = \"" + "#999999" + "\">" + str[1] + "</font>";
                            content = content.replace("\r\n", "<br />");
                            contentEdit.setText(Html.fromHtml(content));
                        } else {
                            String content = approvalName + "的审批意见: <font color = \"" + "#ff706a" + "\">" + judge + "</font>\r\n" + "<font color = \"" + "#999999" + "\">" + str[1] + "</font>";
                            content = content.replace("\r\n", "<br />");
                            contentEdit.setText(Html.fromHtml(content));
                        }
                    }
                } else if (judge.equals("同意") || judge.equals("拒绝")) {

                } else {
                    contentEdit.setText(approvalName + "的审批意见: " + noticeContent);
                }
            }
            contentEdit.setVisibility(VISIBLE);
        }

        // Runs after every setData, so recycled items refresh or hide the opinion and flow
        // sections.
        loadAttachments();
    }


    private void loadAttachments() {


        // The opinion stub is inflated only once, and only while status is 2; later calls reuse
        // it.
        if (null == opinionView && noticeInfo.getApproveStatus() == 2) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_approve);
            if (null != viewStub) {
                opinionView = (ApprovalOpinionView) viewStub.inflate();
            }
        }
        if (null != opinionView) {
            if (noticeInfo.getApproveStatus() != 2) {//不是待审批状态
                opinionView.setVisibility(GONE);
            } else {
                opinionView.setVisibility(VISIBLE);
                opinionView.forwardButton.setVisibility(VISIBLE);
                // Listeners are set again on each bind so clicks report the current notice, not
                // one from a recycled row.
                opinionView.agreeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (noticeBodyListener != null) {
                            // Agree reports 1 and refuse reports 2, with the text typed in the
                            // opinion field.
                            noticeBodyListener.onApproveAgree(noticeInfo, 1, opinionView.opinionInput.getText().toString());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                opinionView.refuseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (noticeBodyListener != null) {
                            noticeBodyListener.onApproveRefuse(noticeInfo, 2, opinionView.opinionInput.getText().toString());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                opinionView.forwardButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (noticeBodyListener != null) {
                            // Forwarding sends 1 or 2 from the radio choice, not from which button
                            // was pressed.
                            noticeBodyListener.onApproveForward(noticeInfo, opinionView.agreeRadio.isChecked() ? 1 : 2, opinionView.opinionInput.getText().toString());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });


                opinionView.opinionInput.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent mv) {
                        if (mv.getAction() == MotionEvent.ACTION_DOWN && noticeBodyListener != null) {
                            noticeBodyListener.onOpinionInputTouch(opinionView.opinionInput);
                            // Consuming ACTION_DOWN lets the listener handle the input, for
                            // example raising a keyboard, instead of the default focus.
                            return true;
                        }
                        return false;
                    }
                });
            }
        }


        // The flow stub is inflated on first use, when the notice has a flow.
        if (null == flowView && noticeInfo.getApproveFlow() != null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_approve_flow);
            if (null != viewStub) {
                flowView = (ApprovalFlowView) viewStub.inflate();
            }
        }
        if (null != flowView) {
            if (noticeInfo.getApproveFlow() != null) {
                flowView.setVisibility(VISIBLE);
                flowView.setApproveFlows(noticeInfo.getApproveFlow());
            } else {
                flowView.setVisibility(GONE);
            }
        }
    }

    public void setNoticeBodyListener(ViewNoticeBody.NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }


}
