/*
 * Stand-in for the insurer's start-up service (wap.insurer.example): the celebration (campaign)
 * info, the client version check with the list of cached pages and their modification times, and
 * the download of the new client's APK (POST with a Range header, answered 206 with
 * Content-Range, or 200 with Content-Length when no Range is sent). It answers from the data kept
 * in the static fields below, which a run sets with the static methods.
 */
package stubserver;

import static stubserver.StubServers.jsonString;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InsurerBackend {
	public static final String CELEBRATION = "/mobile_ft/service/getCelebrationInfo.msp";
	public static final String CHECK_VERSION = "/mobile_ft/basement/checkVersion.msp";
	public static final String DOWNLOAD = "/mobile_ft/download/";

	/** Celebration info by paramCode: date, ecpicUrl, registUrl. */
	private static final Map<String, String[]> celebrations = new HashMap<String, String[]>();
	private static String latestVersion;
	/** What a client older than latestVersion is told: 1 optional, 2 forced. */
	private static int updateType;
	private static String apkName;
	private static byte[] apk;
	/** Cached pages: sourceFileURL and lastModifyTime. */
	private static final List<Object[]> sourceFiles = new ArrayList<Object[]>();
	private static final List<String> ranges = new ArrayList<String>();
	private static boolean down;
	private static int checks;

	static {
		reset();
	}

	private InsurerBackend() {
	}

	public static void register(HttpServer s) {
		s.createContext(CELEBRATION, handler(new Action() {
			public Reply answer(HttpExchange ex) {
				return celebration(StubServers.query(ex, true));
			}
		}));
		s.createContext(CHECK_VERSION, handler(new Action() {
			public Reply answer(HttpExchange ex) {
				return checkVersion(StubServers.query(ex, true), ex.getRequestHeaders().getFirst("Host"));
			}
		}));
		s.createContext(DOWNLOAD, handler(new Action() {
			public Reply answer(HttpExchange ex) {
				return download(ex);
			}
		}));
	}

	/** Back to the first state: version 2.1 (the app's own), one celebration entry, no APK, no cached pages. */
	public static synchronized void reset() {
		celebrations.clear();
		setCelebration("01", "2012-12-31 24:00:00", "http://wap.insurer.example/", "http://wap.insurer.example/regist/");
		latestVersion = "2.1";
		updateType = 1;
		apkName = "client.apk";
		apk = null;
		sourceFiles.clear();
		ranges.clear();
		down = false;
		checks = 0;
	}

	/** While down, every request of this service is dropped without a reply. */
	public static synchronized void setDown(boolean isDown) {
		down = isDown;
	}

	/** How many version checks were asked since reset(), answered or not. */
	public static synchronized int checks() {
		return checks;
	}

	public static synchronized void setCelebration(String paramCode, String date, String ecpicUrl, String registUrl) {
		celebrations.put(paramCode, new String[] { date, ecpicUrl, registUrl });
	}

	/** The newest client version, and the update type (1 optional, 2 forced) told to older clients. */
	public static synchronized void setLatestVersion(String version, int type) {
		latestVersion = version;
		updateType = type;
	}

	/** The APK served at DOWNLOAD + name. */
	public static synchronized void setApk(String name, byte[] bytes) {
		apkName = name;
		apk = bytes;
	}

	/** A cached page the client must refresh when its copy was modified at another time. */
	public static synchronized void addSourceFile(String url, long lastModifyTime) {
		sourceFiles.add(new Object[] { url, lastModifyTime });
	}

	/** The Range headers of the APK download requests so far ("" for none). */
	public static synchronized List<String> ranges() {
		return new ArrayList<String>(ranges);
	}

	private static Reply celebration(Map<String, String> q) {
		String[] c = celebrations.get(q.get("paramCode"));
		if (c == null) {
			return Reply.json("{\"result\":false}");
		}
		return Reply.json("{\"result\":true,\"celebrationInfo\":{\"celbrationdate\":" + jsonString(c[0]) + ",\"ecpicUrl\":"
				+ jsonString(c[1]) + ",\"registUrl\":" + jsonString(c[2]) + "}}");
	}

	private static Reply checkVersion(Map<String, String> q, String host) {
		checks++;
		int cmp;
		try {
			if (!"android".equals(q.get("clientType"))) {
				throw new NumberFormatException();
			}
			cmp = compare(q.get("version"), latestVersion);
		} catch (RuntimeException e) {
			return Reply.json("{\"result\":false,\"message\":\"Unknown client type or version\"}");
		}
		int type = cmp < 0 ? updateType : 0;
		StringBuilder files = new StringBuilder();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Object[] s : sourceFiles) {
			files.append(files.length() == 0 ? "" : ",").append("{\"lastModifyTime\":").append(s[1])
					.append(",\"lastModifyDateTime\":").append(jsonString(f.format(new Date((Long) s[1]))))
					.append(",\"sourceFileURL\":").append(jsonString((String) s[0])).append("}");
		}
		String message = type == 0 ? "This is the latest version" : "Version " + latestVersion + " is available";
		return Reply.json("{\"result\":true,\"message\":" + jsonString(message) + ",\"clientUrl\":"
				+ jsonString("http://" + host + DOWNLOAD + apkName) + ",\"updateType\":" + type + ",\"clientVersion\":"
				+ jsonString(latestVersion) + ",\"sourceFileInfo\":[" + files + "]}");
	}

	private static Reply download(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		String range = ex.getRequestHeaders().getFirst("Range");
		ranges.add(range == null ? "" : range);
		if (!"POST".equals(ex.getRequestMethod()) || apk == null || !path.equals(DOWNLOAD + apkName)) {
			return new Reply(404, null, new byte[0]);
		}
		if (range == null) {
			return new Reply(200, null, apk);
		}
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		long start = m.matches() ? Long.parseLong(m.group(1)) : apk.length;
		if (start >= apk.length) {
			return new Reply(416, "bytes */" + apk.length, new byte[0]);
		}
		long end = m.group(2).isEmpty() ? apk.length - 1 : Math.min(Long.parseLong(m.group(2)), apk.length - 1);
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(apk, (int) start, part, 0, part.length);
		return new Reply(206, "bytes " + start + "-" + end + "/" + apk.length, part);
	}

	/** Compares dotted version numbers part by part ("2.10" is newer than "2.9"). */
	private static int compare(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int r = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != r) {
				return p < r ? -1 : 1;
			}
		}
		return 0;
	}

	private static final class Reply {
		final int status;
		final String contentRange;
		final byte[] body;
		String type = "application/vnd.android.package-archive";

		Reply(int status, String contentRange, byte[] body) {
			this.status = status;
			this.contentRange = contentRange;
			this.body = body;
		}

		static Reply json(String s) {
			Reply r = new Reply(200, null, s.getBytes(StandardCharsets.UTF_8));
			r.type = "application/json;charset=UTF-8";
			return r;
		}
	}

	private interface Action {
		Reply answer(HttpExchange ex);
	}

	private static HttpHandler handler(final Action action) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Reply r;
				synchronized (InsurerBackend.class) {
					r = action.answer(ex);
				}
				if (down) {
					ex.close(); // unreachable service: the connection drops with no reply
					return;
				}
				ex.getResponseHeaders().set("Content-Type", r.type);
				if (r.contentRange != null) {
					ex.getResponseHeaders().set("Content-Range", r.contentRange);
				}
				ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
				OutputStream out = ex.getResponseBody();
				out.write(r.body);
				out.close();
			}
		};
	}

}
