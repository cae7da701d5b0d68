/*
 * Keeps one process-wide stack of open viewer fragments, each wrapped in a ViewerNode with its own
 * id. push links the new node under the previous top, and remove rejoins the neighbours of the
 * node it takes out. The lookups scan the stack and match fragments by reference, not by equals.
 * That lets callers turn a fragment into an id and back, and find the fragment beneath a given
 * one.
 */
package com.elnoren.mobile.webapp;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.util.Objects;
import java.util.Stack;

public class ViewerStack {
    /**
     * A Stack iterates from bottom to top, so every lookup finds the lowest node holding a
     * fragment.
     */
    private final Stack<ViewerNode> nodes = new Stack<>();

    private static ViewerStack instance;

    private ViewerStack() {
    }

    /**
     * Created lazily on the first call. The inner null check inside the lock stops two racing
     * threads from each creating an instance.
     */
    public static ViewerStack getInstance() {
        if (instance == null) {
            synchronized (ViewerStack.class) {
                if (instance == null) {
                    instance = new ViewerStack();
                }
            }
        }
        return instance;
    }

    /**
     * No duplicate check: pushing the same fragment twice adds two nodes with different ids.
     */
    public void push(WebAppViewerFragment fragment) {
        ViewerNode node = ViewerNode.create(fragment);

        ViewerNode top = null;
        if (!nodes.isEmpty()) {
            top = nodes.peek();
        }

        // For example, with A on the stack, pushing B sets A.next to B and B.previous to A.
        if (top != null) {
            top.setNext(node);
            node.setPrevious(top);
        }

        nodes.push(node);
    }

    /**
     * Unlinks the node from its neighbours and removes it from the stack, so id and fragment
     * lookups no longer find it.
     */
    public void remove(WebAppViewerFragment fragment) {
        // Only the first matching node is removed. The break also ends the iteration right after
        // nodes.remove changes the stack, which the iterator would otherwise reject on its next
        // step.
        for (ViewerNode node : nodes) {
            if (node.getFragment() == fragment) {
                ViewerNode previous = node.getPrevious();
                ViewerNode next = node.getNext();

                node.setPrevious(null);
                node.setNext(null);

                // For example, removing B from A, B, C sets A.next to C and C.previous to A, so
                // the fragment before C then resolves to A.
                if (previous != null) {
                    previous.setNext(next);
                }

                if (next != null) {
                    next.setPrevious(previous);
                }

                nodes.remove(node);
                break;
            }
        }
    }

    public WebAppViewerFragment findFragmentById(String id) {
        for (ViewerNode node : nodes) {
            // Objects.equals lets a null id be looked up without an exception. No created node has
            // a null id, so that lookup returns null.
            if (Objects.equals(node.getId(), id)) {
                return node.getFragment();
            }
        }
        return null;
    }

    public String getFragmentId(WebAppViewerFragment fragment) {
        for (ViewerNode node : nodes) {
            if (node.getFragment() == fragment) {
                return node.getId();
            }
        }
        return null;
    }

    /**
     * Returns null when the fragment is the bottom node, or was removed, because previous is then
     * null.
     */
    public WebAppViewerFragment getPreviousFragment(WebAppViewerFragment fragment) {
        for (ViewerNode node : nodes) {
            if (node.getFragment() == fragment) {
                node = node.getPrevious();
                return node == null ? null : node.getFragment();
            }
        }
        return null;
    }

    /**
     * Same scan and result as getPreviousFragment: it returns the fragment of the node below the
     * first match, or null.
     */
    public WebAppViewerFragment getPreviousFragmentAlt(WebAppViewerFragment fragment) {
        for (ViewerNode node : nodes) {
            if (node.getFragment() == fragment) {
                node = node.getPrevious();
                return node == null ? null : node.getFragment();
            }
        }
        return null;
    }
}
