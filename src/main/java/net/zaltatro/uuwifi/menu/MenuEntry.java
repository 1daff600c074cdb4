/*
 * A data-binding model for a menu row holding an icon, a title, a subtitle and a badge, all set
 * once by the constructor and read back through the getters.
 */
package net.zaltatro.uuwifi.menu;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;

public class MenuEntry extends BaseObservable {

    private Drawable icon;
    private String title;
    private String subtitle;
    private Drawable badge;

    public MenuEntry(Drawable icon, String title, String subtitle, Drawable badge) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.badge = badge;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getBadge() {
        return badge;
    }
}
