package com.elnoren.mobile.hooks.callbacks;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import java.util.List;

/**
 * This is the flower dialog hook interface. DEFAULT shows nothing and creates no dialog.
 */
public interface FlowerDialogs {

    /**
     * 打开鲜花
     */
    void showFlowerDialog(Context context, DialogCallback dependency);

    /**
     * 创建鲜花弹窗
     */
    Dialog createFlowerDialog(Context context);

    /**
     * 释放
     */
    void release();

    /**
     * 获取送花比例
     */
    RatioData[] getRatioDataArray(Context context, UserFlowerData data);

    /**
     * 准备鲜花数据
     */
    void prepareFlowerData(Dialog dialog, String key, UserFlowerData data, Account account, int userID);

    /**
     * 鲜花弹窗回调接口
     */
    interface DialogCallback {
        /**
         * The no-argument onClose and onClose(int) are separate overloads. Implementers must
         * define both.
         */
        void onClose();

        void onClose(int result);
    }

    /**
     * No method of this interface accepts UserFlowerCallback.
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

    /**
     * This is the default returned by CallbackRegistry when nothing is set.
     */
    class NoOpFlowerDialogs implements FlowerDialogs {

        @Override
        public void showFlowerDialog(Context context, DialogCallback dependency) {
            // no-op
        }

        @Override
        public Dialog createFlowerDialog(Context context) {
            // This returns null. Callers must check it before calling show or passing it to
            // prepareFlowerData.
            return null;
        }

        @Override
        public void release() {
            // no-op
        }

        @Override
        public RatioData[] getRatioDataArray(Context context, UserFlowerData data) {
            // This returns an empty array, not null, so loops over it run zero times.
            return new RatioData[0];
        }

        @Override
        public void prepareFlowerData(Dialog dialog, String key, UserFlowerData data, Account account, int userID) {
            // no-op
        }

    };
}
