/*
 * Signals that free storage is smaller than the remaining download size.
 */
package cn.ralrinor.download.error;

@SuppressWarnings("serial")
public class InsufficientSpaceException extends DownloadException {
    public InsufficientSpaceException(String detailMessage) {
        super(detailMessage);
    }
}
