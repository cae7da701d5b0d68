/*
 * Collects the to-do service's endpoints as string constants, each formed by appending a path
 * under /interface/ to BASE_URL.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * 待办服务的接口地址
 */
public class ScheduleApi {

    /**
     * Root for every endpoint declared after it. These concatenations are compile-time constants,
     * so other classes have them inlined when they are compiled, and a change here only reaches
     * them after they are recompiled.
     */
    public static final String BASE_URL = "https://todo.service.example";

    public static final String IP_BASE_URL = "http://203.0.113.72:15581";

    public static final String TODO_API_URL = BASE_URL + "/interface/todo/";

    public static final String LABEL_API_URL = BASE_URL + "/interface/label/";

    // 同步待办任务
    public static final String PUSH_TODO_URL = BASE_URL + "/interface/synchrodata/pushtodo";

    // 同步标签
    public static final String PUSH_LABEL_URL = BASE_URL + "/interface/synchrodata/pushlabel";

    // 拉取待办任务
    public static final String PULL_DATA_URL = BASE_URL + "/interface/synchrodata/pulldata";

    // 添加待办任务
    public static final String ADD_TODO_URL = BASE_URL + "/interface/todo/addtodo";

    // 编辑待办任务
    public static final String EDIT_TODO_URL = BASE_URL + "/interface/todo/edittodo";

    // 删除待办任务
    public static final String DELETE_TODO_URL = BASE_URL + "/interface/todo/deltodo";

    // 添加标签
    public static final String ADD_LABEL_URL = BASE_URL + "/interface/label/addlabel";

    // 删除标签
    public static final String DELETE_LABEL_URL = BASE_URL + "/interface/label/dellabel";

}
