/*
 * Downloads one URL into a directory in the background, resuming from a partial .download file and
 * renaming it to the final name on success. doInBackground runs download(), which reads the
 * content length, skips a file that is already complete, sends a Range request when a partial file
 * exists and checks free space. It then copies the response through writeStream into a
 * ProgressFile. Each write publishes a running byte count, and handleProgress on the UI thread
 * turns it into percent and speed, which writeStream reads back to detect a stall. Errors are
 * caught into errorCode and errorMessage and reported to the DownloadListener.
 */
package cn.ralrinor.download;

import android.content.Context;
import android.os.AsyncTask;

import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.download.error.FileExistsException;
import cn.ralrinor.download.error.InsufficientSpaceException;
import cn.ralrinor.util.HttpClientWrapper;
import cn.ralrinor.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask extends AsyncTask {
	private static final String TAG = "DownloadTask";

	/**
	 * These defaults are shared by every task. timeoutMillis is how long speed may stay at zero
	 * before the copy aborts, bufferSize sizes the read buffer, and maxActiveTasks also sets the
	 * number of UrlStore slots.
	 */
	public static int timeoutMillis = 30000;
	public static int bufferSize = 8192;
	public static int maxTasks = 100;
	public static int maxActiveTasks = 3;
	public static boolean debug = false;
	private String url=null;
	private URL parsedUrl;
	private DownloadListener listener;
	private long bytesDownloaded;
	private long elapsedTime;
	private long totalSize;
	private File targetFile, tempFile;
	private HttpClientWrapper httpClient;
	private long resumeOffset;
	private long startTime;
	private long percent;
	private RandomAccessFile partFile;
	private long speed;
	private HttpGet request;
	private HttpResponse response;
	private boolean cancelled = false;
	
	/**
	 * errorCode values set in this class: -1 unset, 0 IO failure, 2 stall timeout, 3 file already
	 * complete, 4 not enough space.
	 */
	private int errorCode=-1;
	private String errorMessage=null;
	private Throwable error=null;
    private Context context;

	/**
	 * filename is used as the parent directory, and the file name comes from the URL path. A URL
	 * whose path is /files/app.apk gives app.apk and the partial file app.apk.download in that
	 * directory.
	 */
	public DownloadTask(Context context,String url,
			String filename, DownloadListener listener)
			throws MalformedURLException {
		this.url=url;
		this.parsedUrl = new URL(url);
		this.listener = listener;
		String outputFileName=new File(parsedUrl.getFile()).getName();
		targetFile = new File(filename, outputFileName);
		tempFile = new File(filename, outputFileName + ".download");
		this.context=context;
	}

	private long download() throws IOException, FileExistsException, InsufficientSpaceException {
		if(debug) Logger.d(TAG, "totalSize: " + totalSize);
		long downloaded=0;
			// Returning -1 when offline makes finishDownload report a failure with the unset
			// errorCode.
			if (!StorageUtil.isNetworkAvailable(context) ) {
				return -1;
			}
			// open http connection
			httpClient = HttpClientWrapper.newInstance("AduuDownloadTask");
			request = new HttpGet(url);

			// check get content size
			response = httpClient.execute(request);
			// This is -1 when the server sends no length; that value is published below and fails
			// the task in handleProgress.
			totalSize = response.getEntity().getContentLength();
			
			if (targetFile.exists() && totalSize==targetFile.length()) {
				if (debug)	Logger.d(TAG, "Output file already exists. Skipping download.");
			    throw new FileExistsException("文件已存在，无需重复下载!");
			}
			
			if (tempFile.exists()) {
				// The partial file's length becomes both the Range start and resumeOffset, and the
				// request is re-sent on a fresh client. totalSize keeps the full length from the
				// first response.
				request.addHeader("Range", "bytes=" + tempFile.length() + "-");
				resumeOffset = tempFile.length();
				// reopen http connection
				httpClient.close();
				httpClient = HttpClientWrapper.newInstance("AduuDownloadTask");
				response = httpClient.execute(request);
				if (debug)	Logger.d(TAG, "File is not complete, download now.");
				if (debug)	Logger.d(TAG, "File length:" + tempFile.length() + " totalSize:" + totalSize);
				
				//verify the space
			}
			// Only the missing bytes must fit: a totalSize of 10,000,000 with 4,000,000 already in
			// the partial file needs more than 6,000,000 free. getAvailableBytes returns 0 on
			// failure, which fails any non-empty remainder.
			if (totalSize - tempFile.length() > StorageUtil.getAvailableBytes()) { 
			    throw new InsufficientSpaceException("SD卡存储空间不足，中断下载!");
		    }
			
			partFile = new ProgressFile(tempFile, "rw");
			// A two-element array carries the total size, and handleProgress tells it apart from
			// the one-element byte counts by its length. Every published array must be an
			// Integer[] for the cast in onProgressUpdate.
			publishProgress(new Integer[]{0, (int) totalSize});

			// open data stream and read file
			downloaded = writeStream(response.getEntity().getContent(), partFile);
			// 4,000,000 resumed plus 6,000,000 copied matches a totalSize of 10,000,000 and
			// passes. A -1 from writeStream after a network loss fails this check unless the task
			// was cancelled or the length is unknown.
			if (resumeOffset + downloaded != totalSize && totalSize != -1
					&& !cancelled) {
				throw new IOException("文件IO流异常!");
			}
			if (debug)	Logger.d(TAG, "Download completed successfully.");
		return downloaded;
	}

	/**
	 * Appends the stream to the end of the file.
	 * @return the total bytes written, or -1 if a stream is missing or the network is lost
	 * @throws IOException
	 */
	public int writeStream(InputStream inputStream,
			RandomAccessFile outputStream) throws IOException {
		if (inputStream == null || outputStream == null) {
			return -1;
		}
		byte[] buffer = new byte[bufferSize];
		int totalWritten = 0;
		int bytesRead;
		long start = -1;

		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				inputStream, bufferSize);

		if(debug) Logger.d(TAG,"length" + outputStream.length());
		try {
			// Seeking to the end makes the copy append after the bytes already in the partial
			// file, matching the Range start.
			outputStream.seek(outputStream.length());
			
			while (!cancelled && !isCancelled()
					&& (bytesRead = bufferedInputStream
							.read(buffer, 0, bufferSize)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				totalWritten += bytesRead;
				// checkpoint
				if(!StorageUtil.isNetworkAvailable(context)){
					return -1;
				}
				// download speed detect
				if (speed == 0) {
					if (start > 0
							&& System.currentTimeMillis() - start > timeoutMillis) {
						errorCode=2;
						throw new ConnectTimeoutException("网络连接超时!");
					}
					if (start < 0) {
						start = System.currentTimeMillis();
					}
				} else {
					start = -1;
				}
			}
		} finally {
			// Close request
			httpClient.close();
			// Nulling the client lets doInBackground's finally skip a second close on this path.
			httpClient = null;

			outputStream.close();
			bufferedInputStream.close();
			inputStream.close();
		}
		return totalWritten;
	}

	/**
	 * Maps each exception type to errorCode and errorMessage. ConnectTimeoutException from
	 * writeStream arrives as an IOException, and the errorCode 2 set before that throw selects the
	 * timeout message instead of the generic one.
	 */
	protected Long doInBackground(Void... params) {
        Logger.trace(TAG, "--------doInBackground----------------------------------");
		long bytesDownloaded = -1;
		try {
			bytesDownloaded = download();
		} catch (FileExistsException e) {
			errorCode=3;
			errorMessage="文件已存在，无需重复下载!";
			error=e;
		} catch (InsufficientSpaceException e) {
			errorCode=4;
			errorMessage="SD卡存储空间不足，中断下载!";
			error=e;
		} catch (IOException e) {
			if(errorCode==2){ //网络连接超时
				errorMessage="网络连接超时!";
			} else {
				errorCode=0;
				errorMessage="文件IO流异常!";
			}
			error=e;
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return bytesDownloaded;
	}

	public String getUrl() {
		return url;
	}

	protected void finishDownload(Long result) {
		// A result of -1, a cancel or a recorded error counts as failure; otherwise the partial
		// file is renamed to the target name.
		if (result == -1 || cancelled || error!=null) {
			if (debug && error!=null) Logger.d(TAG, "Download failed."+error.getMessage());
			
			if (listener != null) {
				listener.onFailed(this,errorCode,errorMessage);
			}
		} else {
			tempFile.renameTo(targetFile);

			if (listener != null) {
				listener.onComplete(this);
			}
		}
	}

	/**
	 * Two-element updates set totalSize. One-element updates carry the bytes written in this run,
	 * from which percent and speed are derived.
	 */
	protected void handleProgress(Integer... values) {
		if (values.length > 1) {
			totalSize = values[1];
			// Without a length the task fails: the copy stops, and the cancelled task skips
			// finishDownload and any progress still queued.
			if(totalSize==-1) {
				cancel(false);
				if (listener != null) {
					listener.onFailed(this,errorCode,errorMessage);
				}
			}
		} else if (!isCancelled()) {
			elapsedTime = System.currentTimeMillis() - startTime;
			bytesDownloaded = values[0];
			// Resumed bytes count toward the percentage: 500 resumed plus 250 new out of 1000
			// gives 75.
			percent = (bytesDownloaded + resumeOffset) * 100L
					/ totalSize;
			// speed KB/s
			speed = (bytesDownloaded) / Math.max(elapsedTime, 1);
			if (listener != null) {
				listener.onProgress(this);
			}
		}
	}

	public boolean isStopped() {
		return cancelled;
	}

	public long getPercent() {
		return percent;
	}

	public long getDownloadedBytes() {
		// Includes the bytes from the earlier partial file.
		return bytesDownloaded + resumeOffset;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.doInBackground(new Void[0]);
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getSpeed() {
		return speed;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// Sets the flag that writeStream's loop and finishDownload test, alongside AsyncTask's own
		// isCancelled.
		cancelled = true;
	}

	@Override
	protected void onPostExecute(Object result) {
		finishDownload((Long) result);
	}

	@Override
	protected void onPreExecute() {
		// Start time for the speed calculation; it is taken before the request is sent, so
		// connection setup counts as elapsed time.
		startTime = System.currentTimeMillis();
		if (listener != null) {
			listener.onStart(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		this.handleProgress((Integer[]) values);
	}

	/**
	 * Publishes the cumulative count after every write, so progress follows the copy buffer by
	 * buffer; written counts only this run, not the resumed bytes.
	 */
	private final class ProgressFile extends RandomAccessFile {
		private int written = 0;

		public ProgressFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			written += count;
			publishProgress(new Integer[]{written});
		}
	}
}
