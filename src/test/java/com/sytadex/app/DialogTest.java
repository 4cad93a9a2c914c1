/*
 * Each test installs the launcher with the Clock and Weather widgets and the Themes plug-in, then
 * starts the test update server. It has the activity manager report a browser as the top running
 * task, runs checkGOPlugin and waits for its dialog, whose rows start as launcher, Clock and
 * Themes. A test then adds the viewers it needs and presses a row's update button or a dialog
 * button. It idles the main looper so that posted work finishes, then reads the started intents
 * and the rows left. Which address a row opens depends on which viewer installViewer added.
 */
package com.sytadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.sytadex.updateserver.UpdateServer;
import com.sytadex.util.unionprotocol.ListItem;
import com.sytadex.util.unionprotocol.UnionProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The buttons of the dialog that a check opens: a row's update, "all" and "later". */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	private UpdateServer mServer;
	private Activity mActivity;
	private UnionProtocol mProtocol;
	private AlertDialog mDialog;

	@Before
	public void setUp() throws IOException {
		TestHost.installGoPackages();
		mServer = TestHost.startServer();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.browser", "com.browser.Browser");
		shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		mProtocol = new UnionProtocol(mActivity);
		// The dialog comes only after the answer arrives from the request's own thread, so
		// waitForDialog runs the looper until it shows.
		mProtocol.checkGOPlugin("7", mServer.getCheckUrl(), null, null);
		mDialog = TestHost.waitForDialog();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Installs an app whose activity views addresses of the scheme. */
	private static void installViewer(String packageName, String scheme) {
		TestHost.install(packageName, 1, packageName);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		// Addresses of that scheme now resolve to this activity; with no viewer added, no address
		// resolves.
		TestHost.addActivity(new ComponentName(packageName, packageName + ".View"), filter);
	}

	private void clickUpdate(int row) {
		ListView listView = mDialog.getListView();
		((ListItem) listView.getAdapter().getView(row, null, listView)).getButton().performClick();
		// Runs what the click posted to the main looper, such as a toast or the removal of the
		// row, before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The addresses of the activities started, in the order they were started. */
	private List<String> startedAddresses() {
		List<String> addresses = new ArrayList<String>();
		// Robolectric hands back the latest start first, so each address is put in front to
		// restore the order in which they started.
		for (Intent intent; (intent = shadowOf(mActivity).getNextStartedActivity()) != null;) {
			addresses.add(0, intent.getDataString());
		}
		return addresses;
	}

	@Test
	public void rowUpdateOpensTheMarketAndLeavesTheList() {
		installViewer("com.market", "market");

		clickUpdate(1);

		// Row 1 is Clock; the market address is built from its package name, and after a
		// successful open its row leaves the list.
		assertEquals(Arrays.asList("market://details?id=com.sytadex.go.widget.clock"), startedAddresses());
		assertEquals(Arrays.asList("Sytadex Launcher", "Themes"), TestHost.rows(mDialog));
	}

	@Test
	public void rowUpdateWithoutMarketOpensTheDownloadAddress() {
		installViewer("com.browser", "http");

		clickUpdate(1);

		// With no market viewer the market address does not resolve, so the download address from
		// the answer is opened instead.
		assertEquals(Arrays.asList("http://downloads.invalid/clock-1.5.apk"), startedAddresses());
		assertEquals(Arrays.asList("Sytadex Launcher", "Themes"), TestHost.rows(mDialog));
	}

	@Test
	public void rowUpdateWithNothingToOpenItKeepsTheRow() {
		clickUpdate(1);

		// With no viewer at all neither address opens, so a toast is the only outcome and Clock
		// keeps its row.
		assertEquals("The download address can't be opened", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Sytadex Launcher", "Clock", "Themes"), TestHost.rows(mDialog));
	}

	@Test
	public void rowUpdateWithoutNetworkOnlyTellsSo() {
		installViewer("com.market", "market");
		// With no active network the press shows a toast and opens nothing, so all three rows
		// stay.
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		clickUpdate(1);

		assertEquals("No network is available", ShadowToast.getTextOfLatestToast());
		assertEquals(3, TestHost.rows(mDialog).size());
	}

	@Test
	public void lastRowUpdateClosesTheDialog() {
		installViewer("com.market", "market");

		// Each press on row 0 opens the first row and removes it, so the third press empties the
		// list and the dialog closes.
		clickUpdate(0);
		clickUpdate(0);
		clickUpdate(0);

		assertFalse(mDialog.isShowing());
	}

	@Test
	public void allOpensEveryUpdate() {
		installViewer("com.market", "market");

		// The positive button starts every row's update, in row order.
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("market://details?id=com.sytadex.go.launcherex",
				"market://details?id=com.sytadex.go.widget.clock", "market://details?id=com.sytadex.go.plugin.theme"),
				startedAddresses());
	}

	@Test
	public void laterKeepsChecksBackUntilTheExpiryTime() throws InterruptedException {
		mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Made just after "later", this check sends no request.
		mProtocol.checkGOPlugin("7", mServer.getCheckUrl(), null, null);
		// The 5 ms pause and the expiry time of 1 set next let the third check through.
		Thread.sleep(5);
		mProtocol.setExpiredTime(1);
		mProtocol.checkGOPlugin("7", mServer.getCheckUrl(), null, null);

		// Waits for the dialog of the third check.
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != mDialog);
		// Two requests reached the server: the one from setUp and the third check.
		assertEquals(2, mServer.getRequestCount());
	}
}
