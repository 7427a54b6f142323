/*
 * Robolectric test of the Guide screen's start button, which must open Main, finish Guide and
 * insert the first user and system config rows. Their defaults are checked, then later updates are
 * shown to change them.
 */
package com.dradatra.cpic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.dradatra.cpic.R;
import com.dradatra.cpic.util.SQLTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void startInsertsTheFirstRowsAndOpensMain() {
		Guide g = Robolectric.buildActivity(Guide.class).setup().get();
		g.findViewById(R.id.hcxw_main_login_start_button).performClick();

		assertEquals(Main.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());
		SQLTools db = SurveyFixture.db();
		// A fresh user row has IsFirstLogin set, IsRegist clear and no phone number.
		Bundle user = db.readUserInfo();
		assertTrue(user.getBoolean("IsFirstLogin"));
		assertFalse(user.getBoolean("IsRegist"));
		assertNull(user.getString("PhoneNum"));
		// The system config defaults are location on, video off and photo saving on.
		Bundle sys = db.readSystemConfig();
		assertTrue(sys.getBoolean("isOpenLocation"));
		assertFalse(sys.getBoolean("isOpenVideo"));
		assertTrue(sys.getBoolean("isSavePhotos"));

		// later writes are UPDATEs and now stick
		assertTrue(db.updateSystemConfig(false, true, false));
		assertFalse(db.readSystemConfig().getBoolean("isOpenLocation"));
		// The update returns true and the number reads back, so the row written at start is the
		// one updated.
		assertTrue(db.updateUserInFo("13812345678", "1234", 0, 0, 1));
		assertEquals("13812345678", db.readUserInfo().getString("PhoneNum"));
	}
}
