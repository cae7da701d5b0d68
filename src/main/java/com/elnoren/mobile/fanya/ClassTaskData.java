package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * A page of a class's courseware (PPT files and folders) as the list endpoints answer it:
 * {"result": 1, "msg": "...", "errorMsg": "...", "data": {"totalCount": n, "list": [...]}}.
 */
public class ClassTaskData {

    private int result;
    private String msg;
    private String errorMsg;
    private PageData data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public PageData getData() {
        return data;
    }

    public void setData(PageData data) {
        this.data = data;
    }

    /**
     * One page of the list; totalCount is the number of pages the server has.
     */
    public static class PageData {
        private int totalCount;
        private List<ClassPPT> list;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<ClassPPT> getList() {
            return list;
        }

        public void setList(List<ClassPPT> list) {
            this.list = list;
        }
    }
}
