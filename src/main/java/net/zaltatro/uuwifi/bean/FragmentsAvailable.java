package net.zaltatro.uuwifi.bean;

/**
 * The screens the main activity can show: the home tab, the four other tabs and the web page.
 */
public enum FragmentsAvailable {
    HOME,
    FIRST,
    SECOND,
    THIRD,
    FOURTH,
    WEBVIEW
}
