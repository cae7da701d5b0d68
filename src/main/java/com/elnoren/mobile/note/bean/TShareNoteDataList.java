package com.elnoren.mobile.note.bean;

import com.gartetor.to.TData;

/**
 * Envelope of one page of a shared notebook: {"result":1,"data":{"list":[notes],"folderList":[..],
 * "allCount":..,"notebookDeleted":..}}.
 */
public class TShareNoteDataList extends TData<TShareNoteList> {
}
