package com.elnoren.reader.pdz.loader2;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.util.ToastUtil;

/**
 * 加载返回信息
 */
public class LoadResult {
    /**
     * 错误
     */
    public static final int STATUS_CODE_0 = 0;

    /**
     * 加载成功
     */
    public static final int STATUS_CODE_1 = 1;

    /**
     * 需要用户账号绑定
     */
    public static final int STATUS_CODE_2 = 2;

    public static final int STATUS_CODE_3 = 3;

    public static final int STATUS_CODE_4 = 4;

    public static final int STATUS_CODE_5 = 5;

    public static final int STATUS_CODE_6 = 6;

    public static final int STATUS_CODE_7 = 7;

    public static final int STATUS_CODE_8 = 8;

    private String message;
    private int state;

    // 私有构造方法
    private LoadResult(int state, String message) {
        this.state = state;
        this.message = message;
    }

    /**
     * OK值
     */
    public static LoadResult ok() {
        return new LoadResult(1, "");
    }

    /**
     * OK值
     */
    public static LoadResult ok(String message) {
        return new LoadResult(1, message);
    }

    /**
     * 错误值
     */
    public static LoadResult failure(String message) {
        return new LoadResult(0, message);
    }

    /**
     * 创建指定状态和信息的值
     */
    public static LoadResult of(int state, String message) {
        return new LoadResult(state, message);
    }

    /**
     * 创建指定状态的值
     */
    public static LoadResult of(int state) {
        return new LoadResult(state, "");
    }

    /**
     * 状态是否为{@link #STATUS_CODE_1}
     */
    public boolean isOk() {
        return state == STATUS_CODE_1;
    }

    /**
     * 状态是否为{@link #STATUS_CODE_0}
     */
    public boolean isError() {
        return state == STATUS_CODE_0;
    }

    /**
     * 状态是否大于{@link #STATUS_CODE_1}
     */
    public boolean needsLogin() {
        return state > 1;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public void openLogin(Activity context, Book book) {
        if (state == STATUS_CODE_2) {
            Intent usrIntent = new Intent();

            try {
                usrIntent.setClass(context, Class.forName("com.elnoren.reader.pdz.widget.Login"));
                usrIntent.putExtra("loginType", 1);
                usrIntent.putExtra("userName", book.extraUserName);
                usrIntent.putExtra("fromType", book.readFromType);
                usrIntent.putExtra("ssid", Integer.parseInt(book.ssId));
                context.startActivity(usrIntent);
                context.finish();
            } catch (ClassNotFoundException e) {
                ToastUtil.show(context, R.string.lib_reader_not_support_book_format);
                context.finish();
            }
        }
    }
}
