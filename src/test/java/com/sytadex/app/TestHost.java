package com.sytadex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sytadex.util.unionprotocol.ListItem;
import com.sytadex.updateserver.UpdateServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The update server stand-in and the installed packages that the tests and the example share. */
public class TestHost {
	public static final String PARENT = "com.sytadex.go.launcherex";
	public static final String WIDGET_ACTION = "com.sytadex.go.launcherex.gowidget";
	public static final String PLUGIN_ACTION = "com.sytadex.go.launcherex.goplugin";
	public static final String CATEGORY = Intent.CATEGORY_DEFAULT;

	public static UpdateServer startServer() throws IOException {
		return new UpdateServer(0, new File("stubs/server/catalogue.txt"));
	}

	/** Installs a package under a label, with an activity answering each action (category DEFAULT). */
	public static void install(String packageName, int versionCode, String label, String... actions) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		for (int i = 0; i < actions.length; i++) {
			IntentFilter filter = new IntentFilter(actions[i]);
			filter.addCategory(CATEGORY);
			addActivity(new ComponentName(packageName, packageName + ".Activity" + i), filter);
		}
	}

	/** Adds an activity of an installed package that answers the filter. */
	public static void addActivity(ComponentName component, IntentFilter filter) {
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(component);
		packageManager.addIntentFilterForActivity(component, filter);
	}

	/** The parent, two widgets (the weather one up to date) and a plug-in, older than the catalogue's. */
	public static void installGoPackages() {
		install(PARENT, 10, "Launcher");
		install("com.sytadex.go.widget.clock", 1, "Clock", WIDGET_ACTION);
		install("com.sytadex.go.widget.weather", 3, "Weather", WIDGET_ACTION);
		install("com.sytadex.go.plugin.theme", 1, "Themes", PLUGIN_ACTION);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The names that the dialog's rows show. */
	public static List<String> rows(AlertDialog dialog) {
		ListView listView = dialog.getListView();
		ListAdapter adapter = listView.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((ListItem) adapter.getView(i, null, listView)).getTextView().getText().toString());
		}
		return rows;
	}
}
