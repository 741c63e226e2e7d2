/*
 * Runs as a JUnit method so Robolectric can host the app. The server and the jaldavio.server
 * property must be set before the activity is built, because setup() runs create, start and
 * resume, and requests made then must reach the stub. print walks the decor view depth first, and
 * the same view is then drawn into a bitmap.
 */
package com.jaldavio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavio.stubserver.StubServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp), not a test: starts the stub server, points the
 * app at it, opens the main page in Robolectric, prints its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		System.setProperty("jaldavio.server", server.base());
		System.out.println("server: " + server.base());
		Activity activity = Robolectric.buildActivity(AllPageActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The sizes come from the layout that setup() performed. NATIVE graphics mode lets draw
		// render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start.png");
		server.stop();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// Hidden text views are skipped. An empty one prints its hint in brackets, or "[null]"
			// when it has none.
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
