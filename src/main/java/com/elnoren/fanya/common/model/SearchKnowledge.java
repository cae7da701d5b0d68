package com.elnoren.fanya.common.model;

/**
 * A chapter the full-text chapter search found: the chapter's id (matched to the course's own
 * chapters) and its name.
 */
public class SearchKnowledge {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
