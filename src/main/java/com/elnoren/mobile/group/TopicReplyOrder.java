package com.elnoren.mobile.group;

/**
 * The reply order a user chose for one topic or notice (type tells which), kept in the local table.
 */
public class TopicReplyOrder {
    private int _id;
    private long id;
    private int type;
    private int orders;

    public TopicReplyOrder() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
