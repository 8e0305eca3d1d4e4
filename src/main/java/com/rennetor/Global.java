package com.rennetor;

/**
 * 全局常量和运行时数据；屏幕尺寸和目录在 GApp.onCreate 中设置
 */
public class Global {
    public static int screenWidth;
    public static int screenHeight;
    /** 应用目录（下载的安装包等） */
    public static String APP_DIR;
    /** 拍照临时文件目录 */
    public static String PHOTO_PATH;
    /** 数据缓存目录（city_list） */
    public static String DATA_CACHE_DIR;
    /** QQ 的 app id（UmengHelper 在静态初始化时读取，所以是常量） */
    public static final String mTxAppid = "YOUR_QQ_APP_ID";
}
