/*
 * Each test installs the same launcher, widgets and plug-in, starts the test update server and
 * builds a UnionProtocol on a Robolectric activity. It then calls one check entry point and runs
 * the main looper until the outcome appears. When no listener or Handler is given, the outcome is
 * read from the dialog's rows. Otherwise it is read from the listener's IResponse or the Handler's
 * messages, or from the requests the server recorded. Rows list each product followed by its
 * plug-ins that have a newer version; the Weather widget is up to date and shows in none of them.
 */
package com.sytadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sytadex.updateserver.UpdateServer;
import com.sytadex.util.unionprotocol.UnionProtocol;
import com.sytadex.util.unionprotocol.UnionProtocol.CheckUnion;
import com.sytadex.util.unionprotocol.protocol.ResultBean;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checks as an app calls them from an Activity, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UnionProtocolTest {
	private UpdateServer mServer;
	private Activity mActivity;
	private UnionProtocol mProtocol;

	@Before
	public void setUp() throws IOException {
		TestHost.installGoPackages();
		mServer = TestHost.startServer();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mProtocol = new UnionProtocol(mActivity);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void checkSeveralPackagesShowsEachUpdate() {
		// Notes is installed with no actions of its own, so it is checked only against the widgets
		// that its union's action finds.
		TestHost.install("com.sytadex.notes", 2, "Notes");
		ArrayList<CheckUnion> unions = new ArrayList<CheckUnion>();
		// CheckUnion is an inner class, so it is made through the protocol instance.
		unions.add(mProtocol.new CheckUnion(TestHost.PARENT, TestHost.PLUGIN_ACTION, TestHost.CATEGORY));
		unions.add(mProtocol.new CheckUnion("com.sytadex.notes", TestHost.WIDGET_ACTION, TestHost.CATEGORY));

		// Each union pairs a package with an action: the launcher with the plug-in action finds
		// Themes, and Notes with the widget action finds Clock and Weather.
		mProtocol.checkUnionVersion("7", mServer.getCheckUrl(), unions, "stat", null);

		// Rows follow the order of the unions, each package before its plug-ins.
		assertEquals(Arrays.asList("Sytadex Launcher", "Themes", "Sytadex Notes", "Clock"),
				TestHost.rows(TestHost.waitForDialog()));
	}

	@Test
	public void checkOnePackage() {
		// Uses the overload that takes a single CheckUnion.
		mProtocol.checkUnionVersion("7", mServer.getCheckUrl(),
				mProtocol.new CheckUnion(TestHost.PARENT, TestHost.WIDGET_ACTION, TestHost.CATEGORY), "stat", null);

		assertEquals(Arrays.asList("Sytadex Launcher", "Clock"), TestHost.rows(TestHost.waitForDialog()));
	}

	@Test
	public void checkGOWidgetSendsChannel200WithoutOne() {
		// A null channel is sent as 200, as the recorded request XML shows.
		mProtocol.checkGOWidget(null, mServer.getCheckUrl(), null, null);

		assertEquals(Arrays.asList("Sytadex Launcher", "Clock"), TestHost.rows(TestHost.waitForDialog()));
		assertTrue(mServer.getLastRequest().contains("<channel>200</channel>"));
	}

	@Test
	public void checkGOPluginShowsWidgetsAndPluginsButNotThoseMarked3() {
		// checkGOPlugin looks up both widgets and plug-ins under the launcher, so Clock and Themes
		// show, while Weather, answered with action 3, does not.
		mProtocol.checkGOPlugin("7", mServer.getCheckUrl(), null, null);

		assertEquals(Arrays.asList("Sytadex Launcher", "Clock", "Themes"), TestHost.rows(TestHost.waitForDialog()));
	}

	@Test
	public void ownListenerGetsTheResultsAndNoDialogShows() {
		final AtomicReference<IResponse> response = new AtomicReference<IResponse>();
		// With its own listener, the caller gets the parsed answer and no dialog is built.
		mProtocol.checkGOWidget("7", mServer.getCheckUrl(), null, new IConnectListener() {
			public void onStart(THttpRequest request) {
			}

			public void onFinish(THttpRequest request, IResponse result) {
				response.set(result);
			}

			public void onException(THttpRequest request, int exceptionCode) {
			}
		});

		TestHost.waitFor(() -> response.get() != null);
		// Type 2 carries the answer as a List of ResultBean, with the launcher first.
		assertEquals(2, response.get().getResponseType());
		List<ResultBean> results = (List<ResultBean>) response.get().getResponse();
		assertEquals(TestHost.PARENT, results.get(0).getProductAction().mPackageName);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void handlerGetsStartAndFinish() {
		final List<Message> messages = new ArrayList<Message>();
		UnionProtocol protocol = new UnionProtocol(mActivity, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The message is copied because Android recycles it once handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		});

		protocol.checkGOWidget("7", mServer.getCheckUrl(), null, null);

		TestHost.waitFor(() -> messages.size() == 2);
		// -1 marks the start and 0 the finish, whose obj is the list of results, here the one
		// launcher product.
		assertEquals(-1, messages.get(0).what);
		assertEquals(0, messages.get(1).what);
		assertEquals(1, ((List<?>) messages.get(1).obj).size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void nullOrEmptyArgumentSendsNothing() {
		CheckUnion union = mProtocol.new CheckUnion(TestHost.PARENT, TestHost.WIDGET_ACTION, TestHost.CATEGORY);
		// Each of these four lacks the channel, the address or any union, so none of them sends a
		// request.
		mProtocol.checkUnionVersion(null, mServer.getCheckUrl(), union, null, null);
		mProtocol.checkUnionVersion("7", null, union, null, null);
		mProtocol.checkUnionVersion("7", mServer.getCheckUrl(), (CheckUnion) null, null, null);
		mProtocol.checkUnionVersion("7", mServer.getCheckUrl(), new ArrayList<CheckUnion>(), null, null);

		// a check sent after them is the only one the server gets
		mProtocol.checkGOWidget("7", mServer.getCheckUrl(), null, null);
		TestHost.waitForDialog();
		// Only the last check reached the server.
		assertEquals(1, mServer.getRequestCount());
	}

	/** A check address on a 127.0.0.1 port that nothing listens on. */
	private static String closedAddress() throws IOException {
		// Binding port 0 and then closing the socket frees a port that nothing listens on, so a
		// connection to it is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/versions/check3";
	}

	@Test
	public void failedCheckGoesToTheBackupAddress() throws IOException {
		// The first backup is closed too, so the check fails through it and the second backup
		// answers.
		mProtocol.addBackupHostList(closedAddress());
		mProtocol.addBackupHostList(mServer.getCheckUrl());

		mProtocol.checkGOWidget("7", closedAddress(), null, null);

		assertEquals(Arrays.asList("Sytadex Launcher", "Clock"), TestHost.rows(TestHost.waitForDialog()));
	}

	@Test
	public void checkFailingEverywhereReportsTheException() throws IOException {
		final List<Integer> events = new ArrayList<Integer>();
		UnionProtocol protocol = new UnionProtocol(mActivity, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		});
		// the backup answers, but with a reply that isn't gzip
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("<root".getBytes());
			exchange.close();
		});
		plain.start();
		protocol.addBackupHostList("http://127.0.0.1:" + plain.getAddress().getPort() + "/versions/check3");

		protocol.checkGOWidget("7", closedAddress(), null, null);

		// Two -1 starts, one for the closed address and one for the backup, are followed by a
		// single 1 for the failure.
		TestHost.waitFor(() -> events.size() == 3);
		plain.stop(0);
		assertEquals(Arrays.asList(-1, -1, 1), events);
	}
}
