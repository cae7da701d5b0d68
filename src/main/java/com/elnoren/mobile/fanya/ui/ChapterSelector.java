package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Knowledge;

/**
 * Picking chapters of a course in a list: the list asks whether a chapter is picked and tells when
 * one is picked or unpicked.
 */
public class ChapterSelector {

    public interface SelectionListener {
        boolean isItemChecked(Knowledge knowledge);

        void onItemChecked(boolean checked, Knowledge knowledge);
    }
}
