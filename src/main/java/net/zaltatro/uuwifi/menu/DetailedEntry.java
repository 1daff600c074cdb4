/*
 * A data-binding model for one detailed list entry, holding a shortcut character, an icon, title,
 * subtitle and description text, and selection, visibility, checked and enabled flags. The
 * constructor fills every field and the getters only read them back, so values stay fixed after
 * construction and no change notification is raised.
 */
package net.zaltatro.uuwifi.menu;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;

public class DetailedEntry extends BaseObservable {

    private boolean selected = false;
    private boolean visible = false;

    private char shortcut;
    private Drawable iconDrawable;
    private String title;
    private String subtitle;
    private boolean checked = false;
    private String description;
    private boolean enabled = false;

    /**
     * Arguments map one-to-one onto fields in declaration order, and this constructor overwrites
     * the false field initializers with the values given.
     */
    public DetailedEntry(boolean selected, boolean visible, char shortcut, Drawable iconDrawable, String title, String subtitle, boolean checked, String description, boolean enabled) {
        this.selected = selected;
        this.visible = visible;
        this.shortcut = shortcut;
        this.iconDrawable = iconDrawable;
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
        this.description = description;
        this.enabled = enabled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public char getShortcut() {
        return shortcut;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
