/*
 * Carries one corporate contact, filled by setters or by the full constructor, and converts it
 * into a ContactBean for matching. The two-argument constructor builds an entry that carries only
 * a dept and its order. All other fields of that entry stay null or zero. transformToContact
 * copies id and name and takes the initial from the first character of the name's pinyin. It then
 * gathers the non-empty numbers in a fixed order and links the ContactBean back to this bean.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.AppEnums;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.io.PinyinUtils;

/**
 * A corporate contact, as synced from the server (act U updates, R removes) or read from the
 * database. Serializable so it can be passed in Intents.
 */
public class CorporateContactBean implements Serializable {

    private int id;
    private String act;
    private String name;
    /**
     * Set only through the full constructor; the bean-style setters leave it null.
     */
    private String namepy;
    private String company;
    private String dept;
    private String post;
    private String sex;
    private String mobile;
    private String telephone;
    private String phonenum;
    private String remark;
    /**
     * Both seq and deptseq are ints that stay 0 unless set.
     */
    private int seq;
    private int deptseq;
    private String account;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getDeptseq() {
        return deptseq;
    }

    public void setDeptseq(int deptseq) {
        this.deptseq = deptseq;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public CorporateContactBean() {
    }

    /**
     * deptseq comes before seq here. Both are ints, so a caller that swaps them still compiles and
     * silently exchanges the two orders.
     */
    public CorporateContactBean(int id, String name, String namepy, String company, String dept, String post,
                                String sex, String mobile, String telephone, String phonenum, String remark, int deptseq,
                                int seq, String account) {
        this.id = id;
        this.name = name;
        this.namepy = namepy;
        this.company = company;
        this.dept = dept;
        this.post = post;
        this.sex = sex;
        this.mobile = mobile;
        this.telephone = telephone;
        this.phonenum = phonenum;
        this.remark = remark;
        this.deptseq = deptseq;
        this.seq = seq;
        this.account = account;
    }

    /**
     * A dept entry for the dept list, carrying only the dept name and its order.
     */
    public CorporateContactBean(String dept, int deptseq) {
        // Only these two fields are set, so transformToContact on such an entry yields id 0, a
        // null name, no initial and an empty number list.
        this.dept = dept;
        this.deptseq = deptseq;
    }

    /**
     * A ContactBean for the dialer's match list, carrying this contact's non-empty numbers (mobile,
     * phonenum, telephone) and pointing back to this bean.
     */
    public ContactBean transformToContact() {
        ContactBean contact = new ContactBean();
        contact.setId(id);
        contact.setName(name);
        // The guard keeps charAt(0) away from a null or empty name; in that case no initial is set
        // at all.
        if (!TextUtils.isEmpty(name)) {
            contact.setInitial(PinyinUtils.getInstance().toPinyinString(name).charAt(0));
        }
        List<String> numberList = new ArrayList<String>();
        // This order fixes the order of the phone list. Null and empty entries are dropped, and
        // duplicates are kept. Example: mobile "a", phonenum null and telephone "a" give the list
        // [a, a].
        for (String number : new String[]{mobile, phonenum, telephone}) {
            if (!TextUtils.isEmpty(number)) {
                numberList.add(number);
            }
        }
        // An empty list, not null, is set when the contact has no number.
        contact.setPhones(numberList);
        contact.setSource(AppEnums.ContactSource.CONTACT_CORPORATE);
        // Links back to this bean so whoever receives the ContactBean can reach the full corporate
        // record.
        contact.setContact(this);
        return contact;
    }
}
