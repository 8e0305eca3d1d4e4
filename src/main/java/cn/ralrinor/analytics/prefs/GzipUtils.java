package cn.ralrinor.analytics.prefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {

  /**
   * Copies in to out through gzip in 1 KB chunks. finish() writes the gzip trailer, and closing
   * zout also closes out. in is left open for the caller.
   */
  public static void compressStream(InputStream in, OutputStream out)
      throws Exception {
    GZIPOutputStream zout = new GZIPOutputStream(out);
    byte[] buffer = new byte[1024];
    int offset = -1;
    while ((offset = in.read(buffer, 0, buffer.length)) != -1) {
      zout.write(buffer, 0, offset);
    }
    zout.finish();
    zout.close();
  }

  /**
   * Compresses the whole array in memory. Errors propagate to the caller.
   */
  public static byte[] compress(byte[] in) throws Exception {
    ByteArrayInputStream inStream = new ByteArrayInputStream(in);
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    compressStream(inStream, outStream);
    byte[] b = outStream.toByteArray();
    outStream.flush();
    outStream.close();
    inStream.close();
    return b;
  }
}
