package com.calvodor.sdkbase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the SDK's request and event type tables: each subclass numbers its constants from the one shared counter,
 * so no two tables hand out the same number.
 */
public class Type {
    protected static final AtomicInteger base = new AtomicInteger(1);
}
