/*
 * String-backed enums for pack, log, payment, order, version and URI scheme kinds. Each constant
 * keeps a fixed string that toString returns, so string concatenation or String.valueOf gives that
 * string and not the constant name: PAY_WX yields "WEIXIN" and VERSION_ANDROID yields "APPADR".
 * name() and valueOf still use the Java identifiers, so turning a received string back into a
 * constant means comparing it with toString.
 */
package net.zaltatro.uuwifi;

public class EnumTypes
{

    public enum  PackType
    {
        PACK_ACCOUNT("PACK_ACCOUNT"),
        PACK_DEVICE("PACK_DEVICE");


        private final String type;

        private PackType(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type;
        }
    }
    public enum  LogType
    {
        LOG_CRASH("CRASH"),
        LOG_DEVICE("DEVICE"),
        LoG_APP("APP");


        private final String type;

        private LogType(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type;
        }

    }

    public enum  PayType
    {
        PAY_ACCOUNT("ACTPAY"),
        PAY_ALI("ALIPAY"),
        PAY_WX("WEIXIN"),
        PAY_SHARE("SHARE");


        private final String type;

        private PayType(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type;
        }

    }

    public enum  OrderType
    {
        ORDER_PKG("PKG"),
        ORDER_RENT("RENT"),
        ORDER_BAL("BAL"),
        ORDER_DATAPKG("DATAPKG");


        private final String type;

        private OrderType(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type;
        }

    }

    public enum  VersionType
    {
        VERSION_UUWIFIPHONE("A"),
        VERSION_DEVICE("D"),
        VERSION_UUWIFIDATA("APPADRDATA"),
        VERSION_ANDFIX("Andfix"),
        VERSION_ANDROID("APPADR");


        private final String type;

        private VersionType(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type;
        }

    }

    public enum  SchemeType
    {
        SCHEME_WEIXIN("weixin://"),
        SCHEME_ALIPAYS("alipays://"),
        SCHEME_MAILTO("mailto://"),
        SCHEME_TEL("tel://");


        private final String type;

        private SchemeType(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type;
        }

    }

}
