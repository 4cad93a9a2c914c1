// Stand-in for the update server, which can't be had here: a JDK HTTP server on 127.0.0.1 that
// answers each check from the catalogue file beside it (stubs/server/catalogue.txt), in the gzip XML
// that XmlUtil.readResult reads. Used by the tests and the example only.
package com.sytadex.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UpdateServer {
	private final HttpServer mServer;
	/** package name to its catalogue line's fields, in the catalogue's order */
	private final Map<String, String[]> mCatalogue = new HashMap<String, String[]>();
	private int mRequestCount;
	private String mLastRequest;

	/** Serves on 127.0.0.1 at the given port, 0 for any free one. */
	public UpdateServer(int port, File catalogue) throws IOException {
		for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] fields = line.split("\\|\\|\\|");
				mCatalogue.put(fields[0], fields);
			}
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getCheckUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/versions/check3";
	}

	public synchronized int getRequestCount() {
		return mRequestCount;
	}

	/** The XML of the last check received. */
	public synchronized String getLastRequest() {
		return mLastRequest;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] request = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
			synchronized (this) {
				mRequestCount++;
				mLastRequest = new String(request, StandardCharsets.UTF_8);
			}
			byte[] answer = answer(request);
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** root: vps, lang, channel, product (packagename, versioncode, children/child), statlog */
	private byte[] answer(byte[] request) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request)).getDocumentElement();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(gzip, "UTF-8");
		xml.writeStartDocument("UTF-8", "1.0");
		xml.writeStartElement("root");
		for (Element product : children(root, "product")) {
			String packageName = text(product, "packagename");
			String[] entry = mCatalogue.get(packageName);
			xml.writeStartElement("product");
			xml.writeAttribute("name", entry == null ? packageName : entry[1]);
			writeLine(xml, "info", product);
			for (Element children : children(product, "children")) {
				for (Element child : children(children, "child")) {
					writeLine(xml, "child", child);
				}
			}
			xml.writeEndElement();
		}
		xml.writeEndElement();
		xml.writeEndDocument();
		xml.close();
		gzip.close();
		return bytes.toByteArray();
	}

	/** A|||TIPS|||DOWNLOAD|||DATE|||VERSION|||DESCRIPTION|||PACKAGE; A is 1 for a newer version, else 3 */
	private void writeLine(XMLStreamWriter xml, String tag, Element item) throws XMLStreamException {
		String packageName = text(item, "packagename");
		String[] entry = mCatalogue.get(packageName);
		boolean newer = entry != null && Integer.parseInt(entry[2]) > Integer.parseInt(text(item, "versioncode"));
		String line = newer
				? String.join("|||", "1", entry[6], entry[5], entry[4], entry[3], entry[7], packageName)
				: String.join("|||", "3", "", "", "", "", "", packageName);
		xml.writeStartElement(tag);
		xml.writeCharacters(line);
		xml.writeEndElement();
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tag.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static String text(Element parent, String tag) {
		return children(parent, tag).get(0).getTextContent().trim();
	}
}
