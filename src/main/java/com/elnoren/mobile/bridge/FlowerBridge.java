/*
 * Drives the flower detail dialog and its data. register loads standard values once and reports
 * the outcome through a dialog callback, createDialog and showUserFlower build and fill the
 * dialog, and getRatios and release use the shared petal ratio calculator. showUserFlower acts
 * only on FlowerDetailDialog instances such as those createDialog returns and ignores any other
 * dialog.
 */
package com.elnoren.mobile.bridge;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.hooks.callbacks.FlowerDialogs;
import com.elnoren.mobile.resource.flower.FlowerDetailDialog;
import com.elnoren.mobile.resource.flower.FlowerRepository;
import com.elnoren.mobile.resource.flower.PetalRatioCalculator;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

public class FlowerBridge implements FlowerDialogs {
    @Override
    public void register(Context context, final DialogCallback dialogCallback) {
        FlowerRepository flowerRepository = FlowerRepository.getInstance();
        // When values are already present, register returns without calling the callback, so the
        // caller gets no notification in that case.
        if (flowerRepository.hasStandardValues(context)) {
            return;
        }
        flowerRepository.loadStandardValues(context, new FlowerRepository.StandardValueCallback() {
            @Override
            public void onResult(int standardValue) {
                if (dialogCallback != null) {
                    dialogCallback.onDialogSelected(standardValue);
                }
            }

            @Override
            public void onFailed() {
                if (dialogCallback != null) {
                    dialogCallback.onDialogDismissed();
                }
            }
        });
    }

    @Override
    public Dialog createDialog(Context context) {
        FlowerDetailDialog dialog = new FlowerDetailDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void showUserFlower(Dialog dialog, String position, UserFlowerData userFlowerData, Account account, int level) {
        if (dialog == null || !(dialog instanceof FlowerDetailDialog)) {
            return;
        }
        // A missing account is replaced by an empty Account so the dialog always receives one.
        if (account == null) {
            account = new Account();
        }
        FlowerDetailDialog flowerDetailDialog = (FlowerDetailDialog) dialog;
        // A level of -1 selects the unindexed display; any other value, including other negatives,
        // is passed on as the index.
        if (level == -1) {
            flowerDetailDialog.showUserFlower(position, userFlowerData, account);
        } else {
            flowerDetailDialog.showUserFlowerIndexed(position, userFlowerData, account, level);
        }
        // show is skipped for an already visible dialog, so repeated calls just refill its
        // content, while tracking with the dialog manager happens on every call.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        DialogManager.getInstance().track(dialog);
    }

    @Override
    public void release() {
        PetalRatioCalculator.getInstance().clearUserItems();
    }

    @Override
    public RatioData[] getRatios(Context context, UserFlowerData userFlowerData) {
        return PetalRatioCalculator.getInstance().getUserRatios(context, userFlowerData);
    }
}
