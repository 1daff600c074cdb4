/*
 * A minimal data-binding model made of an icon, a key character, a title and a summary, set by the
 * four-argument constructor and read by getters.
 */
package net.zaltatro.uuwifi.menu;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;

public class SimpleEntry extends BaseObservable {

    private char key;
    private Drawable icon;
    private String title;
    private String summary;

    /**
     * Leaves icon, title and summary null and key as '\0'.
     */
    public SimpleEntry() {

    }

    public SimpleEntry(Drawable icon, char key, String title, String summary) {
        this.icon = icon;
        this.key = key;
        this.title = title;
        this.summary = summary;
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

    public String getSummary() {
        return summary;
    }
}
