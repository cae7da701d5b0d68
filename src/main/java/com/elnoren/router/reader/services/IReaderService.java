/*
 * Reader-module provider contract, resolved through ARouter: start EPUB or PDZ reading from a Uri,
 * or build an Intent that opens a CBook.
 */
package com.elnoren.router.reader.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.router.reader.bean.CBook;

public interface IReaderService extends IProvider {
    void startEpub(Context context, Uri uri);

    void startPdz(Context context, Uri uri);

    Intent getOpenIntent(Context context,CBook book);
}
