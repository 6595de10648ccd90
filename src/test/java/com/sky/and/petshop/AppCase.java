package com.sky.and.petshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.sky.and.data.DbHelper;
import com.sky.and.data.QueryLoader;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The app as a phone runs it, against the stub server with the test's data (src/test/resources/server.json). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	public static final String KNOWN = "phone-1";
	protected Application app;
	protected Phone phone;

	/** Starts the stub server with server.json, each pair of strings replaced in it, as the device androidId. */
	@Before
	public void app() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a phone around its own temporary copy of server.json, so the file itself is never
	 * changed. replace holds search and replacement pairs, applied in order to the whole text. An
	 * odd count fails on the last index.
	 */
	protected Phone phone(String androidId, String... replace) throws Exception {
		String json = new String(Files.readAllBytes(new File("src/test/resources/server.json").toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < replace.length; i += 2) json = json.replace(replace[i], replace[i + 1]);
		File data = File.createTempFile("server", ".json");
		Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
		phone = new Phone(data, androidId);
		return phone;
	}

	/** The user has allowed every permission that the manifest asks. */
	protected void grantAll() throws Exception {
		// Grants exactly what the manifest requests, read back from the package info. A permission
		// added there is granted here with no change.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	protected Intent intent(Class<?> cls) {
		return new Intent(app, cls);
	}

	/** The next test's Application sets the app's parts up anew. */
	@After
	public void reset() {
		// Only tests that called phone() have a server to close.
		if (phone != null) phone.close();
		// These static singletons would otherwise carry the last test's database, loader, activity
		// and dialog into the next Application.
		ReflectionHelpers.setStaticField(DbHelper.class, "dbhelper", null);
		ReflectionHelpers.setStaticField(QueryLoader.class, "loader", null);
		ReflectionHelpers.setStaticField(CommonActivity.class, "currentActivity", null);
		ReflectionHelpers.setStaticField(Util.class, "waitDlg", null);
		// Otherwise the next Application's Firebase setup finds the default app already made.
		FirebaseApp.clearInstancesForTest();
		// FileProvider keeps each authority's folders, which are new for each test's Application
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}
}
