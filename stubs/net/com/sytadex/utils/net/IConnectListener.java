// Stand-in for the maker's network library com.sytadex.utils.net, which can't be had here:
// only the members this project calls, written from its callers.
package com.sytadex.utils.net;

import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

/**
 * Callbacks of one request that HttpAdapter runs: onStart, then onFinish or onException.
 */
public interface IConnectListener {
	void onStart(THttpRequest request);

	void onFinish(THttpRequest request, IResponse response);

	void onException(THttpRequest request, int exceptionCode);
}
