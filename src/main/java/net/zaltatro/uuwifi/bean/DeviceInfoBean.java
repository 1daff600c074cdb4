/*
 * Holds a parsed reply from the device: a result code, a raw reason and a DataBean with its state,
 * with onReason choosing the text to show. DataBean and its ClientsBean items move by Java
 * serialization rather than a Parcel. For that reason no write or read order has to be kept in
 * step when a field is added.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.uuwifi.AppUtils;

/**
 * Reply of the device with its state. The device answers code 200 or 0 on success. Code stays -1
 * until the response sets it.
 */
public class DeviceInfoBean {

    private int code = -1;
    /**
     * Empty rather than null by default, so onReason returns "" when no mapped message or reason
     * exists, unless setReason was given null.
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
     * Null when the reply carries no data object, so callers check it before reading the state.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A message mapped from the code takes precedence. The raw reason is returned only when no
     * message is found for that code.
     */
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        // A null or empty mapped message both fall back to the raw reason.
        if (TextUtils.isEmpty(msg)) {
            return reason;
        } else {
            return msg;
        }
    }

    /**
     * State of the device: identity, power, the two radio modules, data mode, Wi-Fi and system.
     * Serializable so it can be passed in Intents.
     */
    public static class DataBean implements Serializable {

        /**
         * No serialVersionUID is declared, so Java serialization derives one from the class shape.
         * Changing the field set changes it, and serialized instances of the older shape then fail
         * to deserialize.
         */
        private String device;
        private String oemname;
        private String devtype;
        private String version;
        private String verfw;
        private String hardware;
        private String rev;
        /**
         * The int readings stay 0 unless the reply sets them, so a reading of 0 cannot be told
         * apart from a missing one. String fields stay null instead.
         */
        private int battery;
        private int charging;
        private int discharging;
        private int ecin;
        private int ecout;
        private int voltage;
        private int powermode;
        private int gstatus;
        private int gsigint;
        private int getsimst;
        private String gcellid;
        private int gdataup;
        private int gdatadown;
        private int gnettype;
        private String gnetenb;
        private int ispid;
        private String ispname;
        private int sigint;
        private int rsigdbm;
        private int nettype;
        private String sigtype;
        private int simst;
        private String cellid;
        private int dataup;
        private int datadown;
        private int rate;
        private int rateup;
        private int ratedown;
        private String netenb;
        private String rimei;
        private int rstatus;
        private int firstmnc;
        private String datatype;
        private String datatval;
        private String type;
        private String apn;
        private String apnnum;
        private String apnusr;
        /**
         * No field is transient, so this value is serialized with the rest of DataBean whenever
         * the bean is put in an Intent.
         */
        private String apnpwd;
        private int wificonnt;
        private int wifisig;
        private int wififreq;
        private int ssidhide;
        /**
         * Java serialization needs the runtime list to be Serializable as well as its ClientsBean
         * items. An ArrayList qualifies; a list type that is not Serializable makes writing the
         * whole DataBean fail. The list stays null when the reply omits it.
         */
        private List<ClientsBean> clients;
        private int uptime;
        private int cpuusage;
        private int autolog;
        private String dataValTip;
        private String showSigint;
        private String showWifisig;
        private String showWifiCount;
        private String showWifiChannel;
        private String showCharging;
        private String showDischarging;
        private String showVoltage;
        private String showEcin;
        private String showEcount;

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getOemname() {
            return oemname;
        }

        public void setOemname(String oemname) {
            this.oemname = oemname;
        }

        public String getDevtype() {
            return devtype;
        }

        public void setDevtype(String devtype) {
            this.devtype = devtype;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVerfw() {
            return verfw;
        }

        public void setVerfw(String verfw) {
            this.verfw = verfw;
        }

        public String getHardware() {
            return hardware;
        }

        public void setHardware(String hardware) {
            this.hardware = hardware;
        }

        public String getRev() {
            return rev;
        }

        public void setRev(String rev) {
            this.rev = rev;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public int getCharging() {
            return charging;
        }

        public void setCharging(int charging) {
            this.charging = charging;
        }

        public int getDischarging() {
            return discharging;
        }

        public void setDischarging(int discharging) {
            this.discharging = discharging;
        }

        public int getEcin() {
            return ecin;
        }

        public void setEcin(int ecin) {
            this.ecin = ecin;
        }

        public int getEcout() {
            return ecout;
        }

        public void setEcout(int ecout) {
            this.ecout = ecout;
        }

        public int getVoltage() {
            return voltage;
        }

        public void setVoltage(int voltage) {
            this.voltage = voltage;
        }

        public int getPowermode() {
            return powermode;
        }

        public void setPowermode(int powermode) {
            this.powermode = powermode;
        }

        public int getGstatus() {
            return gstatus;
        }

        public void setGstatus(int gstatus) {
            this.gstatus = gstatus;
        }

        public int getGsigint() {
            return gsigint;
        }

        public void setGsigint(int gsigint) {
            this.gsigint = gsigint;
        }

        /**
         * The doubled get follows the JavaBeans rule for a field named getsimst, so introspection
         * sees the property as getsimst. Renaming this getter changes that property name.
         */
        public int getGetsimst() {
            return getsimst;
        }

        public void setGetsimst(int getsimst) {
            this.getsimst = getsimst;
        }

        public String getGcellid() {
            return gcellid;
        }

        public void setGcellid(String gcellid) {
            this.gcellid = gcellid;
        }

        public int getGdataup() {
            return gdataup;
        }

        public void setGdataup(int gdataup) {
            this.gdataup = gdataup;
        }

        public int getGdatadown() {
            return gdatadown;
        }

        public void setGdatadown(int gdatadown) {
            this.gdatadown = gdatadown;
        }

        public int getGnettype() {
            return gnettype;
        }

        public void setGnettype(int gnettype) {
            this.gnettype = gnettype;
        }

        public String getGnetenb() {
            return gnetenb;
        }

        public void setGnetenb(String gnetenb) {
            this.gnetenb = gnetenb;
        }

        public int getIspid() {
            return ispid;
        }

        public void setIspid(int ispid) {
            this.ispid = ispid;
        }

        public String getIspname() {
            return ispname;
        }

        public void setIspname(String ispname) {
            this.ispname = ispname;
        }

        public int getSigint() {
            return sigint;
        }

        public void setSigint(int sigint) {
            this.sigint = sigint;
        }

        public int getRsigdbm() {
            return rsigdbm;
        }

        public void setRsigdbm(int rsigdbm) {
            this.rsigdbm = rsigdbm;
        }

        public int getNettype() {
            return nettype;
        }

        public void setNettype(int nettype) {
            this.nettype = nettype;
        }

        public String getSigtype() {
            return sigtype;
        }

        public void setSigtype(String sigtype) {
            this.sigtype = sigtype;
        }

        public int getSimst() {
            return simst;
        }

        public void setSimst(int simst) {
            this.simst = simst;
        }

        public String getCellid() {
            return cellid;
        }

        public void setCellid(String cellid) {
            this.cellid = cellid;
        }

        public int getDataup() {
            return dataup;
        }

        public void setDataup(int dataup) {
            this.dataup = dataup;
        }

        public int getDatadown() {
            return datadown;
        }

        public void setDatadown(int datadown) {
            this.datadown = datadown;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getRateup() {
            return rateup;
        }

        public void setRateup(int rateup) {
            this.rateup = rateup;
        }

        public int getRatedown() {
            return ratedown;
        }

        public void setRatedown(int ratedown) {
            this.ratedown = ratedown;
        }

        public String getNetenb() {
            return netenb;
        }

        public void setNetenb(String netenb) {
            this.netenb = netenb;
        }

        public String getRimei() {
            return rimei;
        }

        public void setRimei(String rimei) {
            this.rimei = rimei;
        }

        public int getRstatus() {
            return rstatus;
        }

        public void setRstatus(int rstatus) {
            this.rstatus = rstatus;
        }

        public int getFirstmnc() {
            return firstmnc;
        }

        public void setFirstmnc(int firstmnc) {
            this.firstmnc = firstmnc;
        }

        public String getDatatype() {
            return datatype;
        }

        public void setDatatype(String datatype) {
            this.datatype = datatype;
        }

        public String getDatatval() {
            return datatval;
        }

        public void setDatatval(String datatval) {
            this.datatval = datatval;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getApn() {
            return apn;
        }

        public void setApn(String apn) {
            this.apn = apn;
        }

        public String getApnnum() {
            return apnnum;
        }

        public void setApnnum(String apnnum) {
            this.apnnum = apnnum;
        }

        public String getApnusr() {
            return apnusr;
        }

        public void setApnusr(String apnusr) {
            this.apnusr = apnusr;
        }

        public String getApnpwd() {
            return apnpwd;
        }

        public void setApnpwd(String apnpwd) {
            this.apnpwd = apnpwd;
        }

        public int getWificonnt() {
            return wificonnt;
        }

        public void setWificonnt(int wificonnt) {
            this.wificonnt = wificonnt;
        }

        public int getWifisig() {
            return wifisig;
        }

        public void setWifisig(int wifisig) {
            this.wifisig = wifisig;
        }

        public int getWififreq() {
            return wififreq;
        }

        public void setWififreq(int wififreq) {
            this.wififreq = wififreq;
        }

        public int getSsidhide() {
            return ssidhide;
        }

        public void setSsidhide(int ssidhide) {
            this.ssidhide = ssidhide;
        }

        public List<ClientsBean> getClients() {
            return clients;
        }

        public void setClients(List<ClientsBean> clients) {
            this.clients = clients;
        }

        public int getUptime() {
            return uptime;
        }

        public void setUptime(int uptime) {
            this.uptime = uptime;
        }

        public int getCpuusage() {
            return cpuusage;
        }

        public void setCpuusage(int cpuusage) {
            this.cpuusage = cpuusage;
        }

        public int getAutolog() {
            return autolog;
        }

        public void setAutolog(int autolog) {
            this.autolog = autolog;
        }

        public String getDataValTip() {
            return dataValTip;
        }

        public void setDataValTip(String dataValTip) {
            this.dataValTip = dataValTip;
        }

        public String getShowSigint() {
            return showSigint;
        }

        public void setShowSigint(String showSigint) {
            this.showSigint = showSigint;
        }

        public String getShowWifisig() {
            return showWifisig;
        }

        public void setShowWifisig(String showWifisig) {
            this.showWifisig = showWifisig;
        }

        public String getShowWifiCount() {
            return showWifiCount;
        }

        public void setShowWifiCount(String showWifiCount) {
            this.showWifiCount = showWifiCount;
        }

        public String getShowWifiChannel() {
            return showWifiChannel;
        }

        public void setShowWifiChannel(String showWifiChannel) {
            this.showWifiChannel = showWifiChannel;
        }

        public String getShowCharging() {
            return showCharging;
        }

        public void setShowCharging(String showCharging) {
            this.showCharging = showCharging;
        }

        public String getShowDischarging() {
            return showDischarging;
        }

        public void setShowDischarging(String showDischarging) {
            this.showDischarging = showDischarging;
        }

        public String getShowVoltage() {
            return showVoltage;
        }

        public void setShowVoltage(String showVoltage) {
            this.showVoltage = showVoltage;
        }

        public String getShowEcin() {
            return showEcin;
        }

        public void setShowEcin(String showEcin) {
            this.showEcin = showEcin;
        }

        public String getShowEcount() {
            return showEcount;
        }

        public void setShowEcount(String showEcount) {
            this.showEcount = showEcount;
        }

        /**
         * A client connected to the device's Wi-Fi.
         */
        public static class ClientsBean implements Serializable {

            /**
             * With getIP and setIP, java.beans.Introspector names the property IP rather than iP,
             * because its first two letters are capitals. The same holds for MAC.
             */
            private String IP;
            private String MAC;

            public String getIP() {
                return IP;
            }

            public void setIP(String IP) {
                this.IP = IP;
            }

            public String getMAC() {
                return MAC;
            }

            public void setMAC(String MAC) {
                this.MAC = MAC;
            }
        }
    }
}
