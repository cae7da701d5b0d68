/*
 * Shows a formatting panel with a grid of style, alignment and font-size tools and a row of six
 * text-colour swatches, and reports each tap to a ToolSelectListener as a string resource id.
 * Highlighted states are read from the shared EditingStatusManager editing status whenever the
 * grid is redrawn or refresh runs, not from the taps themselves. setScreenWidth turns the spare
 * screen width into itemHeightOffset, which the adapter adds to each row height and updateColors
 * splits across the colour-area margins. Views are bound in onCreateView, the item list and
 * adapter are built in onActivityCreated, and refresh runs on resume and when the fragment is
 * shown again.
 */
package com.elnoren.libhtmleditor.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.helper.EditingStatusManager;
import com.elnoren.libhtmleditor.widget.BorderGridView;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttachItem;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment lifecycle order matters: gridView must exist from onCreateView before onActivityCreated
 * attaches the adapter.
 */
public class FontOperationFragment extends BaseFragment {

    private BorderGridView gridView;
    private OperationAdapter adapter;
    /**
     * Backing list for OperationAdapter; it is null until onActivityCreated, so the adapter must
     * not be attached before then.
     */
    private List<AttachItem> items;
    /**
     * Receives the title resource id of whatever tool or swatch is tapped; it may be null, and
     * every tap handler checks for that.
     */
    private ToolSelectListener listener;

    private TextView colorLabel;
    private ViewGroup colorContainer;

    private ImageView redImage;
    private ImageView yellowImage;
    private ImageView greenImage;
    private ImageView purpleImage;
    private ImageView grayImage;
    private ImageView blackImage;

    /**
     * Swatches in the order whose list index is compared with the status text colour: black is
     * index 0, then red, yellow, green, purple and gray.
     */
    private List<ImageView> colorImages = new ArrayList<>();

    // 根据屏幕宽度计算出偏移像素数量
    private int itemHeightOffset = 0;

