package net.zaltatro.app.lookup;

import java.util.List;

import net.zaltatro.app.bean.ContactBean;

/**
 * Contact lookup source. The search methods differ in which field the keyword is matched against:
 * name, number, both, or dial-pad digits. getContacts, refreshContacts and loadContacts cover the
 * whole list.
 */
public interface ContactProvider {
    /**
     * 通过名字或号码搜索联系人
     *
     * @param search 关键字
     * @return 关键字匹配的联系人
     */
    public List<ContactBean> searchContacts(String search);

    /**
     * 通过号码或名字搜索联系人
     *
     * @param word 号码或名字
     * @return 号码或名字匹配的联系人
     */
    public List<ContactBean> searchContactsByNumberOrName(String word);

    /**
     * 通过名字或名字的拼音搜索联系人
     *
     * @param word 名字或拼音
     * @return 名字或拼音匹配的联系人
     */
    public List<ContactBean> searchContactsByNameOrPinyin(String word);

    /**
     * 通过数字搜索拨号盘上数字匹配的联系人
     *
     * @param digital 关键字
     * @return 名字或号码匹配的联系人
     */
    public List<ContactBean> searchContactsByDigit(String digital);

    /**
     * 获取设备联系人列表
     *
     * @return 联系人列表
     */
    public List<ContactBean> getContacts();

    /**
     * 刷新联系人列表
     */
    public void refreshContacts();

    /**
     * 加载所有联系人
     */
    public List<ContactBean> loadContacts();
    /**
     * 获取联系人的数目
     * @return 联系人的数目
     */
    public int getContactCount();

    /**
     * 删除联系人
     *
     * @param contactID 联系人ID
     * @return 删除结果
     */
    public boolean deleteContact(long contactID);

    /**
     * 获取指定ID的联系人信息
     *
     * @param contactID 联系人ID
     * @return 指定ID的联系人信息
     */
    public ContactBean getContact(long contactID);
}
