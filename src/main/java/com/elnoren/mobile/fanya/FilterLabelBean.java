package com.elnoren.mobile.fanya;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the mission filter popup: its name, its options, whether it shows folded, and its
 * type (1 the course section; 2 a section of which only one option can be checked).
 */
public class FilterLabelBean {

    private String name;
    private int type;
    private boolean fold;
    private List<FilterItemBean> filterList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public List<FilterItemBean> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<FilterItemBean> filterList) {
        this.filterList = filterList;
    }
}
