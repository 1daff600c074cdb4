/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), whose SDK no registry here serves and
 * whose payment can't be made from here. Only the members the app calls. Every payment answers
 * unpaid: Alipay's result string with resultStatus 6001 (the user cancelled). Only a test's own
 * call to setResultForTest gives another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={user cancelled};result={}";

    private static String result = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Returns the result string in Alipay's form: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        return result;
    }

    /** For tests only: the result string that later payments return (null restores unpaid). */
    static void setResultForTest(String answer) {
        result = answer == null ? UNPAID : answer;
    }
}
