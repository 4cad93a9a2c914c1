/*
 * Describes one package to check, its version code and the plug-ins found for it;
 * Util.scanAllUnionPackage fills the plug-ins through addChild, and XmlUtil.writeRequestBody
 * writes the bean into a request.
 */
package com.sytadex.util.unionprotocol.protocol;

import java.util.ArrayList;

/**
 * 需要检测升级的资源包，及其下安装的插件
 */
public class CheckBean {
	private String mPackageName;
	private int mVersionCode;
	/**
	 * getChildList hands out this list itself, so anything a caller adds to it skips addChild's
	 * duplicate check.
	 */
	private ArrayList<Child> mChildList = new ArrayList<Child>();

	public CheckBean(String packageName, int versionCode) {
		mPackageName = packageName;
		mVersionCode = versionCode;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public ArrayList<Child> getChildList() {
		return mChildList;
	}

	/**
	 * 添加插件，同一包名只添加一次
	 */
	public void addChild(String packageName, int versionCode) {
		// A linear scan by package name keeps the first version code: addChild("a", 4) then
		// addChild("a", 6) keeps 4.
		for (Child child : mChildList) {
			if (child.getPackageName().equals(packageName)) {
				return;
			}
		}
		mChildList.add(new Child(packageName, versionCode));
	}

	/**
	 * 已安装的插件
	 */
	public static class Child {
		private String mPackageName;
		private int mVersionCode;

		public Child(String packageName, int versionCode) {
			mPackageName = packageName;
			mVersionCode = versionCode;
		}

		public String getPackageName() {
			return mPackageName;
		}

		public int getVersionCode() {
			return mVersionCode;
		}
	}
}
