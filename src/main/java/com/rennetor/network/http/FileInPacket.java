/*
 * Streams a download into a file chunk by chunk. The first chunk deletes any existing file and
 * opens a new stream. The last chunk syncs and closes the stream, then runs an optional FileParser
 * over the file. The result is a ResultData whose message is the file's absolute path. Success,
 * error and cancel all close any stream still open before calling back.
 */
package com.rennetor.network.http;

import com.rennetor.network.http.packet.FileParser;
import com.rennetor.network.http.packet.ResultData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileInPacket implements Inpacket {
	private FileCallBack mBack;
	
	private final Class<? extends FileParser> mParserClass;
	private File mFile;
	/**
	 * Opened on the first chunk and set back to null after the last one, so the next download
	 * starts a new file.
	 */
	private FileOutputStream mFos;

	public FileInPacket(FileCallBack back, File file,
			Class<? extends FileParser> parserClass) {
		mBack = back;
		mFile = file;
		mParserClass = parserClass;
	}

	public void setUICallBack(FileCallBack back){
		mBack = back;
	}
	
	@Override
	public Object httpResponse(ByteBuffer data, String charset,int classType) {
		return null;
	}

	@Override
	public Object httpResponse(byte[] data, int count, boolean isOver,
			String charset,int classType) throws IOException {
		if (mFos == null) {
			if (mFile.exists()) {
				mFile.delete();
			}
			mFos = new FileOutputStream(mFile);
		}
		try {
			mFos.write(data, 0, count);
		} catch (IOException e) {
			// Closes the stream on write failure and rethrows, so the error reaches the engine.
			closeStream();
			throw e;
		}
		ResultData result = null;
		if (isOver) {
			try {
				mFos.getFD().sync();
				mFos.flush();
				mFos.close();
			} catch (IOException e) {
				closeStream();
				throw e;
			}
			mFos = null;
			FileParser parser = null;
			// Parser failures are swallowed; the path is still returned.
			try {
				if (mParserClass != null) {
					parser = mParserClass.newInstance();
					parser.parserFile(mFile);
				}
			} catch (Exception e) {
			}
			// Code 0, with the absolute path in the message slot.
			result = new ResultData(0,mFile.getAbsolutePath(), parser,null);
		}
		return result;
	}


	@Override
	public boolean useCache() {
		// Downloads never use the cache.
		return false;
	}

	@Override
	public void onSuccessful(Object result, int id, int classType) {
		// Closing here releases the file handle if a download ends before isOver arrives.
		closeStream();
		if (mBack != null) {
			mBack.onSuccessful((ResultData)result, id, classType);
		}
	}

	@Override
	public void onNetError(int errorCode, String errorDesc, int id, int classType) {
		closeStream();
		if (mBack != null) {
			mBack.onNetError(errorCode, errorDesc, id, classType);
		}
	}

	@Override
	public void onCancel(int classType) {
		closeStream();
	}

	private void closeStream() {
		if (mFos != null) {
			try {
				mFos.close();
			} catch (IOException e) {
			}
			mFos = null;
		}
	}

	@Override
	public void onProgressUp(int prgress, long totalLen, int classType) {
		if (mBack != null) {
			mBack.onProgressUp(prgress, totalLen, classType);
		}
	}

	@Override
	public Object httpResponse(String data, int classType) throws IOException {
		return null;
	}

}
