// Stand-in for the maker's network library com.sytadex.utils.net, which can't be had here:
// only the members this project calls, written from its callers.
package com.sytadex.utils.net.request;

import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.operator.StreamHttpOperator;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * One POST request: its address, its body, who hears of it and who reads its answer.
 */
public class THttpRequest {
	private final URI mUri;
	private final byte[] mPostData;
	private final IConnectListener mListener;
	private StreamHttpOperator mOperator;

	public THttpRequest(String url, byte[] postData, IConnectListener listener) throws URISyntaxException {
		mUri = new URI(url);
		mPostData = postData;
		mListener = listener;
	}

	public void setOperator(StreamHttpOperator operator) {
		mOperator = operator;
	}

	public StreamHttpOperator getOperator() {
		return mOperator;
	}

	public URI getUri() {
		return mUri;
	}

	public byte[] getPostData() {
		return mPostData;
	}

	public IConnectListener getListener() {
		return mListener;
	}
}
