/*
 * Shared helpers for the assessment tests. They start the test servers and App, create cases on
 * CaseBackend, insert the phone's CaseInfo rows, write case files under ShareData.SD_PHOTO_URL,
 * and poll the main looper until a condition holds. A typical test calls start, then fullCase or
 * emptyCase, then own, then cache before opening a screen that reads the cached file. Case ids are
 * made unique per call, so cases and folders left by earlier tests do not collide.
 */
package com.dradatra.cpic.assessment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.App;
import com.dradatra.cpic.util.SQLTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.CaseBackend;
import stubserver.StubServers;

/** Cases on the survey stand-in server and on the phone, shared by the assessment tests. */
public final class CaseFixture {
	/**
	 * Counts ids handed out, so newId stays unique even when the nanosecond part repeats.
	 */
	private static final AtomicInteger seq = new AtomicInteger();

	private CaseFixture() {
	}

	/** Servers up and the request addresses set, as Welcome does at start. */
	public static void start() throws IOException {
		StubServers.start();
		// The app instance holds the request addresses the screens use, so it must be set up
		// before any activity starts.
		App.initAppInstance(RuntimeEnvironment.getApplication());
	}

	public static String newId() {
		// Gives "CASE", the last six digits of nanoTime, a dash and the counter. For example, the
		// third call might yield "CASE123456-3".
		return "CASE" + System.nanoTime() % 1000000 + "-" + seq.incrementAndGet();
	}

	/** A case with two replaced parts, a repair and an accessory. */
	public static String fullCase() {
		String id = newId();
		// The totals the tests expect come from these rows: 800 for the bumper, 2 × 300 for the
		// headlamps, 400 for the repair and 20 for the accessories, less the bumper's 50, which
		// gives 1770.
		CaseBackend.addCase(id, "Wang Li", "02150001234", "88").set("insurantName", "Zhang San")
				.set("licenseNo", "HU-A12345").set("damageDate", "2026-12-01")
				.fit("Front bumper", "1", "800", "50", "yes").fit("Headlamp", "2", "300", "0", "no")
				.repair("Paint front", "400").accessory("Clips", "10", "2", "20");
		return id;
	}

	/** A case with empty tables and no assessor phone. */
	public static String emptyCase() {
		String id = newId();
		// Empty phone and extension strings give the "no assessor phone" case. No tables are
		// added.
		CaseBackend.addCase(id, "Li Na", "", "").set("licenseNo", "HU-B7");
		return id;
	}

	/** The user's cases on the phone (CaseInfo rows), not yet rated. */
	public static void own(String... caseIds) {
		SQLTools tools = new SQLTools(RuntimeEnvironment.getApplication());
		for (String id : caseIds) {
			// Each row uses the same user and time with status 0 and a null fourth value, which is
			// what "not yet rated" means for these tests.
			tools.insertCaseInFo("REG1", id, 0, null, "2026-12-01 10:00:00");
		}
	}

	public static File folder(String caseId) {
		return new File(ShareData.SD_PHOTO_URL + caseId);
	}

	/** Opens the assessment list, which fetches the cases and caches them, and waits for the cache files. */
	public static void cache(final String... caseIds) throws InterruptedException {
		// Opening the list starts its background fetch. The activity is not kept, because only the
		// files it writes are needed.
		Robolectric.buildActivity(Assessment.class).setup();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (String id : caseIds) {
					if (!new File(folder(id), "caseResult.xml").exists()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	public static File photo(String caseId, String name) throws IOException {
		File f = new File(folder(caseId), name);
		f.getParentFile().mkdirs();
		// A real 40×30 JPEG, so code that decodes the photo gets a valid image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	public static File file(String caseId, String name, String content) throws IOException {
		File f = new File(folder(caseId), name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times at 50 ms, about 10 s. Each round drains the main looper so
		// results posted from background threads reach the views.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One last drain and check, so a timeout fails with an assertion instead of returning
		// quietly.
		ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
