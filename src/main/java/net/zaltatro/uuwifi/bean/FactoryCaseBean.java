/*
 * Holds a factory test reply as a status code plus one nested group of eighteen int results. All
 * of them are read and written through plain accessors, with no checks or conversions.
 */
package net.zaltatro.uuwifi.bean;

/**
 * Reply of the device to a factory self-test. Code stays -1 until the response sets it.
 */
public class FactoryCaseBean {

    /**
     * The -1 start lets a caller tell a reply that never set the code apart from one whose code is
     * 0, which is the int default.
     */
    private int code = -1;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null until setData is called, so a reply without results leaves getData returning null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Test results; DeviceFactoryActivity reads each through its getter by name.
     */
    public static class DataBean {

        /**
         * Every result here is a primitive int, so any result the reply leaves out reads as 0.
         * That 0 cannot be told apart from a real zero result.
         */
        private int wifi_dbm;
        /**
         * Java names can't begin with a digit, so the 2G results carry a leading underscore, and
         * their accessors keep it, as in get_2gdetect and set_2gdetect.
         */
        private int _2gdetect;
        private int _2gcpin;
        private int _2gcgreg;
        private int _2gcsq;
        /**
         * Three groups share the same cpin, cgreg and csq trio: the 2G group above, this local
         * group and the virtl group below. Keep all three in step when adding a member to the
         * trio.
         */
        private int local_cpin;
        private int local_cgreg;
        private int local_csq;
        private int virtl_cpin;
        private int virtl_cgreg;
        private int virtl_csq;
        /**
         * The hardware checks from here on, and wifi_dbm above, each stand alone and have no
         * counterpart in the other groups.
         */
        private int led;
        private int key;
        private int sd;
        private int gps;
        private int charging;
        private int virtl_test;
        private int discharge;

        public int getWifi_dbm() {
            return wifi_dbm;
        }

        public void setWifi_dbm(int wifi_dbm) {
            this.wifi_dbm = wifi_dbm;
        }

        public int get_2gdetect() {
            return _2gdetect;
        }

        public void set_2gdetect(int _2gdetect) {
            this._2gdetect = _2gdetect;
        }

        public int get_2gcpin() {
            return _2gcpin;
        }

        public void set_2gcpin(int _2gcpin) {
            this._2gcpin = _2gcpin;
        }

        public int get_2gcgreg() {
            return _2gcgreg;
        }

        public void set_2gcgreg(int _2gcgreg) {
            this._2gcgreg = _2gcgreg;
        }

        public int get_2gcsq() {
            return _2gcsq;
        }

        public void set_2gcsq(int _2gcsq) {
            this._2gcsq = _2gcsq;
        }

        public int getLocal_cpin() {
            return local_cpin;
        }

        public void setLocal_cpin(int local_cpin) {
            this.local_cpin = local_cpin;
        }

        public int getLocal_cgreg() {
            return local_cgreg;
        }

        public void setLocal_cgreg(int local_cgreg) {
            this.local_cgreg = local_cgreg;
        }

        public int getLocal_csq() {
            return local_csq;
        }

        public void setLocal_csq(int local_csq) {
            this.local_csq = local_csq;
        }

        public int getVirtl_cpin() {
            return virtl_cpin;
        }

        public void setVirtl_cpin(int virtl_cpin) {
            this.virtl_cpin = virtl_cpin;
        }

        public int getVirtl_cgreg() {
            return virtl_cgreg;
        }

        public void setVirtl_cgreg(int virtl_cgreg) {
            this.virtl_cgreg = virtl_cgreg;
        }

        public int getVirtl_csq() {
            return virtl_csq;
        }

        public void setVirtl_csq(int virtl_csq) {
            this.virtl_csq = virtl_csq;
        }

        public int getLed() {
            return led;
        }

        public void setLed(int led) {
            this.led = led;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int getSd() {
            return sd;
        }

        public void setSd(int sd) {
            this.sd = sd;
        }

        public int getGps() {
            return gps;
        }

        public void setGps(int gps) {
            this.gps = gps;
        }

        public int getCharging() {
            return charging;
        }

        public void setCharging(int charging) {
            this.charging = charging;
        }

        public int getVirtl_test() {
            return virtl_test;
        }

        public void setVirtl_test(int virtl_test) {
            this.virtl_test = virtl_test;
        }

        public int getDischarge() {
            return discharge;
        }

        public void setDischarge(int discharge) {
            this.discharge = discharge;
        }
    }
}
