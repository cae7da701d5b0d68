/*
 * Sends a boot-logo file path string with request code 34 instead of the image bytes. Nothing is
 * read back, and isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDWriteBootLogoFileOperator extends LDAbstractOperator
{

    public String mFilePath;

    public String getFilePath()
    {
        return mFilePath;
    }

    public void setFilePath(String filePath)
    {
        mFilePath = filePath;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        // Only the path string travels, and the file's contents are not opened here.
        data.putString("KEY_WRITE_BOOT_LOGO_FILE_PARAM", this.mFilePath);
        msg.what = 34;
        msg.setTarget(null);
        msg.setData(data);
        return msg;

    }

    @Override
    public void processMessage(Message msg)
    {

    }

    @Override
    public boolean isLegal()
    {
        return true;
    }

}
