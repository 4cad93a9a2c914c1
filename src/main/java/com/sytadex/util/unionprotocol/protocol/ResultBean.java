/*
 * Holds one product of the server's answer: its own ResultAction, which the caller fills through
 * its public fields, and the actions of its plug-ins once addChild has been called.
 */
package com.sytadex.util.unionprotocol.protocol;

import java.util.ArrayList;

/**
 * 服务端返回的一个产品项，及其插件项
 */
public class ResultBean {
	private ResultAction mProductAction = new ResultAction();
	/**
	 * Stays null until the first addChild, so readers must check for null before iterating.
	 */
	private ArrayList<ResultAction> mChildList = null;

	public ResultAction getProductAction() {
		return mProductAction;
	}

	/**
	 * @return 插件项列表，没有插件项时为null
	 */
	public ArrayList<ResultAction> getChildList() {
		return mChildList;
	}

	public void addChild(ResultAction resultAction) {
		if (mChildList == null) {
			mChildList = new ArrayList<ResultAction>();
		}
		mChildList.add(resultAction);
	}

	/**
	 * 一项的升级信息，动作值3表示忽略该项
	 */
	public class ResultAction {
		public long mAction;
		public String mTips;
		public String mLatestVerDownloadAddress;
		public String mLatestVerReleaseDate;
		public String mVerCode;
		public String mVerDescription;
		public String mPackageName;
		public String mProductName;
	}
}
