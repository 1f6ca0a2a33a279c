/*
 * Runs a real HTTP server on loopback port 8642 that answers from files under stubs/web, or with a
 * fixed body. It then starts MainActivity and waits for the checker thread. The tests check that
 * success shows the dialog and stores the check time, that no request is made within 24 hours of
 * the last check or while offline, and that a bad body or an unreachable server leaves nothing
 * shown or stored.
 */
package de.lanrotro.alienradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewAppsCheckTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	/**
	 * Counts every request for the whole test. It is atomic because the server handles requests on
	 * its own threads.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;
	// when set, the server answers this instead of the file
	private String body;

	@Before
	public void serveStubsWeb() throws Exception {
		// the stand-in server: stubs/web on port 8642, as app_newjson names it
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8642), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// The request path is resolved under stubs/web, e.g. /newapps.json reads
			// stubs/web/newapps.json.
			byte[] answer = body != null ? body.getBytes("UTF-8") : Files.readAllBytes(Paths.get("stubs/web", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// one earlier start
		prefs.edit().putInt("appStartCounter", 1).commit();
	}

	@After
	public void stopServer() {
		// server may already be null because one test stops it and clears the field.
		if (server != null) server.stop(0);
	}

	private MainActivity startAndWait() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Joins the checker thread by name, up to 15 s. If no such thread exists, the loop waits
		// for nothing.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("MyNewAppsChecker")) thread.join(15000);
		}
		// Runs the dialog post made with runOnUiThread once the thread is done.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void assertNothingShownOrStored() {
		assertNull(ShadowDialog.getLatestDialog());
		// -1 as the default tells an unset value apart from any stored time.
		assertEquals(-1, prefs.getInt("appLastNewMsg", -1));
	}

	@Test
	public void newAppIsShownAndCheckTimeStored() throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/web/newapps.json")), "UTF-8"));
		MainActivity activity = startAndWait();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(json.getString("title"), shadowOf(dialog).getTitle());
		assertEquals(json.getString("message"), shadowOf(dialog).getMessage());
		// The stored value is in seconds and must lie within 60 s of now.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - prefs.getInt("appLastNewMsg", 0)) < 60);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(json.getString("link")), intent.getData());
	}

	@Test
	public void noRequestWithin24HoursOrOffline() throws Exception {
		// 86000 s is 400 s short of 24 hours, so the check is still too recent and the stored
		// value must stay unchanged.
		int lastCheck = (int) (System.currentTimeMillis() / 1000) - 86000;
		prefs.edit().putInt("appLastNewMsg", lastCheck).commit();
		startAndWait();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(lastCheck, prefs.getInt("appLastNewMsg", 0));

		prefs.edit().remove("appLastNewMsg").commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		startAndWait();
		assertNothingShownOrStored();
		// Zero requests across both starts: the first is skipped for being too recent, the second
		// for being offline.
		assertEquals(0, requests.get());
	}

	@Test
	public void failedFetchShowsAndStoresNothing() throws Exception {
		// A body that is not JSON still costs one request, but parsing fails, so nothing is
		// stored.
		body = "<html>not the app</html>";
		startAndWait();
		assertEquals(1, requests.get());
		assertNothingShownOrStored();

		// With the server gone the connection fails, which is also only logged.
		server.stop(0);
		server = null;
		startAndWait();
		assertNothingShownOrStored();
	}
}
