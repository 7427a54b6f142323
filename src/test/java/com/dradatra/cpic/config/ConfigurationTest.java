/*
 * Robolectric tests of the settings screen Configuration and its DetailConfiguration lists. Each
 * test starts from SurveyFixture.afterFirstRun, opens screens with Robolectric and clicks list
 * rows through SurveyFixture.clickRow. It then checks what was stored, by reading the system
 * config back through SurveyFixture.db() or by opening a fresh screen. Check marks are compared as
 * a string with one character per row.
 */
package com.dradatra.cpic.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.SurveyFixture;
import com.dradatra.cpic.util.SIMInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	private static Configuration settings() {
		return Robolectric.buildActivity(Configuration.class).setup().get();
	}

	private static DetailConfiguration detail(int type) {
		// The type extra picks the detail list shown; the row test maps 6, 2 and 3 to the first
		// rows of the system, video and photo lists.
		return Robolectric.buildActivity(DetailConfiguration.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailConfiguration.class).putExtra("type", type)).setup().get();
	}

	private static ListView list(android.app.Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		// populateItems makes the list build its row views so getChildAt can reach them.
		shadowOf(l).populateItems();
		return l;
	}

	/** Which rows of a detail list show the check mark. */
	private static String checked(DetailConfiguration d) {
		ListView l = list(d, R.id.hcxw_configuration_detail_listview);
		String s = "";
		for (int i = 0; i < l.getChildCount(); i++) {
			// A shown mark adds x and a hidden one adds -, so a two-row list with only the second
			// row checked gives "-x".
			s += l.getChildAt(i).findViewById(R.id.hcxw_configuration_listview_item_image).getVisibility() == View.VISIBLE ? "x" : "-";
		}
		return s;
	}

	private static int switchArt(Configuration c) {
		ImageView sw = (ImageView) list(c, R.id.hcxw_configuration_location_listview).getChildAt(0)
				.findViewById(R.id.hcxw_location_myslipswitch);
		// The switch's state is read from the drawable resource its image was created from.
		return shadowOf(sw.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsOpenTheirDetailScreens() {
		SurveyFixture.afterFirstRun();
		Configuration c = settings();
		// Each pair is a list id and the type extra its first row must pass to
		// DetailConfiguration.
		int[][] rows = { { R.id.hcxw_configuration_system_listview, 6 }, { R.id.hcxw_configuration_video_listview, 2 },
				{ R.id.hcxw_configuration_photo_listview, 3 } };
		for (int[] row : rows) {
			SurveyFixture.clickRow(list(c, row[0]), 0);
			Intent next = shadowOf(c).getNextStartedActivity();
			assertEquals(DetailConfiguration.class.getName(), next.getComponent().getClassName());
			assertEquals(row[1], next.getIntExtra("type", -1));
		}
	}

	@Test
	public void locationSwitchIsStoredAndShownAfterRestart() {
		SurveyFixture.afterFirstRun();
		Configuration c = settings();
		assertEquals(R.drawable.hcxw_config_location_on, switchArt(c));
		list(c, R.id.hcxw_configuration_location_listview).getChildAt(0)
				.findViewById(R.id.hcxw_location_myslipswitch).performClick();
		assertFalse(SurveyFixture.db().readSystemConfig().getBoolean("isOpenLocation"));
		// A new screen must show the off state, which proves it comes from storage and not from
		// the old screen.
		assertEquals(R.drawable.hcxw_config_location_off, switchArt(settings()));
	}

	@Test
	public void videoAndPhotoChoicesAreStoredAndShownAgain() {
		SurveyFixture.afterFirstRun();
		DetailConfiguration video = detail(2);
		// Defaults: video has its second row checked and photo its first; the config read at the
		// end shows video's row 0 stored isOpenVideo true and photo's row 1 stored isSavePhotos
		// false.
		assertEquals("-x", checked(video));
		SurveyFixture.clickRow(list(video, R.id.hcxw_configuration_detail_listview), 0);
		assertEquals("x-", checked(video));
		assertEquals("x-", checked(detail(2)));

		DetailConfiguration photo = detail(3);
		assertEquals("x-", checked(photo));
		SurveyFixture.clickRow(list(photo, R.id.hcxw_configuration_detail_listview), 1);
		assertEquals("-x", checked(detail(3)));

		android.os.Bundle sys = SurveyFixture.db().readSystemConfig();
		assertTrue(sys.getBoolean("isOpenVideo"));
		assertFalse(sys.getBoolean("isSavePhotos"));
		assertTrue(sys.getBoolean("isOpenLocation"));
	}

	@Test
	public void serverChoiceSetsTheAddressTheModuleCalls() {
		SurveyFixture.afterFirstRun();
		// Called for its effect before the server list is built; its return value is not used.
		new SIMInfo(RuntimeEnvironment.getApplication()).getProvidersName();
		DetailConfiguration d = detail(6);
		assertEquals("x-", checked(d));
		SurveyFixture.clickRow(list(d, R.id.hcxw_configuration_detail_listview), 1);
		// Choosing row 1 changes SERVERIP and the request addresses built from it; choosing row 0
		// again brings the addresses back to 127.0.0.1.
		assertEquals("127.0.0.2", ShareData.SERVERIP);
		assertEquals("http://127.0.0.2/service/query_device_psw_vip.php?", ShareData.CHECK_REQUEST_ADDRESS);
		assertEquals("-x", checked(d));
		SurveyFixture.clickRow(list(d, R.id.hcxw_configuration_detail_listview), 0);
		assertEquals("http://127.0.0.1/service/getregcode.php?", ShareData.GET_REGIST_NUMMBER);
	}

	@Test
	public void phoneRowShowsTheLoggedInNumber() {
		// The user row is given a known number so the phone row, position 1 of the system list,
		// can be checked against it.
		SurveyFixture.afterFirstRun().updateUserInFo("13922223333", "5555", 0, 0, 1);
		ListView system = list(settings(), R.id.hcxw_configuration_system_listview);
		assertEquals("13922223333", ((TextView) system.getChildAt(1)
				.findViewById(R.id.hcxw_config_sys_list_phone_item_num)).getText().toString());
	}
}
