/*
 * Encrypts strings with DES and writes the cipher bytes as upper-case hex, and reverses the
 * process. The string helpers return null whenever any step throws.
 */
package cn.ralrinor.analytics.prefs;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoUtils {
	final public static String encryptString(String data) {
		String result = null;
		try {
			result = toHexString(desEncrypt(data.getBytes(), "".getBytes()));
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}
	
	
	final public static String decryptString(String data) {
		String result = null;
		try {
			result = new String(desDecrypt(fromHexBytes(data.getBytes()), "".getBytes()));
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Parses each two-character pair as base 16 into one byte, so "4F" becomes 79. The result
	 * holds length/2 bytes and is null if a pair is not valid hex.
	 */
	final public static byte[] fromHexBytes(byte[] data) {
		byte[] result = null;
		String str = null;
		
		try {
			int i = data.length % 2;
			result = new byte[data.length / 2];
			for (int index = 0; index < data.length; index += 2) {
				str = new String(data, index, 2);
				result[index/2] = (byte)Integer.parseInt(str, 16);
			}
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Masks each byte with 0xFF so that negative bytes yield two hex digits instead of a
	 * sign-extended value; for example, -1 becomes "ff". The whole string is upper-cased at the
	 * end.
	 */
	final public static String toHexString(byte[] data) {
		String result = null;
		try {
			result = "";
			String hex = null;
			for (int i=0; i < data.length; i++) {
				hex = Integer.toHexString(0xFF & data[i]);
				if (hex.length() == 1) {
					result = result + "" + hex;
				} else {
					result = result + hex;
				}
			}
			
			result = result.toUpperCase();
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	
	/**
	 * Builds the DES key from the key bytes through DESKeySpec and SecretKeyFactory, then decrypts
	 * with the provider's default DES transformation. The transformation and key must match those
	 * desEncrypt used for a round trip. Errors go to the caller.
	 */
	public static byte[] desDecrypt(byte[] src, byte[] k) throws Exception {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(k);
		// 得到一个密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 通过密钥工厂，得到一个秘钥
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		// 用密钥初始化密码器，解密操作
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		return cipher.doFinal(src);
	}
	
	public static byte[] desEncrypt(byte[] src, byte[] k) throws Exception {
		SecureRandom sr = new SecureRandom(); // 生成安全随机数字，为加密做准备
		DESKeySpec dks = new DESKeySpec(k); // sk  需要长度为8的字节数的字符串
		// 得到一个密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 通过密钥工厂，得到一个秘钥
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		// 用密钥初始化密码器，加密操作
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		return cipher.doFinal(src);
	}


}
