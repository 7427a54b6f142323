/*
 * Stand-in for the insurer's account service (mobile_ft/basement/*.msp on service.example and
 * wap.insurance.example): SMS verification codes, registration, login and password reset. Users,
 * codes and the text of the last SMS to each number are kept in memory; lastSms() lets a test read
 * what the user's phone would have received.
 */
package stubserver;

import static stubserver.StubServers.jsonString;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AccountBackend {
	private static final String BASE = "/mobile_ft/basement/";
	private static final SecureRandom random = new SecureRandom();

	private static final class User {
		String name, password, province = "", city = "", id, registered;
	}

	private static final Map<String, User> users = new HashMap<String, User>();
	/** Register codes and password-reset codes, by phone number. */
	private static final Map<String, String> registerCodes = new HashMap<String, String>();
	private static final Map<String, String> resetCodes = new HashMap<String, String>();
	private static final Map<String, String> sms = new HashMap<String, String>();

	private AccountBackend() {
	}

	public static void register(HttpServer s) {
		s.createContext(BASE + "sendDynValidateCode.msp", handler(AccountBackend::sendRegisterCode));
		s.createContext(BASE + "register.msp", handler(AccountBackend::registerUser));
		s.createContext(BASE + "login.msp", handler(AccountBackend::login));
		s.createContext(BASE + "sendGetPsdDynValidateCode.msp", handler(AccountBackend::sendResetCode));
		s.createContext(BASE + "sendGetPassword.msp", handler(AccountBackend::resetPassword));
	}

	/** The text of the last SMS sent to this number (a code, or a new password), or null. */
	public static synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	/** Puts an existing account in, with the province and city a login reports. */
	public static synchronized void addUser(String name, String password, String province, String city) {
		User u = newUser(name, password);
		u.province = province;
		u.city = city;
	}

	private interface Action {
		String answer(Map<String, String> q);
	}

	private static HttpHandler handler(final Action action) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body;
				synchronized (AccountBackend.class) {
					body = action.answer(StubServers.query(ex, true));
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
	}

	private static String arg(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null ? "" : v.trim();
	}

	private static String sendRegisterCode(Map<String, String> q) {
		String phone = arg(q, "phoneNum");
		if (phone.isEmpty()) {
			return reply(false, "No mobile number given");
		}
		if (users.containsKey(phone)) {
			return reply(false, "This number is already registered");
		}
		registerCodes.put(phone, sendCode(phone));
		return reply(true, "A verification code was sent to " + phone);
	}

	private static String registerUser(Map<String, String> q) {
		String name = arg(q, "userName");
		String password = arg(q, "password");
		String code = arg(q, "dynamicCode");
		if (name.isEmpty() || password.isEmpty()) {
			return reply(false, "User name and password are required");
		}
		if (users.containsKey(name)) {
			return reply(false, "This user name is taken");
		}
		if (code.isEmpty() || !code.equals(registerCodes.get(name))) {
			return reply(false, "Wrong verification code");
		}
		registerCodes.remove(name);
		newUser(name, password);
		return "{\"result\":true,\"message\":\"Registered\",\"canAccessToms\":false,\"autoLogin\":true,"
				+ "\"encriptPassword\":" + jsonString(md5(password)) + "}";
	}

	private static String login(Map<String, String> q) {
		User u = users.get(arg(q, "userName"));
		if (u == null || !u.password.equals(arg(q, "password"))) {
			return reply(false, "Wrong user name or password");
		}
		String msisdn = u.name.matches("1\\d{10}") ? u.name : "";
		return "{\"result\":true,\"message\":\"Logged in\",\"canAccessToms\":false,\"pushMessageCount\":0,"
				+ "\"encriptPassword\":" + jsonString(md5(u.password)) + ",\"userInfo\":{"
				+ "\"id\":" + jsonString(u.id) + ",\"userName\":" + jsonString(u.name) + ",\"password\":" + jsonString(u.password)
				+ ",\"msisdn\":" + jsonString(msisdn) + ",\"province\":" + jsonString(u.province) + ",\"city\":" + jsonString(u.city)
				+ ",\"machineCode\":" + jsonString(arg(q, "uuid")) + ",\"rigistDate\":" + jsonString(u.registered)
				+ ",\"birthDate\":\"\",\"gender\":\"\",\"email\":\"\",\"idTypeName\":\"\",\"userRealName\":\"\""
				+ ",\"idCard\":\"\",\"idType\":\"\",\"status\":1}}";
	}

	private static String sendResetCode(Map<String, String> q) {
		String phone = arg(q, "phoneNum");
		if (!users.containsKey(phone)) {
			return reply(false, "No account has this mobile number");
		}
		resetCodes.put(phone, sendCode(phone));
		return reply(true, "A verification code was sent to " + phone);
	}

	private static String resetPassword(Map<String, String> q) {
		String phone = arg(q, "phoneNum");
		String code = arg(q, "validateCode");
		User u = users.get(phone);
		if (u == null || code.isEmpty() || !code.equals(resetCodes.get(phone))) {
			return reply(false, "Wrong verification code");
		}
		resetCodes.remove(phone);
		u.password = sendCode(phone);
		return reply(true, "A new password was sent to " + phone);
	}

	private static User newUser(String name, String password) {
		User u = new User();
		u.name = name;
		u.password = password;
		u.id = String.valueOf(users.size() + 1);
		u.registered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		users.put(name, u);
		return u;
	}

	/** Makes a six-digit number and "sends" it to the phone. */
	private static String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		return code;
	}

	private static String reply(boolean result, String message) {
		return "{\"result\":" + result + ",\"message\":" + jsonString(message) + "}";
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
