/*
 * Builds RXLabel straight from an attribute set made with Robolectric's builder and reads its
 * title view by id, checking the literal, resource and missing cases of android:text and the
 * separate value set by setText.
 */
package com.unionpay.upomp.lthj.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The label takes its title from android:text (resource, then literal, else hidden); setText sets the value. */
@RunWith(RobolectricTestRunner.class)
public class RXLabelTest {

	private RXLabel label(String text) {
		Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
		if (text != null) {
			// With null no attribute is added at all, which is the case that hides the title.
			attrs.addAttribute(android.R.attr.text, text);
		}
		AttributeSet set = attrs.build();
		return new RXLabel(RuntimeEnvironment.getApplication(), set);
	}

	private TextView title(RXLabel label) {
		return (TextView) label.findViewById(R.id.upomp_lthj_rxlabel_title);
	}

	@Test
	public void titleComesFromAndroidTextAndSetTextSetsTheValue() {
		assertEquals("Card number", title(label("Card number")).getText().toString());
		// The @string reference is resolved through resources, so the title shows its text, not
		// the reference.
		assertEquals("Share via", title(label("@string/menu_share")).getText().toString());
		assertEquals(View.GONE, title(label(null)).getVisibility());
		RXLabel label = label("Amount");
		// setText fills the value view returned by getTextView; the title keeps the attribute
		// text.
		label.setText("0.01");
		assertEquals("0.01", label.getTextView().getText().toString());
		assertEquals("Amount", title(label).getText().toString());
	}
}
