/*
 * Network access in two forms. get performs a GET carrying the app's user agent, a version header
 * and stored cookies, and returns the body as a string; DataService uses it for JSON endpoints.
 * download streams a URL into a file and reports progress and the outcome to an LDownloadListener.
 */
package com.brivilio.zuowen;

import android.content.Context;

import com.brivilio.utils.LCookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataRequest {
	private Context mContext;

	public DataRequest(Context c) {
		mContext = c;
	}

	// get
	public String get(String url) {
		// Stays null on any status other than 200 and on an IOException. The body is decoded with
		// the platform default charset.
		String result = null;

		try {
			URL httpUrl = new URL(url);
			HttpURLConnection con = (HttpURLConnection) httpUrl.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", App.UserAgent);
			con.setRequestProperty("App-Version", App.Version);

			// attach stored cookies
			Map<String, ?> cookies = LCookieManager.getInstance(mContext).getCookies();
			for (Map.Entry<String, ?> entry : cookies.entrySet()) {
				con.setRequestProperty("cookie", entry.getValue().toString());
				App.log("load http cookie", entry.getValue().toString());
			}

			con.connect();

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = con.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int lenRead;
				while ((lenRead = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, lenRead);
				}
				result = outStream.toString();
				outStream.close();
				inStream.close();
			}

			con.disconnect();
		} catch (IOException e) {
		}

		return result;
	}

	// download
	public void download(String url, String fullName, LDownloadListener _downloadListener) {
		// The listener always gets onPreExecute and then exactly one onPostExecute. Success means
		// a 200 answer whose bytes written equal Content-Length.
		_downloadListener.onPreExecute(mContext);

		HttpClient client = new DefaultHttpClient();

		try {
			HttpGet request = new HttpGet(url);

			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("status " + response.getStatusLine().getStatusCode());
			}

			// 获取文件大小
			long fileLength = response.getEntity().getContentLength();

			// 检查文件夹
			String dir = fullName.substring(0, fullName.lastIndexOf(File.separator));
			File fDir = new File(dir);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}

			// 读写多少数据
			OutputStream output = new FileOutputStream(fullName);
			byte buffer[] = new byte[4 * 1024];
			long offset = 0;
			int readLength = 0;

			// 输入流，连接服务器获得
			InputStream input = response.getEntity().getContent();
			// Reading stops at Content-Length and cuts off any extra bytes. With an unknown length
			// of -1 the loop never runs, so nothing is written and the result is false.
			while ((readLength = input.read(buffer)) != -1 && offset < fileLength) {
				// 如果超出了预计的大小
				if (readLength + offset > fileLength) {
					readLength = (int) (fileLength - offset);
				}

				offset += readLength;
				// Integer percentage; for a 10000-byte file, after the first 4096 bytes this is
				// 4096*100/10000 = 40.
				_downloadListener.onExecute(fileLength, (int) (offset * 100 / fileLength));
				// 写文件
				output.write(buffer, 0, readLength);
			}

			// 刷新缓冲区
			output.flush();

			// 释放资源
			output.close();
			input.close();

			// The connection manager is shut down on both paths before the final callback.
			client.getConnectionManager().shutdown();
			_downloadListener.onPostExecute(offset == fileLength);
		} catch (Exception e) {
			App.log("download", e.toString());
			client.getConnectionManager().shutdown();
			_downloadListener.onPostExecute(false);
		}
	}
}
