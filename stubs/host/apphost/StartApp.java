/*
 * The start command's runner (see README): Robolectric is the Android host. It launches the app
 * from its launcher activity against the forum server stand-in, lets it go on to the home screen,
 * prints what that screen shows and saves a screenshot to target/home.png.
 */
package apphost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltenor.bbs.BbsHome;
import com.zaltenor.bbs.BbsSplash;
import com.zaltenor.bbs.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.start(System.getProperty("forum.data", "stubs/forum-data.txt"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(BbsSplash.class, launch).setup().get();
		AppHost.idleFor(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BbsHome.class.getName(), next.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(BbsHome.class, next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.refresh_list);
		assertTrue("the home list stays empty", AppHost.waitFor(() -> list.getAdapter().getCount() > 2, 15000));
		AppHost.waitFor(() -> false, 1000);

		View root = home.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 540, 960);
		System.out.println("Home screen:");
		print(root);
		Bitmap shot = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
