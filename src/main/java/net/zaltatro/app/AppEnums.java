/*
 * Groups the enums shared across the app: the origin of a contact, the origin of a call-log entry,
 * and media kinds whose toString returns a lowercase type word.
 */
package net.zaltatro.app;

/**
 * 项目中统一使用的枚举常量
 */
public class AppEnums {

	/** 联系人来源 */
	public enum ContactSource {
		CONTACT_LOCAL, CONTACT_LOG, CONTACT_CORPORATE, CONTACT_CREATE
	}

	/** 通话记录来源 */
	public enum CallLogSource {
		LOG_LOCAL, LOG_SIP_CONTACT, LOG_SIP_CORPORATE, LOG_SIP_CREATE
	}

	/** 多媒体文件类型 */
	public enum MediaType {
		Media_Image("image"), Media_Audio("audio"), Media_vedio("video");

		private String type = null;

		MediaType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

}
