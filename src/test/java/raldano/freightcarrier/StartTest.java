/*
 * Launches the app with a location fix and checks the main screen: the navigation fragment first,
 * with the fix's city shown, then the source list after tapping `_iv_more`.
 */
package raldano.freightcarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.FNavigation;
import raldano.freightcarrier.android.FSourceInfo;
import raldano.freightcarrier.android.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startOpensMainScreenWithTheCityOfTheFixAndSwitchesToTheList() {
		// 30.59, 114.30 lies nearest to 武汉's row in CityTable (30.5928, 114.3055), so the city
		// label reads 武汉.
		FAMain main = Harness.launch(30.59, 114.30);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FNavigation);
		assertEquals("武汉", ((TextView) main.findViewById(R.id._tv_city)).getText().toString());

		Harness.click(main, R.id._iv_more);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FSourceInfo);
	}
}
