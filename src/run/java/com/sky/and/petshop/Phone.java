package com.sky.and.petshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.petshop.Base.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stubserver.StubServer;

/**
 * Plays the phone's part under Robolectric: starts the stub server with the given data where the
 * app's HttpHost setting points, runs the main looper and the web calls, and follows each activity
 * the app starts or finishes, as the system would. Used by the run command and by the tests.
 */
public class Phone {
	public final StubServer server;
	/** Intents the app handed to other apps (no component of its own). */
	public final List<Intent> outside = new ArrayList<>();
	/**
	 * Kept in step with requestCodes: every push and pop touches both.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * -1 marks a screen not started for a result; it gets no onActivityResult call.
	 */
	private final Deque<Integer> requestCodes = new ArrayDeque<>();

	public Phone(File data, String androidId) throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		// the app's HttpHost setting names the server: the stub answers on that loopback port
		server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.HttpHost)).getPort(), data);
	}

	/** Starts the screen as the launcher would; settle() then runs it. */
	public Activity launch(Intent intent) throws Exception {
		push(intent, -1);
		return top();
	}

	public Activity top() {
		// Null once the last screen has finished.
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Runs the looper, the web calls and the delayed posts until no screen changes any more. */
	public void settle() throws Exception {
		// Stops only after three quiet rounds in a row. Each quiet round moves the clock 1100 ms
		// so delayed posts run; any web call or screen change resets the count.
		for (int quiet = 0; quiet < 3; ) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = waitWebCalls();
			boolean moved = follow();
			if (busy || moved) {
				quiet = 0;
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
				quiet++;
			}
		}
	}

	/** Taps the view of the top screen that has this id. */
	public void tap(int id) throws Exception {
		top().findViewById(id).performClick();
		settle();
	}

	/** The user allows what the top screen last asked with requestPermissions. */
	public void allow() throws Exception {
		ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		// A new int array is all zeros, which is PERMISSION_GRANTED for every permission asked.
		int[] results = new int[req.requestedPermissions.length];
		top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		settle();
	}

	public void back() throws Exception {
		top().onBackPressed();
		settle();
	}

	/** Waits while a web call, an AsyncTask or a loader thread of the app is running. */
	private boolean waitWebCalls() throws InterruptedException {
		boolean any = false;
		// Gives up after 20 s even if such a thread still runs.
		long end = System.currentTimeMillis() + 20000;
		for (boolean busy = true; busy && System.currentTimeMillis() < end; ) {
			busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				String n = t.getName();
				// Only RUNNABLE threads count, so a pool thread waiting for work does not keep
				// this busy; "pool-" and "Thread-" cover executor and unnamed threads.
				if (t != Thread.currentThread() && t.getState() == Thread.State.RUNNABLE
						&& (t instanceof SkyWebServiceCaller || n.startsWith("AsyncTask") || n.startsWith("pool-") || n.startsWith("Thread-"))) busy = true;
			}
			if (busy) {
				any = true;
				Thread.sleep(20);
			}
		}
		return any;
	}

	private void push(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// A screen that is finishing is not paused here; follow() pauses, stops and destroys it.
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.peek().pause().stop();
		}
		// setup() takes the new screen through create to resume.
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.push(requestCode);
	}

	private boolean follow() throws Exception {
		Activity cur = top();
		if (cur == null) return false;
		IntentForResult next = shadowOf(cur).getNextStartedActivityForResult();
		boolean moved = false;
		// An intent with no component, or another package's component, is not started; it is
		// recorded in outside.
		if (next != null && (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(cur.getPackageName()))) {
			outside.add(next.intent);
			next = null;
			moved = true;
		}
		if (cur.isFinishing()) {
			ActivityController<? extends Activity> done = stack.pop();
			int requestCode = requestCodes.pop();
			done.pause().stop().destroy();
			moved = true;
			// When the finishing screen started another, that one is pushed and the screen below
			// stays stopped. The result is delivered before the screen below resumes, as on a
			// device.
			if (next == null && !stack.isEmpty()) {
				if (requestCode != -1) {
					shadowOf(top()).callOnActivityResult(requestCode, shadowOf(cur).getResultCode(), shadowOf(cur).getResultIntent());
				}
				stack.peek().restart().resume();
			}
		}
		if (next != null) {
			push(next.intent, next.requestCode);
			moved = true;
		}
		return moved;
	}

	/** Prints the visible texts of the top screen, its dialog and its last toast, and saves a PNG of it. */
	public String show(File png) throws Exception {
		Activity act = top();
		View root = act.getWindow().getDecorView();
		int w = act.getResources().getDisplayMetrics().widthPixels, h = act.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out at display size before it is drawn and its texts
		// are read.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		// drawing also ends the views' running slides (a drawer that opens)
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		root.layout(0, 0, w, h);
		StringBuilder sb = new StringBuilder("[" + act.getClass().getSimpleName() + "]");
		texts(root, sb);
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing()) {
			sb.append(" {dialog:");
			texts(dlg.getWindow().getDecorView(), sb);
			sb.append(" }");
		}
		if (ShadowToast.getLatestToast() != null) sb.append(" (toast: ").append(ShadowToast.getTextOfLatestToast()).append(")");
		System.out.println(sb);
		if (png != null) {
			// Drawn again so the saved picture shows the state after the first draw ended the
			// slides.
			root.draw(new Canvas(bmp));
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views and all their children are skipped; empty texts are left out.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	public void close() {
		server.stop();
	}
}
