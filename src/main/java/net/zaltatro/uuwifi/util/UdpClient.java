/*
 * Sends one text datagram to a fixed host and port and waits for a single reply, opening a fresh
 * socket per call. The receive buffer and packet are instance fields reused across calls, so calls
 * on one instance share them.
 */
package net.zaltatro.uuwifi.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient {
    private String host;
    private int port;
    private DatagramSocket socket;

    public UdpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    byte[] buffer = new byte[4096];

    private DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

    public String sendAndReceive(String sendMsg) throws IOException {


        // A new socket on an ephemeral local port each call; the finally closes it whether the
        // call returns or throws.
        socket = new DatagramSocket();
        try {
        //设置等待超时时间
        socket.setSoTimeout(2000);

        // The message is encoded with the platform default charset, and the reply is decoded the
        // same way.
        byte[] sendData = sendMsg.getBytes();
        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(host), port);
        socket.send(sendPacket);
        // Blocks up to 2000 ms; with no reply a SocketTimeoutException, which is an IOException,
        // reaches the caller. Only one datagram is read, so any later reply is lost.
        socket.receive(packet);
        String ret = null;
        if (packet.getData() != null) {
            ret = new String(packet.getData(), 0, packet.getLength());
            socket.close();
        }
        return ret;
        } finally {
            socket.close();
        }
    }
}
