/*
 * List row for one payment method: setData fills the logo, name and optional description from a
 * PayWayBean, and setSelected drives the row's radio button. Both use the views that bindViews
 * looks up from xq_layout_item_payway.
 */
package net.drarara.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import net.drarara.pay.lib.R;
import net.drarara.pay.model.PayWayBean;
import net.drarara.pay.util.image.ImageLoader2;

/**
 * 选择支付方式列表的Item视图
 * 
 */
public class PayWayItemView extends BaseItemView {

	private ImageView logoView;
	private TextView nameView;
	private TextView infoView;
	private RadioButton checkBox;

	public PayWayItemView(Context context) {
		super(context);
	}

	@Override
	protected void bindViews() {
		this.logoView = (ImageView) findView(R.id.iv_logo);
		this.nameView = (TextView) findView(R.id.tv_name);
		this.infoView = (TextView) findView(R.id.tv_info);
		this.checkBox = (RadioButton) findView(R.id.rb_selected);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.xq_layout_item_payway;
	}

	public void setData(PayWayBean bean) {

		// 加载支付方式的logo图
		if (TextUtils.isEmpty(bean.getPaywaylogo())) {
			// An empty logo URL first clears whatever image the view already holds.
			logoView.setImageDrawable(null);
		}
		ImageLoader2.getInstance().with(getContext()).displayImage(bean.getPaywaylogo(), logoView);

		// 支付方式名称
		nameView.setText(bean.getPaywayname());

		// 描述文字
		if (TextUtils.isEmpty(bean.getPaywaydesc())) {
			// An empty description is removed from the layout, so the row keeps no blank gap.
			infoView.setVisibility(View.GONE);
		} else {
			infoView.setVisibility(View.VISIBLE);
			infoView.setText(bean.getPaywaydesc());
		}

	}

	@Override
	public void setSelected(boolean isSelected) {
		checkBox.setChecked(isSelected);
	}

}
