/*
 * Splits the first six characters of a token and of a date string into three-character parts,
 * interleaves them into an auth token, and pulls six characters back out of such a token.
 * generateClientTransAuthToken's twelve-character layout is undone by getAuthTokenAndFromClient.
 */
package com.ixrelor.moneytree.aes;

import java.util.Calendar;
import java.util.UUID;

public class TokenUtil {
  /**
   * 密匙失效的毫秒数
   */
  public static final long EXPRIATION_MILLISENCOND = 1000 * 60 * 60 * 24;

  /**
   * Both inputs need at least six characters, and only the first six of each are used. Even
   * positions of dateString become time1 and odd ones time2. Odd positions of realToken become
   * validToken1 and even ones validToken2.
   */
  public static String generateTransAuthToken(String realToken, String dateString) {
    String time1 = dateString.substring(0, 1) + dateString.substring(2, 3)
        + dateString.substring(4, 5);
    String time2 = dateString.substring(1, 2) + dateString.substring(3, 4)
        + dateString.substring(5, 6);
    String validToken1 = realToken.substring(1, 2) + realToken.substring(3, 4)
        + realToken.substring(5, 6);
    String validToken2 = realToken.substring(0, 1) + realToken.substring(2, 3)
        + realToken.substring(4, 5);
 
    // The returned layout is whatever AuthToken.toString builds from these four parts.
    AuthToken token = new AuthToken();
    token.setTokenPosition1(validToken1);
    token.setTime1(time1);
    token.setTokenPosition2(validToken2);
    token.setTime2(time2);

    return token.toString();
  }

  /**
   * Each input needs at least six characters, or substring throws StringIndexOutOfBoundsException;
   * the parts are split exactly as in generateTransAuthToken.
   */
  public static String generateClientTransAuthToken(String realToken,
      String dateString) {
    String time1 = dateString.substring(0, 1) + dateString.substring(2, 3)
        + dateString.substring(4, 5);
    String time2 = dateString.substring(1, 2) + dateString.substring(3, 4)
        + dateString.substring(5, 6);
    String validToken1 = realToken.substring(1, 2) + realToken.substring(3, 4)
        + realToken.substring(5, 6);
    String validToken2 = realToken.substring(0, 1) + realToken.substring(2, 3)
        + realToken.substring(4, 5);

    // Layout is time1, validToken1, time2, validToken2. For example, realToken "abcdef" with
    // dateString "123456" gives "135bdf246ace".
    return time1 + validToken1 + time2 + validToken2;
  }

  /**
   * Reads indices 9, 3, 10, 4, 11, 5, so "135bdf246ace" yields "abcdef", the first six characters
   * of realToken; shorter input throws.
   */
  public static String getAuthTokenAndFromClient(String authToken) {
    return authToken.substring(9, 10) + authToken.substring(3, 4)
        + authToken.substring(10, 11) + authToken.substring(4, 5)
        + authToken.substring(11, 12) + authToken.substring(5, 6);
  }

  /**
   * Takes indices 6, 0, 7, 1, 8, 2, so the input needs at least nine characters.
   */
  public static String getAuthTokenAndFromServer(String authToken) {
    return authToken.substring(6, 7) + authToken.substring(0, 1)
        + authToken.substring(7, 8) + authToken.substring(1, 2)
        + authToken.substring(8, 9) + authToken.substring(2, 3);
  }

  public static String getRandomToken() {
    UUID id = UUID.randomUUID();
    // A UUID string begins with lowercase hex digits, so this yields six of them.
    return id.toString().substring(0, 6);
  }

  public static void main(String[] args) {
    try {
      String realToken = "12345678901";
      System.out.println("realtoken : " + realToken);
      // Only the first six digits of the millisecond count reach the token.
      String dateString = String.valueOf(Calendar.getInstance()
          .getTimeInMillis());

      String genToken = generateClientTransAuthToken(realToken, dateString);

      String result = AESClientUtil.Encrypt(genToken);
      System.out.println("clientToken : " + result);

    } catch (Exception e) {
    }
  }
}
