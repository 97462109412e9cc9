package com.teltavio.lollipop.adapter.item;

import java.util.ArrayList;

/**
 * A tree node of the settings list: its sub items show below it while it is expanded. A node's
 * degree is its depth below the top level.
 */
public class ExpandableItem {
    private final ArrayList<ExpandableItem> children = new ArrayList<>();
    private ExpandableItem parent;
    private boolean expanded;

    public int getChildCount() {
        return children.size();
    }

    public ExpandableItem getChild(int index) {
        return children.get(index);
    }

    /**
     * Puts item below this node, as its last child.
     */
    public void addSubItem(ExpandableItem item) {
        item.parent = this;
        children.add(item);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getDegree() {
        return parent == null ? 0 : parent.getDegree() + 1;
    }
}
