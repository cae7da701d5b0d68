/*
 * Turns an `EditText` into an input field for "@" mentions of people. Typing a single "@" fires a
 * listener, and the chosen people's display names then replace that "@". After each edit,
 * `afterTextChanged` runs up to three passes in order. A backspace inside a name deletes the whole
 * name, text typed inside a name is removed again, and every listed name is then found, coloured
 * blue and has its start and end stored in its `AtToInfo`. These positions are what the next
 * edit's passes test against. Flags shared by the watcher callbacks, chiefly `ignoreNextChange`,
 * `suppressAtCheck` and `changeCount`, stop the widget's own `setText` and `delete` calls from
 * being handled as user edits.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class AtToEditText extends EditText {
    //需要@的人列表
    private ArrayList<AtToInfo> atInfos;
    //具体@操作
    private OnAtTriggerListener callback;

    /**
     * Number of characters inserted by the last change. The value -1 marks a deletion made by the
     * widget itself, which the nested `afterTextChanged` pass resets to 0 and otherwise skips.
     */
    private int changeCount = 0;
    //是否可以@
    private boolean atEnabled = true;
    //@符号
    private final String atSymbol = "@";
    //是否在进行删除操作
    private boolean isDeleting;
    // 删除前光标的开始位置
    private int beforeChangeStart;
    //光标的开始位置
    private int cursorPos;
    //变化的开始位置
    private int changeStart;
    //是否忽略下一次文本变化
    private boolean ignoreNextChange;
    //是否处于编辑状态
    private boolean isEditing;
    //设置@数据后跳过一次@内容检查
    private boolean suppressAtCheck;

    public AtToEditText(Context context) {
        this(context, null);
    }

    public AtToEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AtToEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    private void initView(Context context) {
        atInfos = new ArrayList<>();
        addTextChangedListener(textWatcher);
    }

    /**
     * 文字输入监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A one-character backspace gives count 1 and after 0. Replacing two characters with
            // one also counts as deleting.
            if (count - after == 1) {
                isDeleting = true;
                beforeChangeStart = start;
            } else {
                isDeleting = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Pure deletions (count 0) and the widget's own recolouring `setText` are ignored
            // here.
            if (!(count > 0) || ignoreNextChange) {
                return;
            }
            changeCount = count;
            changeStart = start;
            // Only the first inserted character is checked, and the listener fires only when
            // exactly one character was typed and it is "@".
            String editChar = s.toString().substring(start, start + 1);
            if (atEnabled && changeCount == 1 && StringUtils.isEqual(editChar, atSymbol)) {
                if (callback != null) {
                    callback.onAtTriggered();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("MyEditText", "afterTextChanged >>> " + s.toString());

            // An empty field has no names, so the mention list is emptied. The state flags stay as
            // they are until the next non-empty change.
            if (s.length() <= 0) {
                atInfos.clear();
                return;
            }
            if (ignoreNextChange) {
                ignoreNextChange = false;
                return;
            }
            // A negative count means this pass comes from the widget's own `delete` in
            // `removeAtSpanAtCursor`, so only the counter is reset.
            if (changeCount < 0) {
                changeCount = 0;
            } else {
                if (isDeleting) {
                    deleteWholeAtName(s);
                    isDeleting = false;
                }
                handleTextChange(s);
                highlightAtNames(s);
            }
        }
    };


    //辅助功能：给@的名字添加蓝色
    private void highlightAtNames(Editable s) {
        if (atInfos == null || atInfos.isEmpty()) {
            return;
        }
        SpannableString spannableString = new SpannableString(s);
        for (Iterator<AtToInfo> iterator = atInfos.iterator(); iterator.hasNext(); ) {
            AtToInfo atInfo = iterator.next();
            // Maps each occurrence's start to its end, and is stored on the info to replace the
            // previous positions.
            SparseIntArray sparseIntArray = new SparseIntArray();
            for (int i = 0; i < s.length(); ) {
                int start = s.toString().indexOf(atInfo.getDisplayName(), i);
                if (start < 0) {
                    break;
                }
                // Set only when a name occurs in the text. The `setText` below then fires the
                // watcher again, and that call is skipped and clears the flag, so the highlighting
                // does not repeat itself.
                ignoreNextChange = true;
                int end = start + atInfo.getDisplayName().length();
                sparseIntArray.put(start, end);
                // Together with the increment, this resumes the search at `end`, so occurrences
                // never overlap.
                i = end - 1;
                i++;
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            atInfo.setStartAndEndPosition(sparseIntArray);
            if (sparseIntArray.size() == 0) {
                // A person whose name no longer appears anywhere in the text is dropped from the
                // list.
                iterator.remove();
            }
        }
        if (ignoreNextChange) {
            setText(spannableString);
            changeCount = 0;
        }
        try {
            // `cursorPos` comes from the earlier passes. If it is out of range, the cursor goes to
            // the end of the text.
            setSelection(cursorPos);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(s.length());
        }
    }


    private void handleTextChange(Editable s) {
        // Right after mention data has been set, the check is skipped once and the flag is
        // cleared, so inserting names is not undone.
        if (!suppressAtCheck && changeCount > 0 && atInfos != null && !atInfos.isEmpty()) {
            removeAtSpanAtCursor(s);
        } else {
            changeCount = 0;
        }

        if (suppressAtCheck) {
            suppressAtCheck = false;
        }

    }

    //在@名字中间输入的内容会被删除
    private void removeAtSpanAtCursor(Editable editable) {
        cursorPos = getSelectionStart();
        // The start of the inserted text. Positions come from the last highlight pass, made before
        // this insertion. For example, with a name at 2..6, typing "x" at index 4 leaves the
        // selection at 5 and gives a cursor of 4. Since 4 lies strictly between 2 and 6,
        // `delete(4, 5)` removes the "x".
        int cursor = getSelectionStart() - changeCount;
        for (AtToInfo atToInfo : atInfos) {
            SparseIntArray start_end = atToInfo.getStartAndEndPosition();
            for (int i = 0; i < start_end.size(); i++) {
                if (cursor > start_end.keyAt(i) && cursor < start_end.valueAt(i)) {
                    cursorPos = cursor;
                    int insertedCount = changeCount;
                    changeCount = -1;
                    try {
                        editable.delete(cursor, cursor + insertedCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

        }

    }

    //删除@内容时，同步将@info对象删除
    private void deleteWholeAtName(Editable editable) {
        cursorPos = beforeChangeStart;
        if (atInfos == null || atInfos.isEmpty()) {
            return;
        }
        // `beforeChangeStart` becomes the end of the deleted character, so deleting the last
        // character of a name still matches through the `<= end` test.
        beforeChangeStart = beforeChangeStart + 1;
        for (int i = 0; i < atInfos.size(); i++) {
            AtToInfo info = atInfos.get(i);
            SparseIntArray start_end = info.getStartAndEndPosition();
            for (int j = 0; j < start_end.size(); j++) {
                int start = start_end.keyAt(j);
                int end = start_end.valueAt(j);
                if (beforeChangeStart > start && beforeChangeStart <= end) {
                    this.isDeleting = false;
                    if (start_end.size() == 1) {
                        atInfos.remove(i);
                    } else {
                        start_end.removeAt(j);
                    }
                    try {
                        Log.d("MyEditText", " delete ^^^^^  start=" + start + " end=" + end);
                        cursorPos = start;
                        // The backspace has already removed one character of the name, so its
                        // remainder now ends at `end - 1`. For example, a five-character name at
                        // 0..5 with a backspace at 4 leaves four characters, and `delete(0, 4)`
                        // removes them.
                        editable.delete(start, end - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }


    private void deleteAtNameBeforeCursor(Editable editable) {
        if (isDeleting) {
            if (atInfos != null && !atInfos.isEmpty()) {
                int start = 0, end = 0;
                // Treats the listed names as laid out one after another from the start of the
                // text, and sums their lengths until the running end reaches the deleted position.
                for (int i = 0; i < atInfos.size(); i++) {
                    AtToInfo info = atInfos.get(i);
                    int infoNameLength = info.getDisplayName().length();
                    end = end + infoNameLength;
                    if (beforeChangeStart + 1 <= end) {
                        isDeleting = false;
                        start = end - infoNameLength;
                        atInfos.remove(i);
                        try {
                            Log.d("MyEditText", " delete ^^^^^  start=" + start + " end" + (end - 1));
                            editable.delete(start, end - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        isDeleting = false;

    }

    //设置选中的@人数据，并用其名字替换输入的@字符
    public void setSelectedAtToData(ArrayList<AtToInfo> atToInfos) {
        // Makes the `setText` below skip the typed-inside-a-name check.
        suppressAtCheck = true;
        StringBuilder editBuilder = new StringBuilder(getText());
        StringBuilder appendAtToName = new StringBuilder();
        for (AtToInfo atToInfo : atToInfos) {
            boolean isAdd = false;
            for (AtToInfo item : atInfos) {
                // A person already listed by either `uid` or `puid` is not added again, but the
                // name is still inserted into the text.
                if (StringUtils.isEqual(atToInfo.getUid(), item.getUid()) || StringUtils.isEqual(atToInfo.getPuid(), item.getPuid())) {
                    isAdd = true;
                }
            }
            if (isAdd == false) {
                atInfos.add(atToInfo);
            }
            appendAtToName.append(atToInfo.getDisplayName());
        }
        // `changeStart` must still point at the "@" recorded by `onTextChanged`. That single
        // character is replaced by all the chosen names in order.
        editBuilder.replace(changeStart, changeStart + 1, appendAtToName.toString());
        cursorPos = changeStart + appendAtToName.length();
        setText(editBuilder.toString());
    }

    public void setAtToData(List<AtToInfo> atToInfos) {
        suppressAtCheck = true;
        atInfos.clear();
        atInfos.addAll(atToInfos);

    }

    public String getAtToNameJsonString() {
        if (atInfos == null || atInfos.isEmpty()) {
            return "";
        }
        // Returns an empty string when nobody is mentioned, otherwise the list as Gson JSON.
        return GsonProvider.getGson().toJson(atInfos);
    }


    //获取文本中的@名字数据
    public String getAtToNamesStr() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < atInfos.size(); i++) {
            builder.append(atInfos.get(i).getDisplayName());
        }
        return builder.toString();
    }

    //获取EditText的内容
    public String getReplyContent() {
        return getText().toString();
    }


    //提供添加已@过的人员
    public void addAtInfo(AtToInfo info) {
        atInfos.add(info);
    }

    //移除指定位置的@人员
    public void removeAtInfo(int position) {
        atInfos.remove(position);
    }


    //清空@的人员列表
    public void clearAtInfos() {
        atInfos.clear();
    }

    //获取@的人员列表
    public List<AtToInfo> getRemindList() {
        // Returns the widget's own list, so changes made by the caller change the mention state.
        return atInfos;
    }

    public void setCallbackListener(OnAtTriggerListener listener) {
        callback = listener;
    }

    public void setIsEditState(boolean isBeginEdit) {
        this.isEditing = isBeginEdit;
        // While editing is on, typing "@" no longer fires the listener.
        atEnabled = !isBeginEdit;
    }

    public interface OnAtTriggerListener {
        void onAtTriggered();
    }

}
