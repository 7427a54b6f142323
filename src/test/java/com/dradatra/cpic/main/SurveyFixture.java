/*
 * Helpers shared by the main-package tests: database access through SQLTools, the first-run rows,
 * unique phone numbers, a polling wait and row clicks. Its only state is the counter that keeps
 * numbers made in one run apart.
 */
package com.dradatra.cpic.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dradatra.cpic.util.SQLTools;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared steps of the survey tests: the phone's first-run rows, numbers, waiting for requests. */
public final class SurveyFixture {
	/**
	 * Added to the time so that two numbers made in the same microsecond still differ.
	 */
	private static final AtomicInteger seq = new AtomicInteger();

	private SurveyFixture() {
	}

	/**
	 * A new SQLTools on every call, always over the same application context.
	 */
	public static SQLTools db() {
		return new SQLTools(RuntimeEnvironment.getApplication());
	}

	/** The phone after Guide and the first Main (rows inserted, first run over). */
	public static SQLTools afterFirstRun() {
		SQLTools db = db();
		db.insertUserInFo(null, null, 0, 0, 0);
		db.insertSysconfig(true, false, true);
		return db;
	}

	/** A fresh valid mobile number (13x, 11 digits), so tests never share a server user. */
	public static String newPhone() {
		// Microseconds plus the counter, cut to eight digits by % 100000000 and zero-padded; a sum
		// of 1234 gives 13800001234.
		return String.format("138%08d", (System.nanoTime() / 1000 + seq.incrementAndGet()) % 100000000L);
	}

	/** Runs the main looper until the condition holds (HTTP work runs on its own threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds, running main-looper work posted by the
		// HTTP threads between checks.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// A last run of the looper before the assert lets work posted after the final check still
		// count.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lays out a list's rows and clicks one, as a tap does. */
	public static void clickRow(ListView list, int position) {
		// populateItems lays out the rows so that getChildAt(position) gives a view; the position
		// is also passed as the row id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
