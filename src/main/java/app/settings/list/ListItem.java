package app.settings.list;

import android.content.Context;

public class ListItem extends TreeNode {
    public String title;    // Grab the title string immediately, instead of getting it again later
    public int id;          // Setting ID
    public int type;

    public ListItem(Context context, int titleRes, int type) {
        // A titleRes of 0 leaves title null.
        if (titleRes != 0) {
            title = context.getString(titleRes);
        }
        // The id is the title resource id, so items sharing a title resource share an itemsById
        // key.
        this.id = titleRes;
        this.type = type;

    }

    /** Row kinds of the settings lists; id is the stored type SettingsAdapter switches on. */
    public enum ViewType {
        TEXT(2), SWITCH(4), IMAGE(7);

        public final int id;

        ViewType(int id) {
            this.id = id;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }


}
