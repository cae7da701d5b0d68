package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.chat.bean.ExpressionGroup;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The expressions (large stickers) a chat message can carry by name ("expression_id"). There is one group, built
 * from the emoticon panel's expression_NNN pictures: each is named by its drawable's resource name.
 */
public class ExpressionManager {
    /** Prefix of the drawables that are expressions. */
    static final String RES_PREFIX = "expression_";

    private static ExpressionManager instance;

    private final List<ExpressionGroup> groups = new ArrayList<>();

    private ExpressionManager(Context context) {
        ExpressionGroup group = new ExpressionGroup();
        group.setCode("default");
        group.setName("default");
        for (SmileUtils.SmileItem smile : SmileUtils.listPanelSmile) {
            String resName = context.getResources().getResourceEntryName(smile.resId);
            if (resName.startsWith(RES_PREFIX)) {
                group.addExpression(new ExpressionInfo(resName, smile.resId, 0));
            }
        }
        groups.add(group);
    }

    public static synchronized ExpressionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionManager(context.getApplicationContext());
        }
        return instance;
    }

    public List<ExpressionGroup> getExpressionGroups() {
        return groups;
    }

    /** The expression of that name, or null. */
    public ExpressionInfo findById(String resName) {
        for (ExpressionGroup group : groups) {
            ExpressionInfo info = group.findExpressionByResName(resName);
            if (info != null) {
                return info;
            }
        }
        return null;
    }
}
