// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls; the stand-in never raises it.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
