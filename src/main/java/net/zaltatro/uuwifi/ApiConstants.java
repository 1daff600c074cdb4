/*
 * Static constant holders: a shared text value, three code prefixes that SipHelper.removePrefix
 * strips from SIP user parts, and WeChat app settings.
 */
package net.zaltatro.uuwifi;

public interface ApiConstants
{

    class EmptyConstants
    {
        public static final CharSequence emptyText = "";
    }

    class  CodePrefixes
    {
        public static String  prefixCodeB = "99081";
        public static String  prefixCodeA = "99080";
        public static String  prefixCodeC = "99082";
    }

    class  WeChatConfig
    {
        public static String  wechatAppId = "YOUR_WECHAT_APP_ID";
        public static String  wechatAppSecret ="";
    }
}
