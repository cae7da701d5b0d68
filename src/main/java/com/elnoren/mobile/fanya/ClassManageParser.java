package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;

/**
 * Parses the class management replies: the class details (fetchClsDetail, its "data" a
 * ClassManageInfo) and the plain status replies of the group and member changes.
 */
public class ClassManageParser {

    private static ClassManageParser instance;

    public static synchronized ClassManageParser getInstance() {
        if (instance == null) {
            instance = new ClassManageParser();
        }
        return instance;
    }

    private ClassManageParser() {
    }

    /**
     * On success the result's data is the class's ClassManageInfo.
     */
    public void parseClassInfo(Result result) {
        DataParser.parseObject(null, result, ClassManageInfo.class);
    }

    /**
     * Sets the result's status and message from the reply's "result" and "msg"/"errorMsg".
     */
    public void parseResult(Result result) {
        DataParser.parseResultStatus(null, result);
    }
}
