package cn.ralrinor.analytics.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

@SuppressWarnings("all")
public class DeviceInfo {

  /**
   * Never returns null. Fields stay 0, 0 and "" when the location is neither GSM nor CDMA, or on
   * any exception.
   */
  @SuppressLint("NewApi")
  public static CellInfo getCellInfo(Context context) {
    CellInfo result = null;
    try {
      result = new CellInfo();
      TelephonyManager tm =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      CellLocation cellLocation = tm.getCellLocation();

      if (cellLocation instanceof GsmCellLocation) {
        result.locationAreaCode = ((GsmCellLocation) cellLocation).getLac();
        result.cellId = ((GsmCellLocation) cellLocation).getCid();
        result.radioType = "GSM";
      }
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
        if (cellLocation instanceof CdmaCellLocation) {
          result.locationAreaCode = ((CdmaCellLocation) cellLocation).getNetworkId();
          result.cellId = ((CdmaCellLocation) cellLocation).getBaseStationId();
          result.radioType = "CDMA";
        }
      }

    } catch (Exception e) {
      return result;
    }
    return result;
  }

  /**
   * Tries wlan0, then eth0, reading the address from sysfs, upper-cased and trimmed. Returns null
   * when both reads fail.
   */
  public static String getMacAddress() {
    String text = null;
    try {
      text = readFileContent("/sys/class/net/wlan0/address").toUpperCase().trim();
    } catch (IOException e) {
      try {
        text = readFileContent("/sys/class/net/eth0/address").toUpperCase().trim();
      } catch (IOException e1) {
      }
    }
    return text;
  }

  private static String readFileContent(String fileName) throws IOException {
    StringBuffer sb = new StringBuffer(1000);
    BufferedReader reader = new BufferedReader(new FileReader(fileName));
    char[] buffer = new char[1024];
    int numRead = 0;
    while ((numRead = reader.read(buffer)) != -1) {
      String readData = String.valueOf(buffer, 0, numRead);
      sb.append(readData);
    }
    reader.close();

    return sb.toString();
  }

  public static String getLanguage() {
    String str = null;
    try {
      str = Locale.getDefault().getLanguage();
    } catch (Exception ex) {
    }

    return str;
  }

  public static String getScreenDensity(Context context) {
    return String.valueOf(context.getResources().getDisplayMetrics().density);
  }

  public static String getBuildId(Context context) {
    String str = null;
    try {
      str = android.os.Build.ID;
    } catch (Exception ex) {
    }

    return str;
  }
  
  public static String getDeviceId(Context context) {
    String str = null;
    try {
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      str = telephonyManager.getDeviceId();

    } catch (Exception ex) {
    }

    return str;
  }

  public static String getSubscriberId(Context context) {
    String str = null;
    try {
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      str = telephonyManager.getSubscriberId();
    } catch (Exception ex) {
    }

    return str;
  }

  public static String getBrand(Context context) {
    String str = null;
    try {
      str = android.os.Build.BRAND;
    } catch (Exception ex) {
    }

    return str;
  }

  public static String getModel(Context context) {
    String str = null;
    try {
      str = android.os.Build.MODEL;
    } catch (Exception ex) {
    }

    return str;
  }

  public static String getOsVersion(Context context) {
    String str = null;
    try {
      str = android.os.Build.VERSION.RELEASE;
    } catch (Exception ex) {
    }

    return str;
  }

  public static int getScreenWidth(Context context) {
    int width = 0;
    try {
      DisplayMetrics dm = new DisplayMetrics();
      dm = context.getApplicationContext().getResources().getDisplayMetrics();
      width = dm.widthPixels;
    } catch (Exception ex) {
    }

    return width;
  }

  public static int getScreenHeight(Context context) {
    int height = 0;
    try {
      DisplayMetrics dm = new DisplayMetrics();
      dm = context.getApplicationContext().getResources().getDisplayMetrics();
      height = dm.heightPixels;
    } catch (Exception ex) {
    }

    return height;
  }

  /**
   * Returns "wifi" for Wi-Fi and the subtype name (e.g. "LTE") for mobile. Any other type, no
   * active network or any failure gives "".
   */
  public static String getNetworkType(Context context) {
    try {
      ConnectivityManager cm =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      if (ni.getType() == ConnectivityManager.TYPE_WIFI)
        return "wifi";
      else if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE)
        return ni.getSubtypeName();
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * Returns the SIM's MCC+MNC string, or null when it is empty or can't be read.
   */
  public static String getSimOperator(Context context) {
    try {
      TelephonyManager tm =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String operator = tm.getSimOperator();
      if (operator.length() > 0) {
        return operator;
      }
    } catch (Exception ex) {
    }

    return null;
  }



  /**
   * Cell location fields filled by getCellInfo.
   */
  public static class CellInfo {
    public int locationAreaCode;
    public int cellId;
    public String radioType = "";

    /**
     * Formats as cellId_locationAreaCode_radioType, e.g. "12345_678_GSM". Defaults give "0_0_".
     */
    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(cellId).append("_");
      sb.append(locationAreaCode).append("_");
      sb.append(radioType);
      return sb.toString();
    }
  }

}
