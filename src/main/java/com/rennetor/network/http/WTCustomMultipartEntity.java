/*
 * A multipart body that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which gets the total content length and the listener passed in at
 * construction.
 */
package com.rennetor.network.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class WTCustomMultipartEntity extends MultipartEntity {
    private CountingOutputStream.FileCountListener fileCountListener = null;

    public WTCustomMultipartEntity(CountingOutputStream.FileCountListener fileCountListener) {
        this.fileCountListener = fileCountListener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.getContentLength(), fileCountListener));
    }
}
