// Stand-in for the maker's network library com.sytadex.utils.net, which can't be had here:
// only the members this project calls, written from its callers. Real HTTP through Apache HttpClient.
package com.sytadex.utils.net;

import android.content.Context;

import com.sytadex.utils.net.request.THttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs each request off the caller's thread: onStart, a POST of its body, the answer handed to its
 * operator, then onFinish with what the operator made of it; or onException with the HTTP status,
 * or EXCEPTION_CODE when the connection or the operator failed.
 */
public class HttpAdapter {
	public static final int EXCEPTION_CODE = -1;

	public HttpAdapter(Context context) {
	}

	public void addTask(final THttpRequest request) {
		new Thread(new Runnable() {
			public void run() {
				execute(request);
			}
		}).start();
	}

	private void execute(THttpRequest request) {
		IConnectListener listener = request.getListener();
		listener.onStart(request);
		// HttpClients.createDefault() fails inside Android's runtime, which holds its own SSL classes
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(request.getUri());
			post.setEntity(new ByteArrayEntity(request.getPostData()));
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				listener.onException(request, status);
				return;
			}
			listener.onFinish(request, request.getOperator().operateHttpResponse(request, response));
		} catch (Exception e) {
			e.printStackTrace();
			listener.onException(request, EXCEPTION_CODE);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
