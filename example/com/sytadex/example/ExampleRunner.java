package com.sytadex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sytadex.app.TestHost;
import com.sytadex.updateserver.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example in Robolectric: the stand-in update server, a launcher with older widgets and a
 * plug-in installed, then ExampleActivity; prints the dialog's title and rows. Not in the default
 * test run: mvn -B -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
	@Test
	public void run() throws Exception {
		UpdateServer server = TestHost.startServer();
		TestHost.installGoPackages();
		Robolectric.buildActivity(ExampleActivity.class,
				new Intent().putExtra(ExampleActivity.EXTRA_CHECK_URL, server.getCheckUrl())).setup();
		AlertDialog dialog = TestHost.waitForDialog();
		System.out.println(shadowOf(dialog).getTitle());
		for (String row : TestHost.rows(dialog)) {
			System.out.println("  " + row);
		}
		server.stop();
	}
}
