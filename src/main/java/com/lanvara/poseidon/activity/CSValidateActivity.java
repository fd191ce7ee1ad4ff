/*
 * Checks at start-up whether this device may use the app, and otherwise takes an invitation code.
 * The device is identified by its telephony device ID, or by ANDROID_ID when that is missing, and
 * sent with the package name to CSValidateAPI. A check runs in initData, and a validate request
 * runs when the commit button is pressed. onResponse hides the shared loading dialog, tells the
 * two replies apart by userTag, and on result 8200 opens PCHelloActivity and finishes.
 */
package com.lanvara.poseidon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alpha.listener.OnResponseListener;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.api.CSValidateAPI;
import com.lanvara.poseidon.api.pojo.CSCheckPOJO;
import com.lanvara.poseidon.api.pojo.CSValidatePOJO;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.exception.GSResponseException;

import java.util.Map;

/**
 * 设备验证界面
 */
public class CSValidateActivity extends MTActivity implements OnResponseListener, View.OnClickListener
{
	// 编辑框－邀请码
	private EditText mETCode;
	// 按钮-验证
	private Button mBtnCommit;
	// 登陆按钮
	private Button mBtnLogin;
	// 接口－设备号验证
	private CSValidateAPI mValidateAPI;
	// 配置信息
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate must come first: MTActivity builds the progress dialog there, and without
		// it the showLoadingDialog call in initData would silently do nothing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate);
		setupViews();
		initData();
	}

	/**
	 * 设置视图
	 */
	private void setupViews()
	{
		// This private setupViews does not override MTActivity's private method of the same name,
		// so both run, the base one from super.onCreate.
		mETCode = (EditText) findViewById(R.id.validate_et_code);
		mBtnCommit = (Button) findViewById(R.id.validate_btn_commit);
		mBtnLogin = (Button) findViewById(R.id.validate_btn_login);
		mBtnCommit.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	/**
	 * 初始化数据，检查设备是否已激活
	 */
	private void initData()
	{
		mValidateAPI = new CSValidateAPI();
		// 实例化配置存储器
		mPreferences = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		mEditor = mPreferences.edit();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String android_ID = tm.getDeviceId();
		// When the telephony ID is null or empty, the secure ANDROID_ID setting is used instead;
		// onClick repeats this fallback, so both requests send the same identity.
		if (android_ID == null || android_ID.equals(""))
		{
			android_ID = Settings.System.getString(getContentResolver(), Secure.ANDROID_ID);
		}
		String appName = this.getPackageName();
		showLoadingDialog("验证中，请稍等");
		mValidateAPI.check(this, appName, android_ID, null, null);

	}

	@Override
	protected void onResume()
	{
		// These overrides only pass through, which keeps MTActivity's visibility flag, analytics
		// calls and toast cancelling working.
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public boolean isListenerAvailable()
	{
		return true;
	}

	private void popupValidateDialog()
	{
	}

	@Override
	public void onResponse(Object responseObj, String userTag, Map<String, Object> userData)
	{
		PCBasePOJO responsePojo = null;
		try
		{
			hideLoadingDialog();
			// A null response becomes a GSResponseException with code 16777215, so it takes the
			// catch path, where that code adds the network-error toast.
			if (responseObj == null)
			{
				// 网络错误
				throw new GSResponseException(16777215);
			}
			responsePojo = (PCBasePOJO) responseObj;
			// If filterException throws, both success branches are skipped and the catch block
			// reports the failure according to userTag.
			responsePojo.filterException();
			if (userTag.equals("CHECK"))
			{
				CSCheckPOJO pojo = (CSCheckPOJO) responsePojo;
				// Only result ID 8200 moves on; any other ID leaves the user on this screen with
				// no message.
				if (pojo.getResultID() == 8200)
				{
					Toast.makeText(this, "验证成功", 1000).show();

					Intent intent = new Intent(this, PCHelloActivity.class);
					startActivity(intent);
					finish();

				}
			}
			if (userTag.equals("VALIDATE"))
			{
				CSValidatePOJO pojo = (CSValidatePOJO) responsePojo;
				if (pojo.getResultID() == 8200)
				{
					Toast.makeText(this, "验证成功", 1000).show();
					Intent intent = new Intent(this, PCHelloActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		catch (GSResponseException e)
		{
			if (userTag.equals("CHECK"))
			{
				// For CHECK every failure, including a null response, shows the invitation-code
				// prompt, and a network failure adds a second toast below.
				Toast.makeText(this, "未激活设备，请输入邀请码", 2000).show();
			}
			if (userTag.equals("VALIDATE"))
			{
				// responsePojo is still null when the failure came from a null response, so the
				// text null is shown instead of a message.
				Toast.makeText(this, "验证失败，错误码: " + ((responsePojo == null) ? "null" : responsePojo.getMsg()), Toast.LENGTH_LONG).show();
			}

			if (e.getCode() == 16777215)
			{
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		if (v == mBtnCommit)
		{
			// The code is sent exactly as typed, with no trimming or empty check.
			String giftKey = mETCode.getEditableText().toString();
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String android_ID = tm.getDeviceId();
			if (android_ID == null || android_ID.equals(""))
			{
				android_ID = Settings.System.getString(getContentResolver(), Secure.ANDROID_ID);
			}
			String appName = this.getPackageName();
			showLoadingDialog("验证中，请稍等");
			mValidateAPI.validate(this, appName, giftKey, android_ID, null, null);
		}
		if (v == mBtnLogin)
		{
			// The login screen opens on top, and this activity stays in the back stack.
			Intent intent = new Intent(CSValidateActivity.this, MTLoginActivity.class);
			CSValidateActivity.this.startActivity(intent);
		}

	}

}
