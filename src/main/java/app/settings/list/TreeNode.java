package app.settings.list;

import java.util.ArrayList;

/**
 * A node of the settings list that may have children and can be expanded.
 */
public class TreeNode {
    /**
     * null means no children. getChild and getChildCount treat it as an empty list.
     */
    public ArrayList<TreeNode> children;
    public boolean expanded = false;

    /**
     * Returns the child at the specified index if the node has children
     * (Otherwise returns null).
     */
    public final TreeNode getChild(int index) {
        // An index past the end returns null, but a negative index still throws.
        return children != null && index < children.size() ? children.get(index) : null;
    }

    /**
     * Returns the number of children.
     */
    public final int getChildCount() {
        return children == null ? 0 : children.size();
    }
}
