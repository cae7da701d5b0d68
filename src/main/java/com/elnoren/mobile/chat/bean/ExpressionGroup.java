package com.elnoren.mobile.chat.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, coded group of expression entries, which can be built up one entry at a time and
 * searched by resource name.
 */
public class ExpressionGroup {
    private String name;
    private String code;
    private List<ExpressionInfo> expressions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ExpressionInfo> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<ExpressionInfo> expressions) {
        this.expressions = expressions;
    }

    public void addExpression(ExpressionInfo expr) {
        expressions.add(expr);
    }

    /**
     * A linear scan that returns the first entry whose resource name matches, or null when there
     * is none. TextUtils.equals counts two nulls as equal, so a null name matches an entry whose
     * name is also null.
     */
    public ExpressionInfo findExpressionByResName(String resName) {
        for (ExpressionInfo item : expressions) {
            if (TextUtils.equals(item.getResName(), resName)) {
                return item;
            }
        }
        return null;
    }
}
