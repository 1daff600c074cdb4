package net.zaltatro.uuwifi.listener;

/**
 * ContactAdapter passes true as the seventh DetailedEntry argument only in MATCH.
 */
public enum ViewMode {
    //普通模式
    NORMAL,
    //匹配模式
    MATCH
}