    public FontOperationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation_font, null);
        initViews(view);
        return view;
    }

    /**
     * Binds the colour label, colour container, grid and swatches, sets each swatch drawable and
     * wires click handlers; the grid handler uses the adapter field, which is set later, in
     * onActivityCreated.
     */
    private void initViews(View view) {
        colorLabel = (TextView) view.findViewById(R.id.tv_label_text_color);
        colorContainer = (ViewGroup) view.findViewById(R.id.vg_text_color);

        gridView = (BorderGridView) ViewFinder.find(view, R.id.gv_operation);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The tapped item's title string resource id doubles as the tool flag sent to the
                // listener.
                AttachItem attachItem = (AttachItem) adapter.getItem(position);
                int flag = attachItem.getTitleRes();

                if (listener != null) {
                    listener.onToolSelected(flag);
                }

                // Redrawing after the listener call makes getView read the editing status again,
                // so the selection marks match the status at that moment.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        redImage = (ImageView) view.findViewById(R.id.iv1);
        redImage.setImageResource(R.drawable.note_richtext_red);
        yellowImage = (ImageView) view.findViewById(R.id.iv2);
        yellowImage.setImageResource(R.drawable.note_richtext_yellow);
        greenImage = (ImageView) view.findViewById(R.id.iv3);
        greenImage.setImageResource(R.drawable.note_richtext_green);
        purpleImage = (ImageView) view.findViewById(R.id.iv4);
        purpleImage.setImageResource(R.drawable.note_richtext_purple);
        grayImage = (ImageView) view.findViewById(R.id.iv5);
        grayImage.setImageResource(R.drawable.note_richtext_gray);
        blackImage = (ImageView) view.findViewById(R.id.iv6);
        blackImage.setImageResource(R.drawable.note_richtext_black);

        // Clearing first keeps the list at six entries if the view is created again for the same
        // fragment instance.
        colorImages.clear();
        colorImages.add(blackImage);
        colorImages.add(redImage);
        colorImages.add(yellowImage);
        colorImages.add(greenImage);
        colorImages.add(purpleImage);
        colorImages.add(grayImage);
        // Runs with whatever itemHeightOffset is set now, so an offset from an earlier
        // setScreenWidth call already shapes the colour-area margins at creation.
        updateColors();

        for (int i = 0; i < colorImages.size(); i++) {
            ImageView colorView = colorImages.get(i);
        }
        // Each swatch container reports its own colour string resource id to the listener; these
        // handlers do not redraw the swatches themselves.
        view.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onToolSelected(R.string.note_richtext_red);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onToolSelected(R.string.note_richtext_yellow);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onToolSelected(R.string.note_richtext_green);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onToolSelected(R.string.note_richtext_purple);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onToolSelected(R.string.note_richtext_gray);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onToolSelected(R.string.note_richtext_black);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fourteen items are built here: ten style and alignment tools followed by four font
        // sizes.
        items = createItems();
        adapter = new OperationAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings highlighted states up to date with the editing status each time the fragment
        // resumes.
        refresh();
    }

    public void setListener(ToolSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Each AttachItem pairs a title string resource, used as the tool flag, with its icon
     * drawable; list position decides row height in getView.
     */
    public List<AttachItem> createItems() {
        List<AttachItem> items = new ArrayList<>();
        items.add(new AttachItem(R.string.note_richtext_bold, R.drawable.note_richtext_bold));
        items.add(new AttachItem(R.string.note_richtext_underline, R.drawable.note_richtext_underline));
        items.add(new AttachItem(R.string.note_richtext_italic, R.drawable.note_richtext_italic));
        items.add(new AttachItem(R.string.note_richtext_line_middleline, R.drawable.note_richtext_line_middleline));
        items.add(new AttachItem(R.string.note_richtext_highlight, R.drawable.note_richtext_highlighte));
        items.add(new AttachItem(R.string.note_richtext_toleft, R.drawable.note_richtext_toleft));
        items.add(new AttachItem(R.string.note_richtext_middle, R.drawable.note_richtext_middle));
        items.add(new AttachItem(R.string.note_richtext_toright, R.drawable.note_richtext_toright));
        items.add(new AttachItem(R.string.note_richtext_line_toright, R.drawable.note_richtext_line_toright));
        items.add(new AttachItem(R.string.note_richtext_line_toleft, R.drawable.note_richtext_line_toleft));

        items.add(new AttachItem(R.string.note_richtext_font_a1, R.drawable.note_richtext_font_a1));
        items.add(new AttachItem(R.string.note_richtext_font_a2, R.drawable.note_richtext_font_a2));
        items.add(new AttachItem(R.string.note_richtext_font_a3, R.drawable.note_richtext_font_a3));
        items.add(new AttachItem(R.string.note_richtext_font_a4, R.drawable.note_richtext_font_a4));

        return items;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not trigger onResume, so showing it again refreshes
        // here instead.
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Reads the outer items list directly, so it reflects that list's contents on every getView
     * and getCount call.
     */
    private class OperationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return FontOperationFragment.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return FontOperationFragment.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions are stable because the item list is built once and never reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OperationItemHolder holder;

            // Standard holder reuse: a new row is inflated only when there is no recycled view,
            // and its holder is kept in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_font_operation_item, null);
                holder = new OperationItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OperationItemHolder) convertView.getTag();
            }

            ImageView icon = holder.icon;
            View vContainer = holder.container;

            AttachItem attachItem = (AttachItem) getItem(position);
            icon.setImageResource(attachItem.getIconRes());

            EditingItemStatus status = EditingStatusManager.getInstance(getContext()).getEditingStatus();
            // Recycled rows keep their old selected state, so each row is reset to unselected
            // before the status checks.
            icon.setSelected(false);

            // 需要微调整行高，使它和屏幕对齐
            float tempHeight = position <= 9 ? 40.0F : 51.0F;
            // Positions 0 to 9 (the ten style and alignment tools) get 40dp and positions 10 to 13
            // (font sizes) get 51dp, each plus itemHeightOffset in pixels; a negative offset makes
            // rows shorter.
            vContainer.getLayoutParams().height=DensityUtils.dpToPx(getActivity(), tempHeight) + itemHeightOffset;

            // With no editing status every icon stays unselected.
            if (status != null) {
                int flag = attachItem.getTitleRes();
                if (flag == R.string.note_richtext_bold) {
                    if (status.isBold()) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_underline) {
                    if (status.isUnderline()) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_italic) {
                    if (status.isItalic()) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_line_middleline) {
                    if (status.isStrikeThrough()) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_highlight) {
                    if (status.isHighlight()) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_toleft) {
                    // Alignment items map to justify types 0, 1 and 2 in list order; the two line
                    // items after them have no branch here, so their icons always stay unselected.
                    if (status.getJustifyType() == 0) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_middle) {
                    if (status.getJustifyType() == 1) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_toright) {
                    if (status.getJustifyType() == 2) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_font_a1) {
                    // Font-size items map to font size values 0 to 3 in list order.
                    if (status.getFontsize() == 0) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_font_a2) {
                    if (status.getFontsize() == 1) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_font_a3) {
                    if (status.getFontsize() == 2) {
                        icon.setSelected(true);
                    }
                } else if (flag == R.string.note_richtext_font_a4) {
                    if (status.getFontsize() == 3) {
                        icon.setSelected(true);
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Caches the icon and the container whose height getView sets, so recycled rows need no
     * repeated view lookups.
     */
    private class OperationItemHolder {

        private ImageView icon;
        private View container;

        public OperationItemHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_operation_item);
            container = convertView.findViewById(R.id.rl_operation);
        }
    }

    /**
     * Recomputes the colour-area margins from itemHeightOffset and marks the swatch whose list
     * index equals the status text colour.
     */
    private void updateColors() {
        int colorOffset = itemHeightOffset / 3;  // 多出来的空白间距，分别取三分之一加到标题顶部间距、色块顶部间距和色块底部间距
        ((ViewGroup.MarginLayoutParams)colorLabel.getLayoutParams()).topMargin = DensityUtils.dpToPx(getContext(), 18.0F) + colorOffset;
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) colorContainer.getLayoutParams());
        params.topMargin = DensityUtils.dpToPx(getContext(), 10.0F) + colorOffset;
        params.bottomMargin = DensityUtils.dpToPx(getContext(), 10.0F) + colorOffset;

        EditingItemStatus info = EditingStatusManager.getInstance(getContext()).getEditingStatus();
        // A missing status gives -1, which matches no index, so every swatch is unselected; any
        // colour value outside 0 to 5 does the same.
        int selectColor = info != null ? info.getTextcolor() : -1;
        for (int i = 0; i < colorImages.size(); i++) {
            ImageView colorView = colorImages.get(i);
            if (i == selectColor) {
                colorView.setSelected(true);
            } else {
                colorView.setSelected(false);
            }
        }
    }

    /**
     * Redraws the grid and swatches from the current editing status.
     */
    public void refresh() {
        // Called from setScreenWidth, possibly before attachment, when getContext could still be
        // null; the offset is applied later by getView and updateColors.
        if (!isAdded()) {
            return;
        }

        EditingItemStatus info = EditingStatusManager.getInstance(getContext()).getEditingStatus();
        // With no status the margins are not recomputed either, so a new itemHeightOffset reaches
        // the colour area only once a status exists or the view is created again.
        if (info == null) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateColors();
    }

    /**
     * Worked example: if 213dp converts to 639px and widthPixels is 1080, the offset is (1080 -
     * 639) / 4 = 110 using integer division; the application context is used because this may run
     * before the fragment is attached.
     */
    public void setScreenWidth(int widthPixels) {
        // 计算屏幕宽度与默认 213dp 宽度的差值，并平均分配到四个间距
        itemHeightOffset = (widthPixels - DensityUtils.dpToPx(AppContextHolder.getAppContext(), 213.0F)) / 4;
        // Applies the new offset at once when the fragment is attached and an editing status
        // exists; otherwise refresh returns early.
        refresh();
    }
}
