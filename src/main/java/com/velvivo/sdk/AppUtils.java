package com.velvivo.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @hide
 */
class AppUtils {

  /**
   * The lowercase hex MD5 digest of the whole stream. The stream is closed, whatever happens.
   */
  static String md5(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] buffer = new byte[8192];
      int read;
      while ((read = inputStream.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    }
    finally {
      inputStream.close();
    }
  }
}
