/*
 * Server codes 10000 (success) and 10001 (token permission), plus client-side -999 (network
 * failure) and -1 (empty reply).
 */
package com.rennetor.network;

//包含了正常时客户端与服务器通信时返回的code以及遇到服务器错误时客户端的实现code
public class WTRequestCode {
    //自定义底层错误
    public static int CODE_SUCCESS = 10000;              // 操作成功
    public static int CODE_REQUEST_NETWORK_ERROR = -999; // 网路问题
    public static int CODE_REQUEST_SERVER_NODATA = -1;   // 服务器无返回值
    public static int CODE_REQUEST_SERVER_PERMISSIONS = 10001; // 权限问题 token

}
