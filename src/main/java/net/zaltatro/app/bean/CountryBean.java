/*
 * Serializable country entry holding code name, display name, abbreviation, dialing code and flag
 * resource id, with sort helpers that take the first pinyin initial of the code name through
 * PinyinUtils.
 */
package net.zaltatro.app.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.zaltatro.app.io.PinyinUtils;

public class CountryBean implements Serializable {

	/** 国家代码名称 */
	private String codeName;
	/** 国家名称 */
	private String name;
	/** 英文缩写 */
	private String abbreviation;
	/** 区号 */
	private int code;
	/** 国旗图片资源ID */
	private int resId;

	/** 获取国家代码名称的拼音首字母(小写) */
	public char getPinyinInitial() {
		// Lower-cased here but not in getSortLetter; an empty codeName makes charAt(0) throw.
		return PinyinUtils.getInstance().toPinyinString(codeName).toLowerCase().charAt(0);
	}

	/** 获取国家代码名称的拼音首字母，'_' 视为空格 */
	public char getSortLetter() {
		char letter = PinyinUtils.getInstance().toPinyinString(codeName).charAt(0);
		// A '_' becomes a space, which comes before every letter in char order.
		if (letter == '_') {
			letter = ' ';
		}
		return letter;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getName() {
		if ((name != null) && !TextUtils.isEmpty(name)) {
			// Only a leading underscore triggers stripping, and then every underscore goes: "_A_B"
			// gives "AB", while "A_B" is returned unchanged.
			if (name.startsWith("_")) {
				return name.replace("_", "");
			}
			return name;
		}
		return "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int flagId) {
		this.resId = flagId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CountryBean -> { name code:");
		sb.append(codeName).append("; name:").append(name).append(";\n");
		sb.append(" abbreviation:").append(abbreviation).append("; code:");
		sb.append(code).append("; res id:").append(resId).append(" }");
		return sb.toString();
	}

}
