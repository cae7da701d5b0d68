/*
 * Adapts a list of Resource items into ListView rows, using two layouts: one for folder rows and
 * one for course-like rows. getView picks the layout from the row's view type, and each item's
 * contents come from ResourceUtils2.parseContents. The parsed Clazz, Course, ExcellentCourse or
 * FolderInfo is then handed to its own bind method. Rows are recycled through view holders stored
 * as view tags, so every bind pass first hides the optional views and then shows only what the
 * current item needs. Display state (mode, badge, parent link, keyword, sort icon) is shared
 * through setters, and user actions go out through ItemActionListener and SelectionCallback.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.aphone.CourseRepository;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ResCourseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount and getResource read this list directly, so changes
     * to it show up once the list is redrawn.
     */
    private List<Resource> resources;
    /**
     * Click handlers null-check this, but getView calls getRedCount on it without a check whenever
     * showBadge is true, so it must be set before badges are enabled.
     */
    private ItemActionListener itemListener;
    /**
     * Read without a null check in EDIT mode (checkbox binding) and MOVE mode (folder title
     * colouring), so it must be set before either mode is used.
     */
    private SelectionCallback selectionCallback;
    private LayoutInflater inflater;
    /**
     * The int field defaults to 0, which equals ShowMode.NORMAL.ordinal(), so a new adapter
     * behaves as NORMAL until setShowMode is called.
     */
    private int showMode;          //展示模式（ShowMode 的序号）
    private boolean showBadge;
    /**
     * When true, rows show their parent folder link and keyword highlighting, the arrow shows for
     * folders in any mode, and loadImage uses the fixed 100 px resize.
     */
    private boolean showParentLink;
    /**
     * Highlighting only happens when this is non-empty and the title or subtitle contains it
     * exactly, case-sensitively; the index search afterwards is case-insensitive.
     */
    private String keyword;
    private boolean showSortIcon;       //是否显示排序图标

    /**
     * Lets the host keep the multi-selection state outside the adapter, so selections survive row
     * recycling.
     */
    public interface SelectionCallback {
        boolean isSelected(Resource resource);

        //是否是可移动的资源
        boolean isMovable(Resource resource);

        void onSelectionChanged(boolean isChecked, Resource resource);
    }

    /**
     * The ordinals 0 and 1 are the view type ids returned by getItemViewType, which keeps them
     * below getViewTypeCount as ListView requires.
     */
    public enum ViewType {
        FOLDER, RESOURCE
    }

    /**
     * Only the ordinal is stored, so callers pass values such as ShowMode.EDIT.ordinal() to
     * setShowMode.
     */
    public enum ShowMode {
        NORMAL, EDIT, MOVE, OTHER
    }

    /**
     * The inflater is taken once from the context and reused for every row inflation.
     */
    public ResCourseAdapter(Context context, List<Resource> lst) {
        this.context = context;
        this.resources = lst;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose cataid equals "100000017" use the folder layout, and every other cataid,
        // including null if StringUtils.isEqual treats it as unequal, uses the resource layout.
        Resource resource = getResource(position);
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            return ViewType.FOLDER.ordinal();
        }
        return ViewType.RESOURCE.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so ListView keeps separate recycle pools and a folder row's view is never
        // passed back for a resource row.
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return getResource(position);
    }

    public Resource getResource(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is reordered or items
        // are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the same type ListView used to choose convertView, so the tag cast inside
        // each create method matches the holder class.
        int type = getItemViewType(position);
        if (type == ViewType.FOLDER.ordinal()) {
            return createFolderView(position, convertView, parent);
        }
        return createResourceView(position, convertView, parent);
    }

    private View createResourceView(final int position, View convertView, ViewGroup parent) {
        // Builds or recycles a course-style row, resets its optional views, then binds checkbox,
        // contents, arrow, swipe actions and badge in that order.
        ResourceViewHolder viewHolder;
        final Resource resource = getResource(position);

        if (convertView == null) {
            // A null convertView means no recycled row is available, so the layout is inflated and
            // every child is looked up once and cached in the holder.
            convertView = inflater.inflate(R.layout.item_res_other_course, parent, false);
            viewHolder = new ResourceViewHolder();
            viewHolder.itemContainer = convertView.findViewById(R.id.itemContainer);
            viewHolder.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.gaIcon = (RoundedImageView) convertView.findViewById(R.id.ga_icon);
            viewHolder.tvRedCount = (TextView) convertView.findViewById(R.id.tv_red_count);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            viewHolder.tvTopTag = (TextView) convertView.findViewById(R.id.tv_top_tag);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvFolder = (TextView) convertView.findViewById(R.id.tv_folder);
            viewHolder.tvArrow = (TextView) convertView.findViewById(R.id.tv_arrow);
            viewHolder.ivSort = (ImageView) convertView.findViewById(R.id.iv_sort);

            viewHolder.options = convertView.findViewById(R.id.options);
            viewHolder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            viewHolder.tvOption2 = (TextView) convertView.findViewById(R.id.tv_option2);
            viewHolder.tvOption3 = (TextView) convertView.findViewById(R.id.tv_option3);
            viewHolder.tvOption4 = (TextView) convertView.findViewById(R.id.tv_option4);

            viewHolder.gaFolder = (RoundedImageView) convertView.findViewById(R.id.ga_folder);
            viewHolder.rlIconCourse = convertView.findViewById(R.id.rl_icon_course);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.rlContent = convertView.findViewById(R.id.rl_content);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses the cached holder; its views still carry the previous item's
            // state, which the resets below clear.
            viewHolder = (ResourceViewHolder) convertView.getTag();
        }

        // These views are hidden before binding because the bind methods only switch on what their
        // content type needs, so a recycled row would otherwise keep stale text or icons.
        viewHolder.tvTitle.setVisibility(View.GONE);
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.tvTag.setVisibility(View.GONE);
        viewHolder.tvFolder.setVisibility(View.GONE);
        viewHolder.gaFolder.setVisibility(View.GONE);
        viewHolder.rlIconCourse.setVisibility(View.GONE);
        // Only topsign 1 shows the top tag; any other value, such as 0, hides it.
        if (resource.getTopsign() == 1) {
            viewHolder.tvTopTag.setVisibility(View.VISIBLE);
        } else { // 默认
            viewHolder.tvTopTag.setVisibility(View.GONE);
        }
        //是否显示排序图标
        if (showSortIcon){
            viewHolder.ivSort.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivSort.setVisibility(View.GONE);
        }

        // If the parsed contents are none of Clazz, Course or ExcellentCourse, no bind method runs
        // and the row keeps only its reset, hidden state.
        Object contents = ResourceUtils2.parseContents(resource);
        // The checkbox is bound before the content, independent of the content type.
        bindCheckBox(viewHolder, resource);

        if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            bindClazz(viewHolder, resource, clazz);
        } else if (contents instanceof Course) {
            Course course = (Course) contents;
            bindCourse(viewHolder, resource, course);
        } else if (contents instanceof ExcellentCourse) {
            ExcellentCourse course = (ExcellentCourse) contents;
            bindExcellentCourse(viewHolder, resource, course);
        }

        viewHolder.tvArrow.setVisibility(View.GONE);
        // The arrow is reset to hidden first; it shows only for FolderInfo contents, either in
        // NORMAL mode or whenever the parent link is on.
        if ((showMode == ShowMode.NORMAL.ordinal() || showParentLink) && contents instanceof FolderInfo) {
            viewHolder.tvArrow.setVisibility(View.VISIBLE);
        }
        // Action buttons are bound after the content because bindResourceActions measures the
        // options row and then shifts the container.
        bindResourceActions(viewHolder, resource);

        viewHolder.tvRedCount.setVisibility(View.GONE);
        // The badge is hidden on every pass so a recycled row does not keep an old count; it shows
        // only for a positive count.
        if (showBadge) {
            int redCount = itemListener.getRedCount(resource);
            if (redCount > 0) {
                // Counts are capped for display: a count of 150 shows as "99", a count of 7 shows
                // as "7".
                redCount = redCount > 99 ? 99 : redCount;
                viewHolder.tvRedCount.setText("" + redCount);
                viewHolder.tvRedCount.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private void bindExcellentCourse(ResourceViewHolder viewHolder, Resource resource, ExcellentCourse course) {
        // Unlike bindCourse, this shows the subtitle even when it is empty and never sets the tag,
        // folder link or keyword highlight.
        viewHolder.gaFolder.setVisibility(View.GONE);
        viewHolder.rlIconCourse.setVisibility(View.VISIBLE);
        loadImage(viewHolder.gaIcon, course.getImageurl(), R.drawable.ic_default_image);
        String title = course.getName();
        viewHolder.tvTitle.setText(title);
        viewHolder.tvTitle.setVisibility(View.VISIBLE);
        String subtitle = course.getTeacherfactor();
        viewHolder.tvContent.setText(subtitle);
        viewHolder.tvContent.setVisibility(View.VISIBLE);
    }

    /**
     * Same recycle-then-reset pattern as createResourceView, but with the folder layout and its
     * holder, and without a badge display.
     */
    private View createFolderView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_folder, parent, false);
            viewHolder = new FolderViewHolder();
            viewHolder.itemContainer = convertView.findViewById(R.id.itemContainer);
            viewHolder.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvTopTag = (TextView) convertView.findViewById(R.id.tv_top_tag);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvFolder = (TextView) convertView.findViewById(R.id.tv_folder);
            viewHolder.tvArrow = (TextView) convertView.findViewById(R.id.tv_arrow);
            viewHolder.ivSort = (ImageView) convertView.findViewById(R.id.iv_sort);

            viewHolder.options = convertView.findViewById(R.id.options);
            viewHolder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            viewHolder.tvOption2 = (TextView) convertView.findViewById(R.id.tv_option2);
            viewHolder.tvOption3 = (TextView) convertView.findViewById(R.id.tv_option3);
            viewHolder.tvOption4 = (TextView) convertView.findViewById(R.id.tv_option4);

            viewHolder.gaFolder = (RoundedImageView) convertView.findViewById(R.id.ga_folder);

            viewHolder.divider = convertView.findViewById(R.id.divider);

            viewHolder.rlContent = convertView.findViewById(R.id.rl_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }

        // The title, content, folder label and folder icon are hidden before binding so
        // bindFolderInfo can show just what the current folder needs.
        viewHolder.tvTitle.setVisibility(View.GONE);
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.tvFolder.setVisibility(View.GONE);

        viewHolder.gaFolder.setVisibility(View.GONE);

        final Resource resource = getResource(position);
        // The folder checkbox is bound first, using the same listener-reset sequence as the
        // resource checkbox.
        bindFolderCheckBox(viewHolder, resource);

        Object contents = ResourceUtils2.parseContents(resource);


        //是否显示置顶标签
        if (resource.getTopsign() == 1) {
            viewHolder.tvTopTag.setVisibility(View.VISIBLE);
        } else { // 默认
            viewHolder.tvTopTag.setVisibility(View.GONE);
        }

        //是否显示排序图标
        if (showSortIcon){
            viewHolder.ivSort.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivSort.setVisibility(View.GONE);
        }

        // Nothing is bound to the title when the parsed contents are not a FolderInfo, so the row
        // stays with its hidden title.
        if (contents instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) contents;
            bindFolderInfo(viewHolder, resource, folderInfo);
        }

        viewHolder.tvArrow.setVisibility(View.GONE);
        if ((showMode == ShowMode.NORMAL.ordinal() || showParentLink) && contents instanceof FolderInfo) {
            viewHolder.tvArrow.setVisibility(View.VISIBLE);
        }

        // Folder rows get only the edit and delete actions, bound after content so the options
        // width is measured with its final buttons.
        bindFolderActions(viewHolder, resource);

        if (showBadge) {
            int redCount = itemListener.getRedCount(resource);
            if (redCount > 0) {

            }
        }
        return convertView;
    }

    private void bindFolderActions(FolderViewHolder viewHolder, final Resource resource) {
        // The stick and move buttons are hidden for folders, and the edit and delete buttons are
        // always shown with fresh listeners bound to this row's resource.
        viewHolder.tvOption.setVisibility(View.GONE);
        viewHolder.tvOption2.setVisibility(View.GONE);
        viewHolder.tvOption3.setText(R.string.common_Edit);
        viewHolder.tvOption3.setBackgroundColor(context.getResources().getColor(R.color.common_edit));
        viewHolder.tvOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (itemListener != null) {
                    itemListener.onEditClick(resource);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewHolder.tvOption3.setVisibility(View.VISIBLE);

        viewHolder.tvOption4.setText(R.string.delete);
        viewHolder.tvOption4.setBackgroundColor(context.getResources().getColor(R.color.common_delete));
        viewHolder.tvOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (itemListener != null) {
                    itemListener.onDeleteClick(resource);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewHolder.tvOption4.setVisibility(View.VISIBLE);

        // This must run after the button visibility is set, because GONE buttons take no width in
        // the measurement.
        measureFolderOptions(viewHolder);
    }

    private void measureFolderOptions(FolderViewHolder viewHolder) {
        // UNSPECIFIED specs let the options row report its natural width, not a width limited by
        // the list.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.options.measure(widthMeasureSpec, heightMeasureSpec);
        int optionsWidth = viewHolder.options.getMeasuredWidth();

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.itemContainer.getLayoutParams();
        // The negative right margin makes the item container wider than the row by exactly the
        // options width, so with options measured at 240 px the margin becomes -240.
        lp.rightMargin = -optionsWidth;
        viewHolder.itemContainer.setLayoutParams(lp);
    }

    private void bindCheckBox(ResourceViewHolder viewHolder, final Resource resource) {
        // The checkbox appears only in EDIT mode; in any other mode it is hidden and keeps
        // whatever listener it had.
        if (showMode == ShowMode.EDIT.ordinal()) {
            viewHolder.cbSelector.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked, or restoring the checked state of a
            // recycled row would report a selection change for the previous item's resource.
            viewHolder.cbSelector.setOnCheckedChangeListener(null);
            viewHolder.cbSelector.setChecked(selectionCallback.isSelected(resource));

            viewHolder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reports each user toggle to the host, which owns the selection state that
                    // isSelected reads back on the next bind.
                    selectionCallback.onSelectionChanged(isChecked, resource);
                }
            });
        } else {
            viewHolder.cbSelector.setVisibility(View.GONE);
        }
    }

    private void bindFolderCheckBox(FolderViewHolder viewHolder, final Resource resource) {
        if (showMode == ShowMode.EDIT.ordinal()) {
            viewHolder.cbSelector.setVisibility(View.VISIBLE);
            viewHolder.cbSelector.setOnCheckedChangeListener(null);
            // Same sequence as bindCheckBox: detach the listener, restore the state from the
            // callback, then attach a listener for this resource.
            viewHolder.cbSelector.setChecked(selectionCallback.isSelected(resource));

            viewHolder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionCallback.onSelectionChanged(isChecked, resource);
                }
            });
        } else {
            viewHolder.cbSelector.setVisibility(View.GONE);
        }
    }

    private void bindFolderInfo(FolderViewHolder viewHolder, final Resource resource, FolderInfo folderInfo) {
        //显示 文件夹图标
        viewHolder.gaFolder.setVisibility(View.VISIBLE);
        viewHolder.gaFolder.setImageResource(R.drawable.ic_course_folder);
        // A cfid of -1 or -2 hides the icon view, and any other cfid shows it.
        if (folderInfo.getCfid() == -1 || folderInfo.getCfid() == -2) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
        }

        String name = folderInfo.getFolderName();
        viewHolder.tvTitle.setText(name);
        viewHolder.tvTitle.setVisibility(View.VISIBLE);

        // The title colour is set only in MOVE mode: dark 0xff333333 for movable folders and grey
        // 0xff999999 for those the callback rejects.
        if (showMode == ShowMode.MOVE.ordinal()) {
            if (selectionCallback.isMovable(resource)) {
                viewHolder.tvTitle.setTextColor(0xff333333);
            } else {
                viewHolder.tvTitle.setTextColor(0xff999999);
            }
        }

        viewHolder.tvFolder.setVisibility(View.GONE);

        viewHolder.divider.setVisibility(View.VISIBLE);
        // Highlighting needs the parent-link flag, a non-empty keyword, and a folder name that
        // contains the keyword exactly; otherwise the plain name set above stays.
        if (showParentLink) {
            SpannableString titleText = new SpannableString(folderInfo.getFolderName());
            if (!StringUtils.isEmpty(keyword)) {
                if (folderInfo.getFolderName().contains(keyword)) {
                    SpannableString highlightName = highlightKeyword(folderInfo.getFolderName(), keyword, titleText);
                    viewHolder.tvTitle.setText(highlightName);
                }
            }
        }
    }

    private void bindClazz(ResourceViewHolder viewHolder, final Resource resource, Clazz clazz) {
        viewHolder.gaFolder.setVisibility(View.GONE);
        //显示 标准课程图标
        viewHolder.rlIconCourse.setVisibility(View.VISIBLE);

        //使用Glide加载图片
        Glide.with(context).load(clazz.course.imageurl).override(100, 100).into(viewHolder.gaIcon);

        String title = clazz.course.name;
        viewHolder.tvTitle.setText(title);
        viewHolder.tvTitle.setVisibility(View.VISIBLE);

        String subtitle = clazz.course.teacherfactor;
        // A blank teacher line hides the content view, so a class row without one has no empty
        // second line.
        if (!StringUtils.isBlank(subtitle)) {
            viewHolder.tvContent.setText(subtitle);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvContent.setVisibility(View.GONE);
        }

        if (showParentLink) {
            // The parent folder name is shown only when the resource has a parent; with no parent
            // the label is hidden.
            final Resource parent = resource.getParent();
            if (parent != null) {
                viewHolder.tvFolder.setVisibility(View.VISIBLE);
                FolderInfo info = ResourceUtils.getFolderInfo(parent);
                viewHolder.tvFolder.setText(info.getFolderName());
                // A parent whose cfid is -2 is shown grey and its click listener is cleared; any
                // other parent is blue and clickable.
                if (parent.getCfid() == -2) {
                    viewHolder.tvFolder.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    viewHolder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // 不可点击
                    viewHolder.tvFolder.setOnClickListener(null);
                } else {
                    viewHolder.tvFolder.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    viewHolder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // The parent is captured as final so the listener reports the folder this row
                    // was bound with, even after the row is recycled.
                    viewHolder.tvFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (itemListener != null) {
                                itemListener.onParentClick(parent);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else {
                viewHolder.tvFolder.setVisibility(View.GONE);
            }

            SpannableString titleText = new SpannableString(title);
            // A null subtitle becomes an empty spannable so the subtitle can be wrapped safely
            // even when only the title is highlighted.
            SpannableString subtitleText = new SpannableString(subtitle == null ? "" : subtitle);
            if (!StringUtils.isEmpty(keyword)) {
                // The title is checked first; the subtitle is highlighted only when the title does
                // not contain the keyword, so at most one line is highlighted.
                if (title.contains(keyword)) {
                    SpannableString highlightName = highlightKeyword(title, keyword, titleText);
                    viewHolder.tvTitle.setText(highlightName);
                } else if (subtitle != null && subtitle.contains(keyword)) {
                    SpannableString highlightName = highlightKeyword(subtitle, keyword, subtitleText);
                    viewHolder.tvContent.setText(highlightName);
                }
            }
        }
    }

    private SpannableString highlightKeyword(String source, String keyword, SpannableString highlight) {
        // Adds one blue span per match of the keyword to the given spannable and returns the same
        // object; a null source is treated as empty, and an empty keyword returns it unchanged.
        if (source == null) {
            source = "";
        }
        if (!StringUtils.isEmpty(keyword)) {
            List<Integer> indexList = new ArrayList<Integer>();
            findKeywordIndices(source, keyword, 0, indexList);
            for (Integer index : indexList) {
                // A new span object is made for each match, because setting one span object again
                // on a Spannable moves it and does not add a second highlight.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                // Each span covers the keyword's length without spaces from the match index, as
                // the upper-cased, space-stripped search found it.
                highlight.setSpan(colorSpan, index, index + keyword.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return highlight;
        }
        return highlight;
    }

    private static List<Integer> findKeywordIndices(String source, String keyword, int start, List<Integer> indexList) {
        // Spaces are removed from the keyword and both strings are upper-cased, so "c la" matches
        // "Class" at index 0.
        keyword = keyword.replaceAll(" ", "").toUpperCase();
        source = source.toUpperCase();
        // Each call searches from start and, on a hit, recurses from index + 1, so overlapping
        // matches are found: "aaa" with "aa" gives [0, 1], and "abab" with "ab" gives [0, 2].
        int index = source.indexOf(keyword, start);
        if (index >= 0) {
            indexList.add(index);
        }
        // Recursion stops when there is no match or when the match starts at the last character,
        // because nothing can follow it.
        if (index >= 0 && index != source.length() - 1) {
            return findKeywordIndices(source, keyword, index + 1, indexList);
        }
        return indexList;
    }

    /**
     * Binds a Course row with an icon, title, teacher line and tag, plus, when showParentLink is
     * on, the parent link and keyword highlight in the same way as bindClazz.
     */
    private void bindCourse(ResourceViewHolder viewHolder, final Resource resource, Course course) {
        viewHolder.gaFolder.setVisibility(View.GONE);
        viewHolder.rlIconCourse.setVisibility(View.VISIBLE);

        //如果已经添加班级 显示图标 为 班级图标
        boolean hasSelectedClazz = !StringUtils.isBlank(CourseRepository.getSelectedClazzId(context, course.id));
        // When CourseRepository returns a non-blank class id for this course, the row shows the
        // fixed class icon instead of loading the course image.
        if (!hasSelectedClazz) {
            loadImage(viewHolder.gaIcon, course.imageurl, R.drawable.ic_default_image);
        } else {
            //显示班级图标
            viewHolder.gaIcon.setImageResource(R.drawable.ic_course_clazz);
        }

        String title = course.name;
        viewHolder.tvTitle.setText(title);
        viewHolder.tvTitle.setVisibility(View.VISIBLE);

        String subtitle = course.teacherfactor;
        viewHolder.tvContent.setText(subtitle);
        viewHolder.tvContent.setVisibility(View.VISIBLE);

        String createrid = course.createrid;

        // The tag view is shown on every course row, and no text is set for it here.
        viewHolder.tvTag.setVisibility(View.VISIBLE);
        if (showParentLink) {
            final Resource parent = resource.getParent();
            if (parent != null) {
                viewHolder.tvFolder.setVisibility(View.VISIBLE);
                FolderInfo info = ResourceUtils.getFolderInfo(parent);
                viewHolder.tvFolder.setText(info.getFolderName());
                if (parent.getCfid() == -2) {
                    viewHolder.tvFolder.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    viewHolder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // 不可点击
                    viewHolder.tvFolder.setOnClickListener(null);
                } else {
                    viewHolder.tvFolder.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    viewHolder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.tvFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (itemListener != null) {
                                itemListener.onParentClick(parent);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else {
                viewHolder.tvFolder.setVisibility(View.GONE);
            }

            SpannableString titleText = new SpannableString(course.name);
            SpannableString subtitleText = new SpannableString(subtitle == null ? "" : subtitle);
            if (!StringUtils.isEmpty(keyword)) {
                if (course.name.contains(keyword)) {
                    SpannableString highlightName = highlightKeyword(course.name, keyword, titleText);
                    viewHolder.tvTitle.setText(highlightName);
                } else if (subtitle != null && subtitle.contains(keyword)) {
                    SpannableString highlightName = highlightKeyword(subtitle, keyword, subtitleText);
                    viewHolder.tvContent.setText(highlightName);
                }
            }
        }
    }

    /**
     * Sets the stick, move, edit and delete buttons by cataid, topsign, contents type and role
     * type, then measures the options row so the container shifts to fit.
     */
    private void bindResourceActions(ResourceViewHolder viewHolder, final Resource resource) {
        //该类资源不设置置顶等各种操作
        if (StringUtils.isEqual(resource.getCataid(), "100000027")) {
            // Resources with cataid "100000027" get all four buttons hidden, so the options width
            // measures as zero and the container keeps no negative margin.
            viewHolder.tvOption.setVisibility(View.GONE);
            viewHolder.tvOption2.setVisibility(View.GONE);
            viewHolder.tvOption4.setVisibility(View.GONE);
            viewHolder.tvOption3.setVisibility(View.GONE);
        } else {
            // A topsign of 0 offers the stick action, and any other value offers the cancel
            // action; both call onStickClick, leaving the host to toggle.
            if (resource.getTopsign() == 0) {
                viewHolder.tvOption.setText(R.string.common_stick);
            } else {
                viewHolder.tvOption.setText(R.string.common_cancel_stick);
            }
            viewHolder.tvOption.setBackgroundColor(context.getResources().getColor(R.color.common_stick));
            viewHolder.tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (itemListener != null) {
                        itemListener.onStickClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Stick and move are hidden for cataid "100000017" and shown for every other cataid
            // that reaches this branch.
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                viewHolder.tvOption.setVisibility(View.GONE);
            } else {
                viewHolder.tvOption.setVisibility(View.VISIBLE);
            }

            viewHolder.tvOption2.setText(R.string.common_move);
            viewHolder.tvOption2.setBackgroundColor(context.getResources().getColor(R.color.common_move));
            viewHolder.tvOption2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (itemListener != null) {
                        itemListener.onMoveClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                viewHolder.tvOption2.setVisibility(View.GONE);
            } else {
                viewHolder.tvOption2.setVisibility(View.VISIBLE);
            }


            viewHolder.tvOption3.setText(R.string.common_Edit);
            viewHolder.tvOption3.setBackgroundColor(context.getResources().getColor(R.color.common_edit));
            viewHolder.tvOption3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (itemListener != null) {
                        itemListener.onEditClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Edit is shown only for cataid "100000017" and is hidden for all other resources.
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                viewHolder.tvOption3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvOption3.setVisibility(View.GONE);
            }

            Object contents = resource.getContents();
            // This picks the delete label and a first visibility by role type: 3 or 1 shows delete
            // and any other role hides it. The contents are read from resource.getContents(), not
            // from parseContents.
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                viewHolder.tvOption4.setText(R.string.common_delete);
            } else if (contents instanceof Course) {
                Course course = (Course) contents;
                if (course.roletype == 3) {
                    viewHolder.tvOption4.setText(R.string.common_delete);
                    viewHolder.tvOption4.setVisibility(View.VISIBLE);
                } else if (course.roletype == 1) {
                    viewHolder.tvOption4.setText(R.string.common_delete);
                    viewHolder.tvOption4.setVisibility(View.VISIBLE);
                } else {    //其余角色 无删除功能
                    viewHolder.tvOption4.setVisibility(View.GONE);
                }
            } else if (contents instanceof Clazz) {
                Clazz clazz = (Clazz) contents;
                if (clazz.roletype == 3) {
                    viewHolder.tvOption4.setText(R.string.common_delete);
                    viewHolder.tvOption4.setVisibility(View.VISIBLE);
                } else if (clazz.roletype == 1) {
                    viewHolder.tvOption4.setText(R.string.common_delete);
                    viewHolder.tvOption4.setVisibility(View.VISIBLE);
                }  else{    //其余角色 无删除功能
                    viewHolder.tvOption4.setVisibility(View.GONE);
                }
            }

            viewHolder.tvOption4.setBackgroundColor(context.getResources().getColor(R.color.common_delete));
            viewHolder.tvOption4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (itemListener != null) {
                        itemListener.onDeleteClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // This block sets the final delete visibility: Course contents show it only for
            // roletype 1 (so roletype 3 ends hidden), Clazz contents always show it, cataid
            // "100000017" shows it, and anything else hides it.
            if (contents instanceof Course) {
                Course course = (Course) contents;
                if (course.roletype == 1) {
                    viewHolder.tvOption4.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvOption4.setVisibility(View.GONE);
                }
            } else if (contents instanceof Clazz) {
                viewHolder.tvOption4.setVisibility(View.VISIBLE);
            } else if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                viewHolder.tvOption4.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvOption4.setVisibility(View.GONE);
            }
        }

        // Measurement runs after every button's visibility is final, for both branches, so the
        // margin always matches the buttons actually shown.
        measureResourceOptions(viewHolder);
    }

    private void measureResourceOptions(ResourceViewHolder viewHolder) {
        // Same measure-and-shift step as measureFolderOptions, applied to the resource holder.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.options.measure(widthMeasureSpec, heightMeasureSpec);
        int optionsWidth = viewHolder.options.getMeasuredWidth();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemContainer.getLayoutParams();
        params.rightMargin = -optionsWidth;
        viewHolder.itemContainer.setLayoutParams(params);
    }

    /**
     * Always makes the image view visible. An empty URL gets the default drawable, and otherwise
     * the URL is resized through ActivityUtils and loaded with a placeholder and an error image.
     */
    private void loadImage(final RoundedImageView iv, String imageUrl, int defaultImage) {
        iv.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(imageUrl)) {
            if (showMode == ShowMode.NORMAL.ordinal()) {
                iv.setImageResource(R.drawable.ic_default_image);
            } else {
                iv.setImageResource(R.drawable.ic_default_image);
            }
        } else if (showMode == ShowMode.NORMAL.ordinal() && !showParentLink) {
            // In NORMAL mode without parent links, the 100 requested for each side is first
            // converted from dp to pixels for the current screen density.
            imageUrl = ActivityUtils.getResizedUrl(imageUrl, DensityUtils.dp2px(context, 100.0F), DensityUtils.dp2px(context, 100.0F), 1);
            ActivityUtils.loadImage(context, imageUrl, iv, defaultImage, defaultImage);
        } else {
            // In every other case the raw value 100 is passed for each side, and the built-in
            // default image is used in place of the defaultImage argument.
            imageUrl = ActivityUtils.getResizedUrl(imageUrl, 100, 100, 1);
            ActivityUtils.loadImage(context, imageUrl, iv, R.drawable.ic_default_image, R.drawable.ic_default_image);
        }
    }

    /**
     * None of these setters refresh the list, so the host must call notifyDataSetChanged for
     * visible rows to pick up the change.
     */
    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Expects a ShowMode ordinal; a value matching no constant is treated as none of NORMAL, EDIT
     * or MOVE by every comparison here.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setShowParentLink(boolean showParentLink) {
        this.showParentLink = showParentLink;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setShowSortIcon(boolean showSortIcon) {
        this.showSortIcon = showSortIcon;
    }

    /**
     * Receives the swipe-button clicks and parent-link clicks for a row's resource, and supplies
     * badge counts; click calls are skipped while no listener is set.
     */
    public interface ItemActionListener {
        void onStickClick(Resource resource);

        void onMoveClick(Resource resource);

        void onEditClick(Resource resource);

        void onDeleteClick(Resource resource);

        /**
         * Called on every bind of every row while badges are enabled, so it should be quick; only
         * results above 0 show a badge.
         */
        int getRedCount(Resource resource);

        void onParentClick(Resource resource);
    }

    /**
     * Caches the child views of a resource row as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ResourceViewHolder {
        //选中多个
        CheckBox cbSelector;

        View itemContainer;

        View icon;

        View rlIconCourse;

        //课程的图标
        RoundedImageView gaIcon;

        //文件夹的图标
        RoundedImageView gaFolder;

        //消息数量
        TextView tvRedCount;

        TextView tvTitle;
        TextView tvTag;
        //置顶
        TextView tvTopTag;
        TextView tvContent;
        TextView tvFolder;
        TextView tvArrow;

        ImageView ivSort;

        //操作按钮
        View options;

        //置顶
        TextView tvOption;
        //移动
        TextView tvOption2;
        //编辑
        TextView tvOption3;
        //删除
        TextView tvOption4;

        //分割线
        View divider;

        View rlContent;
    }

    /**
     * Folder-row counterpart of ResourceViewHolder without the course icon, tag or badge views; it
     * is only ever stored on folder-layout views, which getView keeps apart by view type.
     */
    static class FolderViewHolder {
        //选中多个
        CheckBox cbSelector;

        View itemContainer;
        View icon;
        //文件夹图标
        RoundedImageView gaFolder;

        TextView tvTitle;
        //置顶
        TextView tvTopTag;
        TextView tvContent;
        TextView tvFolder;
        TextView tvArrow;

        ImageView ivSort;

        //操作按钮
        View options;

        //置顶
        TextView tvOption;
        //移动
        TextView tvOption2;
        //编辑
        TextView tvOption3;
        //删除
        TextView tvOption4;

        //分割线
        View divider;
        View rlContent;
    }
}
