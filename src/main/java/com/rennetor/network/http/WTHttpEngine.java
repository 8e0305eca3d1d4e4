/*
 * Runs one OutPacket request on a background task and uses a single shared DefaultHttpClient,
 * built on first use, for it. doInBackground builds and sends the request. MyResponseHandler
 * records the status code and passes the body to the Inpacket, either one chunk at a time or
 * whole. onPostExecute turns the recorded code and the result into onNetError or onSuccessful and
 * unregisters the engine from HttpEngineManager. The code, the content length and the live request
 * are fields, so the background steps and the UI-thread steps share them.
 */
package com.rennetor.network.http;

import android.os.Build;

import com.rennetor.GApp;
import com.rennetor.network.WTNetWork;
import com.rennetor.network.http.core.AsyncTask;
import com.rennetor.network.http.packet.CodeFilter;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络线程
 * 
 */
public class WTHttpEngine extends AsyncTask<OutPacket, Integer, Object> {
	private static final String TAG = "HttpEngine";
	// No network connection
	public static final int NO_NETWORK = -1000;
	// Encoding type
	public static final String ENCODING_UTF8 = "UTF-8";
	// HttpError
	public static final int OTHER_ERROR = -999;
	/**
	 * Taken from the static counter, so engines get the ids 1, 2, 3 and so on in the order they
	 * are created; it is passed back to every callback.
	 */
	protected int mId;
	private int mToken;
	/**
	 * Stays 0 until the handler or an exception sets it; onPostExecute treats any value other than
	 * 200 or 206 as an error.
	 */
	private int responseCode;
	private String errorMsg = null;
	/**
	 * Written by the handler; -1 means unknown length, and it is also sent with every progress
	 * update.
	 */
	long responseContentLength;
	private final Inpacket mInpacket;
	private static int mInstanceCount;
	/**
	 * Kept so that abortHttpRequest can cut off a request that is already running.
	 */
	HttpUriRequest mHttpUriRequest;
	/**
	 * single thread do the http request
	 * 
	 * @param in
	 *            data parser used to handle the response, must not be null.
	 * @param token
	 *            token passed back to the callbacks of the request.
	 */
	protected WTHttpEngine(Inpacket in, int token) {
		// Checked here because every callback path later calls mInpacket without a null check.
		if (in  == null) {
			throw new RuntimeException("OutPacket and Inpacke must not null");
		}

		mInpacket = in;
		++mInstanceCount;
		mId = mInstanceCount;
		mToken = token;
	}

	public int getId() {
		return mId;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		LogUtil.show(TAG, "onCancelled");
		// Lets the parser drop its state before the engine is removed from the manager by id.
		mInpacket.onCancel(mToken);
		HttpEngineManager.removeWhenEnd(mId);
	}

