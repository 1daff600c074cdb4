/*
 * Serializable record of one call-log entry with plain getters and setters. transformToContact
 * wraps it as a ContactBean tagged CONTACT_LOG that carries this record as its payload, using
 * PinyinUtils for the name's initial. matchesCall compares two records by name and number, and
 * toString builds a one-line debug text.
 */
package net.zaltatro.app.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.AppEnums;
import net.zaltatro.app.io.PinyinUtils;

/**
 * 通话记录详情
 */
public class CallLog2 implements Serializable {

	/** 通话记录ID */
	private long id = 0;
	/** 联系人姓名 */
	private String name = null;
	/** 号码 */
	private String number = null;
	/** 格式化号码 */
	private String formatNumber = null;
	/** 通话类型 */
	private int type = 1;
	/** 头像ID */
	private long photoId;
	/** 头像URI */
	private String photoUri;
	/** 通话时间 */
	private long date = 0;
	/** 通话时长 */
	private long duration = 0;
	/** 位置 */
	private String location = null;
	/** 数据来源 */
	private AppEnums.CallLogSource source = null;
	private Object contact;

	public CallLog2() {
	}

	public CallLog2(long id, String name, String number) {
		this.id = id;
		this.name = name;
		this.number = number;
	}

	public Object getContact() {
		return contact;
	}

	public AppEnums.CallLogSource getSource() {
		return source;
	}

	public void setSource(AppEnums.CallLogSource source) {
		this.source = source;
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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setFormatNumber(String formatNumber) {
		this.formatNumber = formatNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	/**
	 * 将通话记录转换成ContactBean对象
	 */
	public ContactBean transformToContact() {
		ContactBean contact = new ContactBean();
		contact.setId(id);
		contact.setName(name);
		if (!TextUtils.isEmpty(name)) {
			// The initial is the first character of the name's per-character pinyin initials; a
			// null or empty name skips this and leaves the initial at the char default of zero.
			contact.setInitial(PinyinUtils.getInstance().toPinyinString(name).charAt(0));
		}
		List<String> numberList = new ArrayList<String>();
		// The phone list always holds exactly one entry, this record's number, even when that
		// number is null.
		numberList.add(number);
		contact.setPhones(numberList);
		contact.setLocation(location);
		contact.setSource(AppEnums.ContactSource.CONTACT_LOG);
		// The contact carries this record as its payload, and the id set above is the call-log id.
		contact.setContact(this);
		return contact;
	}

	/**
	 * Has same name and number ?
	 */
	public boolean matchesCall(CallLog2 call) {
		boolean isMatches = false;
		// Both records need a non-empty name and number to match; if either side lacks one the
		// result is false, even when both lack the same field. The argument is only dereferenced
		// when this record has both fields.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
			String cName = call.getName();
			String cNumber = call.getNumber();
			if (!TextUtils.isEmpty(cName) && !TextUtils.isEmpty(cNumber)) {
				isMatches = (name.equals(cName)) && (number.equals(cNumber)) ? true : false;
			}
		}
		return isMatches;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CallLog -> id: ").append(id);
		if (!TextUtils.isEmpty(name)) {
			sb.append(", name: ").append(name);
		}
		if (!TextUtils.isEmpty(number)) {
			sb.append(", number: ").append(number);
		}
		if (!TextUtils.isEmpty(formatNumber)) {
			sb.append(", format number: ").append(formatNumber);
		}
		// Numeric fields are always printed, string fields only when non-empty; source and contact
		// never appear.
		sb.append(", type: ").append(type);
		sb.append(", date: ").append(date);
		sb.append(", duration: ").append(duration);
		sb.append(", photo id: ").append(photoId);
		if (!TextUtils.isEmpty(photoUri)) {
			sb.append(", photo uri: ").append(photoUri);
		}
		if (!TextUtils.isEmpty(location)) {
			sb.append(", location: ").append(location);
		}
		return sb.toString();
	}

}
