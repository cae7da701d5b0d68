/*
 * Shows adapter-supplied views as one bottom-aligned, horizontally centred row in which neighbours
 * overlap by overlappedWidth pixels. Setting an adapter registers an observer whose callbacks
 * rebuild every child, inserting each new view at index 0, so adapter order is reversed. Layout
 * places child 0 at the right and each later child further left, on top of the previous one.
 * Clicks on children that implement OnClickListener go through onChildClicked, which plays a short
 * slide for any child except the last and calls the child's own onClick only afterwards.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * @Description: 近期查看过的内容的栏目
 */
public class RecentViewGroup extends ViewGroup {
    public RecentViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public RecentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RecentViewGroup(Context context) {
        super(context);
        readAttributes(null);
    }

    private int overlappedWidth;
    private int moveDistance;

    private static final int DEFAULT_SIZE = 40;

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.RecentViewGroup);
            // getDimension returns pixels, truncated to int; when an attribute is absent the value
            // is 40 px.
            overlappedWidth = (int) t.getDimension(R.styleable.RecentViewGroup_overlappedWidth, DEFAULT_SIZE);
            moveDistance = (int) t.getDimension(R.styleable.RecentViewGroup_moveDistance, DEFAULT_SIZE);
            t.recycle();
        } else {
            this.overlappedWidth = DEFAULT_SIZE;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int paddingBottom = getPaddingBottom();
        int cc = getChildCount();                                           // 子view数量
        // For example, with width 600, three children of 200 and overlap 40: the row is 600 - 80 =
        // 520 wide, space is 80, and right starts at 560, giving children at [360,560], [200,400]
        // and [40,240].
        int space = (r - l) - (getChildTotalWidth() - (overlappedWidth * (cc - 1))); // 剩余空间
        // Children are placed from right to left starting at the view's width minus half of the leftover space,
        // so the row is centered; all children are aligned to the bottom padding.
        int right = (r - l) - (space >> 1);                                 // 当前布局的右边
        int bottom = (b - t) - paddingBottom;
        for (int i = 0; i < cc; i++) {                                      // 排列每一个子项
            View child = getChildAt(i);                               // 得到某一个子项
            int tmp = right - child.getMeasuredWidth();                     // 子项的左边
            child.layout(tmp, bottom - child.getMeasuredHeight(), right, bottom);         // 子项的坐标
            right = tmp;                                                    // 下一个子项右边的坐标
            // Moving the next right edge back by the overlap makes the next child, drawn later,
            // cover part of the previous one.
            right += overlappedWidth;                                       // 有重叠
        }
    }

    private int getChildTotalWidth() {
        int total = 0;
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        return total;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An UNSPECIFIED mode gives 0, so the view never sizes itself from its children.
        int predictWidth = resolveWidth(widthMeasureSpec);                          // 获取宽度
        int predictHeight = resolveHeight(heightMeasureSpec);                       // 获取高度
        // Each child is measured with this view's own specs, unless its layout params give a
        // positive pixel width or height.
        measureChildren(widthMeasureSpec, heightMeasureSpec);                       // 测量子项
        setMeasuredDimension(predictWidth, predictHeight);                          // 父进度量自己

    }

    private int resolveWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);                               // 系统建议的模式
        int size = MeasureSpec.getSize(widthMeasureSpec);                               // 系统建议的大小
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {               // 有尺寸要求
            return size;
        } else {
            return 0;
        }
    }

    private int resolveHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            return 0;
        }
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();                                                    // 得到子项数量
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);                                           // 得到子项
            ViewGroup.LayoutParams lp = child.getLayoutParams();                        // 得到属性对象
            int childWidth = widthMeasureSpec;
            int childHeight = heightMeasureSpec;
            if (lp != null) {                                                           // 如果属性对象可用
                // MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 all fail this test and keep the
                // parent's spec.
                if (lp.height > 0) {                                                   // 如果子项指定了高度
                    childHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                }
                if (lp.width > 0) {
                    childWidth = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                }
            }
            // GONE children are not measured, but layout still places them using their last
            // measured width.
            if (child.getVisibility() != GONE) {                                    // 测量可见子项
                child.measure(childWidth, childHeight);                             // 请求子项测量
            }
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {

        // The old adapter's observer is removed so that adapter no longer triggers rebuilds of
        // this group.
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }

        // The adapter must not be null, because it is dereferenced right below.
        this.adapter = adapter;
        observer = new AdapterObserver();                       // 创建一个数据观察对象
        this.adapter.registerDataSetObserver(observer);         // 关心数据的变化
        // BaseAdapter notifies its observers directly, so onChanged runs rebuildChildren before
        // this method returns.
        this.adapter.notifyDataSetChanged();                    // 触发数据改变事件
        requestLayout();
    }

    private void rebuildChildren() {
        // 先清理原有的组件
        int childs = getChildCount();
        for (int i = 0; i < childs; i++) {                                              // 遍历所有的子项
            // Clears the fillAfter offsets left by earlier click animations before the views are
            // dropped.
            getChildAt(i).clearAnimation();                                             // 清除动画
        }
        removeAllViews();                                                               // 去除所有的子项

        // 适配器为我们创建子项视图
        int count = adapter.getCount();                                                 // 得到数据数量
        for (int i = 0; i < count; i++) {
            // Passing a null convertView means each rebuild creates new views; nothing is
            // recycled.
            View child = adapter.getView(i, null, this);                // 创建子项
            // Only views that implement OnClickListener get the wrapper, which replaces any click
            // listener set in getView.
            if (child instanceof OnClickListener) {                                     // 如果用户关心单击事件
                child.setOnClickListener(new View.OnClickListener() {                   // 我们代替用户注册单击
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        onChildClicked(v);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            child.clearAnimation();                                                     // 清除动画
            // Inserting at 0 reverses order: adapter item 0 becomes the last child, placed
            // leftmost and drawn on top.
            addView(child, 0);                                                          // 添加子项, 添加到头部
        }

        requestLayout();                            // 请求重新布局
    }

    private void onChildClicked(final View child) {

        // The last child is the leftmost, topmost view, so its click runs at once with no
        // animation.
        if (child.equals(getChildAt(getChildCount() - 1))) {// 如果点击的是最后一个顶，就什么都不用动
            ((OnClickListener) child).onClick(child);
            return;                                 // 直接返回
        }

        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation animation;
        final View aimView;
        // Tapping child 0 (the rightmost) slides its left neighbour, index 1, left by
        // moveDistance; tapping any other child slides that child right. With three children,
        // tapping index 1 moves index 1 itself.
        if (child.equals(getChildAt(0)) && getChildCount() > 1) { // 如果不是最后一个, 并且是第一个
            aimView = getChildAt(1);
            animation = new TranslateAnimation(0, -moveDistance, 0, 0);
        } else {
            aimView = child;
            animation = new TranslateAnimation(0, moveDistance, 0, 0);
        }

        animation.setDuration(400);
        // fillAfter keeps the view drawn at its shifted spot after the 400 ms run, though its
        // layout position is unchanged; the next rebuild clears it.
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // The child's own onClick fires only when the slide ends, about 400 ms after the tap,
            // even when the animated view is a neighbour.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((OnClickListener) child).onClick(child);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        aimView.startAnimation(animationSet);

    }

    /**
     * Both a change and an invalidation rebuild every child from scratch.
     */
    private class AdapterObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            rebuildChildren();          // 重新构建子项
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();          // 重新构建子项
        }
    }

    private AdapterObserver observer;    // 数据观察者
    private BaseAdapter adapter;         // 负责创建子项视图对象

}
