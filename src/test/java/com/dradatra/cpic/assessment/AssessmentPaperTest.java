/*
 * Checks the assessment sheet screen, reached from the case detail's sheet image. Each test builds
 * cases on the backend through CaseFixture, opens the sheet with the intent the detail screen
 * starts, and checks the case fields block and the three tables. A case with empty tables must
 * hide all three tables. A missing or broken saved result must make the screen finish instead of
 * crash.
 */
package com.dradatra.cpic.assessment;

import static com.dradatra.cpic.assessment.CaseFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatra.cpic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssessmentPaperTest {

	@Before
	public void setUp() throws Exception {
		CaseFixture.start();
	}

	/** Opens the sheet as the user does: the detail's sheet image. */
	private static AssessmentPaper openSheet(String caseId) throws Exception {
		// The case must be in the phone's CaseInfo rows and cached as caseResult.xml before the
		// detail opens, because the sheet reads that file.
		CaseFixture.own(caseId);
		CaseFixture.cache(caseId);
		DeatailAssessment detail = DeatailAssessmentTest.open(caseId);
		detail.findViewById(R.id.hcxw_detail_ass_gusundan).performClick();
		Intent sheet = shadowOf(detail).getNextStartedActivity();
		// The sheet is built from the intent the detail screen really started, so the test covers
		// the extras that screen passes.
		return Robolectric.buildActivity(AssessmentPaper.class, sheet).setup().get();
	}

	private static View table(Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void sheetShowsTheCaseFieldsAndTheThreeTables() throws Exception {
		String id = CaseFixture.fullCase();
		AssessmentPaper a = openSheet(id);

		String info = text(a.getWindow().getDecorView(), R.id.hcxw_assessment_paper_user_information);
		// The fields block begins with the case id, the insured name and the licence number, one
		// per line.
		assertTrue(info, info.startsWith(id + "\nZhang San\nHU-A12345\n"));
		ListView fits = table(a, R.id.hcxw_assessment_paper_fits).findViewById(R.id.hcxw_assessment_list_listview);
		// Three rows means the two replaced parts plus the heading row, and getView(1) is the
		// first part.
		assertEquals(3, fits.getAdapter().getCount());
		// the sheet's rows are drawn in its own colour
		TextView part = fits.getAdapter().getView(1, null, fits).findViewById(R.id.hcxw_assessment_list_fits_objectName);
		assertEquals(a.getResources().getColor(R.color.hcxw_assessment_paper_color), part.getCurrentTextColor());
		assertEquals(View.VISIBLE, table(a, R.id.hcxw_assessment_paper_repairs).getVisibility());
		assertEquals(View.VISIBLE, table(a, R.id.hcxw_assessment_paper_accessories).getVisibility());
	}

	@Test
	public void sheetOfACaseWithEmptyTablesShowsOnlyItsFields() throws Exception {
		String id = CaseFixture.emptyCase();
		AssessmentPaper a = openSheet(id);

		assertTrue(text(a.getWindow().getDecorView(), R.id.hcxw_assessment_paper_user_information).startsWith(id + "\n"));
		assertEquals(View.GONE, table(a, R.id.hcxw_assessment_paper_fits).getVisibility());
		assertEquals(View.GONE, table(a, R.id.hcxw_assessment_paper_repairs).getVisibility());
		assertEquals(View.GONE, table(a, R.id.hcxw_assessment_paper_accessories).getVisibility());
	}

	@Test
	public void sheetWithoutAReadableSavedResultClosesInsteadOfCrashing() throws Exception {
		String missing = CaseFixture.newId();
		String broken = CaseFixture.newId();
		// A truncated XML document that cannot be parsed. The missing id has no file at all.
		CaseFixture.file(broken, "caseResult.xml", "<caseResult><caseNo>" + broken);
		for (String id : new String[] { missing, broken }) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), AssessmentPaper.class).putExtra("caseid", id);
			// setup still completes, and isFinishing shows the activity called finish when it
			// could not read the result.
			assertTrue(id, Robolectric.buildActivity(AssessmentPaper.class, i).setup().get().isFinishing());
		}
	}
}
