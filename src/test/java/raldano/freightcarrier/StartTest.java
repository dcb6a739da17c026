package raldano.freightcarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import raldano.freightcarrier.android.AStart;
import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.FNavigation;
import raldano.freightcarrier.android.FSourceInfo;
import raldano.freightcarrier.android.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startOpensMainScreenWithTheCityOfTheFixAndSwitchesToTheList() {
		AStart start = Robolectric.buildActivity(AStart.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(FAMain.class.getName(), next.getComponent().getClassName());
		FAMain main = Robolectric.buildActivity(FAMain.class, next).setup().get();

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.59);
		fix.setLongitude(114.30);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FNavigation);
		assertEquals("武汉", ((TextView) main.findViewById(R.id._tv_city)).getText().toString());

		main.findViewById(R.id._iv_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FSourceInfo);
	}
}
