/*
 * Stand-in for the survey server's login service (/service/query_device_psw_vip.php and
 * /service/getregcode.php): it holds the phone numbers put in with addUser, each with its
 * registration code and whether it is a VIP, checks a login against them, and "sends" a number's
 * code by SMS, keeping the sent code where a test can read it with sentCode.
 * Replies are XML in UTF-8.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

public final class SurveyBackend {
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/** Login accepted (lowercase <status>); <codetype> 1 is a normal user, 2 a VIP. */
	public static final String LOGIN_OK = "200";
	/** Login refused: the code does not belong to the number (with a <description>). */
	public static final String LOGIN_WRONG_CODE = "441";
	/** Login refused: the number is not registered. */
	public static final String LOGIN_UNKNOWN_NUMBER = "451";
	/** Code sent (<Status>). */
	public static final String CODE_SENT = "100";
	/** Code not sent: the number is not registered. */
	public static final String CODE_NOT_SENT = "101";

	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, Boolean> vips = new HashMap<String, Boolean>();
	private static final Map<String, String> sent = new HashMap<String, String>();

	private SurveyBackend() {
	}

	/** Registers (or replaces) a phone number with its registration code. */
	public static synchronized void addUser(String phoneNum, String regCode, boolean vip) {
		codes.put(phoneNum, regCode);
		vips.put(phoneNum, vip);
	}

	/** The last code sent to a number by getregcode.php, or null if none was sent. */
	public static synchronized String sentCode(String phoneNum) {
		return sent.get(phoneNum);
	}

	public static void register(HttpServer server) {
		server.createContext("/service/query_device_psw_vip.php", exchange -> {
			Map<String, String> q = StubServers.query(exchange, true);
			StubServers.replyXml(exchange, XML_HEAD + login(q.get("deviceid"), q.get("psw")));
		});
		server.createContext("/service/getregcode.php", exchange -> {
			StubServers.replyXml(exchange, XML_HEAD + sendCode(StubServers.query(exchange, true).get("mobilenum")));
		});
	}

	private static synchronized String login(String phoneNum, String regCode) {
		String code = phoneNum == null ? null : codes.get(phoneNum);
		if (code == null) {
			return "<result><status>" + LOGIN_UNKNOWN_NUMBER + "</status></result>";
		}
		if (!code.equals(regCode)) {
			return "<result><status>" + LOGIN_WRONG_CODE + "</status>"
					+ "<description>Wrong registration code for this number</description></result>";
		}
		return "<result><status>" + LOGIN_OK + "</status><codetype>" + (vips.get(phoneNum) ? "2" : "1")
				+ "</codetype></result>";
	}

	private static synchronized String sendCode(String phoneNum) {
		String code = phoneNum == null ? null : codes.get(phoneNum);
		if (code == null) {
			return "<result><Status>" + CODE_NOT_SENT + "</Status></result>";
		}
		sent.put(phoneNum, code);
		return "<result><Status>" + CODE_SENT + "</Status></result>";
	}


}
