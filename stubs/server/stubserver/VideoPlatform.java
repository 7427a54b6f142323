/*
 * Stand-in for the video platform the camera screen registers with (PPVSP XML over UDP port 7660 of
 * 127.0.0.1 and 127.0.0.2). It answers REGISTER (Status 200 with KeepAliveSeconds) and KEEPALIVE,
 * keeps the address the device sends from, lets a run send the platform's commands to that device
 * (setup, play, teardown, inviteStream, byeStream, startVoice, stopVoice, sendCaseInfo,
 * sendTakePhoto, sendVoice), keeps every XML message and talk-back packet it gets, and receives the
 * media on a UDP or TCP sink it opens for a run. While setAnswering(false) its answers are lost.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoPlatform {
	public static final int PORT = 7660;

	/**
	 * State shared by every copy of this class (Robolectric loads one per sandbox, the sockets are bound
	 * once per JVM): java.util objects kept in the system properties, and the lock of them all.
	 */
	@SuppressWarnings("unchecked")
	private static final Map<String, Object> state = (Map<String, Object>) System.getProperties()
			.computeIfAbsent("stubserver.VideoPlatform", k -> new HashMap<String, Object>());
	/** XML messages from devices, in order of arrival. */
	private static final List<String> messages = list("messages");
	/** Talk-back packets ('A', 96 bytes) from devices. */
	private static final List<byte[]> voice = list("voice");
	/** Media received on the UDP sink, one entry per datagram. */
	private static final List<byte[]> udpMedia = list("udpMedia");
	/** Bytes received on the TCP sink. */
	private static final ByteArrayOutputStream tcpMedia = (ByteArrayOutputStream) state.computeIfAbsent("tcpMedia",
			k -> new ByteArrayOutputStream());

	private VideoPlatform() {
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(String name) {
		synchronized (state) {
			return (List<T>) state.computeIfAbsent(name, k -> new ArrayList<T>());
		}
	}

	private static Object get(String name, Object otherwise) {
		Object v = state.get(name);
		return v == null ? otherwise : v;
	}

	public static void start() throws IOException {
		synchronized (state) {
			if (state.put("started", true) != null) {
				return;
			}
		}
		for (String address : StubServers.ADDRESSES) {
			final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, PORT));
			Thread t = new Thread(() -> receive(socket), "VideoPlatform " + address);
			t.setDaemon(true);
			t.start();
		}
	}

	private static void receive(DatagramSocket socket) {
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				handle(socket, p);
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void handle(DatagramSocket socket, DatagramPacket p) throws IOException {
		synchronized (state) {
			received(socket, p);
		}
	}

	private static void received(DatagramSocket socket, DatagramPacket p) throws IOException {
		if (p.getLength() == 0) {
			return;
		}
		if (p.getData()[0] == 'A') {
			byte[] packet = new byte[p.getLength()];
			System.arraycopy(p.getData(), 0, packet, 0, packet.length);
			voice.add(packet);
			state.notifyAll();
			return;
		}
		String xml = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
		messages.add(xml);
		state.notifyAll();
		String command = tag(xml, "Command");
		if ("REGISTER".equals(command) || "KEEPALIVE".equals(command)) {
			state.put("deviceSocket", socket);
			state.put("device", p.getSocketAddress());
			String params = "REGISTER".equals(command)
					? "<Params><KeepAliveSeconds>" + get("keepAliveSeconds", 30) + "</KeepAliveSeconds></Params>" : "";
			if ((Boolean) get("answering", true)) {
				send(envelope(tag(xml, "Sequence"), "RESPONSE",
						"<WhichCommand>" + command + "</WhichCommand><Status>200</Status>" + params));
			}
		}
	}

	private static String tag(String xml, String name) {
		int a = xml.indexOf("<" + name + ">");
		int b = xml.indexOf("</" + name + ">");
		return a < 0 || b < a ? null : xml.substring(a + name.length() + 2, b);
	}

	private static String envelope(String seq, String type, String body) {
		return "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><PPVSPMessage><Version>0.1</Version><Sequence>"
				+ seq + "</Sequence><CommandType>" + type + "</CommandType>" + body + "</PPVSPMessage>";
	}

	private static void send(String xml) throws IOException {
		sendToDevice(xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendToDevice(byte[] b) throws IOException {
		synchronized (state) {
			((DatagramSocket) state.get("deviceSocket")).send(new DatagramPacket(b, b.length, (SocketAddress) state.get("device")));
		}
	}

	/** Sends a REQUEST for command with the given XML params; returns its sequence number. */
	public static int command(String command, String params) throws IOException {
		int seq;
		synchronized (state) {
			seq = (Integer) get("sequence", 0) + 1;
			state.put("sequence", seq);
		}
		send(envelope("" + seq, "REQUEST", "<Command>" + command + "</Command><Params>" + params + "</Params>"));
		return seq;
	}

	/** The platform's own address, the one the device registered with. */
	public static String address() {
		return ((DatagramSocket) state.get("deviceSocket")).getLocalAddress().getHostAddress();
	}

	private static String sink(int port) {
		return "<SinkIP>" + address() + "</SinkIP><SinkPort>" + port + "</SinkPort>";
	}

	public static int setup(int sinkPort) throws IOException {
		return command("SETUP", sink(sinkPort));
	}

	public static int play(int sinkPort) throws IOException {
		return command("PLAY", sink(sinkPort));
	}

	public static int teardown() throws IOException {
		return command("TEARDOWN", "");
	}

	public static int inviteStream(int sinkPort) throws IOException {
		return command("INVITESTREAM", sink(sinkPort) + "<Channel>1</Channel>");
	}

	public static int byeStream() throws IOException {
		return command("BYESTREAM", "");
	}

	/** Starts talk-back: the device is to send its voice to this platform's port 7660. */
	public static int startVoice(int sessionId, int voiceChan) throws IOException {
		return command("STARTVOICETALKORBROADCAST", "<SessionID>" + sessionId + "</SessionID><VoiceChan>" + voiceChan
				+ "</VoiceChan><FROMIP>" + address() + "</FROMIP><FROMPORT>" + PORT + "</FROMPORT>");
	}

	public static int stopVoice() throws IOException {
		return command("STOPVOICETALKORBROADCAST", "");
	}

	public static int sendCaseInfo(String caseId, String caseInfo) throws IOException {
		return command("SENDCASEINFO", "<CaseId>" + caseId + "</CaseId><CaseInfo>" + caseInfo + "</CaseInfo>");
	}

	public static int sendTakePhoto() throws IOException {
		return command("SENDTAKEPHOTO", "");
	}

	/** Sends the device one talk-back packet carrying two 40-byte voice frames (80 bytes). */
	public static void sendVoice(byte[] frames) throws IOException {
		byte[] b = new byte[96];
		b[0] = 'A';
		b[3] = 0x10;
		System.arraycopy(frames, 0, b, 16, 80);
		sendToDevice(b);
	}

	/** Waits up to ms for a message naming command (as Command or WhichCommand) after the first skip. */
	public static String await(String command, int skip, long ms) throws InterruptedException {
		synchronized (state) {
			return awaitLocked(command, skip, ms);
		}
	}

	private static String awaitLocked(String command, int skip, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			int seen = 0;
			for (String m : messages) {
				if ((command.equals(tag(m, "Command")) || command.equals(tag(m, "WhichCommand"))) && seen++ == skip) {
					return m;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			state.wait(left);
		}
	}

	/** How many messages name command (as Command or WhichCommand). */
	public static int count(String command) {
		synchronized (state) {
			int n = 0;
			for (String m : messages) {
				if (command.equals(tag(m, "Command")) || command.equals(tag(m, "WhichCommand"))) {
					n++;
				}
			}
			return n;
		}
	}

	public static List<String> messages() {
		synchronized (state) {
			return new ArrayList<String>(messages);
		}
	}

	public static List<byte[]> voice() {
		synchronized (state) {
			return new ArrayList<byte[]>(voice);
		}
	}

	/** Opens a UDP sink on an ephemeral port of every local address; returns the port. */
	public static int openUdpSink() throws IOException {
		final DatagramSocket s = new DatagramSocket(0);
		Thread t = new Thread(() -> {
			byte[] buf = new byte[65536];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					byte[] d = new byte[p.getLength()];
					System.arraycopy(buf, 0, d, 0, d.length);
					synchronized (state) {
						udpMedia.add(d);
					}
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return s.getLocalPort();
	}

	/** Opens a TCP sink on an ephemeral port of the platform address; takes one connection. */
	public static int openTcpSink() throws IOException {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(address()));
		Thread t = new Thread(() -> {
			try (Socket c = server.accept(); InputStream in = c.getInputStream()) {
				server.close();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					synchronized (state) {
						tcpMedia.write(buf, 0, n);
					}
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public static List<byte[]> udpMedia() {
		synchronized (state) {
			return new ArrayList<byte[]>(udpMedia);
		}
	}

	public static byte[] tcpMedia() {
		synchronized (state) {
			return tcpMedia.toByteArray();
		}
	}

	public static void setAnswering(boolean on) {
		synchronized (state) {
			state.put("answering", on);
		}
	}

	public static void setKeepAliveSeconds(int seconds) {
		synchronized (state) {
			state.put("keepAliveSeconds", seconds);
		}
	}

	/** Forgets the messages and media received so far. */
	public static void clear() {
		synchronized (state) {
			messages.clear();
			voice.clear();
			udpMedia.clear();
			tcpMedia.reset();
		}
	}
}
