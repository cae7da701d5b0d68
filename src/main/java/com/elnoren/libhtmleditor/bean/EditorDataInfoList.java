package com.elnoren.libhtmleditor.bean;

import java.util.ArrayList;

/**
 * The "data" list of the editor-data response: the edited items, the first one being the one
 * opened (its name is the title, its card list holds the bodies).
 */
public class EditorDataInfoList extends ArrayList<EditorDataInfo> {
}
