/*
 * Serializes a list of products and their child packages into a gzip-compressed UTF-8 XML request,
 * and parses the XML response back into result beans. writeRequestBody writes a root element
 * holding vps, lang and channel, then one product element per CheckBean with nested children, then
 * statlog. readResult walks pull-parser events, builds a ResultBean for each product element and
 * appends it to the caller's list when that product closes. Both methods catch parser and I/O
 * failures and print their stack traces, so callers get null or a partly filled list instead of an
 * exception.
 */
package com.sytadex.util.unionprotocol.protocol;

import android.content.Context;
import android.util.Xml;

import com.sytadex.util.unionprotocol.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 多产品更新的xml序列化工具类
 */
public class XmlUtil {
	/**
	 * Standard XmlPull feature URI which, when enabled, makes the serializer indent its output.
	 */
	private static final String FEATURE_INDENT_OUTPUT = "http://xmlpull.org/v1/doc/features.html#indent-output";

	/**
	 * Builds the gzip-compressed XML request body for the given products.
	 */
	public static byte[] writeRequestBody(Context context, List<CheckBean> beanList, String channelId, String statisticsData) {
		// Returns null rather than an empty body, so callers must null-check the result.
		if (context == null || beanList == null || beanList.size() == 0) {
			return null;
		}
		String imei = Util.getVirtualIMEI(context);
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream byteOutputStream = null;
		GZIPOutputStream gzipOutputStream = null;
		byte[] result = null;
		try {
			byteOutputStream = new ByteArrayOutputStream();
			// The serializer writes through the gzip stream into the byte buffer, so the buffer
			// holds compressed bytes that are complete only after the gzip stream is closed.
			gzipOutputStream = new GZIPOutputStream(byteOutputStream);
			serializer.setOutput(gzipOutputStream, "UTF-8");
			serializer.setFeature(FEATURE_INDENT_OUTPUT, true);
			serializer.startDocument(null, true);
			serializer.startTag(null, "root");
			//vps
			serializer.startTag(null, "vps");
			serializer.text(Util.getVps(context, imei));
			serializer.endTag(null, "vps");
			//Language
			serializer.startTag(null, "lang");
			serializer.text(Util.getLanguage());
			serializer.endTag(null, "lang");
			//Channel
			serializer.startTag(null, "channel");
			serializer.text(channelId);
			serializer.endTag(null, "channel");

			//product
			for (CheckBean bean : beanList) {

				serializer.startTag(null, "product");

				//proId
				serializer.startTag(null, "proid");
				// The product id element is always written empty.
				serializer.text("");
				serializer.endTag(null, "proid");

				//packageName
				serializer.startTag(null, "packagename");
				serializer.text(bean.getPackageName());
				serializer.endTag(null, "packagename");

				//versionCode
				serializer.startTag(null, "versioncode");
				serializer.text(bean.getVersionCode() + "");
				serializer.endTag(null, "versioncode");

				//children
				serializer.startTag(null, "children");
				ArrayList<CheckBean.Child> childList = bean.getChildList();
				// A null child list still produces an empty children element.
				if (childList != null) {
					for (CheckBean.Child child : childList) {
						//child
						serializer.startTag(null, "child");
						serializer.startTag(null, "packagename");
						serializer.text(child.getPackageName());
						serializer.endTag(null, "packagename");
						serializer.startTag(null, "versioncode");
						serializer.text(child.getVersionCode() + "");
						serializer.endTag(null, "versioncode");
						serializer.endTag(null, "child");
					}
				}
				serializer.endTag(null, "children");

				serializer.endTag(null, "product");
			}

			//statlog
			serializer.startTag(null, "statlog");
			// Concatenating with an empty string turns a null statisticsData into the text "null"
			// instead of passing null to text().
			serializer.text(statisticsData + "");
			serializer.endTag(null, "statlog");

			serializer.endTag(null, "root");
			serializer.endDocument();
			// Pushes the serializer's buffered text into the gzip stream before the finally block
			// closes it.
			serializer.flush();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (gzipOutputStream != null) {
					gzipOutputStream.flush();
					// Closing writes the gzip trailer, and this must happen before toByteArray or
					// the returned data would be cut short.
					gzipOutputStream.close();
				}
				if (byteOutputStream != null) {
					byteOutputStream.flush();
					byteOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The buffer exists once construction succeeds, so if serialization threw partway, the
		// bytes compressed so far are returned instead of null.
		if (byteOutputStream != null) {
			result = byteOutputStream.toByteArray();
			byteOutputStream = null;
		}
		return result;
	}

	/**
	 * Parses the server response into the given result list.
	 */
	public static void readResult(InputStream is, ArrayList<ResultBean> resultBeanList) {
		try {
			XmlPullParser xmlPullParser = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				xmlPullParser = factory.newPullParser();
				xmlPullParser.setInput(is, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If the parser could not be created or given input, the list is left untouched.
			if (null == xmlPullParser) {
				return;
			}

			ResultBean resultBean = null;
			ResultBean.ResultAction resultAction = null;
			int eventType = xmlPullParser.getEventType();
			String tagName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG :
						tagName = xmlPullParser.getName();
						if ("root".equals(tagName)) {
							// Advances itself and skips the shared next() at the bottom of the
							// loop, because continue bypasses it.
							eventType = xmlPullParser.next();
							continue;
						} else if ("product".equals(tagName)) {
							resultBean = new ResultBean();
							String packageName = xmlPullParser.getAttributeValue(null, "name");
							resultBean.getProductAction().mProductName = packageName;
						} else if ("info".equals(tagName)) {
							// nextText leaves the parser on the closing info tag, so the next() at
							// the bottom of the loop moves past it.
							String info = xmlPullParser.nextText();
							if (info == null) {
								break;
							}
							// fields are separated by "|||"
							String[] infoArray = info.split("\\|\\|\\|");
							if (infoArray.length != 7) {
								break;
							}
							// Non-numeric text throws NumberFormatException, which none of these
							// catch blocks handle.
							resultBean.getProductAction().mAction = Long.parseLong(infoArray[0].trim());
							resultBean.getProductAction().mTips = infoArray[1].trim();
							resultBean.getProductAction().mLatestVerDownloadAddress = infoArray[2].trim();
							resultBean.getProductAction().mLatestVerReleaseDate = infoArray[3].trim();
							resultBean.getProductAction().mVerCode = infoArray[4].trim();
							resultBean.getProductAction().mVerDescription = infoArray[5].trim();
							resultBean.getProductAction().mPackageName = infoArray[6].trim();
						} else if ("child".equals(tagName)) {
							// Needs a product element opened earlier, since the inner action is
							// bound to the current resultBean.
							resultAction = resultBean.new ResultAction();
							String childInfo = xmlPullParser.nextText();
							if (childInfo == null) {
								break;
							}
							String[] childInfoArray = childInfo.split("\\|\\|\\|");
							if (childInfoArray.length != 7) {
								break;
							}
							resultAction.mAction = Long.parseLong(childInfoArray[0].trim());
							resultAction.mTips = childInfoArray[1].trim();
							resultAction.mLatestVerDownloadAddress = childInfoArray[2].trim();
							resultAction.mLatestVerReleaseDate = childInfoArray[3].trim();
							resultAction.mVerCode = childInfoArray[4].trim();
							resultAction.mVerDescription = childInfoArray[5].trim();
							resultAction.mPackageName = childInfoArray[6].trim();
							// Only children with exactly seven fields are added.
							resultBean.addChild(resultAction);
							resultAction = null;
						}
						break;
					case XmlPullParser.END_TAG :
						// Matches case-insensitively, unlike the start-tag checks. The bean is
						// added even if its info was rejected, in which case only its name is set.
						if (xmlPullParser.getName().equalsIgnoreCase("product")
								&& resultBean != null) {
							resultBeanList.add(resultBean);
							resultBean = null;
						}
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
