/*
 * A data-binding model for a list entry carrying an icon, a badge, a key character, a title and
 * four more text lines, plus selected, visible, pinned and locked flags. Fields are written only
 * by a constructor and read by getters, so nothing here raises change notifications.
 */
package net.zaltatro.uuwifi.menu;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;

public class FullEntry extends BaseObservable {

    private boolean selected = false;
    private boolean visible = false;

    private Drawable icon;
    private char key;
    private String title;
    private Drawable badge;
    private String summary;
    private String detail;
    private String note;
    private String footer;
    private boolean pinned = false;
    private boolean locked = false;

    /**
     * Leaves every field at its default: null drawables and strings, the char '\0' as key, and
     * false for each flag.
     */
    public FullEntry() {

    }

    /**
     * The onTop argument is stored in pinned and is later read through isPinned, not under its own
     * name.
     */
    public FullEntry(boolean selected, boolean visible, Drawable icon, char key, String title, Drawable badge, String summary, String detail, String note, String footer, boolean onTop, boolean locked) {
        this.selected = selected;
        this.visible = visible;
        this.icon = icon;
        this.key = key;
        this.title = title;
        this.badge = badge;
        this.summary = summary;
        this.detail = detail;
        this.note = note;
        this.footer = footer;
        this.pinned = onTop;
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public Drawable getIcon() {
        return icon;
    }

    public char getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getBadge() {
        return badge;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }

    public String getFooter() {
        return footer;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isLocked() {
        return locked;
    }
}
