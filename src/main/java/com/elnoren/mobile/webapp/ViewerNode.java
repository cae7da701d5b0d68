/*
 * Wraps one viewer fragment with a random UUID string id and links to the node below and above it.
 * The links form the doubly linked chain that ViewerStack keeps in step with its stack.
 */
package com.elnoren.mobile.webapp;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.util.UUID;

public class ViewerNode {
    private String id;
    private WebAppViewerFragment fragment;
    private ViewerNode previous;
    private ViewerNode next;

    /**
     * Each call draws a fresh UUID, so the same fragment wrapped twice gets two different ids.
     */
    public static ViewerNode create(WebAppViewerFragment fragment) {
        return new ViewerNode()
                .setId(UUID.randomUUID().toString())
                .setFragment(fragment);
    }

    public String getId() {
        return id;
    }

    /**
     * The id and fragment setters return this so that create can chain them. The link setters
     * return nothing.
     */
    public ViewerNode setId(String id) {
        this.id = id;
        return this;
    }

    public WebAppViewerFragment getFragment() {
        return fragment;
    }

    public ViewerNode setFragment(WebAppViewerFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public ViewerNode getPrevious() {
        return previous;
    }

    public void setPrevious(ViewerNode previous) {
        this.previous = previous;
    }

    public ViewerNode getNext() {
        return next;
    }

    public void setNext(ViewerNode next) {
        this.next = next;
    }
}
