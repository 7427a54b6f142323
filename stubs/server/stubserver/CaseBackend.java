/*
 * Stand-in for the survey server's case service (/service/case_result.php and /service/case_grade.php):
 * it keeps the loss assessments of the cases put in with addCase and answers a case's result as the
 * case-result XML the app parses, and stores the satisfaction grades sent for a case.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CaseBackend {
	/** Status a request gets when it is refused (unknown case, bad or repeated grades). */
	public static final String REFUSED = "101";
	/** Status of a stored rating. */
	public static final String OK = "100";

	/** The header fields of the case-result XML, in the order they are sent. */
	private static final String[] HEAD = { "caseNo", "insurantName", "licenseNo", "vName", "Driver",
			"damageDate", "meetingPepoleName", "meetingPepoleId", "lossLicenseNo", "damageNumber",
			"EndCaseNumber", "PendCaseNumber" };
	private static final String[] TAIL = { "lossAmountTotalChinese", "assessorName", "assessorNum",
			"assessorSubNum" };

	private static final Map<String, Case> cases = new HashMap<String, Case>();

	private CaseBackend() {
	}

	/** One case: its fields by element name and its three tables. */
	public static final class Case {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final List<String[]> fits = new ArrayList<String[]>();
		final List<String[]> repairs = new ArrayList<String[]>();
		final List<String[]> accessories = new ArrayList<String[]>();
		float[] grades;

		/** Sets a field of the case (an element name of the case-result XML, e.g. licenseNo). */
		public Case set(String element, String value) {
			fields.put(element, value);
			return this;
		}

		/** A replaced part: count, unit price and the remaining (scrap) value. */
		public Case fit(String objectName, String lossNumber, String lossPrice, String remainAmount, String ifRemain) {
			fits.add(new String[] { objectName, lossNumber, lossPrice, remainAmount, ifRemain });
			return this;
		}

		public Case repair(String objectName, String lossAmount) {
			repairs.add(new String[] { objectName, lossAmount });
			return this;
		}

		public Case accessory(String accessoryName, String lossNumber, String lossPrice, String lossAmount) {
			accessories.add(new String[] { accessoryName, lossNumber, lossPrice, lossAmount });
			return this;
		}
	}

	/** Adds (or replaces) a case with its number and assessor; fill in the rest on the returned case. */
	public static synchronized Case addCase(String caseId, String assessorName, String assessorNum, String assessorSubNum) {
		Case c = new Case();
		c.set("caseNo", caseId).set("assessorName", assessorName).set("assessorNum", assessorNum)
				.set("assessorSubNum", assessorSubNum);
		cases.put(caseId, c);
		return c;
	}

	/** The grades stored for a case, or null while it is not rated. */
	public static synchronized float[] grades(String caseId) {
		Case c = cases.get(caseId);
		return c == null ? null : c.grades;
	}

	public static synchronized void clear() {
		cases.clear();
	}

	public static void register(HttpServer server) {
		server.createContext("/service/case_result.php", CaseBackend::caseResult);
		server.createContext("/service/case_grade.php", CaseBackend::caseGrade);
	}

	private static void caseResult(HttpExchange exchange) throws IOException {
		String body;
		synchronized (CaseBackend.class) {
			Case c = cases.get(StubServers.query(exchange, true).get("caseid"));
			body = c == null ? status(REFUSED) : toXml(c);
		}
		StubServers.replyXml(exchange, body);
	}

	private static void caseGrade(HttpExchange exchange) throws IOException {
		Map<String, String> q = StubServers.query(exchange, true);
		String body;
		synchronized (CaseBackend.class) {
			Case c = cases.get(q.get("caseid"));
			float[] grades = new float[4];
			boolean valid = c != null && c.grades == null;
			for (int i = 0; valid && i < 4; i++) {
				try {
					grades[i] = Float.parseFloat(q.get("grade" + (i + 1)));
					valid = grades[i] >= 0 && grades[i] <= 5;
				} catch (RuntimeException e) {
					valid = false;
				}
			}
			if (valid) {
				c.grades = grades;
			}
			body = status(valid ? OK : REFUSED);
		}
		StubServers.replyXml(exchange, body);
	}

	private static String toXml(Case c) {
		BigDecimal component = BigDecimal.ZERO, scrap = BigDecimal.ZERO, manHour = BigDecimal.ZERO, accessory = BigDecimal.ZERO;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<caseResult>");
		for (String name : HEAD) {
			element(sb, name, c.fields.get(name));
		}
		sb.append("<fits>");
		for (String[] f : c.fits) {
			sb.append("<fit>");
			element(sb, "objectName", f[0]);
			element(sb, "lossNumber", f[1]);
			element(sb, "lossPrice", f[2]);
			element(sb, "remainAmount", f[3]);
			element(sb, "ifRemain", f[4]);
			sb.append("</fit>");
			component = component.add(number(f[1]).multiply(number(f[2])));
			scrap = scrap.add(number(f[3]));
		}
		sb.append("</fits>");
		element(sb, "scrapTotal", scrap.toPlainString());
		element(sb, "componentTotal", component.toPlainString());
		sb.append("<repairs>");
		for (String[] r : c.repairs) {
			sb.append("<repair>");
			element(sb, "objectName", r[0]);
			element(sb, "lossAmount", r[1]);
			sb.append("</repair>");
			manHour = manHour.add(number(r[1]));
		}
		sb.append("</repairs>");
		element(sb, "manHourTotal", manHour.toPlainString());
		sb.append("<accessories>");
		for (String[] a : c.accessories) {
			sb.append("<accessorie>");
			element(sb, "AccessoryName", a[0]);
			element(sb, "lossNumber", a[1]);
			element(sb, "lossPrice", a[2]);
			element(sb, "lossAmount", a[3]);
			sb.append("</accessorie>");
			accessory = accessory.add(number(a[3]));
		}
		sb.append("</accessories>");
		element(sb, "AccessoryTotal", accessory.toPlainString());
		// the loss is the parts, repairs and accessories less what the scrap is worth
		element(sb, "lossAmountTotal", component.add(manHour).add(accessory).subtract(scrap).toPlainString());
		for (String name : TAIL) {
			element(sb, name, c.fields.get(name));
		}
		return sb.append("</caseResult>").toString();
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static void element(StringBuilder sb, String name, String value) {
		String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
	}

	private static String status(String code) {
		return "<Status>" + code + "</Status>";
	}


}
