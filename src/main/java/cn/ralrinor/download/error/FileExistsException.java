/*
 * Signals that a complete file of the expected size already exists.
 */
package cn.ralrinor.download.error;

@SuppressWarnings("serial")
public class FileExistsException extends DownloadException {
    public FileExistsException(String detailMessage) {
        super(detailMessage);
    }
}
