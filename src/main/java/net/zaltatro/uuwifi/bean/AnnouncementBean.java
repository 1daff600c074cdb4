/*
 * Holds a parsed announcements reply: a result code, a raw reason and a list of MsgBean items,
 * with onReason choosing the text to show. Each MsgBean can travel through a Parcel or through
 * Java serialization. In a Parcel, writeToParcel and the Parcel constructor move the fields one by
 * one in a single fixed order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean for the announcements, newest first. Code stays -1 until the response sets it.
 */
public class AnnouncementBean {

    private int code = -1;
    /**
     * Starts as an empty string rather than null, so onReason yields "" when neither a mapped
     * message nor a reason is present, unless setReason was given null.
     */
    private String reason = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Stays null, not empty, when the reply carries no list or the setter is never called, so
     * callers check for null before iterating.
     */
    private List<MsgBean> msgList;

    public List<MsgBean> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MsgBean> msgList) {
        this.msgList = msgList;
    }

    /**
     * A message mapped from the code takes precedence. The raw reason is returned only when no
     * message is found for that code.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        // TextUtils.isEmpty treats a null and a zero-length message alike, so either one falls
        // through to the raw reason.
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    /**
     * One announcement. Parcelable for list extras and Serializable so the latest one can be
     * stored in the preferences.
     */
    public static class MsgBean implements Parcelable, Serializable {

        /**
         * No serialVersionUID is declared, so Java serialization derives one from the class shape.
         * Adding, removing or retyping a field changes it, and a MsgBean stored before the change
         * would then fail to deserialize.
         */
        private int msgId;
        private String baseType;
        private String contentType;
        private String title;
        private String content;
        /**
         * Moved with writeLong and readLong, so the full 64-bit value survives the Parcel.
         */
        private long msgTime;

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public String getBaseType() {
            return baseType;
        }

        public void setBaseType(String baseType) {
            this.baseType = baseType;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        @Override
        public int describeContents() {
            // Zero says the Parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order and these types are the Parcel layout: the Parcel constructor must read
            // an int, four strings and a long in exactly this sequence, or every later field comes
            // back shifted.
            dest.writeInt(this.msgId);
            dest.writeString(this.baseType);
            dest.writeString(this.contentType);
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeLong(this.msgTime);
        }

        public MsgBean() {
        }

        protected MsgBean(Parcel in) {
            // Reads in the same order writeToParcel wrote; a field added there must be added here
            // at the same position.
            this.msgId = in.readInt();
            this.baseType = in.readString();
            this.contentType = in.readString();
            this.title = in.readString();
            this.content = in.readString();
            this.msgTime = in.readLong();
        }

        /**
         * The Parcelable machinery finds this object by the exact name CREATOR, so it must stay
         * public, static and final under that name.
         */
        public static final Parcelable.Creator<MsgBean> CREATOR = new Parcelable.Creator<MsgBean>() {
            @Override
            public MsgBean createFromParcel(Parcel source) {
                return new MsgBean(source);
            }

            @Override
            public MsgBean[] newArray(int size) {
                // Returns an array of nulls that the caller fills.
                return new MsgBean[size];
            }
        };
    }
}
