/*
 * Payment-method picker panel: setData fills the list, tapping a row marks it selected in the
 * adapter, and the submit button hands the selected PayWayBean to the submit listener. setStatus
 * switches the panel between the loading, loaded, submitting and load-failed views. Callers set
 * the title, amount and message texts directly.
 */
package net.drarara.pay.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import net.drarara.pay.adapter.PayWayListAdapter;
import net.drarara.pay.lib.R;
import net.drarara.pay.model.PayWayBean;

/**
 * 选择支付方式列表View
 * 
 */
public class PayWayListView extends BaseItemView {

	private ImageView closeButton;
	private TextView moneyTipView;
	private TextView moneyView;
	private ListView payWayList;
	private LinearLayout payWayLayout;
	private LinearLayout submitButton;
	private ProgressBar submitProgress;
	private TextView tipView;
	private TextView msgView;
	private ProgressBar waitProgress;

	private PayWaySubmitListener submitListener;
	private PayWayListAdapter adapter;

	/**
	 * Holds the last value passed to setStatus; only 0 to 3 change the display.
	 */
	private int status;

	public interface PayWaySubmitListener {

		public void onSubmit(PayWayBean bean);

	}

	public PayWayListView(Context context) {
		super(context);
	}

	@Override
	protected void bindViews() {
		this.closeButton = (ImageView) findView(R.id.iv_close);
		this.moneyTipView = (TextView) findView(R.id.tv_money_tip);
		this.moneyView = (TextView) findView(R.id.tv_money);
		this.payWayList = (ListView) findView(R.id.lv_payWay);
		this.payWayLayout = (LinearLayout) findView(R.id.ll_payWay);
		this.submitButton = (LinearLayout) findView(R.id.ll_submit_pay);
		this.submitProgress = (ProgressBar) findView(R.id.pb_submit);
		this.tipView = (TextView) findView(R.id.tv_tip);
		this.msgView = (TextView) findView(R.id.tv_msg);
		this.waitProgress = (ProgressBar) findView(R.id.pb_wait);

		this.payWayList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NBSActionInstrumentation.onItemClickEnter(view, position, this);
						// Selection lives in the adapter; notifying it redraws the rows so their
						// radio buttons follow the new index.
						adapter.setSelectedIndex(position);
						adapter.notifyDataSetChanged();
						NBSActionInstrumentation.onItemClickExit();
					}
				});

		this.submitButton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						submitSelected();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.xq_layout_widget_payway_list;
	}

	public void setData(List<PayWayBean> beans) {
		// A new adapter replaces any earlier one, so the earlier adapter's selection is dropped.
		this.adapter = new PayWayListAdapter(getContext());
		adapter.addAll(beans);
		this.payWayList.setAdapter(adapter);
	}

	/** 设置缴费金额 */
	public void setJine(String jine) {

		this.moneyView.setText(jine);

	}

	/** 显示消息 */
	public void setMsg(String msg) {

		this.msgView.setText(msg);
	}

	/** 关闭按钮监听 */
	public void setOnCloseListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	/** 设置提交支付监听 */
	public void setOnSubmitListener(PayWaySubmitListener submitListener) {
		this.submitListener = submitListener;
	}

	public void setStatus(int status) {
		this.status = status;

		switch (this.status) {
		// Failure shows the message and hides both the spinner and the list, then returns early so
		// the message is not hidden at the end.
		case 3: // 查询支付方式失败
			this.msgView.setVisibility(View.VISIBLE);

			this.waitProgress.setVisibility(View.INVISIBLE);

			this.payWayLayout.setVisibility(View.INVISIBLE);

			return;

		case 0: // 正在查询支付方式

			this.waitProgress.setVisibility(View.VISIBLE);

			this.payWayLayout.setVisibility(View.INVISIBLE);

			break;

		case 1: // 查询支付方式成功

			this.waitProgress.setVisibility(View.GONE);
			this.payWayLayout.setVisibility(View.VISIBLE);
			this.submitProgress.setVisibility(View.GONE);
			this.tipView.setText("确认支付");
			// Reads the adapter, so setData must have run before status 1; submit is enabled only
			// when the list has at least one method.
			this.submitButton.setEnabled((adapter.getCount() > 0));

			break;

		case 2: // 正在提交订单

			this.waitProgress.setVisibility(View.GONE);
			this.payWayLayout.setVisibility(View.VISIBLE);
			this.submitProgress.setVisibility(View.VISIBLE);
			this.tipView.setText("正在支付");
			// Disabled while submitting, so the button cannot be pressed again until the status
			// changes.
			this.submitButton.setEnabled(false);

			break;

		// Unknown values change nothing, including the message view.
		default:
			return;
		}

		// Reached for statuses 0, 1 and 2, all of which hide the message line.
		this.msgView.setVisibility(View.GONE);
	}

	/** 设置标题内容 */
	public void setTitle(String title) {

		this.moneyTipView.setText(title);
	}

	/** 提交支付方式，调用监听方法 */
	private void submitSelected() {

		// Does nothing before setData, when the list is empty, or when no row is selected (a
		// negative index).
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}

		if (adapter.getSelectedIndex() < 0) {
			return;
		}

		PayWayBean payWayBean = adapter.getItem(adapter.getSelectedIndex());

		if (submitListener != null) {
			submitListener.onSubmit(payWayBean);
		}

	}

}
