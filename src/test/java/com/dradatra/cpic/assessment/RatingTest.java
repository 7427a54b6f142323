/*
 * Robolectric tests of the rating dialog on a case's detail screen. Each test builds a case with
 * CaseFixture and opens DeatailAssessment. It clicks the title bar's right button to get the
 * dialog, sets the four rating bars and commits. Results are checked in three places: the IsRating
 * column of the local CaseInfo row, the grades CaseBackend recorded, and the dialog's own widgets.
 * Sending finishes off the test thread, so the checks first wait through CaseFixture.waitFor
 * instead of asserting at once.
 */
package com.dradatra.cpic.assessment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.RatingBar;

import com.dradatra.cpic.R;
import com.dradatra.cpic.database.SQLite_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CaseBackend;

/** The satisfaction rating of a case, opened from the detail's title button. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
	/**
	 * Rating bar ids in the order rate() fills them, so index i of the stars, of
	 * CaseBackend.grades and of the expected arrays all refer to BARS[i].
	 */
	private static final int[] BARS = { R.id.hcxw_satisfaction_telephone_operater, R.id.hcxw_Satisfaction_check_service,
			R.id.hcxw_Satisfaction_service_speed, R.id.hcxw_Satisfaction_overall };

	@Before
	public void setUp() throws Exception {
		CaseFixture.start();
	}

	private static Dialog openRating(DeatailAssessment a) {
		a.findViewById(R.id.hcxw_widget_titlebar_rightBtn).performClick();
		// The dialog is read back as the newest one Robolectric saw shown, so the click must open
		// it before this line runs.
		return ShadowDialog.getLatestDialog();
	}

	private static int isRating(String caseId) {
		SQLite_Manager db = new SQLite_Manager(RuntimeEnvironment.getApplication());
		// The result of moveToFirst is not checked, so the case's CaseInfo row must already exist;
		// both tests call CaseFixture.cache before reading it.
		Cursor c = db.Select("CaseInfo", new String[] { "IsRating" }, "CaseID=?", new String[] { caseId }, null, null, null);
		c.moveToFirst();
		int value = c.getInt(0);
		db.Close();
		return value;
	}

	/**
	 * stars needs at least BARS.length values; a shorter array throws before commit is clicked.
	 */
	private static void rate(Dialog dialog, float... stars) {
		for (int i = 0; i < BARS.length; i++) {
			((RatingBar) dialog.findViewById(BARS[i])).setRating(stars[i]);
		}
		dialog.findViewById(R.id.hcxw_rating_commit).performClick();
	}

	@Test
	public void ratingIsSentStoredAndShownReadOnlyNextTime() throws Exception {
		final String id = CaseFixture.fullCase();
		CaseFixture.own(id);
		CaseFixture.cache(id);
		DeatailAssessment a = DeatailAssessmentTest.open(id);

		rate(openRating(a), 4, 3, 5, 2);
		CaseFixture.waitFor(() -> isRating(id) == 1);
		assertArrayEquals(new float[] { 4, 3, 5, 2 }, CaseBackend.grades(id), 0f);

		// A second opening after a successful rating must be read-only: commit hidden, and every
		// bar holding the sent value and disabled.
		Dialog again = openRating(a);
		assertEquals(View.GONE, again.findViewById(R.id.hcxw_rating_commit).getVisibility());
		for (int i = 0; i < BARS.length; i++) {
			RatingBar bar = again.findViewById(BARS[i]);
			assertEquals(new float[] { 4, 3, 5, 2 }[i], bar.getRating(), 0f);
			assertFalse(bar.isEnabled());
		}
	}

	@Test
	public void refusedRatingIsToldAndTheCaseStaysUnrated() throws Exception {
		final String id = CaseFixture.fullCase();
		CaseFixture.own(id);
		CaseFixture.cache(id);
		CaseBackend.clear(); // the server no longer knows the case, so it refuses the rating
		DeatailAssessment a = DeatailAssessmentTest.open(id);
		// Cleared here so the wait below can only be satisfied by a toast raised after the refused
		// commit.
		ShadowToast.reset();

		Dialog dialog = openRating(a);
		rate(dialog, 5, 5, 5, 5);
		CaseFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(0, isRating(id));
		assertNull(CaseBackend.grades(id));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.hcxw_rating_commit).getVisibility());
	}
}
