/*
 * A wrapping row of recipient chips for a notice. The children always follow one fixed order: a
 * label at index 0, one chip per entry in selPersonInfo at indexes 1..n, an optional "clear all"
 * chip, the autocomplete input, and the add button last. Picking a suggestion, pressing delete at
 * the start of the input, tapping a chip's delete view, or tapping the clear chip all change
 * selPersonInfo first. Each then calls refreshSelection, which rebuilds the chips in place and
 * notifies the SelectionListener. onMeasure wraps the visible children into rows and stores each
 * row's height. onLayout reuses those heights to place the children bottom-aligned and vertically
 * centred. A long press on a chip posts a snapshot of it through EventBus.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.model.BitmapInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class WordWrapViewReceiver extends ViewGroup implements AdapterView.OnItemClickListener {
    public ContactsCompletionInputView inputView;
    /**
     * Must be set through setSelPersonInfo before any key, click, long press or refresh, since
     * those handlers read it without a null check.
     */
    public SelPersonInfo selPersonInfo;
    /**
     * Added last in init and never removed by refreshSelection. It therefore stays the last child,
     * and onLayout pushes it to the right edge.
     */
    public View addButton;
    private TextView nameView;
    private int paddingHorizontal = 0;//文字左右各加几个像素
    private int paddingVertical = 0;//文字上下加几个像素
    private int startOffset = 0;//第一个文字接着之前的View | 0 贴边 | >0 空出位置
    private int spacing = 0;//Item之间空出的横纵向间距
    private int layoutMode = 0;//ItemLayout排序 0 紧凑块状排序
    private View clearButton;
    /**
     * One entry per row, written by onMeasure and read by onLayout. The two methods must wrap
     * children at the same points, or onLayout will ask for a row that was never recorded.
     */
    private List<Integer> rowHeights = new ArrayList<Integer>();
    public static final int MODE_FIRST = 0;

    public static final int MODE_SECOND = 1;
    /**
     * 允许改变收件人
     */

    private boolean canChange = true;

    private boolean allowDrag = true;
    /**
     * Passed unchanged into the BitmapInfo posted on long press, together with the chip's child
     * index.
     */
    private int type = 0;
    /**
     * 收件人改变监听
     */
    private SelectionListener itemListener;

    /**
     * 收件人选用 获取数据集合
     *
     */
    public void setSelPersonInfo(SelPersonInfo selPersonInfo){
        this.selPersonInfo = selPersonInfo;
    }
    /**
     * Takes a string resource id, not literal text, for the label at child index 0.
     */
    public void setTextStr(int id){
        nameView.setText(id);
    }

    public WordWrapViewReceiver(Context context) {
        this(context, null);
    }

    public WordWrapViewReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * The order of the addView calls fixes the child layout that refreshSelection and the index
     * loops depend on. That order is label, then input, then add button, with chips inserted later
     * between the label and the input.
     */
    private void init(Context context) {
        View receiver = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver, this, false);
        nameView = receiver.findViewById(R.id.tv_name);
        addView(receiver);

        inputView = new ContactsCompletionInputView(getContext());
        inputView.setOnItemClickListener(this);
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down of DEL with the cursor at position 0 removes a recipient. For
                // example, with three chips and an empty input, one press drops the third entry
                // and rebuilds the row.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN &&
                        inputView.getSelectionEnd() == 0) { // 光标在输入框开头，用户按下了删除键
                    SelDataInfo mSelDataInfo = selPersonInfo.getSelDataInfo();
                    if(mSelDataInfo.size()>0){
                        int index = mSelDataInfo.size() - 1;//最后一个
                        Parcelable obj = mSelDataInfo.get(index).getObj();
                        selPersonInfo.removeItem(obj);
                        refreshSelection();
                        inputView.requestFocus();
                        // Returns false on both paths, so the key event is never consumed and the
                        // input view still handles it normally.
                        return false;
                    }
                }
                return false;
            }
        });

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(inputView, p);

        // Built once and reused. refreshSelection adds it or removes it, depending on the current
        // count.
        clearButton = createClearView();
        addButton = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver_add, this, false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(itemListener!=null){
                    itemListener.onAddClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        addView(addButton);
    }
    
    /**
     * 改变状态
     * @param canChangeReceiver
     */
    public void setCanChangeReceiver(boolean canChangeReceiver) {
        // Only false changes any views: it hides the input and stops focus and clicks. Passing
        // true only sets the flag, which chip clicks and the clear chip check.
        canChange = canChangeReceiver;
        if(!canChangeReceiver){
            inputView.setVisibility(GONE);
            setFocusable(false);
            setClickable(false);
           
        }
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemListener(SelectionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Removes every child between the label and the last two children, that is, the old chips and
     * the clear chip if present. With 12 chips and the clear chip there are 16 children: i runs
     * from 13 down to 1 and removes those 13 views. The fixed first and last two children remain.
     */
    public void refreshSelection() {
        for(int i = getChildCount() - 3; i > 0; i--) {
            removeViewAt(i);
        }
        inputView.getText().clear();
        for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
            // Inserting at i + 1 rebuilds the chips in selection order, directly after the label.
            addView(createItemView(selPersonInfo.getSelDataInfo().get(i).getObj()), i + 1);
        }
        // The clear chip goes right after the last chip, only when changes are allowed and at
        // least 10 recipients are selected.
        if (canChange && selPersonInfo.getSelDataInfo().size() >= 10) {
            addView(clearButton, selPersonInfo.getSelDataInfo().size() + 1);
        }
        if(itemListener != null){
            itemListener.onSelectionChanged();
        }
    }
    /**
     * Returns null for a null view. Otherwise it turns on the drawing cache just long enough to
     * build a bitmap from it, then turns the cache off again.
     */
    public Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        // Clears the pressed state first, so the long-press highlight is not drawn into the
        // snapshot.
        view.setPressed(false);

        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        Bitmap viewBmp = Bitmap.createBitmap(cacheBmp);
        view.setDrawingCacheEnabled(false);
        return viewBmp;
    }
    /**
     * The delete icon is hidden, so the whole chip acts as the button.
     */
    private View createClearView() {
        ItemReceiver itemView = new ItemReceiver(getContext());
        itemView.deleteView.setVisibility(View.GONE);
        itemView.nameView.setText("一键清除");
        itemView.nameView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        itemView.nameView.setBackgroundResource(R.drawable.bg_receiver_item_clear);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Sends a removal callback for each ContactPersonInfo and each Clazz entry before
                // the selection is cleared. Entries of any other type are cleared without a
                // callback.
                for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
                    Parcelable obj = selPersonInfo.getSelDataInfo().get(i).getObj();
                    if(obj instanceof ContactPersonInfo){
                        ContactPersonInfo contactPersonInfo = (ContactPersonInfo) obj;
                        if(itemListener!=null){
                            itemListener.onPersonRemoved(contactPersonInfo);
                        }
                    } else if(obj instanceof Clazz){
                        Clazz clazz = (Clazz) obj;
                        if(itemListener!=null){
                            itemListener.onClassRemoved(clazz);
                        }
                    }
                }
                selPersonInfo.clear();
                refreshSelection();
                inputView.requestFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return itemView;
    }

    /**
     * Shared by every chip. It returns false when dragging is off, so the long press is not
     * consumed.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if(!allowDrag){
                return false;
            }
            int size = selPersonInfo.getSelDataInfo().size();
            for(int i = 0; i < size; ++i) {
                // Chips sit at child indexes 1..size, so i + 1 skips the label.
                View child = WordWrapViewReceiver.this.getChildAt(i + 1);
                if(child instanceof ItemReceiver) {
                    ItemReceiver temp = (ItemReceiver) child;
                    temp.setSelected(false);
                }
            }
            // The input and the pressed chip are hidden rather than removed. This keeps the child
            // indexes and the layout unchanged while the drag snapshot is in use.
            inputView.setVisibility(INVISIBLE);
            Bitmap dragBitmap = captureView(v);
            v.setVisibility(INVISIBLE);
            // The posted index counts the label, so the first chip is reported as 1.
            int index = indexOfChild(v);
            BitmapInfo bitmapInfo = new BitmapInfo(getContext(), dragBitmap,type,index);
            EventBus.getDefault().post(bitmapInfo);
            return true;
        }
    };


    private View createItemView(Parcelable obj) {
        final ItemReceiver itemView = new ItemReceiver(getContext());

        // The delete view starts hidden, so a plain tap selects the chip instead of removing it.
        itemView.deleteView.setVisibility(View.GONE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The early return calls onClickEventExit itself, so the instrumentation enter and
                // exit calls stay paired.
                if(!canChange){
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                int size = selPersonInfo.getSelDataInfo().size();
                for(int i = 0; i < size; ++i) {
                    View child = WordWrapViewReceiver.this.getChildAt(i + 1);
                    if(child instanceof ItemReceiver) {
                        ItemReceiver temp = (ItemReceiver) child;
                        // Tapping an unselected chip selects it and deselects all others. Tapping
                        // the selected chip again clears it, so at most one chip is ever selected.
                        if(temp == itemView && !temp.isSelected()){
                            temp.setSelected(true);
                        } else{
                            temp.setSelected(false);
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.setOnLongClickListener(longClickListener);
        // Chooses the label by runtime type. An object of any other type leaves the chip's default
        // text.
        if (obj instanceof Group) {
            Group mGroup = (Group) obj;
            itemView.nameView.setText(mGroup.getName());
        } else if (obj instanceof ContactPersonInfo) {
            ContactPersonInfo temp = (ContactPersonInfo) obj;
            itemView.nameView.setText(temp.getShowName(getContext()));
        } else if (obj instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo temp = (ContactsDepartmentInfo) obj;
            itemView.nameView.setText(temp.getName());
        } else if(obj instanceof Clazz){
            Clazz temp = (Clazz) obj;
            itemView.nameView.setText(temp.name);
        } else if(obj instanceof AttChatGroup){
            AttChatGroup temp = (AttChatGroup) obj;
            itemView.nameView.setText(temp.getGroupName());
        }
        itemView.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Removes the entry from the model first, then notifies the listener for persons
                // and classes only, then rebuilds the row.
                selPersonInfo.removeItem(obj);
                if (obj instanceof ContactPersonInfo) {
                    ContactPersonInfo contactPersonInfo = (ContactPersonInfo) obj;
                    if(itemListener!=null){
                        itemListener.onPersonRemoved(contactPersonInfo);
                    }
                } else if(obj instanceof Clazz){
                    Clazz clazz = (Clazz) obj;
                    if(itemListener!=null){
                        itemListener.onClassRemoved(clazz);
                    }
                }
                refreshSelection();
                inputView.requestFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return itemView;
    }
    

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object item = parent.getItemAtPosition(position);
        selPersonInfo.addItem(item);
        refreshSelection();
        inputView.requestFocus();
        NBSActionInstrumentation.onItemClickExit();
    }
    @Override
    /**
     * 注意
     * 此处遵循onMesure-->onSizeChanged-->onLayout
     * 若在onSizeChanged()获取宽高为0
     *如果在这里面写了一些需要测量的数值，虽然能够设置value但是得不到预期结果,也就是在刚开始不会显示，等到第二次们才会显示实际的效果
     *
     * 但为啥修改了控件的大小就能显示预期效果呢？那是因为onSizeChanged过后会再一次调用onLayout，所以能够显示预期效果。
     * 如果想要在ViewA中绘制ViewB，且在最初显示效果，那么进行测量和摆放可以写在onLayout()里面得到结果，因为onLayout()总是在onSizeChanged()后执行的。
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//在每个不同的Parent中，一般都要从上到下的执行Measure，再从下到上的执行Layout和Draw。
		//此方法为强制测量并递归测量子View树，最后setMeasuredDimension()确定宽高的方法必须自己执行
		//在onMeasure中一般可通过getSize(),获得准确的宽高,通过getMode()获得当前的测量模式
		//注意：在onFinishInflate()时调用这个方法不一定能够得到实际的宽高
		//在onLayout()或者onSizeChanged()中可以得到实际的宽高,且在此之前若进行了Measure，则必会执行onMeasure
		//注意，在onMeasure中获得的宽高可能在其父亲的onLayout中被重置
        rowHeights.clear();//清除之前的高度设置
        // curLeft marks the right edge of the last child placed in the current row. maxLeft is the
        // width offered by the parent, and it is also used as this view's measured width.
        int curLeft = startOffset;//对于每一个Item获取宽度，再根据spacing得到设定其相对于左边的位移位置
        int maxLeft = MeasureSpec.getSize(widthMeasureSpec);//得到父View的最大宽度
        int childCount = getChildCount();
        int specHeight = 0;
        if (layoutMode == 0) {//块状排列
            int maxRowHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                child.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                // Passing 0 for both specs means UNSPECIFIED with size 0, so each child reports
                // its natural size, independent of the parent's limits.
                child.measure(0, 0);
                int childWidth = child.getMeasuredWidth();//得到Item的宽度，算上了内边距
                int childHeight = child.getMeasuredHeight();//得到Item的高度
                curLeft += spacing + childWidth;//相对于最左边的水平距离,第一个 child 也需要算上 spacing
                // The row wraps when the next child would pass the width. For example, with width
                // 300, spacing 0 and children 120, 120 and 100 wide, curLeft reaches 120, then
                // 240, then 340. The third child starts a new row at 100, and the first row's
                // tallest height is stored.
                if (curLeft > maxLeft) {//如果本行不够放下此item,要么独立成行后放下,要么由于已经超出界限,重新换行来放置该item
                    //将下一行的左边距设置成第一个Item的宽度
                    curLeft = childWidth + startOffset;
                    rowHeights.add(maxRowHeight);//将之前的最大高度添加
                    maxRowHeight = 0;
                }
                if (childHeight > maxRowHeight) {
                    maxRowHeight = childHeight;
                }
            }

            rowHeights.add(maxRowHeight);//记录最后一行的高度
        }
        for (int i = 0; i < rowHeights.size(); i++) {
            specHeight += rowHeights.get(i) + spacing;
        }
        // The height adds up the row heights plus one spacing between each pair of rows. For two
        // rows of 40 with spacing 0, the result is 80.
        setMeasuredDimension(maxLeft, specHeight - spacing);//设置宽高，使wrap_content生效
    }

    /**
     * Sets each child's right edge from curLeft and its bottom from the accumulated row heights,
     * so the rows follow the wrapping that onMeasure recorded.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//此方法为确定子View的位置
        int childCount = getChildCount();
        int maxRight = r - l;
        if (layoutMode == 0) {//块状排列
            int curLeft = startOffset; //最开始的位置是startOffet开始吧
            int row = 1; // 行数，最开始的Item为0的位置，是一行
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int width = child.getMeasuredWidth();//获取子View的宽高
                int height = child.getMeasuredHeight();

                // The first child gets no leading spacing. Its right edge starts at startOffset +
                // width.
                if (i == 0) {//第一个child并没有前面的spacing
                    curLeft += width;
                } else { //不是第一个,则放在前一个的右边
                    curLeft += spacing + width;
                }
                // Wrapping moves the child to the next row and restarts its right edge at
                // startOffset + width.
                if (curLeft > maxRight) {//如果已经超出右面的界限，就要折叠吧在最左边了
                    curLeft = startOffset + width;
                    row++;
                }
                //计算竖直方向的位置
                //取决于几行吧
                int curBottom = 0;
                // curBottom is the bottom of the current row. For example, with rows of 40 and 50
                // and spacing 0, row 2 ends at 90.
                for (int j = 0; j < row; j++) { //遍历几行就要加上几行的高度
                    curBottom += rowHeights.get(j);
                    if (j < row - 1) {//不是最后加上多余的spacing值吧
                        curBottom += spacing;
                    }
                }
                //添加垂直居中
                int gap = (rowHeights.get(row - 1) - height) / 2;//当前行的剩余高度被分成上下两个差
                // Moves the last child, the add button, flush against the right edge of its row,
                // leaving free space to its left.
                if (i == childCount - 1) {//最后一个child需要单独设置位置
                    if (curLeft < maxRight) {//如果最后一个child的right没有到最右边，就设置成最右边
                        curLeft = maxRight;
                    }
                }
                child.layout(
                        curLeft - width,//left
                        curBottom - height - gap,//top
                        curLeft,//right
                        curBottom - gap);//bottom
            }
        }
    }

	/**
	 * Receives the add button tap, every rebuild of the chip row, and removals of individual
	 * persons and classes.
	 */
	public static interface SelectionListener {

        void onAddClick();

        void onSelectionChanged();

		/**
		 * 某个人员被移除时调用
		 *
		 * @param person
		 */
		void onPersonRemoved(ContactPersonInfo person);

		/**
		 * 某个班级被移除时调用
		 *
		 * @param clazz
		 */
		void onClassRemoved(Clazz clazz);
	}

}
