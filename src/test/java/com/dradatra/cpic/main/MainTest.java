/*
 * Covers the Main menu screen: its five rows, the confirm-then-dial flow of the first row, the
 * screens the other rows open, the double back press that exits and the notices shown on start.
 * Most tests first write the rows a finished first run leaves, through
 * SurveyFixture.afterFirstRun. The GPS test instead writes a user row of its own so the first-run
 * notice shows, and the storage test sets the external storage state before opening Main.
 */
package com.dradatra.cpic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.assessment.Assessment;
import com.dradatra.cpic.config.Configuration;
import com.dradatra.cpic.widget.Dialog_prompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static Main open() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static ListView menu(Main m) {
		return (ListView) m.findViewById(R.id.hcxw_main_main_listview);
	}

	/**
	 * Reads the message text of a prompt dialog; both start notices are checked through this view.
	 */
	private static String content(Dialog d) {
		return ((TextView) d.findViewById(R.id.hcxw_Dialog_custom_prompt_content)).getText().toString();
	}

	@Test
	public void menuShowsFiveItemsWithIconsAndNames() {
		SurveyFixture.afterFirstRun();
		Main m = open();
		ListView list = menu(m);
		// populateItems lays out the rows so that getChildAt returns real views to check.
		shadowOf(list).populateItems();
		assertEquals(5, list.getAdapter().getCount());
		int[] names = { R.string.main_call_report, R.string.main_check, R.string.main_bill,
				R.string.main_config_configuration, R.string.main_help };
		for (int i = 0; i < 5; i++) {
			View row = list.getChildAt(i);
			assertEquals(m.getString(names[i]),
					((TextView) row.findViewById(R.id.hcxw_main_listview_item_text)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.hcxw_main_listview_item_image)).getDrawable());
		}
	}

	@Test
	public void callAsksThenDialsTheHotLine() {
		SurveyFixture.afterFirstRun();
		Main m = open();
		// Row 0 must not dial at once: it shows a Dialog_prompt and starts nothing until its
		// positive button is tapped.
		SurveyFixture.clickRow(menu(m), 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof Dialog_prompt && d.isShowing());
		assertNull(shadowOf(m).getNextStartedActivity());

		d.findViewById(R.id.hcxw_Dialog_custom_prompt_positive_button).performClick();
		Intent call = shadowOf(m).getNextStartedActivity();
		// The call intent dials straight away; afterwards the dialog is closed and Main stays
		// open.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95500", call.getDataString());
		assertFalse(d.isShowing());
		assertFalse(m.isFinishing());
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		SurveyFixture.afterFirstRun();
		Class<?>[] screens = { LoginPage.class, Assessment.class, Configuration.class, Help.class };
		// Rows 1 to 4 map to screens[i - 1]; each round builds a fresh Main because a clicked row
		// also finishes the activity.
		for (int i = 1; i <= 4; i++) {
			Main m = open();
			SurveyFixture.clickRow(menu(m), i);
			assertEquals(screens[i - 1].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			assertTrue(m.isFinishing());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		SurveyFixture.afterFirstRun();
		Main m = open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A single press only shows the toast and leaves Main open.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(m.isFinishing());
		assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());

		// Sleeping just past two seconds makes the next press count as a first press again, so
		// only the press after it, inside the window, finishes Main.
		Thread.sleep(2050);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(m.isFinishing());
	}

	@Test
	public void firstRunShowsTheGpsNoticeOnce() {
		// Storage is set as mounted so the storage notice cannot stand in the place of the GPS
		// notice.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A user row as on a first run: opening Main shows the GPS notice and sets IsFirstLogin to
		// false.
		SurveyFixture.db().insertUserInFo(null, null, 0, 1, 0);
		open();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_GPS_message), content(ShadowDialog.getLatestDialog()));
		assertFalse(SurveyFixture.db().readUserInfo().getBoolean("IsFirstLogin"));

		// After the reset a second Main must show no dialog at all, since IsFirstLogin is now
		// false.
		ShadowDialog.reset();
		open();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void missingStorageCardShowsItsNotice() {
		SurveyFixture.afterFirstRun();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_sdcard_message), content(d));
		// it has only the close button
		d.findViewById(R.id.hcxw_Dialog_custom_prompt_close).performClick();
		assertFalse(d.isShowing());
	}
}
