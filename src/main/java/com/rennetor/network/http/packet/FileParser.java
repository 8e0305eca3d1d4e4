/*
 * Stores the File passed to parserFile in mFile for later reading.
 */
package com.rennetor.network.http.packet;

import java.io.File;

public class FileParser{
	public File mFile;
	public void parserFile(File f) {
		mFile = f;
	}
}
