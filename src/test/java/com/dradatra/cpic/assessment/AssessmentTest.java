/*
 * Checks the assessment list screen and its card adapter. The list starts from the phone's
 * CaseInfo rows, fetches each case from the backend, writes caseResult.xml, and fills one gallery
 * card per case. A case the backend does not know keeps an unfilled card and shows a toast
 * carrying the server's status. A cached file is used without asking the server. Clicking a card
 * opens DeatailAssessment for that case.
 */
package com.dradatra.cpic.assessment;

import static com.dradatra.cpic.assessment.CaseFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.GalleryAdapter;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.widget.GalleryFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {

	@Before
	public void setUp() throws Exception {
		CaseFixture.start();
	}

	/**
	 * Builds a fresh view for the card at this position and reads one of its text fields. This
	 * reflects the adapter's current data, not what was drawn before.
	 */
	private static String card(GalleryFlow gallery, int position, int id) {
		return text(gallery.getAdapter().getView(position, null, gallery), id);
	}

	@Test
	public void listFetchesAndCachesEachCaseAndMarksAnUnknownOne() throws Exception {
		final String known = CaseFixture.fullCase();
		String unknown = CaseFixture.newId();
		CaseFixture.own(known, unknown);
		// The caseNo that loadCaseInfo gives for the first row before any fetch. The wait below
		// treats a card still showing it as not yet filled.
		final String loading = new SQLTools(RuntimeEnvironment.getApplication()).loadCaseInfo().get(0).caseNo;

		Assessment activity = Robolectric.buildActivity(Assessment.class).setup().get();
		final GalleryFlow gallery = activity.findViewById(R.id.hcxw_ass_manage_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The indicator holds one child per case, so it must match the card count.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.hcxw_ass_manage_indicator_linear)).getChildCount());

		CaseFixture.waitFor(() -> new File(CaseFixture.folder(known), "caseResult.xml").exists()
				&& !loading.equals(card(gallery, 0, R.id.hcxw_assessment_guide_text_baoanhao))
				&& !loading.equals(card(gallery, 1, R.id.hcxw_assessment_guide_text_baoanhao)));
		assertEquals(known, card(gallery, 0, R.id.hcxw_assessment_guide_text_baoanhao));
		assertEquals("2026-12-01", card(gallery, 0, R.id.hcxw_assessment_guide_text_chuxianshijian));
		assertEquals("HU-A12345", card(gallery, 0, R.id.hcxw_assessment_guide_text_chepaihao));
		// 800 + 2*300 parts + 400 repair + 20 accessories - 50 scrap
		assertEquals("1770", card(gallery, 0, R.id.hcxw_assessment_guide_text_gushunjine));
		// the unknown case: its card shows the failure and the server's status is told
		assertNotEquals(unknown, card(gallery, 1, R.id.hcxw_assessment_guide_text_baoanhao));
		// The toast text must end with the status the server returned for the unknown case.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("101"));

		View first = gallery.getAdapter().getView(0, null, gallery);
		gallery.performItemClick(first, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeatailAssessment.class.getName(), detail.getComponent().getClassName());
		assertEquals(known, detail.getStringExtra("caseId"));
	}

	@Test
	public void cachedCaseIsReadFromItsFileWithoutTheServer() throws Exception {
		// Because the server cannot answer for this id, a filled licence number can only have come
		// from the cached file.
		String id = CaseFixture.newId(); // the server does not know it
		CaseFixture.own(id);
		CaseFixture.file(id, "caseResult.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><caseNo>" + id
				+ "</caseNo><licenseNo>HU-C1</licenseNo><assessorNum></assessorNum><assessorSubNum></assessorSubNum></r>");

		Assessment activity = Robolectric.buildActivity(Assessment.class).setup().get();
		final GalleryFlow gallery = activity.findViewById(R.id.hcxw_ass_manage_gallery);
		CaseFixture.waitFor(() -> "HU-C1".equals(card(gallery, 0, R.id.hcxw_assessment_guide_text_chepaihao)));
		assertEquals(id, card(gallery, 0, R.id.hcxw_assessment_guide_text_baoanhao));
	}

	@Test
	public void recordGalleryFillsEachCardFromItsRecord() {
		CaseResult record = new CaseResult();
		record.caseNo = "CASE-R1";
		record.damageDate = "2026-12-02";
		record.licenseNo = "HU-D4";
		record.lossAmountTotal = "320";
		// Card mode 1 takes CaseResult objects, not file paths. A null convertView and parent make
		// the adapter inflate a new card.
		GalleryAdapter adapter = new GalleryAdapter(Arrays.<Object>asList(record), RuntimeEnvironment.getApplication(), 1);
		View card = adapter.getView(0, null, null);
		assertEquals("CASE-R1", text(card, R.id.hcxw_assessment_guide_text_baoanhao));
		assertEquals("2026-12-02", text(card, R.id.hcxw_assessment_guide_text_chuxianshijian));
		assertEquals("HU-D4", text(card, R.id.hcxw_assessment_guide_text_chepaihao));
		assertEquals("320", text(card, R.id.hcxw_assessment_guide_text_gushunjine));
	}
}
