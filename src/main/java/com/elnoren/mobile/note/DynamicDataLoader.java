/*
 * Loader for a dynamic list of DynamicDataInfo items that hands all loading to DynamicListLoader,
 * passing false as its last constructor flag. loadInBackground just runs loadData on the loader's
 * worker thread and returns a TDataDynamicList<DynamicDataInfo>.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;

public class DynamicDataLoader extends DynamicListLoader {
    private NoteImageDao accountManager;

    public DynamicDataLoader(Context context, Bundle args) {
        super(context, args, DynamicDataInfo.class, false);

        accountManager = NoteImageDao.getInstance(context);
    }

    @Override
    public TDataDynamicList<DynamicDataInfo> loadData() {

        return super.loadData();
    }


    @Override
    public Object loadInBackground() {

        return   loadData();
    }
}
