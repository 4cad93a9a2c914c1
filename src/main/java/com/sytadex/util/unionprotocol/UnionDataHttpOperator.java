/*
 * Turns an HTTP response body into parsed update results. The whole body is gunzipped into memory,
 * and the buffered bytes go to XmlUtil.readResult, which fills a ResultBean list. The list is
 * wrapped in a BasicResponse of type 2, the only type ConnectListener.onFinish forwards. Read and
 * decompression errors are rethrown so the request counts as failed.
 */
package com.sytadex.util.unionprotocol;

import com.sytadex.util.unionprotocol.protocol.ResultBean;
import com.sytadex.util.unionprotocol.protocol.XmlUtil;
import com.sytadex.utils.net.operator.StreamHttpOperator;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.BasicResponse;
import com.sytadex.utils.net.response.IResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 添加获取输入流的模块
 * 
 *
 */
public class UnionDataHttpOperator extends StreamHttpOperator {
	
	public IResponse operateHttpResponse(THttpRequest httpRequest, HttpResponse httpResponse) throws IllegalStateException, IOException{
		HttpEntity entity = httpResponse.getEntity();
		InputStream ins = entity.getContent();
		// Starts empty, so a body that yields no results still returns an empty list, and the UI
		// handler ignores it.
		ArrayList<ResultBean> resultBeans = new ArrayList<ResultBean>();
		parseHttpStreamData(ins, resultBeans);
		return new BasicResponse(2, resultBeans);
	}
	
	private void parseHttpStreamData(InputStream inStream, ArrayList<ResultBean> resultBeans) throws IOException {
		try {
			GZIPInputStream gzipInputStream = new GZIPInputStream(inStream);
			// 只对数据流进行GZIP解压
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int len = -1;
			// Copies up to 1024 bytes per pass and stops as soon as read returns 0 or -1.
			do {
				byte[] buffer = new byte[1024];
				len = gzipInputStream.read(buffer);
				if (len > 0) {
					byteBuffer.write(buffer, 0, len);
				}
			} while (len > 0);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					byteBuffer.toByteArray());
			XmlUtil.readResult(byteArrayInputStream, resultBeans);
			byteArrayInputStream.close();
			byteArrayInputStream = null;
			gzipInputStream.close();
			gzipInputStream = null;
		} catch (IOException e1) {
			e1.printStackTrace();
			// 读取或解压失败时交由调用方按网络异常处理，不当作成功返回
			throw e1;
		}
	}
}
