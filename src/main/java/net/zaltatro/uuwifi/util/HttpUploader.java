/*
 * Sends a multipart/form-data POST holding text fields and files and returns the response body as
 * one string. Creating the singleton installs a TLS socket factory, built from the platform's
 * default trust store, as the process-wide default for HttpsURLConnection. One random boundary is
 * generated per instance, so every post through the singleton reuses it. post writes all text
 * parts, then each file part, then the closing boundary, and only then reads the response; any
 * exception turns the result into an empty string.
 */
package net.zaltatro.uuwifi.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

//CHECKSTYLE:OFF
public class HttpUploader {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile HttpUploader instance;
    private String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
    private String PREFIX = "--", LINEND = "\r\n";
    private String MULTIPART_FROM_DATA = "multipart/form-data";
    private String CHARSET = "UTF-8";

    /**
     * Setting the default factory affects every later HttpsURLConnection in the process, not only
     * those made here; if any step throws, the exception is printed and the previous default
     * stays.
     */
    private HttpUploader() {

        try {
            //创建一个信任实例（使用系统默认的证书校验）
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] tm = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tm, new java.security.SecureRandom());
            //从上述SSLContext对象中得到SSLSocketFactory对象
            SSLSocketFactory ssf = sc.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(ssf);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from each building one.
     */
    public static HttpUploader getInstance() {
        if (instance == null) {
            synchronized (HttpUploader.class) {
                if (instance == null) {
                    instance = new HttpUploader();
                }
            }
        }
        return instance;
    }

    /**
     * files maps the filename sent to the server to the File whose bytes are sent, and each file
     * part uses the field name file; a null params throws inside the try and yields an empty
     * string.
     */
    public String post(String url, Map<String, String> params,Map<String,File> files) {
        String response = "";
        HttpURLConnection conn = null;
        DataOutputStream os = null;
        try {

            URL uri = new URL(url);
            conn = (HttpURLConnection) uri.openConnection();
            // 5 s to connect and 8 s between reads; a timeout surfaces as an exception and an
            // empty result.
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            // Request properties must be set before getOutputStream is called, since that call
            // opens the connection.
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            StringBuilder sb = new StringBuilder();
            // Each field becomes a part made of a boundary line, three header lines, a blank line,
            // the value and a CRLF; for a field a=1 the body holds --BOUNDARY, the headers with
            // name="a", an empty line, then 1.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                //先上传字段

                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                sb.append(entry.getValue());
                sb.append(LINEND);

            }
            os = new DataOutputStream(conn.getOutputStream());
            // All text parts are buffered in sb and written in one call before any file data.
            os.write(sb.toString().getBytes());

            //上传文件
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    if (file == null || file.getValue() == null) {
                        continue;
                    }
                    // Clearing the builder keeps the field text from being written again with each
                    // file header.
                    sb.setLength(0);
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINEND);
                    sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getKey() + "\"" + LINEND);
                    sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                    sb.append(LINEND);
                    os.write(sb.toString().getBytes());

                    // File content is copied in 1 KB chunks straight into the request body, and
                    // the inner finally closes the file even if a read fails.
                    InputStream is = new FileInputStream(file.getValue()); //通过文件路径获取一个FileInputStream
                    try {
                    byte[] bytes = new byte[1024];
                    int len ;              //读取到的数据长度
                    while ((len = is.read(bytes)) != -1) {
                        os.write(bytes, 0, len);

                    }
                    } finally {
                    is.close();
                    }
                    // The CRLF ends this part's content before the next boundary line.
                    os.write(LINEND.getBytes());
                }
            }

            //结束 写入结束标志
            os.write((PREFIX + BOUNDARY + PREFIX + LINEND).getBytes());
            //得到响应码
            int res = conn.getResponseCode();
            // HttpURLConnection.getInputStream throws an IOException for error statuses such as
            // 404 or 500, so those end in the catch block and return an empty string.
            InputStream is = conn.getInputStream();
            InputStreamReader inreader = new InputStreamReader(is);
            BufferedReader buireader = new BufferedReader(inreader);
            String line;

            // readLine strips line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = buireader.readLine()) != null) {
                response += line;
            }
            if (res == 200) {
                int ch;
                StringBuilder builder = new StringBuilder();
                while ((ch = is.read()) != -1) {
                    builder.append((char) ch);
                }
            }
            buireader.close();
            inreader.close();
            is.close();
            os.flush();
            os.close();
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one after part of the body was read, discards that text and
            // returns an empty string.
            response = "";
        } finally {
            // Runs on success and failure alike, so the stream is closed and the connection
            // released either way.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
