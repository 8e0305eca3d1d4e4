/*
 * Progress callbacks for an APK download, each keyed by list position.
 */
package cn.ralrinor.exchange;

public interface ApkDownloadListener {
	public void start ( int position);
	
	public void progress(int position,int progress);

	public void finish(int position);
}
