/*
 * Builds a case on disk with CaseFixture, a result XML and two photos, then opens PhotoPreview on
 * the second photo. It checks that a tap only shows the title bar, that the right title button
 * deletes just the photo shown, and that the left one finishes with RESULT_FOR_DETAIL_BILLS.
 */
package com.dradatra.cpic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import com.dradatra.cpic.R;
import com.dradatra.cpic.assessment.CaseFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewTest {

	@Test
	public void deleteRemovesTheCurrentFileAndBackReturnsToTheDetail() throws Exception {
		String id = CaseFixture.newId();
		File xml = CaseFixture.file(id, "caseResult.xml", "<r><caseNo>" + id + "</caseNo></r>");
		File one = CaseFixture.photo(id, id + "_20261201100000.jpg");
		File two = CaseFixture.photo(id, id + "_20261201100100.jpg");
		// position 1 opens the preview on the second of the case's two photos.
		PhotoPreview a = Robolectric.buildActivity(PhotoPreview.class, new Intent()
				.putExtra("FROM", 2).putExtra("caseId", id).putExtra("position", 1)).setup().get();
		final Gallery gallery = a.findViewById(R.id.hcxw_bill_photo_preview_galllery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Adapter items are file paths; the one at position 1 is the file the delete must remove.
		String current = (String) gallery.getAdapter().getItem(1);
		// a tap on a photo shows the title bar and plays nothing
		gallery.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.hcxw_billmanage_preview_TitleBar).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.hcxw_widget_titlebar_rightBtn).performClick();
		// The delete is awaited through the adapter count falling to 1 before the files are
		// checked.
		CaseFixture.waitFor(() -> gallery.getAdapter().getCount() == 1);
		assertFalse(new File(current).exists());
		// Either photo may be the one left, since which file sits at position 1 is read, not
		// fixed; the XML must survive in any case.
		assertTrue(xml.exists() && (one.exists() || two.exists()));

		a.findViewById(R.id.hcxw_widget_titlebar_leftBtn).performClick();
		assertEquals(PhotoPreview.RESULT_FOR_DETAIL_BILLS, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
