/*
 * Checks that both ways out of the Help screen, the title bar's left button and the back key,
 * start Main and finish Help.
 */
package com.dradatra.cpic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.dradatra.cpic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void titleBackAndBackKeyReturnToMain() {
		Help h = Robolectric.buildActivity(Help.class).setup().get();
		h.findViewById(R.id.hcxw_widget_titlebar_leftBtn).performClick();
		assertEquals(Main.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		assertTrue(h.isFinishing());

		// A fresh activity is needed because the first one is already finishing and
		// getNextStartedActivity has taken its intent off the queue.
		h = Robolectric.buildActivity(Help.class).setup().get();
		h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Main.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		assertTrue(h.isFinishing());
	}
}
