// Stand-in for the maker's network library com.sytadex.utils.net, which can't be had here:
// only the members this project calls, written from its callers.
package com.sytadex.utils.net.operator;

import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Reads the stream of an answer; each operator makes its own response of it.
 */
public abstract class StreamHttpOperator {
	public abstract IResponse operateHttpResponse(THttpRequest httpRequest, HttpResponse httpResponse)
			throws IllegalStateException, IOException;
}
