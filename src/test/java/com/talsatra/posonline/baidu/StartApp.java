/*
 * Runs the app by hand rather than as a check. It starts the test server, builds the launcher
 * activity through its lifecycle, and writes what the activity's window draws to a PNG file.
 * NATIVE graphics mode makes Canvas drawing render real pixels, so the saved image shows the
 * screen.
 */
package com.talsatra.posonline.baidu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the server stand-in, points the app's server setting at it,
 * starts the launcher activity PosOnline on the host and saves each screen it reaches as PNG under
 * target/screens. Outside the normal test run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Host.startServer();
		PosOnline login = Robolectric.buildActivity(PosOnline.class).setup().get();
		save(login, "login");
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	static void save(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this depends on setup() having laid out
		// the decor view; its laid-out size becomes the image size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// Quality 100 makes no difference for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
