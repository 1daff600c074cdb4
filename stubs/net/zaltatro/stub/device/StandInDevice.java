/*
 * Stand-in for the portable WiFi device (the box at the phone's WiFi gateway), which can't be had
 * here. It speaks what ServerApi and the device screens use: one UDP JSON datagram
 * {"cmd":<ServerApi method>, <named args>} on 127.0.0.1:8090 answered by one JSON datagram, and
 * HTTP on 127.0.0.1:8080 (file_list.json, the log files, PUT /vad for a firmware package). Its
 * settings, clients, log files and upgrade state are its own and change only through those calls;
 * log files live in a temp dir made at the first start(). An installed package sets the version to
 * the one the package names; the battery drains with the uptime unless a test's own call
 * (setBattery) sets it and the charging state. start() and stop() bind and unbind the
 * ports; the settings survive a stop(), as in the device's flash.
 */
package net.zaltatro.stub.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInDevice {
    public static final int UDP_PORT = 8090;
    public static final int HTTP_PORT = 8080;
    static final String[] LOG_DIRS = {"system", "wifi", "modem"};
    static final long REBOOT_MS = 1000, SAVE_MS = 1000, INSTALL_MS = 1000;
    private static StandInDevice device;

    /** Powers the device on (once per JVM its state is made) and binds both ports. */
    public static synchronized void start() throws IOException {
        if (device == null) {
            device = new StandInDevice();
        }
        device.bind();
    }

    /** The device's own setting that asks the app to collect its logs (autolog 1), as set on the device. */
    public static synchronized void setAutoLog(boolean on) throws IOException {
        start();
        synchronized (device) {
            device.autolog = on ? 1 : 0;
        }
    }

    /** The battery level and charging state, for a test's own call; nothing else sets them. */
    public static synchronized void setBattery(int level, boolean charging) throws IOException {
        start();
        synchronized (device) {
            device.batteryLevel = level;
            device.charging = charging;
        }
    }

    /** Unbinds both ports; the settings stay for the next start(). */
    public static synchronized void stop() {
        if (device != null) {
            device.unbind();
        }
    }

    // Identity and hardware
    private final String serial = "86031204" + String.format("%07d", ProcessHandle.current().pid() % 10000000);
    private final String oemname = "UUWIFI", devtype = "U2", hardware = "HW_V1.2";
    private String version = "2.0.5", verfw = "FW_" + version;
    private final String rimei = "8603120400" + serial.substring(serial.length() - 5);
    // Radio (front "g" module and data module)
    private final int gsigint = 20, sigint = 24, rsigdbm = -85, wifisig = -42;
    // Settings
    private String ssid = "UUWIFI-" + serial.substring(serial.length() - 4), wifiPwd = "12345678";
    private int wififreq, ssidhide, powermode, firstmnc, autolog;
    private String datatype = "A", type = "", apn = "", apnnum = "", apnusr = "", apnpwd = "";
    private String gnetenb = "2;3", netenb = "2;3;4";
    // Clients (address -> MAC the device handed out)
    private final Map<String, String> clients = new LinkedHashMap<>();
    // Power and upgrade
    private long bootTime, downUntil;
    private boolean off, charging;
    private Integer batteryLevel;
    private long uploadStart, uploadLength, uploaded, uploadEnd;
    private String upgradeError;
    // Traffic served, for the rates
    private long bytesOut, bytesIn, lastRateTime, lastOut, lastIn;

    private final File storage;
    private DatagramSocket udp;
    private HttpServer http;

    private StandInDevice() throws IOException {
        storage = Files.createTempDirectory("standin-device").toFile();
        storage.deleteOnExit();
        for (String dir : LOG_DIRS) {
            new File(storage, dir).mkdirs();
        }
        boot();
    }

    private synchronized void boot() {
        off = false;
        bootTime = lastRateTime = System.currentTimeMillis();
        clients.clear();
        log("system", "boot " + oemname + " " + serial + " version " + version + " hardware " + hardware);
        log("wifi", "ap up ssid=" + ssid + " band=" + wififreq + " hidden=" + ssidhide);
        log("modem", "registered isp=" + ispid() + " sigint=" + sigint + " rsigdbm=" + rsigdbm);
    }

    private void bind() throws IOException {
        if (off) {
            boot();
        }
        if (udp == null) {
            udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", UDP_PORT));
            Thread thread = new Thread(this::serveUdp, "standin-device-udp");
            thread.setDaemon(true);
            thread.start();
        }
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            http.createContext("/", this::serveHttp);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
    }

    private void unbind() {
        if (udp != null) {
            udp.close();
            udp = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Down (rebooting or shut down): neither port answers. */
    private synchronized boolean down() {
        return off || System.currentTimeMillis() < downUntil;
    }

    private synchronized void reboot() {
        downUntil = System.currentTimeMillis() + REBOOT_MS;
        log("system", "reboot");
        boot();
        bootTime = downUntil;
    }

    // ------------------------------------------------------------------ UDP

    private void serveUdp() {
        DatagramSocket socket = udp;
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (down()) {
                    continue;
                }
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                JSONObject answer = handle(packet.getAddress(), request);
                if (answer == null) {
                    continue;
                }
                byte[] reply = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    synchronized JSONObject handle(InetAddress from, String request) {
        seen(from);
        JSONObject req;
        try {
            req = JSON.parseObject(request);
        } catch (RuntimeException e) {
            return result(400, "bad json");
        }
        String cmd = req.getString("cmd");
        switch (cmd == null ? "" : cmd) {
            case "connectDeviceUdp":
                return connect();
            case "setVpxSsidName": {
                String value = req.getString("ssid");
                if (value == null || value.isEmpty() || value.getBytes(StandardCharsets.UTF_8).length > 32) {
                    return result(400, "ssid must be 1-32 bytes");
                }
                ssid = value;
                log("wifi", "ssid=" + ssid);
                return result(200, "");
            }
            case "hideSsid": {
                int value = req.getIntValue("ssidhide");
                if (value != 0 && value != 1) {
                    return result(400, "ssidhide must be 0 or 1");
                }
                ssidhide = value;
                log("wifi", "hidden=" + ssidhide);
                return result(200, "");
            }
            case "setWifiPassword": {
                String value = req.getString("pwd");
                if (value == null || value.length() < 8 || value.length() > 63) {
                    return result(400, "WPA2 passphrase must be 8-63 characters");
                }
                wifiPwd = value;
                clients.clear();
                log("wifi", "passphrase changed, clients dropped");
                return result(200, "");
            }
            case "setWifiBand": {
                int value = req.getIntValue("wififreq");
                if (value != 0 && value != 1) {
                    return result(400, "band must be 0 (2.4GHz) or 1 (5GHz)");
                }
                wififreq = value;
                log("wifi", "band=" + wififreq);
                return result(200, "");
            }
            case "setVpxPowerMode": {
                int value = req.getIntValue("powermode");
                if (value < 0) {
                    return result(400, "powermode must be 0 or a sleep time in seconds");
                }
                powermode = value;
                log("system", "powermode=" + powermode);
                return result(200, "");
            }
            case "setVpxReboot": {
                int action = req.getIntValue("action");
                if (action == 1) {
                    reboot();
                } else if (action == 2) {
                    log("system", "shutdown");
                    off = true;
                } else {
                    return result(400, "action must be 1 (restart) or 2 (shutdown)");
                }
                return result(200, "");
            }
            case "setVpxInternetMode": {
                String value = req.getString("datatype");
                if (!Arrays.asList("A", "R", "L", "G").contains(value)) {
                    return result(400, "datatype must be A, R, L or G");
                }
                datatype = value;
                log("modem", "datatype=" + datatype);
                return result(200, "");
            }
            case "setVpxApn":
            case "setDeviceConfig": {
                if (req.containsKey("gnetenb") && (!modes(req.getString("gnetenb"), "23") || !modes(req.getString("netenb"), "234"))) {
                    return result(400, "gnetenb takes 2;3 and netenb 2;3;4");
                }
                if (req.containsKey("gnetenb")) {
                    gnetenb = req.getString("gnetenb");
                    netenb = req.getString("netenb");
                }
                type = req.getString("type") == null ? "" : req.getString("type");
                apn = nonNull(req.getString("apn"));
                apnnum = nonNull(req.getString("apnnum"));
                apnusr = nonNull(req.getString("apnusr"));
                apnpwd = nonNull(req.getString("apnpwd"));
                log("modem", cmd + " type=" + type + " apn=" + apn + " gnetenb=" + gnetenb + " netenb=" + netenb);
                return result(200, "");
            }
            case "setVpxNetSelected": {
                int value = req.getIntValue("firstmnc");
                if (value != 0 && value != 46000 && value != 46001 && value != 46003) {
                    JSONObject reply = result(400, "unknown carrier");
                    reply.put("desc", "carrier " + value + " is not supported");
                    return reply;
                }
                firstmnc = value;
                log("modem", "firstmnc=" + firstmnc + " registered isp=" + ispid());
                return result(200, "");
            }
            case "getVpxInfo":
                return selfTest(req.getString("command"));
            case "getDeviceUpgradeStatus":
                return upgradeStatus();
            default:
                return result(404, "unknown cmd " + cmd);
        }
    }

    private JSONObject connect() {
        long now = System.currentTimeMillis();
        int uptime = (int) ((now - bootTime) / 1000);
        long elapsed = Math.max(1, now - lastRateTime);
        int rateup = (int) ((bytesIn - lastIn) * 8 / elapsed), ratedown = (int) ((bytesOut - lastOut) * 8 / elapsed);
        lastRateTime = now;
        lastIn = bytesIn;
        lastOut = bytesOut;
        int battery = battery(uptime);
        JSONArray clientList = new JSONArray();
        for (Map.Entry<String, String> client : clients.entrySet()) {
            clientList.add(obj("IP", client.getKey(), "MAC", client.getValue()));
        }
        int voltage = 3400 + battery * 8;
        JSONObject data = obj("device", serial, "oemname", oemname, "devtype", devtype, "version", version,
                "verfw", verfw, "hardware", hardware, "rev", version.substring(version.lastIndexOf('.') + 1),
                "battery", battery, "charging", charging ? 1 : 0, "discharging", charging ? 0 : 1, "ecin", 0, "ecout", 180 + 40 * clients.size(),
                "voltage", voltage, "powermode", powermode,
                "gstatus", 1, "gsigint", gsigint, "getsimst", 1, "gcellid", "1F2A", "gdataup", 0, "gdatadown", 0,
                "gnettype", 2, "gnetenb", gnetenb,
                "ispid", ispid(), "ispname", ispname(ispid()), "sigint", sigint, "rsigdbm", rsigdbm,
                "nettype", netenb.contains("4") ? 4 : 3, "sigtype", netenb.contains("4") ? "LTE" : "WCDMA", "simst", 1,
                "cellid", "5C01", "dataup", rateup, "datadown", ratedown, "rate", rateup + ratedown,
                "rateup", rateup, "ratedown", ratedown, "netenb", netenb, "rimei", rimei, "rstatus", 3,
                "firstmnc", firstmnc, "datatype", datatype, "datatval", datatype, "type", type,
                "apn", apn, "apnnum", apnnum, "apnusr", apnusr, "apnpwd", apnpwd,
                "ssid", ssid, "wifipwd", wifiPwd,
                "wificonnt", clients.size(), "wifisig", wifisig, "wififreq", wififreq, "ssidhide", ssidhide,
                "clients", clientList, "uptime", uptime, "cpuusage", cpuUsage(), "autolog", autolog,
                "dataValTip", modeName(datatype), "showSigint", sigint + " (" + rsigdbm + " dBm)",
                "showWifisig", wifisig + " dBm", "showWifiCount", String.valueOf(clients.size()),
                "showWifiChannel", wififreq == 0 ? "2.4GHz" : "5GHz", "showCharging", charging ? "1" : "0",
                "showDischarging", charging ? "0" : "1", "showVoltage", voltage + " mV", "showEcin", "0 mA",
                "showEcount", (180 + 40 * clients.size()) + " mA");
        JSONObject reply = result(200, "");
        reply.put("data", data);
        return reply;
    }

    private JSONObject selfTest(String command) {
        int uptime = (int) ((System.currentTimeMillis() - bootTime) / 1000);
        Map<String, Integer> results = new LinkedHashMap<>();
        results.put("wifi_dbm", wifisig);
        results.put("2gdetect", 1);
        results.put("2gcpin", 1);
        results.put("2gcgreg", 1);
        results.put("2gcsq", gsigint);
        results.put("local_cpin", 1);
        results.put("local_cgreg", ispid() == 0 ? 0 : 1);
        results.put("local_csq", sigint);
        results.put("virtl_cpin", "R".equals(datatype) ? 1 : 0);
        results.put("virtl_cgreg", "R".equals(datatype) ? 1 : 0);
        results.put("virtl_csq", "R".equals(datatype) ? sigint : 0);
        results.put("led", 1);
        results.put("key", 0);
        results.put("sd", storage.canWrite() ? 1 : 0);
        results.put("gps", 0);
        results.put("charging", charging ? 1 : 0);
        results.put("virtl_test", "R".equals(datatype) ? 1 : 0);
        results.put("discharge", battery(uptime));
        JSONObject data = new JSONObject();
        if ("all".equals(command)) {
            data.putAll(results);
        } else if (results.containsKey(command)) {
            data.put(command, results.get(command));
        } else {
            return result(400, "unknown test " + command);
        }
        JSONObject reply = result(200, "");
        reply.put("data", data);
        return reply;
    }

    /**
     * 0 idle, 3 uploading, 4 saving (then installing at 100), 5 done after the reboot, 2 failed.
     * The request that finds the install over restarts the device and gets no reply.
     */
    private JSONObject upgradeStatus() {
        long now = System.currentTimeMillis();
        int state, progress;
        if (upgradeError != null) {
            state = 2;
            progress = 0;
        } else if (uploadStart == 0) {
            state = 0;
            progress = 0;
        } else if (uploadEnd == 0) {
            state = 3;
            progress = uploadLength > 0 ? (int) (uploaded * 100 / uploadLength) : 0;
        } else if (now < uploadEnd + SAVE_MS + INSTALL_MS) {
            state = 4;
            progress = (int) Math.min(100, (now - uploadEnd) * 100 / SAVE_MS);
        } else {
            if (bootTime < uploadEnd + SAVE_MS + INSTALL_MS) {
                install();
                reboot();
                return null;
            }
            state = 5;
            progress = 100;
        }
        JSONObject reply = result(upgradeError == null ? 200 : 500, upgradeError == null ? "" : upgradeError);
        reply.put("state", state);
        reply.put("progress", progress);
        return reply;
    }

    /** Installs the uploaded package: the device runs the version the package says it is. */
    private void install() {
        try {
            Matcher named = Pattern.compile("version=([0-9.]+)").matcher(
                    new String(Files.readAllBytes(new File(storage, "vad.pkg").toPath()), StandardCharsets.ISO_8859_1));
            if (named.find()) {
                version = named.group(1);
                verfw = "FW_" + version;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        log("system", "firmware " + version + " installed, restarting");
    }

    // ------------------------------------------------------------------ HTTP

    private void serveHttp(HttpExchange exchange) throws IOException {
        try {
            if (down()) {
                exchange.close();
                return;
            }
            synchronized (this) {
                seen(exchange.getRemoteAddress().getAddress());
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("GET".equals(method) && path.equals("/file_list.json")) {
                String dir = query != null && query.startsWith("dir=") ? query.substring(4) : null;
                sendJson(exchange, dir == null ? listDirs() : listLogs(dir));
            } else if ("GET".equals(method) && path.matches("/[^/]+/[^/]+")) {
                sendFile(exchange, path.substring(1).split("/"));
            } else if ("PUT".equals(method) && path.equals("/vad")) {
                receivePackage(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0, 9);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject listDirs() {
        JSONArray files = new JSONArray();
        for (String dir : LOG_DIRS) {
            files.add(obj("name", dir, "type", "dir"));
        }
        return obj("file_num", files.size(), "files", files);
    }

    private synchronized JSONObject listLogs(String dir) {
        File[] logs = Arrays.asList(LOG_DIRS).contains(dir) ? new File(storage, dir).listFiles() : null;
        if (logs == null) {
            return obj("file_num", 0, "files", new JSONArray());
        }
        Arrays.sort(logs);
        JSONArray files = new JSONArray();
        for (File log : logs) {
            files.add(obj("name", log.getName(), "type", "log"));
        }
        return obj("file_num", files.size(), "files", files);
    }

    private void sendFile(HttpExchange exchange, String[] parts) throws IOException {
        byte[] body;
        synchronized (this) {
            File file = new File(new File(storage, parts[0]), parts[1]);
            if (!Arrays.asList(LOG_DIRS).contains(parts[0]) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0, 9);
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(bounds[1]));
            if (from >= body.length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(exchange, 416, "text/plain", new byte[0], 0, 0);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(exchange, 206, "text/plain", body, from, to + 1 - from);
        } else {
            send(exchange, 200, "text/plain", body, 0, body.length);
        }
    }

    private void receivePackage(HttpExchange exchange) throws IOException {
        String length = exchange.getRequestHeaders().getFirst("Content-Length");
        synchronized (this) {
            uploadStart = System.currentTimeMillis();
            uploadLength = length == null ? -1 : Long.parseLong(length);
            uploaded = uploadEnd = 0;
            upgradeError = null;
            log("system", "firmware upload started, " + uploadLength + " bytes");
        }
        File target = new File(storage, "vad.pkg");
        try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                synchronized (this) {
                    uploaded += len;
                    bytesIn += len;
                }
            }
        }
        JSONObject reply;
        synchronized (this) {
            if (uploaded == 0 || (uploadLength > 0 && uploaded != uploadLength)) {
                upgradeError = uploaded == 0 ? "empty package" : "package truncated";
                reply = result(400, upgradeError);
            } else {
                uploadEnd = System.currentTimeMillis();
                reply = result(200, "");
            }
            log("system", "firmware upload ended, " + uploaded + " bytes, code " + reply.getIntValue("code"));
        }
        sendJson(exchange, reply);
    }

    private void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json", body, 0, body.length);
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body, int offset, int length) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, offset, length);
            }
        }
        synchronized (this) {
            bytesOut += length;
        }
    }

    // ------------------------------------------------------------------ state helpers

    /** A station that talks to the device is one of its WiFi clients; the MAC is its lease's. */
    private void seen(InetAddress address) {
        String ip = address.getHostAddress();
        if (!clients.containsKey(ip)) {
            byte[] raw = address.getAddress();
            clients.put(ip, String.format("02:5A:%02X:%02X:%02X:%02X", raw[0] & 0xFF, raw[1] & 0xFF, raw[2] & 0xFF, raw[3] & 0xFF));
            log("wifi", "client " + ip + " " + clients.get(ip));
        }
    }

    private int ispid() {
        return firstmnc == 0 ? 46000 : firstmnc;
    }

    private static String ispname(int ispid) {
        return ispid == 46001 ? "CHN-UNICOM" : ispid == 46003 ? "CHN-CT" : "CHINA MOBILE";
    }

    private static String modeName(String datatype) {
        return "R".equals(datatype) ? "Remote SIM" : "L".equals(datatype) ? "Local SIM" : "G".equals(datatype) ? "Dial at boot" : "Auto";
    }

    /** As a test set it, else full at boot, one percent less every ten minutes on battery. */
    private int battery(int uptime) {
        return batteryLevel != null ? batteryLevel : Math.max(5, 100 - uptime / 600);
    }

    private static int cpuUsage() {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        double load = os instanceof com.sun.management.OperatingSystemMXBean
                ? ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuLoad() : -1;
        return load < 0 ? 0 : (int) Math.round(load * 100);
    }

    private static boolean modes(String value, String allowed) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (String mode : value.split(";")) {
            if (mode.length() != 1 || allowed.indexOf(mode.charAt(0)) < 0) {
                return false;
            }
        }
        return true;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** Appends a time-stamped line to the dir's current log file. */
    private void log(String dir, String line) {
        File file = new File(new File(storage, dir), dir + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject result(int code, String reason) {
        return obj("code", code, "reason", reason);
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }
}
