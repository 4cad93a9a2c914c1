// Stand-in for the maker's network library com.sytadex.utils.net, which can't be had here:
// only the members this project calls, written from its callers.
package com.sytadex.utils.net.response;

public class BasicResponse implements IResponse {
	private final int mType;
	private final Object mResponse;

	public BasicResponse(int type, Object response) {
		mType = type;
		mResponse = response;
	}

	public int getResponseType() {
		return mType;
	}

	public Object getResponse() {
		return mResponse;
	}
}
