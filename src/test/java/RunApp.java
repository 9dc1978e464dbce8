import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app as its host would: the server stand-in on this machine, the app pointed at it,
 * then the launcher activity (or the activity named as the argument) under Robolectric, following
 * the screens it opens by itself. Prints what the last screen shows and writes it to
 * target/run-app.png.
 */
public class RunApp {

	public static void main(String[] args) throws Exception {
		// A system property, since the screens run in Robolectric's own class loader.
		System.setProperty("runapp.activity", args.length > 0 && args[0].length() > 0 ? args[0] : "com.ralderex.activity.WelcomeActivity");
		StandInServer server = StandInServer.start();
		System.setProperty("server", server.url());
		Result result = new JUnitCore().run(Host.class);
		server.stop();
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {

		@Test
		@SuppressWarnings("unchecked")
		public void run() throws Exception {
			Intent intent = new Intent().setClassName("com.renletor.kidwatchparents", System.getProperty("runapp.activity"));
			Activity current = null;
			for (int screens = 0; screens < 5 && intent != null; screens++) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				current = Robolectric.buildActivity(cls, intent).setup().get();
				System.out.println("== " + cls.getName());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				intent = shadowOf(current).getNextStartedActivity();
				while (intent != null && intent.getComponent() == null) {
					intent = shadowOf(current).getNextStartedActivity();
				}
			}
			View root = current.getWindow().getDecorView();
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/run-app.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(screen written to target/run-app.png)");
		}

		private static void print(View v) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println(((TextView) v).getText());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i));
				}
			}
		}
	}
}
