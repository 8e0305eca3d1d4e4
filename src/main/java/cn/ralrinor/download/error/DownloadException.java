/*
 * Checked base exception for download errors, carrying only a message.
 */
package cn.ralrinor.download.error;

@SuppressWarnings("serial")
public class DownloadException extends Exception {
    public DownloadException(String detailMessage){
        super(detailMessage);
    }
}
