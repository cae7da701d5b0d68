/*
 * Colors @-mention ranges in an edit field as the user types, and keeps a list of reminded people
 * with the character ranges their display names occupy. One internal TextWatcher drives it.
 * beforeTextChanged decides from the settingText and shouldHighlight flags whether a change is a
 * real edit, onTextChanged moves the saved cursor past the inserted characters, and
 * afterTextChanged either recolors the text or only puts the cursor back. Recoloring calls
 * setText, which re-enters the watcher, so the two flags are left unequal after each pass; that
 * lets the nested callback be passed over and the next typed change still be handled. The delete
 * helpers use the stored ranges in remindList to remove a whole name near the cursor, and the
 * public getters export that list as JSON or as a joined string.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;

import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.LinkParser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AtToInBlueEditText extends AppCompatEditText {
    private Callback2 callbackListener;
    private int deleteStart;
    /**
     * Where the cursor should land after the current change: set to the change start in
     * beforeTextChanged, moved on by the inserted count in onTextChanged, and applied by
     * setCursorPosition.
     */
    private int cursorPosition;
    private boolean needDeleteAt;
    private int previousCursor;
    private boolean hasAtSpan;
    private boolean isEditState;
    private final String atSymbol = "@";

    private boolean showCursor = true;
    private boolean atJustInserted;
    private boolean hasColoredSpan;
    private boolean lastColoredSpan;
    /**
     * Paired with shouldHighlight: a change counts as real only while the two differ (see
     * hasPendingEdit). It is set to true just before the internal setText, so the callback that
     * setText raises is not treated as real.
     */
    private boolean settingText;
    private boolean ignoreChange;
    private boolean shouldHighlight;
    /**
     * Number of characters just before the cursor that deleteAtNameAtCursor removes; that method
     * sets it to -1 after a removal, and handleDelete and highlightAllAtNames reset it to 0.
     */
    private int deleteOffset = 0;

    /**
     * Reminded people in order, each carrying the start-to-end ranges of its display name in the
     * text; the ranges are written by highlightAllAtNames and read by the delete helpers. The list
     * is assigned once in init and getRemindList returns it as is, so callers share this instance.
     */
    private ArrayList<AtToInfo> remindList;


    public AtToInBlueEditText(Context context) {
        this(context, null);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        remindList = new ArrayList<>();
        shouldHighlight = true;
        lastColoredSpan = false;
        settingText = false;

        // Passing textWatcher itself to the override below adds it once, without the
        // remove-and-re-add step used for other watchers.
        addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // True when settingText and shouldHighlight differ. Example: after a recolor that
            // changed spans, settingText is true and shouldHighlight false, so the user's next
            // keystroke gives true.
            boolean justInserted = hasPendingEdit();
            // 以下处理插入时不正常的情况
            if (after > 0 || count > 0) {
                if (justInserted) {
                    // 记录光标位置
                    cursorPosition = start;
                    // 只对正常文字操作
                    shouldHighlight = true;
                } else {
                    // 插入异常的情况
                    shouldHighlight = false;
                }
            } else {
                shouldHighlight = false;
                // Keep the two flags different so the next real edit is highlighted again.
                settingText = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (shouldHighlight) {
                // Example: typing two characters at offset 5 sets cursorPosition to 5 in
                // beforeTextChanged and to 7 here.
                cursorPosition = cursorPosition + count;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("MyEditText", "afterTextChanged >>> " + s.toString());
            // Real edits are recolored; the nested callback from setText in highlightAtNames and
            // other passed-over changes only restore the cursor.
            if (shouldHighlight) {
                highlightAtNames(s);
            } else {
                setCursorPosition(s.toString());
            }
        }
    };

    private SparseIntArray findAtPositions(CharSequence input) {
        // highlightAtNames reads the keys as start offsets and the values as end offsets, and also
        // handles a null result.
        return LinkParser.findAtRanges(input);
    }

    private boolean hasSpanChanged() {
        // True whenever the text now has colored ranges, and also on the one pass where the last
        // colored range disappears, so the old coloring gets replaced. False only when neither
        // this pass nor the previous one had any.
        return lastColoredSpan != hasColoredSpan || hasColoredSpan;
    }

    @SuppressWarnings("all")
    private boolean hasPendingEdit() {
        // settingText 用来过滤掉手动设置 text 时多余的回调，@ 正常情况下需要执行，由于执行就会修改
        // text，导致回调，文字修改完成后，shouldHighlight = false ，还是会执行了，所以多判了一个 flag。
        return !(settingText == shouldHighlight);
    }

    private void highlightAtNames(CharSequence input) {
        SparseIntArray positions = findAtPositions(input);
        SpannableString spannable = new SpannableString(input);

        int color = getCurrentTextColor();

        // 先将之前的颜色还原
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(color);
        spannable.setSpan(whiteSpan, 0, input.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (positions != null && positions.size() > 0) {
            hasColoredSpan = true;

            // 将名字着色
            for (int i = 0; i < positions.size(); i++) {
                int startIndex = positions.keyAt(i);
                int endIndex = positions.get(startIndex);
                // Each found range gets the fixed highlight color; the span end is exclusive, as
                // setSpan defines.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {
            hasColoredSpan = false;
        }

        if (hasSpanChanged()) {
            // Set before setText so the nested watcher pass sees the flags equal and only restores
            // the cursor, which leaves settingText true and shouldHighlight false for the next
            // edit.
            settingText = true;
            // 注意这句代码会执行 onTextChanged 方法
            setText(spannable);

            // 设置光标在原来的位置
            setCursorPosition(input.toString());
        } else {
            // No span change and no setText: the flags end as false and true, so the next edit is
            // still treated as real.
            settingText = false;
        }

        // Remembered so the next pass can tell when coloring has just gone away.
        lastColoredSpan = hasColoredSpan;
    }

    private void setCursorPosition(String pInput) {
        // setSelection throws for an offset outside the text, and in that case the cursor goes to
        // the end of pInput.
        try {
            setSelection(cursorPosition);
        } catch (Exception e) {
            setSelection(pInput.length());
            e.printStackTrace();
        }
    }

    private void highlightAllAtNames(Editable pInput) {
        // 遍历匹配的字符
        if (remindList == null || remindList.isEmpty()) {
            return;
        }
        int startIndex;
        SpannableString spannable = new SpannableString(pInput);

        for (AtToInfo at : remindList) {//提醒的人 可能有多个@符号
            int start = 0;
            SparseIntArray positionArray = new SparseIntArray();
            while (start < pInput.length() && (startIndex = pInput.toString().indexOf(at.getDisplayName(), start)) >= 0) {
                hasAtSpan = true;
                int endIndex = startIndex + at.getDisplayName().length();
                positionArray.put(startIndex, endIndex);
                start = endIndex - 1 + 1;
                //color
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            at.setStartAndEndPosition(positionArray);
        }
        if (hasAtSpan) {
            // 注意这句代码会执行 onTextChanged 方法
            setText(spannable);
            deleteOffset = 0;
        }
        try {
            setSelection(cursorPosition);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(pInput.length());
        }
    }


    /**
     * Runs the name-aware deletion only when no @ was just inserted, a positive offset is pending
     * and names are listed; otherwise it drops the offset. Either way, this call consumes
     * atJustInserted.
     */
    private void handleDelete(Editable input) {
        if (!atJustInserted && deleteOffset > 0 && remindList != null && !remindList.isEmpty()) {
            deleteAtNameAtCursor(input);
        } else {
            deleteOffset = 0;
        }
        if (atJustInserted) {
            atJustInserted = false;
        }
    }

    private void deleteAtNameAtCursor(Editable input) {
        cursorPosition = getSelectionStart();
        // Example: with the cursor at 10 and deleteOffset 3, deleteEnd is 7. If a name spans 5 to
        // 9, then 7 lies strictly inside, so delete(7, 10) removes three characters and the cursor
        // is set to 7.
        int deleteEnd = getSelectionStart() - deleteOffset;
        for (AtToInfo at : remindList) {
            SparseIntArray array = at.getStartAndEndPosition();
            for (int i = 0; i < array.size(); i++) {
                int start = array.keyAt(i);
                int end = array.valueAt(i);
                if (deleteEnd > start && deleteEnd < end) {
                    cursorPosition = deleteEnd;
                    // A local that shadows the field deleteStart; it equals the selection start
                    // read above.
                    int deleteStart = deleteOffset + deleteEnd;
                    // Set to -1 so the offset no longer counts as pending in handleDelete.
                    deleteOffset = -1;
                    try {
                        input.delete(deleteEnd, deleteStart);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Leaves only this entry's range loop; the remaining entries are still
                    // checked.
                    break;
                }
            }
        }
    }

    /**
     * Looks for a stored range containing the position one past previousCursor. It drops that
     * range, or the whole entry when that range is its last, and deletes text from the range
     * start. Example: previousCursor 6 becomes 7; a range 3 to 8 contains it, so delete(3, 7) runs
     * and the cursor is set to 3.
     */
    private void deleteAtNameOnBackspace(Editable input) {
        // The cursor target is taken before the increment, so it is restored even when the list is
        // empty.
        cursorPosition = previousCursor;
        if (remindList == null || remindList.isEmpty()) {
            return;
        }
        previousCursor = previousCursor + 1;
        for (int i = 0; i < remindList.size(); i++) {
            AtToInfo atToInfo = remindList.get(i);
            SparseIntArray array = atToInfo.getStartAndEndPosition();
            for (int j = 0; j < array.size(); j++) {
                int start = array.keyAt(j);
                int end = array.valueAt(j);
                if (previousCursor > start && previousCursor <= end) {
                    needDeleteAt = false;
                    if (array.size() == 1) {
                        remindList.remove(i);
                    } else {
                        array.removeAt(j);
                    }
                    try {
                        Log.d("MyEditText", " delete ^^^^^  start=" + start + " end=" + end);
                        cursorPosition = start;
                        input.delete(start, end - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    // Removes the reminded name covering the position after previousCursor, with the names laid end to end
    private void deleteTrailingAtName(Editable input) {
        if (needDeleteAt && remindList != null && !remindList.isEmpty()) {
            int length = 0;
            for (int i = 0; i < remindList.size(); i++) {
                AtToInfo atToInfo = remindList.get(i);
                int nameLength = atToInfo.getDisplayName().length();
                length += nameLength;
                // Example: display names of lengths 4 and 5 with previousCursor 5. The value 6 is
                // not within 4 but is within 9, so the second entry is removed and delete(4, 8)
                // runs.
                if (previousCursor + 1 <= length) {
                    needDeleteAt = false;
                    int start = length - nameLength;
                    remindList.remove(i);
                    try {
                        int end = nameLength + start - 1;
                        Log.d("MyEditText", " delete ^^^^^  start=" + start + " end" + end);
                        input.delete(start, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Cleared whether or not anything was removed, so each request applies at most once.
        needDeleteAt = false;
    }


    /**
     * Serializes the list with the shared Gson instance; an empty list gives an empty string
     * instead of JSON.
     */
    public String getAtToNameJsonString() {
        if (remindList != null && !remindList.isEmpty()) {
            Gson gson = GsonProvider.getGson();
            return  gson.toJson(remindList);
        }

        return "";
    }

    /**
     * Display names joined in list order with no separator; an empty list gives an empty string.
     */
    public String getAtToNamesStr() {
        StringBuilder builder = new StringBuilder();
        for (AtToInfo atToInfo : remindList) {
            builder.append(atToInfo.getDisplayName());
        }
        return builder.toString();
    }

    public String getReplyContent() {
        return getText().toString();
    }


    /**
     * Removes only the list entry; ArrayList throws IndexOutOfBoundsException for an index outside
     * the list.
     */
    public void removeRemindAt(int index) {
        remindList.remove(index);
    }

    public void clearRemindList() {
        remindList.clear();
    }

    public List<AtToInfo> getRemindList() {
        return remindList;
    }

    public void setCallbackListener(Callback2 listener) {
        this.callbackListener = listener;
    }

    public void setIsEditState(boolean state) {
        this.isEditState = state;
        // showCursor is always the opposite of the edit state.
        showCursor = !state;
    }

    // Keeps the internal watcher registered after any other watcher
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // For any other watcher, the internal one is removed and added back after it. This keeps
        // it last in the listener list, so it runs after the other watchers on each change.
        if (watcher != this.textWatcher) {
            super.removeTextChangedListener(this.textWatcher);
            super.addTextChangedListener(watcher);
        }
        super.addTextChangedListener(textWatcher);
    }

    public interface Callback2 {
        void onClear();
    }

}
