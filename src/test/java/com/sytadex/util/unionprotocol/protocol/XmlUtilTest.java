/*
 * Tests both directions of XmlUtil. A request body, once unzipped, names each package once with
 * its own version. readResult passes over answer lines that do not have seven fields and reads the
 * others.
 */
package com.sytadex.util.unionprotocol.protocol;

import static org.junit.Assert.assertEquals;

import com.sytadex.app.TestHost;
import com.sytadex.util.unionprotocol.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

	@Test
	public void requestNamesEachPluginOnceWithItsVersion() throws IOException {
		TestHost.install(TestHost.PARENT, 10, "Launcher");
		// Clock answers the widget action through two activities, so the scan finds it twice and
		// addChild keeps one.
		TestHost.install("com.sytadex.go.widget.clock", 4, "Clock", TestHost.WIDGET_ACTION, TestHost.WIDGET_ACTION);
		// Themes answers the widget action here, so this scan finds it too.
		TestHost.install("com.sytadex.go.plugin.theme", 6, "Themes", TestHost.WIDGET_ACTION);
		CheckBean bean = new CheckBean(TestHost.PARENT, 10);
		Util.scanAllUnionPackage(RuntimeEnvironment.getApplication(), TestHost.WIDGET_ACTION, TestHost.CATEGORY, bean);

		byte[] body = XmlUtil.writeRequestBody(RuntimeEnvironment.getApplication(), Arrays.asList(bean), "7", "stat");

		// Whitespace is stripped so the tags match however the body is indented.
		String xml = new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(),
				StandardCharsets.UTF_8).replaceAll("\\s", "");
		// The -1 limit keeps trailing empty pieces, so pieces minus one counts every match, even
		// one at the end: "xA" split on "A" gives two pieces and one match.
		assertEquals(1, xml.split("<packagename>com.sytadex.go.widget.clock</packagename><versioncode>4<", -1).length - 1);
		assertEquals(1, xml.split("<packagename>com.sytadex.go.plugin.theme</packagename><versioncode>6<", -1).length - 1);
		assertEquals(1, xml.split("<packagename>com.sytadex.go.launcherex</packagename><versioncode>10<", -1).length - 1);
	}

	@Test
	public void lineWithoutSevenFieldsIsPassedOverAndTheRestRead() {
		// Fields are split on |||: A's info line and the c.pkg child have six fields, while the
		// d.pkg child and B's info line have seven.
		String xml = "<root><product name=\"A\"><info>1|||tips|||http://a|||2026|||2.0|||desc</info>"
				+ "<child>1|||tips|||http://c|||2026|||1.5|||c.pkg</child>"
				+ "<child>1|||tips|||http://d|||2026|||1.5|||desc|||d.pkg</child></product>"
				+ "<product name=\"B\"><info>1|||tips|||http://b|||2026|||2.0|||desc|||b.pkg</info></product></root>";
		ArrayList<ResultBean> results = new ArrayList<ResultBean>();

		XmlUtil.readResult(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), results);

		// Product A is kept although its info line is short, and its child list holds d.pkg only.
		assertEquals(2, results.size());
		assertEquals(1, results.get(0).getChildList().size());
		assertEquals("d.pkg", results.get(0).getChildList().get(0).mPackageName);
		assertEquals("b.pkg", results.get(1).getProductAction().mPackageName);
	}
}
