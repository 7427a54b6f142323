/*
 * Streams RTP video to a server over one TCP connection. The constructor opens the socket and,
 * only if that succeeds, writes a fixed 256-byte session header built by MakeTCPheader. After
 * that, each Send call wraps one RTP packet in a 4-byte length prefix and writes it to the same
 * stream. All network errors are swallowed, so callers learn of failure only through
 * OpenTCPSocket's return code or isAlive.
 */
package com.dradatra.androidcamera;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCP视频传输
 */
public class TCPForVideo {

	Socket tcpSock;
	OutputStream tcpStream;
	int rtpPackMaxSize;
	int vedioSeqNum;
	int vedioTimestamp;
	int vedioFPS;
	int vedioBitRate;
	/**
	 * Set to the wall-clock time of the first Send; zero means nothing has been sent yet.
	 */
	long baseTime;

	public TCPForVideo(InetAddress DestHost, int DestPort,int bitRate,int my_video_FPS) {

		vedioFPS = my_video_FPS;
		vedioBitRate = bitRate;
		if (OpenTCPSocket(DestHost, DestPort) == 0) {
			SendVedioHeader();
		}
	}

	public boolean isAlive() {
		return tcpStream != null;
	}

	/**
	 * 打开TCP Socket
	 * 
	 * @param dstip 目标地址
	 * @param port 目标端口
	 * @return 0 成功，-1 失败
	 */
	public int OpenTCPSocket(InetAddress dstip, int port) {
		// Stays -1 unless an output stream is obtained; any exception while connecting also leaves
		// -1.
		int suc = -1;
		try {
			// An existing connection is closed first, so calling this again replaces the old
			// socket.
			if (tcpSock != null) {
				CloseTCPSocket();
			}
			tcpSock = new Socket(dstip.getHostAddress(), port);
			tcpStream = tcpSock.getOutputStream();
			if (tcpStream != null) {
				suc = 0;
			}
		} catch (Exception e) {
		}
		return suc;
	}

	public void CloseTCPSocket() {
		try {
			if (tcpStream != null) {
				tcpStream.close();
				tcpSock.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the low 16 bits big-endian and drops higher bits, e.g. 300 gives 0x01 0x2C and 70000
	 * gives 0x11 0x70.
	 */
	public byte[] uIntIntToByteWord(int s) {
		byte[] targets = new byte[2];
		targets[0] = (byte) (s >> 8 & 0xff);
		targets[1] = (byte) (s & 0xff);
		return targets;
	}

	/**
	 * Casts to int first, so only the low 32 bits are written, big-endian.
	 */
	public byte[] uIntLongToByteWord(long s) {
		int temp = (int) s;
		byte[] targets = new byte[4];
		targets[0] = (byte) (temp >> 24 & 0xff);
		targets[1] = (byte) (temp >> 16 & 0xff);
		targets[2] = (byte) (temp >> 8 & 0xff);
		targets[3] = (byte) (temp & 0xff);
		return targets;
	}

	public byte[] MakeTCPheader() {

		// Fixed 256 bytes: 8 attribute bytes, a 4-byte session ID, a 128-byte zero-padded device
		// ID, then the 40-byte video header, ending at offset 180; the rest stays zero.
		byte[] btcpHead = new byte[256];

		byte[] bheadAttr = { 0x01, 0x00, 0x01, 0x01, 0x00, 0x28, 0x00, 0x00 };
		byte[] bsessionID = uIntLongToByteWord(StreamServer.ID);

		byte[] bVedioheader = { 0x34,
				0x48,
				0x4B,
				0x48,
				(byte) 0xFE,
				(byte) 0xB3,
				(byte) 0xD0,
				(byte) 0xD6,
				(byte) 0x08,
				0x03,
				0x04,
				0x20,
				0x00,
				0x00,
				0x00,
				0x00,
				// 2
				0x03,
				0x10,
				0x01,
				0x10,
				0x01,
				0x10,
				0x10,
				0x00,
				// 3
				(byte) 0x80, 0x3E, 0x00, 0x00,
				// 4
				(byte) 0xC0, 0x02, 0x40, 0x02,
				// 5
				0x11, 0x10, 0x00, 0x00,
				// 6
				0x05, 0x00, 0x00, 0x00 };
		byte[] bDeviceid = new byte[128];
		// DEVICEID must encode to at most 128 bytes, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(StreamServer.DEVICEID.getBytes(), 0, bDeviceid, 0,
				StreamServer.DEVICEID.getBytes().length);
		System.arraycopy(bheadAttr, 0, btcpHead, 0, bheadAttr.length);
		System.arraycopy(bsessionID, 0, btcpHead, bheadAttr.length,
				bsessionID.length);
		System.arraycopy(bDeviceid, 0, btcpHead, bsessionID.length
				+ bheadAttr.length, bDeviceid.length);
		System.arraycopy(bVedioheader, 0, btcpHead, bDeviceid.length
				+ bsessionID.length + bheadAttr.length, bVedioheader.length);
		return btcpHead;

	}

	/**
	 * 发送视频文件头
	 */
    public void SendVedioHeader() {

		try {

			byte[] tcptag = MakeTCPheader();

			tcpStream.write(tcptag);

		} catch (Exception e) {
		}

	}

	/**
	 * 发送视频文件 文件的前四个字节是标志RTP文件格式的四个字节 视频格式是从RTP的第五个字节开始，所以发送RTP包的时候比平时发送UDP多发送前四个字节 前四个字节不算在RTPLEN里面，所以不用修改RTP包的头部
	 * @param rtpPackage
	 */
	public void Send(byte[] rtpPackage) {

		try {
			if (baseTime == 0) {
				baseTime = System.currentTimeMillis();
			}

			// Counts the RTP packet alone, not the 4 prefix bytes; e.g. 1400 gives 0x05 0x78, and
			// packets over 65535 bytes wrap.
			byte[] bodyLenth = uIntIntToByteWord(rtpPackage.length);

			byte[] header = new byte[4];

			// $
			header[0] = 0x24;

			// Byte 1 stays zero and the length fills bytes 2 and 3.
			System.arraycopy(bodyLenth, 0, header, 2, bodyLenth.length);

			byte[] Package = new byte[rtpPackage.length + header.length];
			System.arraycopy(header, 0, Package, 0, header.length);
			System.arraycopy(rtpPackage, 0, Package, header.length,
					rtpPackage.length);
			tcpStream.write(Package);

		} catch (Exception e) {
		}

	}

}
