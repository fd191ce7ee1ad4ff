/*
 * Finds the launcher activity through the package manager instead of naming it, builds it through
 * Robolectric's full lifecycle, and then waits for the first toast as the sign that the start-up
 * request has been answered. It then prints every visible text by walking the view tree and
 * renders the window at a fixed 480 by 800 into a PNG with native graphics.
 */
package com.lanvara.poseidon;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (Surefire's run leaves it out): starts the backend stand-in, opens the
 * app's launcher activity as a phone does, waits for the activation gate's reply, prints what the
 * screen shows and saves it as target/start-screen.png. Run:
 * mvn -B test -Dtest=PoseidonStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoseidonStart {

	@Test
	public void start() throws Exception {
		BackendStandIn backend = AppTestSupport.startBackend();
		try {
			// setPackage limits the lookup to this app's own activities.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
			// The resolved component is set on the intent, so the activity receives the same
			// intent a launch would carry.
			launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			// setup runs create, start, postCreate, resume and visible, so the activity's start-up
			// request goes out here.
			Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
			// Fails after ten seconds if no toast appears.
			AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

			System.out.println("== " + info.activityInfo.name);
			View decor = activity.getWindow().getDecorView();
			printTexts(decor);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

			// The decor is measured and laid out by hand at exact sizes, because no real window
			// does it here and a view of zero size draws nothing.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			// Resets the base URI even when the start fails.
			AppTestSupport.stopBackend(backend);
		}
	}

	private static void printTexts(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText shows its hint in brackets, while any other empty TextView prints
			// nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: (view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "");
			if (shown.length() > 0) {
				System.out.println(view.getClass().getSimpleName() + ": " + shown);
			}
		}
		// Depth-first: a group's children print in child order after the group itself.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
