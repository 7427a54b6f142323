/*
 * Sends RTP video packets to a fixed server address and port as UDP datagrams, one packet per
 * datagram with no extra framing. The socket is created in the constructor; if that fails, udpSock
 * stays null and isAlive returns false. Send errors are ignored.
 */
package com.dradatra.androidcamera;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPForVideo {

	InetAddress udpServerAddress;
	int udpLocalPort;
	int udpRemotePort;
	DatagramSocket udpSock;
	int rtpPackMaxSize;
	int vedioSeqNum;
	int vedioTimestamp;
	int vedioFPS;
	byte[] vedioSPS;
	byte[] vedioPPS;
	int videoBitRate;

	long baseTime;
	long beginTime;
	long endTime;

	public UDPForVideo(int LocalPort, int DestPort, InetAddress ServerAddress,
			int VedioBitRate, int my_video_FPS) {

		try {
			
			udpRemotePort = DestPort;
			udpServerAddress = ServerAddress;
			udpLocalPort = LocalPort;
			vedioFPS = my_video_FPS;
			// LocalPort is only stored; new DatagramSocket() binds to any free local port chosen
			// by the system.
			udpSock = new DatagramSocket();
			udpSock.setReuseAddress(true);
			videoBitRate = VedioBitRate;
		} catch (Exception e) {
		}
	}

	public boolean isAlive() {
		return udpSock != null;
	}

	public byte[] uIntIntToByteWord(int s) {
		byte[] targets = new byte[2];
		targets[0] = (byte) (s >> 8 & 0xff);
		targets[1] = (byte) (s & 0xff);
		return targets;
	}

	public byte[] uIntLongToByteWord(long s) {
		int temp = (int) s;
		byte[] targets = new byte[4];
		targets[0] = (byte) (temp >> 24 & 0xff);
		targets[1] = (byte) (temp >> 16 & 0xff);
		targets[2] = (byte) (temp >> 8 & 0xff);
		targets[3] = (byte) (temp & 0xff);
		return targets;
	}

	public void Send(byte[] rtpPackage) {

		// Records the time of the first Send; zero means none has been sent yet.
		if (baseTime == 0) {
			baseTime = System.currentTimeMillis();
		}
		
		try {
			DatagramPacket udpPackage = new DatagramPacket(rtpPackage,
					rtpPackage.length, udpServerAddress,
					udpRemotePort);
			udpSock.send(udpPackage);
			 
		} catch (Exception e) {
		}

	}

	public void Stop() {
		if (udpSock != null) {
			udpSock.close();
		}
	}
}
