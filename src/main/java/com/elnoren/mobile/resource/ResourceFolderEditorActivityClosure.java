package com.elnoren.mobile.resource;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.gartetor.util.ToastUtils2;

class ResourceFolderEditorActivityClosure extends InputFilter.LengthFilter {
    final ResourceFolderEditorActivity activity;

    ResourceFolderEditorActivityClosure(ResourceFolderEditorActivity resourceFolderEditorActivity, int i) {
        super(i);
        this.activity = resourceFolderEditorActivity;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        CharSequence filter = super.filter(charSequence, i, i2, spanned, i3, i4);
        if (filter == null) {
            return null;
        }
        // 输入被截断时提示长度上限
        if (!TextUtils.equals(filter, charSequence)) {
            ToastUtils2.showToast(this.activity, "最多输入16个字哦");
        }
        return filter;
    }
}