	/**
	 * 断开客户端与服务器的请求连接动作
	 */
    public void abortHttpRequest() {
        LogUtil.show(TAG, "abortHttpRequest");
        if (mHttpUriRequest != null) {
            mHttpUriRequest.abort();
            // Cleared after abort, so a second call does nothing.
            this.mHttpUriRequest = null;
        }
    }

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A cancelled task has already been cleaned up in onCancelled, so neither callback fires.
		if (!isCancelled()) {
			HttpEngineManager.removeWhenEnd(this);

			if(responseCode != HttpStatus.SC_OK && responseCode != HttpStatus.SC_PARTIAL_CONTENT) {
				// A failed request returns 0 from doInBackground, not null, so timeouts and IO
				// errors keep their recorded code. A 500 response returns null from the handler,
				// so it is reported as OTHER_ERROR and not as 500.
				int errorCode = result == null ? OTHER_ERROR : responseCode;
				// An empty body makes the handler return null and set 204; this keeps that 204
				// from being turned into OTHER_ERROR.
				if(responseCode  == HttpStatus.SC_NO_CONTENT){
					errorCode = HttpStatus.SC_NO_CONTENT;
				}

				mInpacket.onNetError(errorCode, errorMsg,
						mId, mToken);
			} else {
				if (result != null) {
					ResultData data = (ResultData)result;
					// CodeFilter sees the server's own code and message before the UI receives the
					// data.
					CodeFilter.code(data.code, data.messageDes);
					mInpacket.onSuccessful(data, mId, mToken);
				} else {
					mInpacket.onSuccessful(result, mId, mToken);
				}
			}
			this.mHttpUriRequest = null;
		}
	}
	
	private void synCookies() {

	}

	/**
	 * connect and get response from server.<br>
	 * If a exception is catched, it will return 0.
	 */
	@Override
	protected Object doInBackground(OutPacket... params) {
		LogUtil.show(TAG, "doInBackground start conntection ");

        try {
            OutPacket outPacket = params[0];
            DefaultHttpClient httpclient = getHttpClient();
            mHttpUriRequest = outPacket.getRequest();
            int time = outPacket.getTimeOut();
            // Only a timeout that differs from the default is set on the request; otherwise the
            // client's 30-second settings apply.
            if (time != OutPacket.DEFAULT_TIMEOUT) {
                mHttpUriRequest.getParams().setParameter("http.connection.timeout", time);
                mHttpUriRequest.getParams().setParameter("http.socket.timeout", time);
            }
            // A cancel before sending skips the network call, and the 0 it returns is ignored
            // because onPostExecute does nothing for cancelled tasks.
            return isCancelled() ? 0 : httpclient.execute(mHttpUriRequest,
                    new MyResponseHandler());
        } catch (ClientProtocolException e) {
            LogUtil.show(TAG, e.toString());
        } catch (SocketTimeoutException e) {
            LogUtil.show(TAG, e.toString());
            // Other IOExceptions, including those thrown by a parser during a chunked read, are
            // recorded as 404.
            responseCode = HttpStatus.SC_REQUEST_TIMEOUT;
        } catch (IOException e) {
            LogUtil.show(TAG, e.toString());
            e.printStackTrace();
            responseCode = HttpStatus.SC_NOT_FOUND;
        } catch (Exception e) {
            LogUtil.show(TAG, e.toString());
            responseCode = OTHER_ERROR;
        }
        // Checked only after a failure; a lost connection replaces whatever code the exception
        // left, for example 408 becomes -1000.
        if (!WTNetWork.isConnected(GApp.instance())) {
            responseCode = NO_NETWORK;
        }
        return 0;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mInpacket != null) {
			// Sends the percentage computed by the handler, the total length and the caller's
			// token to the parser.
			mInpacket.onProgressUp(values[0], responseContentLength, mToken);
		}
	}

	/**
	 * 获取共享的HttpClient，首次调用时创建
	 * 
	 * @return
	 */
	private synchronized static DefaultHttpClient getHttpClient() {
		// Synchronized together with destoryHC, so the client is built once and is never used
		// while it is being shut down.
		if(httpClient == null){
	        HttpParams httpParams = new BasicHttpParams(); 
	        // 从连接池中取连接的超时时间   
	        ConnManagerParams.setTimeout(httpParams, 30000);  
	        // 连接超时   
	        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);  
	        // 请求超时   
	        HttpConnectionParams.setSoTimeout(httpParams, 30000);  
	        // 设置每个路由最大并发连接数为5
	        ConnManagerParams.setMaxConnectionsPerRoute(httpParams,new ConnPerRouteBean(5));   
	        // 设置总最大并发连接数   
	        ConnManagerParams.setMaxTotalConnections(httpParams, 5);
	        // Request-level settings can still override this; OutPacket.setHttpHeader turns it off
	        // on each request it prepares.
	        HttpProtocolParams.setUseExpectContinue(httpParams, true);
	        //not check stale connect
	        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
	        // HTTP1.1版本
	        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	        // 内容编码UTF-8
	        HttpProtocolParams.setContentCharset(httpParams, "utf-8");
	        // 是否需要重定向
	        HttpClientParams.setRedirecting(httpParams, false);
	        // TCP没有延迟
	        HttpConnectionParams.setTcpNoDelay(httpParams, true);
	        //set  SchemeRegistry 

	        SchemeRegistry schemeRegistry = new SchemeRegistry();  
	        schemeRegistry.register(new Scheme("http", PlainSocketFactory  
	                .getSocketFactory(), 80));  
	        schemeRegistry.register(new Scheme("https", SSLSocketFactory  
	                .getSocketFactory(), 443));  
	        // 使用ThreadSafeClientConnManager管理一串Http连接
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(  
	                httpParams, schemeRegistry); 
	        // Every engine shares this client and its pool of at most five connections.
	        httpClient = new DefaultHttpClient(manager,httpParams);	 
	    } 
	    return httpClient;
	}
	
	private static DefaultHttpClient httpClient;
	
	/**
	 * Returns null until the first request has been made and after destoryHC.
	 */
	public static DefaultHttpClient getDefaultHttpClient() {
		return httpClient;
	}
	
	 /**
	  * Shuts down the connection pool and drops the client, so the next request builds a new one;
	  * errors during shutdown are ignored.
	  */
	 static synchronized void destoryHC() {
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {

		}
	}

	private final class MyResponseHandler implements ResponseHandler<Object> {
		@Override
		public Object handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			synCookies();

			Object result = null;
			// The code is stored on the engine so that onPostExecute can read it after the handler
			// returns.
			responseCode = response.getStatusLine().getStatusCode();

			HttpEntity entity = response.getEntity();
			if (responseCode != HttpStatus.SC_OK
					&& responseCode != HttpStatus.SC_PARTIAL_CONTENT) {
				// The error body is only logged, and it is consumed so the pooled connection can
				// be freed; the handler then returns null.
				if (entity != null) {
					LogUtil.show(TAG, "" + EntityUtils.toString(entity));
					entity.consumeContent();
				}
			} else {
				responseContentLength = entity.getContentLength();
				try {
					// Used only when the entity gives no positive length; a missing header or a
					// value that is not a number is ignored.
					int length = Integer.valueOf(response.getLastHeader(
							"Contents-Length").getValue());
					if (responseContentLength <= 0 && length > 0) {
						responseContentLength = length;
					}
				} catch (Exception e) {
				}

				// A zero-length body is recorded as 204, which onPostExecute reports as an error
				// with that code.
				if (responseContentLength == 0) {
					responseCode = HttpStatus.SC_NO_CONTENT;
				} else {
					byte rawbuf[];
					// A known length allows the whole body in one read buffer with 10 spare bytes;
					// an unknown length (-1) uses 7 KB reads.
					if (responseContentLength >= 0) {
						rawbuf = new byte[(int) (responseContentLength + 10)];
					} else {
						rawbuf = new byte[7 * 1024];
					}
					InputStream inputStream = entity.getContent();
					boolean useCache = mInpacket.useCache();
					int rawbufsize = 0;
					int readlen = 0;
					// default encoding
					String encoding = ENCODING_UTF8;
					try {
						encoding = EntityUtils.getContentCharSet(entity);
					} catch (Exception e) {
					}
					if (encoding == null) {
						encoding = ENCODING_UTF8;
					}
					int N = 0;
					if (!useCache) {
						// download
						while ((!isCancelled())
								&& ((N = inputStream.read(rawbuf)) != -1)) {
							rawbufsize += N;
							// Each chunk goes to the parser as soon as it is read; the last flag
							// is true only when the running total equals the known length, so with
							// an unknown length it is never set.
							result = mInpacket.httpResponse(rawbuf, N,
									(rawbufsize == responseContentLength),
									encoding, mToken);
							// For example, 5000 of 20000 bytes gives 25, since the product is
							// computed in long arithmetic; an unknown length always reports 0.
							publishProgress(responseContentLength > 0 ? (int) (rawbufsize * 100L / responseContentLength) : 0);
						}
					} else {
						try {
							if (Build.VERSION.SDK_INT < 21) {
								// An unknown length is taken as 100 KB, both for the first buffer
								// size and as the divisor for progress.
								if (responseContentLength == -1) {
									responseContentLength = 100 * 1024;
								}
								ByteBuffer byteBuffer;
								try {
									byteBuffer = ByteBuffer
											.allocateDirect(Math
													.max((int) responseContentLength,
															1024));
								} catch (Exception e) {
									// If a direct buffer cannot be allocated, a heap buffer of at
									// least 100 KB is used.
									byteBuffer = ByteBuffer.allocate(Math
											.max((int) responseContentLength,
													100 * 1024));
								}
								while (!isCancelled()
										&& (N = inputStream.read(rawbuf)) != -1) {
									readlen += N;
									// The buffer grows to double its size, or to exactly what is
									// needed if that is larger. For example, capacity 1024 at
									// position 1000 with 500 new bytes grows to 2048.
									if (byteBuffer.remaining() < N) {
										ByteBuffer grown = ByteBuffer.allocate(Math.max(
												byteBuffer.capacity() * 2, byteBuffer.position() + N));
										byteBuffer.flip();
										grown.put(byteBuffer);
										byteBuffer = grown;
									}
									byteBuffer.put(rawbuf, 0, N);
									publishProgress((int) (readlen * 100L / responseContentLength));
								}
								// Flips the buffer so the parser reads from the first byte up to
								// the last byte written.
								byteBuffer.flip();
								if (!isCancelled())
									result = mInpacket.httpResponse(byteBuffer,
											encoding, mToken);
								byteBuffer.clear();
							} else {
                                // On SDK 21 and later, the whole body is collected and decoded
                                // into one String before it is parsed, and progress is always sent
                                // as 0.
                                ByteArrayOutputStream sb=new ByteArrayOutputStream();
                                while (!isCancelled()
                                        && (N = inputStream.read(rawbuf)) != -1) {
                                    sb.write(rawbuf, 0, N);
                                    publishProgress(0);
                                }
                                    if (sb!=null) {
                                        // Decodes with the charset the response declared, falling
                                        // back to UTF-8.
                                        String parmetStr=sb.toString(encoding);
    									result = mInpacket.httpResponse(parmetStr,
    											 mToken);
                                    }

							}

						} catch (Exception e) {
							LogUtil.show("error", ":" + e.getMessage());
							// Any failure here gives OTHER_ERROR with a null result, which
							// onPostExecute reports through onNetError.
							responseCode = OTHER_ERROR;
						}
					}
				}
			}
			return result;
		}
	}
}
