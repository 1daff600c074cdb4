package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Response bean holding only a result code and a reason. Serializable so it can be sent in a
 * broadcast. Code stays -1 until the response sets it.
 */
public class CommonBean implements Serializable {

    public int code = -1;
    public String reason = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * A message mapped from the code takes precedence. The raw reason is returned only when no
     * message is found for that code.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }
}
