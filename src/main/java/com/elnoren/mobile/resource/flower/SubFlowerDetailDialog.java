package com.elnoren.mobile.resource.flower;

import android.content.Context;

/**
 * The flower dialog FlowerPetalBinder opens for a clicked resource: SubFlowerDialog titled with
 * the clicked key.
 */
public class SubFlowerDetailDialog extends SubFlowerDialog {

    public SubFlowerDetailDialog(Context context) {
        super(context);
    }

    public void setData(String clickKey, SubFlowerData data) {
        bindData(clickKey, data);
    }
}
