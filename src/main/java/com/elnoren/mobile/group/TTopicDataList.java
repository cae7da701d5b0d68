package com.elnoren.mobile.group;

import com.gartetor.to.TDataList;

/**
 * A page of a group list answer ({"result":..,"msg":..,"errorMsg":..,"data":{"list":[..],"page":..,
 * "pageCount":..,"allCount":..}}) as TopicListLoader reads it.
 */
public class TTopicDataList<T> extends TDataList<T> {
}
