/*
 * Keeps one process-wide record of the signed-in user, with each value cached in a field and
 * mirrored in the app's private SharedPreferences named after the package. Context-taking getters
 * for status, name, level and type re-read preferences on every call and overwrite the field,
 * while the auth token and expiry date are read only when the field is null or empty. Setters for
 * status, level, type and expiry date write through at once, but user name and password are only
 * set in memory until login stores the name and token. logout clears every stored key and keeps
 * just the user name.
 */
package com.ixrelor.moneytree.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MTUserLoginInfo {

  public static final String KEY_PASSWORD = "key_password";
  public static final String KEY_USERNAME = "key_username";
  public static final String KEY_AUTHTOKEN = "key_authtoken";
  public static final String KEY_USER_STATUS_ID = "key_user_status_id";
  public static final String KEY_STOCK_INDEX = "KEY_STOCK_INDEX";
  public static final String KEY_USERLV = "key_userlv";
  public static final String KEY_USERTYPE = "key_user_type";
  public static final String KEY_EXPPURDATE = "key_exp_pur_date";
  public static final String KEY_JSON = "key_json";

  // 策略性判断条件：0=未登入, 1=一般用户(未开通或到期)，2-4第一~第三级用户
  public static final int ZERO = 0;
  public static final int NON_VIP = 1;
  public static final int VIP_LEVEL_1 = 2;
  public static final int VIP_LEVEL_2 = 3;
  public static final int VIP_LEVEL_3 = 4;

  public static final String EMPTY_STRING = "";
  /**
   * Created once by getInstance with the first context given; makeInstance replaces it.
   */
  private static MTUserLoginInfo sInfo;

  /**
   * Set only by login when it writes new credentials and cleared by logout; isLogined trusts it
   * before consulting preferences.
   */
  private boolean isLogined = false;

  private String passWord;

  private String userName;

  private String authToken;

  // 用戶狀態ID
  private int userStatus;

  /**
   * Reassigned by most methods from their Context argument, so getAuthToken and logout reuse
   * whichever context last opened it.
   */
  SharedPreferences mSharedPreferences;

  // 用戶狀態ID
  public int getUserStatus(Context context) {
    if (context != null) {
      mSharedPreferences = context.getSharedPreferences(
          context.getPackageName(), Context.MODE_PRIVATE);
      // Defaults to 0 (ZERO) when the key is absent; a null context returns the cached field
      // unchanged.
      userStatus = mSharedPreferences.getInt(KEY_USER_STATUS_ID, 0);
    }
    return userStatus;
  }

  public void setUserStatus(int data, Context context) {
    userStatus = data;
    mSharedPreferences = context.getSharedPreferences(
        context.getPackageName(), Context.MODE_PRIVATE);
    Editor editor = mSharedPreferences.edit();
    editor.putInt(KEY_USER_STATUS_ID, data);
    editor.commit();
  }

  // 目前用戶的等級：1=非VIP，2=一般VIP，3=高階VIP，4=最高VIP
  private int userLv;

  // 用戶類別
  private String userType;

  private String os;
  private Context mContext;
  private int deviceTypeID;
  private String deviceUUID;
  private String expPurDate;

  private MTUserLoginInfo(Context context) {
    this.mContext = context;
  }

  /**
   * Later calls ignore their context; mContext stays the one from creation and is what logout
   * falls back on.
   */
  public static MTUserLoginInfo getInstance(Context context) {
    if (sInfo == null) {
      sInfo = new MTUserLoginInfo(context);
    }
    return sInfo;
  }
  
  public static void makeInstance(Context context) {
    sInfo = new MTUserLoginInfo(context);
  }

  public String getUserName(Context context) {
    if (context != null) {
      mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      userName = mSharedPreferences.getString(KEY_USERNAME, EMPTY_STRING);
    }
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassWord() {
    return passWord;
  }

  public void setPassWord(String passWord) {
    this.passWord = passWord;
  }

  public String getAuthToken(Context context) {
    return getAuthToken(context, false);
  }

  public String getAuthToken(Context context, boolean urlEncoded) {
    String result = "";
	// Preferences are read only when the cached token is null or empty, and the value read, even
	// null, becomes the new cache.
	if (authToken == null || authToken.equals("")) {
	  // An already opened preferences object is reused instead of the given context.
	  if (mSharedPreferences == null) {
	    mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	  }
	  result = mSharedPreferences.getString(KEY_AUTHTOKEN, null);
	  this.authToken = result;
	} else {
	  result = authToken;
	}
	
	if (urlEncoded && result != null) {
	  try {
        // Encodes as UTF-8 form data, so "a b/c" becomes "a+b%2Fc"; authToken equals result in
        // both branches here.
        result = URLEncoder.encode(authToken, "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
	}
    return result;
  }

  public String getAuthToken() {
    // Returns only the cached token, which stays null until a load or login fills it.
    return authToken;
  }

  private void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public boolean isLogined(Context context) {
    boolean result = false;
    if (isLogined) {
      result = isLogined;
    } else {
      mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

      String spUserName = mSharedPreferences.getString(KEY_USERNAME, null);
      String spPassword = mSharedPreferences.getString(KEY_PASSWORD, null);
      String spAuthToken = mSharedPreferences.getString(KEY_AUTHTOKEN, null);
      // Only stored name and token decide; the in-memory flag is not updated from this result.
      result = isUserLogin(spUserName, spPassword, spAuthToken);
    }
    return result;
  }
  
  public void login(Context context) {
    mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    Editor editor = mSharedPreferences.edit();
    
    String spUserName = mSharedPreferences.getString(KEY_USERNAME, null);
    String spPassword = mSharedPreferences.getString(KEY_PASSWORD, null);
    String spAuthToken = mSharedPreferences.getString(KEY_AUTHTOKEN, null);
    
    // Fields are written only when the stored name or token is missing or empty; otherwise the
    // stored values replace the fields and isLogined is left unchanged.
    if (!isUserLogin(spUserName, spPassword, spAuthToken)) {
      editor.putString(KEY_USERNAME, userName);
      editor.putString(KEY_AUTHTOKEN, authToken);
      editor.commit();
      isLogined = true;
    } else {
      userName = spUserName;
      authToken = spAuthToken;
    }
  }
  
  /**
   * 判断用户名，authToken是否为空
   */
  private boolean isUserLogin(String spUserName, String spPassword, String spAuthToken) {
    // The password plays no part; name and token must both be non-null and non-empty.
    if (spUserName == null || spUserName.equals("") || 
        spAuthToken == null || spAuthToken.equals("")) {
      return false;
    }
    
    return true;
  }

  /**
   * 移除帐户数据缓存
   */
  public void logout() {
    if (mSharedPreferences == null) {
      mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }
    Editor editor = mSharedPreferences.edit();
    String spUserName = mSharedPreferences.getString(KEY_USERNAME, null);
    // Every key is cleared first, then the in-memory userName is written back, so the name
    // survives logout while putString with null removes the token key.
    editor.clear();
    editor.putString(KEY_USERNAME, userName);
    editor.putString(KEY_AUTHTOKEN, null);
    editor.commit();
    // The field takes the name stored before clearing, which may differ from the one just written.
    userName = spUserName;
    passWord = null;
    authToken = null;
    
    isLogined = false;
  }

  public int getUserLv(Context context) {
    if (context != null) {
      mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      // Defaults to 0 when no level was ever stored.
      userLv = mSharedPreferences.getInt(KEY_USERLV, 0);
    }
    return userLv;
  }

  public void setUserLv(int userLv, Context context) {
    this.userLv = userLv;
    mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    Editor editor = mSharedPreferences.edit();
    editor.putInt(KEY_USERLV, userLv);
    editor.commit();
  }

  public String getUserType(Context context) {
    if (context != null) {
      mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      userType = mSharedPreferences.getString(KEY_USERTYPE, "");
    }
    return userType;
  }

  public void setUserType(String userType, Context context) {
    this.userType = userType;
    mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    Editor editor = mSharedPreferences.edit();
    editor.putString(KEY_USERTYPE, userType);
    editor.commit();
  }

  public String getExpPurDate(Context context) {
    // Unlike level and type, the date is read from preferences only while the cached value is null
    // or empty.
    if (expPurDate == null || expPurDate.equals("")) {
      if (context != null) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        expPurDate = mSharedPreferences.getString(KEY_EXPPURDATE, "");
      }
    }
    return expPurDate;
  }

  public void setExpPurDate(String expPurDate, Context context) {
    this.expPurDate = expPurDate;
    mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    Editor editor = mSharedPreferences.edit();
    // commit writes synchronously, so the stored date matches the field once this returns.
    editor.putString(KEY_EXPPURDATE, expPurDate);
    editor.commit();
  }
}
