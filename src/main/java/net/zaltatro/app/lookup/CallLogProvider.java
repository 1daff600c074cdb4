/*
 * Declares call log refresh, full loading and text search; CallLogManager implements all three by
 * querying the system call log.
 */
package net.zaltatro.app.lookup;

import java.util.List;

import net.zaltatro.app.bean.CallLog2;

public interface CallLogProvider {

    /**
     *  刷新通话记录
     */
    public void refresh();

    /**
     * 加载通话记录
     */
    public List<CallLog2> loadCallLogs();

    /**
     * 搜索通话记录
     * @param name
     */
    public List<CallLog2> searchCallLogs(String name);

}
