package cn.ralrinor.exchange;

/**
 * Application that uses the program will receive ads responses
 *
 */
public interface AdListener {
	/**
	 * Ads loaded and send back ads list
	 *
	 * @param adList  the list of received ads
	 */
	public void onReceiveSuccess(AdList adList);

	/**
	 * @param errorCode error code returned when the request fails
	 * @param errorMessage error message returned when the request fails
	 */
	public void onReceiveFail(int errorCode, String errorMessage);

	public void onStart() ;
	
	public void onFinish() ;
	
}
