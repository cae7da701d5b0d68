/*
 * Hook for the flower dialog. It registers a DialogCallback, creates the Dialog, fills it through
 * showUserFlower, reads send ratios and releases. It also declares the callback interfaces that
 * implementations report through. DEFAULT stores no callback and creates no dialog, so no
 * DialogCallback method is ever invoked by it.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import java.util.List;

public interface FlowerDialogs {

    /**
     * 打开鲜花
     */
    void register(Context context, DialogCallback dependency);

    /**
     * 创建鲜花弹窗
     */
    Dialog createDialog(Context context);

    /**
     * 释放
     */
    void release();

    /**
     * 获取送花比例
     */
    RatioData[] getRatios(Context context, UserFlowerData data);

    /**
     * 准备鲜花数据
     */
    void showUserFlower(Dialog dialog, String key, UserFlowerData data, Account account, int userID);

    /**
     * 鲜花弹窗回调接口
     */
    interface DialogCallback {
        /**
         * onDialogDismissed and onDialogSelected(int) are separate methods. Implementers must
         * define both.
         */
        void onDialogDismissed();

        void onDialogSelected(int result);
    }

    /**
     * Reports either the list, on success, or an error message through onFail.
     */
    interface UserFlowerCallback {
        void onUserFlower(List<UserFlower> userFlowers);
        void onFail(String errorMessage);
    }

    interface SubFlowerCallback {
        void onSubFlowers(List<SubFlowerData> subFlowerDataList);
        void onFail(String errorMessage);
    }

    FlowerDialogs DEFAULT = new NoOpFlowerDialogs();

    class NoOpFlowerDialogs implements FlowerDialogs {

        @Override
        public void register(Context context, DialogCallback dependency) {
            // no-op
        }

        @Override
        public Dialog createDialog(Context context) {
            // This returns null. Callers must check it before calling show or passing it to
            // showUserFlower.
            return null;
        }

        @Override
        public void release() {
            // no-op
        }

        @Override
        public RatioData[] getRatios(Context context, UserFlowerData data) {
            // An empty array rather than null, so callers can read its length or loop over it
            // without a null check.
            return new RatioData[0];
        }

        @Override
        public void showUserFlower(Dialog dialog, String key, UserFlowerData data, Account account, int userID) {
            // no-op
        }

    };
}
