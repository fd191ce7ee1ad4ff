/*
 * Static helpers for regex input checks, for formatting timestamps and durations, and for building
 * combined stock ids. Each check compiles its pattern again on every call and requires the whole
 * input to match, so a null argument throws NullPointerException.
 */
package com.lanvara.poseidon.util;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证
 */
public class MTStringFilter {

    public static final String REGULAR_MOBILE_CM = "^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d)\\d{7}$";
    public static final String REGULAR_MOBILE_CU = "^1(3[0-2]|5[256]|8[56])\\d{8}$";
    public static final String REGULAR_MOBILE_CT = "^1((33|53|8[09])[0-9]|349)\\d{7}$";
    public static final String REGULAR_PASSWORD = "^[A-Za-z\\d\\@\\!\\~\\#\\%\\*\\?\\,\\.\\_\\&]+$";//过滤除了字母数字和@!~#%*?,._&之外的字符
    public static final String REGULAR_MOBILE = "^[a-zA-Z0-9_]{3,16}$";// 过滤字符串，如果有误即为false
    
    
    public static boolean checkPhoneNumber(String phoneNumber){
        // Despite the method name, this applies REGULAR_MOBILE: 3 to 16 letters, digits or
        // underscores.
        Pattern p=Pattern.compile(REGULAR_MOBILE);
        Matcher m=p.matcher(phoneNumber);
        return m.matches();
    }
    
    public static boolean checkPasswordText(String passWord){
        // One or more of the listed characters, so an empty password fails.
        Pattern p=Pattern.compile(REGULAR_PASSWORD);
        Matcher m=p.matcher(passWord);
        return m.matches();
    }
    
    public static boolean checkUserNumberText(String userPhoneNumber){
        return checkPhoneNumber(userPhoneNumber);
    }

    
    /**
     * 获取格式化时间
     * @param timeMillis
     * @return
     */
    public static String getTime(long timeMillis) {
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(timeMillis);
    	// Formats in the device's default time zone.
    	Format f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return f.format(c.getTime());
    	
    }
    
	public static String getTime(String time) {
		// Throws NumberFormatException when the text is not a whole number of milliseconds.
		return getTime(Long.parseLong(time));
	}
	
	public static String makeCombinedStockId(String stockId, String marketId) {
		// Same mapping as GSStockInfoUtil.combineIds: "0" gives .SH, and any other string,
		// including "1", gives .SZ.
		if (marketId.equals("0")) {
			return stockId.concat(".SH");
		} else {
			return stockId.concat(".SZ");
		}
	}
	
	public static String makeCombinedStockId(String stockId, int marketId) {
		if (marketId == 0) {
			return stockId.concat(".SH");
		} else {
			return stockId.concat(".SZ");
		}
	}
	public static String generateTime(long time) {
		// Minutes are not wrapped into hours: 125000 ms gives 125 s, which is "02:05", and 3725000
		// ms gives "62:05".
		long totalSeconds = time / 1000;
		return String.format("%1$02d:%2$02d", totalSeconds / 60, totalSeconds % 60);
	}
}
