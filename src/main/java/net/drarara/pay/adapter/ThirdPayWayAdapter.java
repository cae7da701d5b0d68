/*
 * Binds ThirdPayWayRes gateways from the inherited dataList into rows inflated by resource name,
 * with a ViewHolder kept in each row's tag. Each row shows the gateway name, optional info text
 * and icon. A row is dimmed and its select mark hidden when the gateway is flagged disabled. The
 * select mark carries its row position as a tag.
 */
package net.drarara.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.drarara.pay.util.ResourceUtils;
import net.drarara.pay.util.image.ImageLoader2;
import net.drarara.pay.model.ThirdPayWayRes;

public class ThirdPayWayAdapter extends BaseListAdapter<ThirdPayWayRes> {
	private Context context;

	public ThirdPayWayAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view is reused only if its root id matches the list item id. Otherwise a
		// fresh row is inflated, so a foreign convertView never reaches the getTag cast.
		if (convertView == null
				|| convertView.getId() != ResourceUtils.getIdId(context, "xq_payway_item_ll_listitem")) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtils.getLayoutId(context, "xq_select_payway_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(ResourceUtils
					.getIdId(context, "xq_payway_item_iv_paywayicon"));
			viewHolder.name = (TextView) convertView.findViewById(ResourceUtils
					.getIdId(context, "xq_payway_item_tv_paywayname"));
			viewHolder.info = (TextView) convertView.findViewById(ResourceUtils
					.getIdId(context, "xq_payway_item_tv_paywayinfo"));
			viewHolder.selectIcon = (ImageView) convertView.findViewById(ResourceUtils
					.getIdId(context, "xq_payway_item_rbtn_selectway"));
			// Info starts visible; the bind step below hides it when the gateway has no info text.
			viewHolder.info.setVisibility(View.VISIBLE);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With an empty list nothing is bound, and the row is returned as it was inflated or
		// recycled.
		if (dataList.size() > 0) {
			ThirdPayWayRes info = dataList.get(position);

			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.name.setText(info.getGateway_name());

			if (null == info.getGateway_info() || "".equals(info
					.getGateway_info())) {
				viewHolder.info.setVisibility(View.GONE);
			} else {
				viewHolder.info.setVisibility(View.VISIBLE);
				viewHolder.info.setText(info.getGateway_info());
			}

			System.out.println("type:"+info.getGateway_type()+",disable:"+info.getGateway_disable());

			// Only the exact string "true" disables a row; "TRUE" or null leaves full alpha with
			// the mark shown. Both branches set alpha and visibility because recycled rows keep
			// the last values.
			if (null != info.getGateway_disable() && "true".equals(info
					.getGateway_disable())) {
				convertView.setAlpha((float) 0.5);
				viewHolder.selectIcon.setVisibility(View.GONE);
			} else {
				convertView.setAlpha(1);
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			}
			if(info.getGateway_icon()!= null && !"".equals(info.getGateway_icon())){
				ImageLoader2.getInstance().init(context).displayImage(info.getGateway_icon(),viewHolder.icon);
			} else {
				// Clearing the drawable stops a recycled row from showing the previous gateway's
				// icon.
				viewHolder.icon.setImageDrawable(null);
			}
			
			// The position is stored as an Integer so code reading the mark's tag can map it back
			// to its row.
			viewHolder.selectIcon.setTag(Integer.valueOf(position));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		ImageView selectIcon;
	}

}
