/*
 * Holds notification state for data binding: a connection flag, a message, a busy flag, notify and
 * sound switches, and a hint. The two switch setters store the value and then call
 * notifyPropertyChanged so bound views refresh; the other fields change only in the constructor.
 */
package net.zaltatro.uuwifi.menu;

import android.databinding.BaseObservable;

public class NotifySettings extends BaseObservable {

    private boolean connected = true;
    private String message;

    private boolean busy = false;
    private boolean notifyEnabled = false;
    private boolean soundEnabled = false;
    private String hint;

    /**
     * The constructor replaces the field initializers, so a new instance starts disconnected, with
     * an empty message and hint, and with both switches on.
     */
    public NotifySettings() {
        this.connected = false;
        this.message = "";

        this.busy = false;
        this.notifyEnabled = true;
        this.soundEnabled = true;
        this.hint = "";
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
        notifyPropertyChanged(9);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        notifyPropertyChanged(7);
    }

    public String getMessage() {
        return message;
    }
}
