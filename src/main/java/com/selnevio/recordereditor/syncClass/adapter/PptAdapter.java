/*
 * Shows each PptItem as a card with a rounded image fetched by Glide, an index label, an operation
 * time and a checkbox that mirrors the item's selection. The item list is held by reference, so
 * callers that change it must notify the adapter themselves. Tapping the image opens
 * ViewImageActivity with the picture URLs of every item and the tapped position. Tapping the
 * card's root view reports the position to an optional OnItemClickListener.
 */
package com.selnevio.recordereditor.syncClass.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.ViewImageActivity;
import com.selnevio.recordereditor.syncClass.entity.PptItem;
import com.selnevio.util.ClickThrottle;
import com.selnevio.util.RoundedCornersTransformation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PptAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PptItem> items;
    /**
     * May be null; the root-view click handler checks before calling it.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public class PptViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView image;
        TextView indexText;
        View rootView;
        TextView timeText;

        public PptViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.root_view);
            this.image = (ImageView) view.findViewById(R.id.image_item);
            this.indexText = (TextView) view.findViewById(R.id.ppt_index_tv);
            this.timeText = (TextView) view.findViewById(R.id.ppt_time_tv);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    /**
     * The raw List is read as PptItem elements in onBindViewHolder and in the image click handler,
     * so it must hold only PptItem objects.
     */
    public PptAdapter(Context context, List list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.items = list;
        this.listener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new PptViewHolder(LayoutInflater.from(this.context).inflate(R.layout.ppt_item_image, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final PptItem pptItem = this.items.get(i);
        PptViewHolder pptViewHolder = (PptViewHolder) viewHolder;
        // The URL is wrapped in a GlideUrl so User-Agent and Referer headers are sent with the
        // image request, and the loaded bitmap is given rounded corners.
        Glide.with(this.context).load(new GlideUrl(pptItem.getPptpicsrc(), new LazyHeaders.Builder().addHeader("User-Agent", "SampleClient").addHeader("Referer", "portal.example").build())).bitmapTransform(new RoundedCornersTransformation(this.context, 2)).into(pptViewHolder.image);
        pptViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The viewer starts only when ClickThrottle.isFastClick() returns false.
                if (!ClickThrottle.isFastClick()) {
                    // Every item's picture URL is collected, not just this one, so the viewer gets
                    // the whole set; tapping the third card sends all URLs with "current" set to
                    // 2.
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (PptItem pptpicsrc : PptAdapter.this.items) {
                        arrayList.add(pptpicsrc.getPptpicsrc());
                    }
                    Intent intent = new Intent(PptAdapter.this.context, ViewImageActivity.class);
                    intent.putStringArrayListExtra("images", arrayList);
                    intent.putExtra("current", i);
                    PptAdapter.this.context.startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Both branches set the checkbox because holders are recycled and would otherwise keep the
        // previous item's checked state.
        if (pptItem.isSelected()) {
            pptViewHolder.checkBox.setChecked(true);
        } else {
            pptViewHolder.checkBox.setChecked(false);
        }
        // The label is the fixed prefix followed by getIndex(), not the adapter position.
        pptViewHolder.indexText.setText("投屏图No." + pptItem.getIndex());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
        // A missing or unparsable time clears the text, for the same recycling reason; a valid
        // "yyyy-MM-dd HH:mm:ss" value keeps only its clock part, so one ending in 09:05:30 shows
        // "09:05:30".
        if (pptItem.getOperatetime() != null) {
            try {
                pptViewHolder.timeText.setText(simpleDateFormat2.format(simpleDateFormat.parse(pptItem.getOperatetime())));
            } catch (ParseException e) {
                e.printStackTrace();
                pptViewHolder.timeText.setText("");
            }
        } else {
            pptViewHolder.timeText.setText("");
        }
        // The bound position is stored as the root view's tag and read back on click, so the
        // listener gets the index this holder was last bound to.
        pptViewHolder.rootView.setTag(Integer.valueOf(i));
        pptViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                int intValue = ((Integer) view.getTag()).intValue();
                if (PptAdapter.this.listener != null) {
                    PptAdapter.this.listener.onItemClick(intValue);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
