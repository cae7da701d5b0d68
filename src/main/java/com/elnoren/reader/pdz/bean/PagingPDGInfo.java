/*
 * Serializable holder of start, end and total page numbers, plus an Integer-to-Integer map that
 * starts empty.
 */
package com.elnoren.reader.pdz.bean;

import java.io.Serializable;
import java.util.HashMap;

public class PagingPDGInfo implements Serializable {
    public int endPage;
    public HashMap<Integer, Integer> pageInfo = new HashMap<>();
    public int startPage;
    public int totalPage;
}
