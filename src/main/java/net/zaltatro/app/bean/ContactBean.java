/*
 * Serializable display view of a contact: id, name, sort initial, photo id, location, a phone
 * list, a source tag and an arbitrary payload object. hasPhone and findPhone search the phone list
 * and log through LogWriter when it is null. Only the constructors that take phones set a source.
 */
package net.zaltatro.app.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.app.AppEnums;
import net.zaltatro.app.log.LogWriter;

/**
 * 联系人显示基本信息
 */
public class ContactBean implements Serializable {

	/** 联系人在数据库中的标识 */
	private long id;
	/** 联系人姓名 */
	private String name;
	/** 姓名首字母 */
	private char initial;
	/** 头像ID */
	private long photoId;
	/** 联系人位置 */
	private String location = null;
	/** 联系人电话(可能有多个) */
	private List<String> phones;
	/** 联系人数据来源:联系人记录、呼叫记录 */
	private AppEnums.ContactSource source = null;
	/** 联系人(需要传递的对象) */
	private Object contact;

	public ContactBean() {

	}

	public ContactBean(long id, String name, char initial) {
		this.id = id;
		this.name = name;
		this.initial = initial;
	}

	public ContactBean(long id, String name, List<String> phones) {
		this.id = id;
		this.phones = phones;
		this.name = name;
		// Only this constructor fixes the source to CONTACT_LOCAL; the no-argument and initial
		// constructors leave it null.
		this.source = AppEnums.ContactSource.CONTACT_LOCAL;
	}

	public ContactBean(long id, String name, List<String> phones, long photoId, char initial, AppEnums.ContactSource source) {
		this.id = id;
		this.phones = phones;
		this.name = name;
		this.photoId = photoId;
		this.initial = initial;
		this.source = source;
	}

	public AppEnums.ContactSource getSource() {
		return source;
	}

	public void setSource(AppEnums.ContactSource from) {
		this.source = from;
	}

	public void setContact(Object contact) {
		this.contact = contact;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public char getInitial() {
		return initial;
	}

	public void setInitial(char initial) {
		this.initial = initial;
	}

	public List<String> getPhones() {
		return phones;
	}

	/**
	 * 这个联系人号码有包含指定的号码吗？
	 */
	public boolean hasPhone(String phone) {
		boolean result = false;
		// Matching is by exact string equality, so "+8613800001111" does not match "13800001111".
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		if (phones != null) {
			for (String p : phones) {
				if (!TextUtils.isEmpty(p) && p.equals(phone)) {
					result = true;
					break;
				}
			}
		} else {
			LogWriter.getInstance().error("this contacts phone is empty");
		}
		return result;
	}

	/**
	 * 查找包含指定内容的号码，找不到时返回第一个号码
	 */
	public String findPhone(String phone) {
		String findphone = "";
		// An empty query returns "" at once, without falling back to the first phone.
		if (TextUtils.isEmpty(phone)) {
			return findphone;
		}
		if (phones != null) {
			for (String p : phones) {
				// Matching is by substring and the first hit wins: with phones ["13800001111",
				// "010222"], "0001" returns "13800001111" and "222" returns "010222".
				if (!TextUtils.isEmpty(p) && p.contains(phone)) {
					return p;
				}
			}
		} else {
			LogWriter.getInstance().error("this contacts phone is empty");
			return findphone;
		}
		// When nothing matches, the first phone is returned, or "" if the list is empty.
		return phones.isEmpty() ? findphone : phones.get(0);
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Id and photo id are always printed; initial, source and payload never are.
		sb.append("ContactBean -> id: ").append(id);
		if (phones != null) {
			sb.append(", phones: ").append(phones.toString());
		}
		if (!TextUtils.isEmpty(name)) {
			sb.append(", name: ").append(name);
		}
		sb.append(", photeId: ").append(photoId);
		if (!TextUtils.isEmpty(location)) {
			sb.append(", location:").append(location);
		}
		return sb.toString();
	}

}
