package raldano.freightcarrier;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.R;

/**
 * The app's start in its host: launches AStart as Android would, follows it to the main screen with
 * the backend stand-in and the device's location fix, and writes target/main-screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.idleUntil(() -> main.findViewById(R.id._tv_unlogin).isShown());
		Thread.sleep(1000);
		Harness.idleUntil(() -> true);
		View decor = main.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("main screen written to target/main-screen.png");
	}
}
