package com.elnoren.reader.pdz.document;

/**
 * Mutable pair of start and end indices held in public fields.
 */
public class IndexRange {
    //开始索引
    public int start;

    //结束索引
    public int end;
}
