/*
 * Checks the case detail screen, which reads a cached case and shows the assessor, the loss total,
 * three tables, a call action and a gallery of the case's photos and videos. Each test prepares a
 * case through CaseFixture (backend case, CaseInfo row, cached caseResult.xml) before open builds
 * the activity with the case id. Clicks are done on the real views and checked through the intents
 * the activity starts. The gallery is also checked after a simulated return from PhotoPreview, and
 * GalleryAdapter on its own for thumbnail changes.
 */
package com.dradatra.cpic.assessment;

import static com.dradatra.cpic.assessment.CaseFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.GalleryAdapter;
import com.dradatra.cpic.util.PhotoPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeatailAssessmentTest {

	@Before
	public void setUp() throws Exception {
		CaseFixture.start();
	}

	/**
	 * Package-level so AssessmentPaperTest can open the detail the same way before clicking
	 * through to the sheet.
	 */
	static DeatailAssessment open(String caseId) {
		return Robolectric.buildActivity(DeatailAssessment.class,
				new Intent().putExtra("caseId", caseId)).setup().get();
	}

	/**
	 * Counts a table's adapter items, which include its heading row.
	 */
	private static int rows(Activity a, int table) {
		return ((ListView) a.findViewById(table).findViewById(R.id.hcxw_assessment_list_listview)).getAdapter().getCount();
	}

	@Test
	public void detailShowsAssessorLossAndTablesAndCallsTheAssessor() throws Exception {
		String id = CaseFixture.fullCase();
		CaseFixture.own(id);
		CaseFixture.cache(id);
		DeatailAssessment a = open(id);

		assertEquals("Wang Li", text(a.getWindow().getDecorView(), R.id.hcxw_detail_ass_content_hesunrenyuan));
		// The number and extension are shown joined by a dash, but the call below dials only the
		// number.
		assertEquals("02150001234-88", text(a.getWindow().getDecorView(), R.id.hcxw_detail_ass_content_phoneNum));
		assertEquals("1770", text(a.getWindow().getDecorView(), R.id.hcxw_detail_ass_content_hesunjie));
		// each table lists its rows plus its heading row
		assertEquals(3, rows(a, R.id.hcxw_detail_ass_fits));
		// One repair row and one accessory row, each plus a heading row.
		assertEquals(2, rows(a, R.id.hcxw_detail_ass_repairs));
		assertEquals(2, rows(a, R.id.hcxw_detail_ass_accessories));

		a.findViewById(R.id.hcxw_detail_ass_content_phoneNum).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02150001234", call.getDataString());
	}

	@Test
	public void caseWithEmptyTablesAndNoAssessorNumberShowsNoTableAndCallsNoOne() throws Exception {
		String id = CaseFixture.emptyCase();
		CaseFixture.own(id);
		CaseFixture.cache(id);
		DeatailAssessment a = open(id);

		assertEquals(View.GONE, a.findViewById(R.id.hcxw_detail_ass_fits).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.hcxw_detail_ass_repairs).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.hcxw_detail_ass_accessories).getVisibility());
		// With no number the call icon is hidden but keeps its space. A click on the number must
		// then start nothing.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.hcxw_detail_ass_pic_callphone).getVisibility());
		a.findViewById(R.id.hcxw_detail_ass_content_phoneNum).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void galleryShowsPhotosAndVideosAndReloadsAfterThePreview() throws Exception {
		String id = CaseFixture.fullCase();
		CaseFixture.own(id);
		CaseFixture.cache(id);
		// The photo is named with the case id and a timestamp, and the video with a timestamp and
		// .mp4.
		File photo = CaseFixture.photo(id, id + "_20261201100000.jpg");
		File video = CaseFixture.file(id, "2026-12-01-10-05-00.mp4", "video");
		DeatailAssessment a = open(id);
		Gallery gallery = a.findViewById(R.id.hcxw_detail_bill_photo_gallery);
		// the cached caseResult.xml is not a photo
		assertEquals(2, gallery.getAdapter().getCount());
		// The gallery's order is not fixed, so the photo's position is found from the first item's
		// path and the video is taken as the other item.
		int photoAt = gallery.getAdapter().getItem(0).equals(photo.getAbsolutePath()) ? 0 : 1;

		gallery.performItemClick(null, 1 - photoAt, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		// The video is handed to an outside player as a raw absolute path with the video/mp4 type.
		assertEquals(video.getAbsolutePath(), play.getDataString());

		gallery.performItemClick(null, photoAt, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A photo opens a dialog first. Only its button starts PhotoPreview, passing the case id
		// and the photo's position.
		dialog.findViewById(R.id.hcxw_detail_preview_dialog_btn).performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoPreview.class.getName(), preview.getComponent().getClassName());
		assertEquals(id, preview.getStringExtra("caseId"));
		assertEquals(photoAt, preview.getIntExtra("position", -1));

		// the preview deleted the video and returns
		assertTrue(video.delete());
		// Sending RESULT_FOR_DETAIL_BILLS makes the detail reload its file list, so the deleted
		// video drops out and one item remains.
		shadowOf(a).receiveResult(preview, PhotoPreview.RESULT_FOR_DETAIL_BILLS, null);
		assertEquals(1, gallery.getAdapter().getCount());
	}

	@Test
	public void thumbnailImageIsSetAtTheGivenPosition() throws Exception {
		String id = CaseFixture.newId();
		List<String> photos = Arrays.asList(CaseFixture.photo(id, "a.jpg").getAbsolutePath(),
				CaseFixture.photo(id, "b.jpg").getAbsolutePath());
		GalleryAdapter adapter = new GalleryAdapter(photos, RuntimeEnvironment.getApplication());
		// Both views are built once so each position has a thumbnail.
		adapter.getView(0, null, null);
		ImageView last = (ImageView) adapter.getView(1, null, null);
		// setImageRes replaces the thumbnail only at position 0. The view rebuilt for position 1
		// must keep its own image.
		adapter.setImageRes(R.drawable.hcxw_image_video, 0);
		ImageView first = (ImageView) adapter.getView(0, null, null);
		assertEquals(R.drawable.hcxw_image_video, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertNotEquals(R.drawable.hcxw_image_video, shadowOf(last.getDrawable()).getCreatedFromResId());
	}
}
