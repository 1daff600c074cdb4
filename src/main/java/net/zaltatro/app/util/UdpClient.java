package net.zaltatro.app.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.zaltatro.app.log.LogWriter;

/**
 * UDP 客户端,发送UDP消息到指定地址，并回复这个地址的消息
 * after call {@link #sendUdpMessage(String, int, String)} or {@link #sendUdpMessageWithTimeout(String, int, String, int)},
 * you can get the response(String).
 */

public class UdpClient {

    /**
     * Created on first use and shared by every call until a receive fails, so a reply read here is whatever datagram
     * next reaches this socket's port.
     */
    private static DatagramSocket socket = null;

    /**
     *  发送UDP消息到指定地址
     * @param sendAddress 发送消息地址
     * @param sendPort 发送消息端口
     * @param sendMsg 要发送的消息
     * @return String 通过UDP连接返回的消息
     * @throws IOException
     */
    public static String sendUdpMessage(String sendAddress, int sendPort, String sendMsg) throws IOException {
        // The default wait for a reply is 2 * 1000 = 2000 ms.
        return sendUdpMessageWithTimeout(sendAddress, sendPort, sendMsg, 2 * 1000);
    }


    /**
     * 发送UDP消息到指定地址
     * @param sendAddress 发送消息地址
     * @param sendPort 发送消息端口
     * @param sendMsg 要发送的消息
     * @param timeout 接收超时时间
     * @return String 通过UDP连接返回的消息
     * @throws IOException
     */
    public static String sendUdpMessageWithTimeout(String sendAddress, int sendPort, String sendMsg, int timeout)
            throws IOException {
        // Both the request and the reply use the platform default charset.
        byte[] messageBytes = sendMsg.getBytes();
        String result = null;
        // Read once: a concurrent call may drop the shared socket after a failed receive.
        DatagramSocket socket = UdpClient.socket;
        if (null == socket) {
            socket = UdpClient.socket = new DatagramSocket();
        }
        DatagramPacket sendPacket = new DatagramPacket(messageBytes, messageBytes.length,
                InetAddress.getByName(sendAddress), sendPort);
        // The timeout bounds only receive(). With no reply in time, a SocketTimeoutException (an
        // IOException) reaches the caller.
        socket.setSoTimeout(timeout);
        socket.setReuseAddress(true);

        socket.send(sendPacket);
        if (AppUtil.isDebug()) {
            LogWriter.getInstance().debug("sendAddress:" + sendAddress + "; sendPort:" + sendPort + ";\n msg:" + sendMsg);
        }

        // Replies longer than 4096 bytes are cut to the buffer size. getLength() then reports the
        // truncated length.
        byte[] bytes = new byte[1024 * 4];
        DatagramPacket receivePacket = new DatagramPacket(bytes, bytes.length);
        try {
            socket.receive(receivePacket);
        } catch (IOException e) {
            // A reply arriving after this point must not be read by the next call, so drop this socket.
            socket.close();
            if (UdpClient.socket == socket)
                UdpClient.socket = null;
            throw e;
        }
        if (null != receivePacket.getData()) {
            result = new String(receivePacket.getData(), 0, receivePacket.getLength());
        }
        socket.disconnect();

        LogWriter.getInstance().debug("sendUdpMsg result:" + result);

        return result;
    }

}
