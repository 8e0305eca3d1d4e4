package cn.ralrinor.exchange;

public interface ApkDownloadListener {
	public void start ( int apkStatus);
	
	public void progress(int current,int total);

	public void finish(int apkStatus);
}
