/*
 * Adapts the user's own list of BestLibsInfo entries to rows showing insert time, number, picture
 * with like count, text content, review state and a delete control. getView reuses rows through
 * MyListViewHolder tags, restores a few visibilities first, then sets each widget from the entry.
 * A tap on a row's delete button goes to the BookTypeChecker set by setDeleteListener, with the
 * row position. setSelectedPosition marks one row whose delete button is swapped for a progress
 * bar. Pictures come only from ImageLoader2's cache and are scaled to a fixed height.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.elnoren.video.util.AppLog;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyBestLibsAdapter extends BaseAdapter{

	private final String imageType = "small";
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * May stay null; delete taps are then ignored.
	 */
	private MyBestLibsFragment.BookTypeChecker deleteListener = null;
	/**
	 * -1 matches no row, so no progress bar shows until setSelectedPosition is called; setting it
	 * does not rebind rows, so callers need notifyDataSetChanged to see the change.
	 */
	private int selectedPosition = -1;
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Held by reference, so changes the caller makes to this list show after the next rebind.
	 */
	private List<Map<String, BestLibsInfo>> items = null;

	public MyBestLibsAdapter(Context context, List<Map<String, BestLibsInfo>> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.items = items;
	}

	public void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
	}

	public void setDeleteListener(MyBestLibsFragment.BookTypeChecker listener) {
		this.deleteListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyListViewHolder holder = null;
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.best_libs_my_list_item, null);
			holder = new MyListViewHolder();
			holder.date = (TextView) view.findViewById(R.id.tvDate);
			holder.number = (TextView) view.findViewById(R.id.tvNumber);
			holder.picLayout = (LinearLayout) view.findViewById(R.id.llPic);
			holder.picture = (ImageView) view.findViewById(R.id.ivPicture);
			holder.content = (TextView) view.findViewById(R.id.tvContent);
			holder.goodCount = (TextView) view.findViewById(R.id.tvGood);
            holder.praiseLayout = (LinearLayout) view.findViewById(R.id.llPraise);
			holder.checkIcon = (ImageView) view.findViewById(R.id.ivCheck);
			holder.failedText = (TextView) view.findViewById(R.id.tvUnPassed);
			holder.deleteProgress = (ProgressBar) view.findViewById(R.id.pbDelete);
			holder.deleteButton = (ImageView) view.findViewById(R.id.ivDelete);

			view.setTag(holder);
		} else {
			holder = (MyListViewHolder) view.getTag();
		}

		// Rows may be recycled from a failed-review or no-picture entry, so these views are
		// restored before the entry is applied.
		holder.failedText.setVisibility(View.GONE);
		holder.checkIcon.setVisibility(View.VISIBLE);
		holder.picLayout.setVisibility(View.VISIBLE);

		// A new listener is attached on every bind so the captured final position matches the row
		// currently shown.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				// The listener is read at click time, so one set after binding is still used.
				if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		if (items.size() > 0) {

			BestLibsInfo libInfo = items.get(position).get("bestLibsInfo");

			// Zero or negative times hide the date; a positive value is taken as milliseconds
			// since the epoch and formatted in the device's default time zone and locale, e.g.
			// March 5 at 14:07 becomes "03月05日 14:07".
			long inertTime = libInfo.getInsertTime();
			if (inertTime > 0) {
				Date date = new Date(inertTime);
				AppLog.log("" + inertTime);
				SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm");
				String day = f.format(date);
				holder.date.setText(day);
				holder.date.setVisibility(View.VISIBLE);
			} else {
				holder.date.setVisibility(View.GONE);
			}

			// An empty number hides the field.
			if (!StringUtils.isEmpty(libInfo.getNumber())) {
				holder.number.setText("编号:" + libInfo.getNumber());
				holder.number.setVisibility(View.VISIBLE);
			} else {
				holder.number.setVisibility(View.GONE);
			}


			// The like count is shown only for entries with a picture; both the picture and praise
			// layouts hide when the URL is empty.
			String imageUrl = libInfo.getImageUrl();
			if (!StringUtils.isEmpty(imageUrl)) {
				imageUrl = imageUrl.replace("{type}", imageType);
				String imagePath = CachePaths.getPrefixedImagePath(imageUrl, imageType);
				Bitmap bitmap = imageLoader.getBitmap(imagePath);
				if (bitmap != null) {
					// Height is fixed at 130 dp and width follows the bitmap's aspect ratio, e.g.
					// a 200x100 bitmap at a 260 px height becomes 200 * 260 / 100 = 520 px wide;
					// integer division truncates.
					int height = DensityUtils.dpToPx(context, 130.0F);
					int width = bitmap.getWidth() * height / bitmap.getHeight();
					holder.picture.setImageBitmap(BitmapUtil.scaleBitmap(bitmap, width, height));
				} else {
					// A picture missing from the cache shows the rank placeholder instead.
					holder.picture.setImageResource(R.drawable.best_libs_rank_default_img);
				}
				holder.picture.setVisibility(View.VISIBLE);

                holder.praiseLayout.setVisibility(View.VISIBLE);
                int goodSize = libInfo.getGoodSize();
                String good = "";
                // Counts under 1000 print as is, so 999 shows "999"; exactly 1000 shows "1K".
                if (goodSize < 1000) {
                    good += goodSize;
                } else if (goodSize == 1000) {
                    good = "1K";
                } else {
                    good = "1k+";
                }
                holder.goodCount.setText(good);

			} else {
				holder.picLayout.setVisibility(View.GONE);
                holder.praiseLayout.setVisibility(View.GONE);
			}

			if (StringUtils.isEmpty(libInfo.getContent())) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(libInfo.getContent());
			}

			// For -1 the icon is set then hidden with INVISIBLE, keeping its space, while the
			// check message appears; 1 clears the icon drawable.
			int checkType = libInfo.getIsCheck();
			if (checkType == 0) {//审核
				holder.checkIcon.setImageResource(R.drawable.checking);
			} else if (checkType == 1) {//通过
				holder.checkIcon.setImageDrawable(null);
			} else if (checkType == -1) {//不通过
				holder.checkIcon.setImageResource(R.drawable.check_fail);
				holder.failedText.setVisibility(View.VISIBLE);
				holder.failedText.setText(libInfo.getCheckMsg());
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}

			// 正在删除的条目显示进度条
			if (selectedPosition == position) {
				// INVISIBLE rather than GONE keeps both controls' space, so the row layout does
				// not shift when they swap.
				holder.deleteProgress.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
			} else {
				holder.deleteProgress.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}

		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class MyListViewHolder {
		public TextView content;
		public TextView date;
		public ImageView picture;
		public TextView number;
		public TextView goodCount;
        public LinearLayout praiseLayout;
		public LinearLayout picLayout;
		public ImageView checkIcon;
		public TextView failedText;
		public ImageView deleteButton;
		public ProgressBar deleteProgress;

	}
}
