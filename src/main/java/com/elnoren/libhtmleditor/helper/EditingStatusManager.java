/*
 * Tracks text formatting for the editor as two EditingItemStatus snapshots, the original and a
 * working copy, and turns differences between them into zss_editor JavaScript calls. One
 * application-wide instance holds both snapshots. Callers set the original and call
 * cloneOriginalStatus to start a copy. Each apply method then changes one attribute on the copy
 * and returns a script only when the copy now differs from the original. getChangedScripts
 * collects all tracked differences at once. resetStatus clears both snapshots, so every apply
 * method returns null until they are set again.
 */
package com.elnoren.libhtmleditor.helper;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.util.CloneUtils;

import java.util.ArrayList;
import java.util.List;

public class EditingStatusManager extends ContextHolder {
    private EditingItemStatus originalStatus;//原始
    private EditingItemStatus editingStatus;//编辑中

    private static EditingStatusManager instance;

    /**
     * Creates the instance lazily and binds it to the application context, so the context passed
     * in is not held. Later calls ignore their argument.
     */
    public static EditingStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new EditingStatusManager(context.getApplicationContext());
        }
        return instance;
    }

    protected EditingStatusManager(Context context) {
        super(context);
    }

    public EditingItemStatus getOriginalStatus() {
        return originalStatus;
    }

    public void setOriginalStatus(EditingItemStatus originalStatus) {
        this.originalStatus = originalStatus;
    }

    public EditingItemStatus getEditingStatus() {
        return editingStatus;
    }

    public void setEditingStatus(EditingItemStatus editingStatus) {
        this.editingStatus = editingStatus;
    }

    /**
     * Starts an edit with a deep clone, so setters on the copy leave originalStatus untouched.
     * With no original it starts from a fresh EditingItemStatus, but the apply methods still
     * return null until an original is set.
     */
    public void cloneOriginalStatus() {
        if (originalStatus != null) {
            editingStatus = CloneUtils.deepClone(originalStatus);
        } else {
            editingStatus = new EditingItemStatus();
        }
    }

    /**
     * The toggle scripts take no argument, so a script is returned only when the copy now differs
     * from the original. Example: with original bold false, applyBold(true) returns setBold(); a
     * following applyBold(false) returns null because the copy matches again.
     */
    public String applyBold(boolean val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setBold(val);
        if (editingStatus.isBold() != originalStatus.isBold()) {
            script = "zss_editor.setBold()";
        }
        return script;
    }

    public String applyItalic(boolean val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setItalic(val);
        if (editingStatus.isItalic() != originalStatus.isItalic()) {
            script = "zss_editor.setItalic()";
        }
        return script;
    }

    public String applyStrikeThrough(boolean val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setStrikeThrough(val);
        if (editingStatus.isStrikeThrough() != originalStatus.isStrikeThrough()) {
            script = "zss_editor.setStrikeThrough()";
        }
        return script;
    }

    public String applyUnderline(boolean val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setUnderline(val);
        if (editingStatus.isUnderline() != originalStatus.isUnderline()) {
            script = "zss_editor.setUnderline()";
        }
        return script;
    }

    /**
     * Justify types 0, 1 and 2 map to left, center and right. Any other changed value updates the
     * copy but produces no script.
     */
    public String applyJustify(int val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setJustifyType(val);
        if (editingStatus.getJustifyType() != originalStatus.getJustifyType()) {
            if (editingStatus.getJustifyType() == 0) {
                script = "zss_editor.setJustifyLeft()";
            } else if (editingStatus.getJustifyType() == 1) {
                script = "zss_editor.setJustifyCenter()";
            } else if (editingStatus.getJustifyType() == 2) {
                script = "zss_editor.setJustifyRight()";
            }
        }
        return script;
    }

    public String applyHighlight(boolean val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setHighlight(val);
        if (editingStatus.isHighlight() != originalStatus.isHighlight()) {
            // Unlike the toggles, this call carries a value: highlight true gives
            // setBackgroundColor('1') and false gives '0'.
            script = String.format("zss_editor.setBackgroundColor('%d')", editingStatus.isHighlight() ? 1 : 0);
        }
        return script;
    }

    public String applyTextColor(int val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setTextcolor(val);
        if (editingStatus.getTextcolor() != originalStatus.getTextcolor()) {
            // %d writes the int color in signed decimal, so a color of 0xFFFF0000 is sent as
            // '-65536'.
            script = String.format("zss_editor.setTextColor('%d')", editingStatus.getTextcolor());
        }
        return script;
    }

    public String applyFontSize(int val) {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        String script = null;
        editingStatus.setFontsize(val);
        if (editingStatus.getFontsize() != originalStatus.getFontsize()) {
            script = String.format("zss_editor.setFontSize('%d')", editingStatus.getFontsize());
        }
        return script;
    }

    /**
     * Clearing both snapshots makes every apply method and getChangedScripts return null until new
     * ones are set.
     */
    public void resetStatus() {
        originalStatus = null;
        editingStatus = null;
    }

    /**
     * Lists scripts in a fixed order: font size, bold, italic, highlight, strike-through,
     * underline, text color. Justify type is not compared here. An empty list means nothing
     * differs, while null means a snapshot is missing.
     */
    public List<String> getChangedScripts() {
        if (editingStatus == null || originalStatus == null) {
            return null;
        }
        List<String> scripts = new ArrayList<>();
        if (editingStatus.getFontsize() != originalStatus.getFontsize()) {
            scripts.add(String.format("zss_editor.setFontSize('%d')", editingStatus.getFontsize()));
        }

        if (editingStatus.isBold() != originalStatus.isBold()) {
            scripts.add("zss_editor.setBold()");
        }

        if (editingStatus.isItalic() != originalStatus.isItalic()) {
            scripts.add("zss_editor.setItalic()");
        }

        if (editingStatus.isHighlight() != originalStatus.isHighlight()) {
            scripts.add(String.format("zss_editor.setBackgroundColor('%d')", editingStatus.isHighlight() ? 1 : 0));
        }

        if (editingStatus.isStrikeThrough() != originalStatus.isStrikeThrough()) {
            scripts.add("zss_editor.setStrikeThrough()");
        }

        if (editingStatus.isUnderline() != originalStatus.isUnderline()) {
            scripts.add("zss_editor.setUnderline()");
        }

        if (editingStatus.getTextcolor() != originalStatus.getTextcolor()) {
            scripts.add(String.format("zss_editor.setTextColor('%d')", editingStatus.getTextcolor()));
        }

        return scripts;
    }
}
