/*
 * Runs a driver-facing login screen that sends the driver ID, password, head ID and FCM token to a
 * server and, on success, swaps the form for a WebView menu and schedules a repeating
 * CheckStatusService through AlarmManager. Login state, credentials, head ID, FCM token, the push
 * flag and the last insert time live in the "pref" SharedPreferences, and the methods reread them
 * there instead of caching them. While logged in, setTimer registers noticeReceiver and restarts
 * MsgQueueWatcherService. Each notice broadcast can lead NoticeClick to query the server and open
 * NoticeActivity or GateErrActivity. onActivityResult then picks the page the WebView loads next.
 * Server replies are strings split on ": :" and read by their field count.
 */
package com.welnonix.android.hits;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class MainActivity extends Activity {
	/**
	 * Request codes passed to startActivityForResult in NoticeClick and onActivityResult, and
	 * matched again by the switch in onActivityResult.
	 */
	private final int sRequestLaunchNotice = 1;
	private final int sRequestLaunchGateErr = 2;
	/**
	 * Error codes compared with the first field of a login reply that has fewer than nine fields.
	 */
	private final String errNo_LoginAccept = "Err01";
	private final String errNo_LoginUnConfirmed = "Err02";

	/**
	 * Picks the host set in the static initializer, lets raw server errors reach alerts, and
	 * switches the site segment used by the driver registration button.
	 */
	private static boolean isDebug = false;

	private static String host;
	private static String contextRoot;
	private static String menuUri;
	private static String appUrl;
	private static String workUri;
	private static String waitUri;
	private static String destUri;
	private static String msgUrl;
	private static String acceptUri;

	/**
	 * handler shows dialogs, including ones requested from the update thread; handler2 only runs
	 * the delayed goBack after a WebView load error.
	 */
	private final Handler handler = new Handler();
	private final Handler handler2 = new Handler();
	private ImageButton reloadButton;
	private ImageButton closeButton;
	private ImageButton noticeButton;
	private ImageButton menuButton;
	private FrameLayout webControlFrame;
	private FrameLayout mainFrame;
	private ImageView logo;
	private TextView userLabel;
	private EditText userInput;
	private EditText passwordInput;
	private EditText headInput;
	private Button loginButton;
	private Button regDriverBtn;
	private TextView copyrightLabel;
	private WebView webView;

	private Timer noticeTimer;

	/**
	 * Filled by doLogin from the form or by onStart from prefs; used for WebView query strings and
	 * the logout request in onDestroy.
	 */
	private String user;
	private String password;
	private String head;
	private String fcmToken;

	/**
	 * Field separator for every server reply parsed here; splits use limit -1 so trailing empty
	 * fields are kept.
	 */
	private static final String responseSeparator = ": :";

	/**
	 * Obtained in onCreate; schedules and cancels the repeating CheckStatusService PendingIntent
	 * built in doLogin and stopService.
	 */
	AlarmManager am;
	/**
	 * Registered in onCreate and unregistered in onDestroy; null means it is not registered.
	 */
	MyBroadcastReceiver receiver = null;
	IntentFilter intentFilter = null;
	IntentFilter intentFilterNotice = null;

	// 自動呼び出しのために、引き継ぐ。
	private boolean mSoundEnable;

	// 二回クリックを防ぐ
	private static boolean isNoticeClick;
	// 登録中にログインが行われるケースのカウンター
	private int tryLoginCount;

	/**
	 * Lets CheckStatusService close the activity or reload the WebView by broadcast.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					String action = intent.getAction();
					if (CheckStatusService.APP_EXIT_ACTION.equals(action))
						finish();
					else if (CheckStatusService.RELOAD_ACTION.equals(action))
						doWebReload();
				} catch (Exception e) {
					// Any exception while handling either action also ends the activity.
					finish();
				}
			}
		}
	}

	/**
	 * Handles notice polling results. An empty result hides the notice button and clears the
	 * insert time. A three-field result stores field 2 as the insert time that NoticeClick sends,
	 * and opens the notice automatically when field 1 is "0" or a push is pending. Any other field
	 * count hides the button and, if a push is pending, sends the WebView to the accept page.
	 * Example: "a: :0: :T" gives ["a","0","T"], so the insert time becomes T and the notice opens
	 * with mSoundEnable true.
	 */
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 自動呼び出しフラグをリセット
			mSoundEnable = false;

			SharedPreferences pref = getSharedPreferences("pref",
					MODE_PRIVATE);
			// The reply text arrives in the "NoticeResult" extra of the broadcast.
			String result = intent.getExtras().getString("NoticeResult");
			SharedPreferences.Editor e;
			// A null or whitespace-only result counts as no pending call.
			if (result == null || result.trim().length() == 0) {
				noticeButton.setVisibility(View.INVISIBLE);
				e = pref.edit();
				e.putString("headInsertTime", "");
				e.commit();

				// HiTS push 通知
				if (isPushNotice()) {
					// The push flag is cleared here because the return below skips the shared
					// reset at the end of the method.
					e = pref.edit();
					e.putBoolean("hitsPushNotice", false);
					e.commit();
				}

				return;
			}
			// Limit -1 keeps trailing empty fields, so "x: :0: :" still yields three fields, with
			// an empty insert time, instead of two.
			String[] responseValues = result.split(MainActivity.responseSeparator,
					-1);
			if (responseValues.length == 3) {
				e = pref.edit();
				e.putString("headInsertTime", responseValues[2]);
				e.commit();
				// A "0" in field 1 opens the notice even when no push is pending.
				if ("0".equals(responseValues[1])) {
					mSoundEnable = true;
					// NoticeClick does nothing while isNoticeClick is false, so a notice flow
					// already open is not started twice.
					NoticeClick();
				}
				// HiTS push 通知
				else if (isPushNotice()) {
					mSoundEnable = true;
					NoticeClick();
				}
				// The button stays visible after any three-field reply, so the driver can reopen
				// the notice by hand.
				noticeButton.setVisibility(View.VISIBLE);
			} else {
				noticeButton.setVisibility(View.INVISIBLE);
				e = pref.edit();
				e.putString("headInsertTime", "");
				e.commit();

				// HiTS push 通知
				if (isPushNotice()) {
					// user and head are URL-encoded; any exception while building or loading the
					// URL is shown as an alert.
					try {
						// WebViewを受付画面に遷移させる。
						webView.loadUrl(String.format(
								"https://%s/%s?driverid=%s&headid=%s", host,
								acceptUri, URLEncoder.encode(user, "UTF-8"),
								URLEncoder.encode(head, "UTF-8")));
					} catch (Exception ex) {
						showExceptionAlert(ex);
					}
				}
			}

			// HiTS push 通知
			if (isPushNotice()) {
				// The push flag is consumed by this broadcast, so one push triggers at most one
				// automatic open.
				e = pref.edit();
				e.putBoolean("hitsPushNotice", false);
				e.commit();
			}
		}
	};

	/**
	 * Static getters for the host and context root chosen in the static initializer.
	 */
	public static String GetHost() {
		return host;
	}

	public static String GetContextRoot() {
		return contextRoot;
	}

	static {
		// The two branches differ only in host and menuUri; every other path is the same.
		if (isDebug) {
			host = "192.168.1.156";
			contextRoot = "SP/server";
			menuUri = "SP/server/test_web_view.asp";
			appUrl = "SP/Android/HiTS.apk";
			workUri = "SP/work_ex_input.aspx";
			waitUri = "SP/gate_accept_wait.aspx";
			destUri = "SP/gate_accept_dest.aspx";
			msgUrl = "SP";
			acceptUri = "SP/gate_accept.aspx";
		} else {
			host = "www.hits.example";
			contextRoot = "SP/server";
			menuUri = "SP/index.aspx";
			appUrl = "SP/Android/HiTS.apk";
			workUri = "SP/work_ex_input.aspx";
			waitUri = "SP/gate_accept_wait.aspx";
			destUri = "SP/gate_accept_dest.aspx";
			msgUrl = "SP";
			acceptUri = "SP/gate_accept.aspx";
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// HiTS Push フラグをセット
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean("hitsPushNotice", true);
		// commit writes synchronously, so the next isPushNotice call sees the flag.
		e.commit();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		am = (AlarmManager) getSystemService(ALARM_SERVICE);

		webControlFrame = (FrameLayout) findViewById(R.id.webControlFrame);
		mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
		userLabel = (TextView) findViewById(R.id.userLabel);
		userInput = (EditText) findViewById(R.id.userInput);
		passwordInput = (EditText) findViewById(R.id.passwordInput);
		loginButton = (Button) findViewById(R.id.loginButton);
		copyrightLabel = (TextView) findViewById(R.id.copyrightLabel);
		headInput = (EditText) findViewById(R.id.headInput);
		webView = (WebView) findViewById(R.id.webView);
		logo = (ImageView) findViewById(R.id.logo);
		menuButton = (ImageButton) findViewById(R.id.webMenu);
		reloadButton = (ImageButton) findViewById(R.id.webReload);
		noticeButton = (ImageButton) findViewById(R.id.webNotice);
		closeButton = (ImageButton) findViewById(R.id.webClose);
		// Must run after the logo and web control buttons are looked up, since it sets their
		// layout params.
		calculateImageSize();

		loginButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWebLoad();
			}
		});
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWebReload();
			}
		});
		noticeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeClick();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only asks for confirmation; on "yes" the activity finishes, and the server
				// logout happens in onDestroy.
				doLogout("ログアウトを行い、終了してよろしいですか？");
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// エラー時は少し待って前の画面に戻す
				handler2.postDelayed(new Runnable() {
					public void run() {
						if (webView.canGoBack()) {
							webView.goBack();
						}
					}
				}, 500);
			}

			// Holds a "don't resend" message between form resubmission prompts on this client.
			private android.os.Message mdontResend;

      @Override
      public void onFormResubmission(WebView view, Message dontResend,
              Message resend) {
          // When no message is stored, the method stores dontResend and sends resend, then clears
          // the stored one. If resend is null, dontResend stays stored and is sent on the next
          // call.
          if (mdontResend != null) {
              mdontResend.sendToTarget();
          } else {
              mdontResend = dontResend;

              if (resend != null) {
                   resend.sendToTarget();
                   mdontResend = null;
              }
          }
      }
});
// All three input fields hide the soft keyboard when they lose focus.
userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
});

passwordInput
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

headInput
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

webView.getSettings().setJavaScriptEnabled(true);

SharedPreferences pref = getSharedPreferences("pref",
		MODE_PRIVATE);
// Prefills the form with the last driver ID and head ID.
String savedUserId = pref.getString("hitsDriverID", "");
headInput.setText(pref.getString("hitsHeadID", ""));

if (savedUserId != null) {
	userInput.setText(savedUserId);
}
// If prefs still mark a login when the activity is created, the status service is stopped and the
// login flag, password, head ID and push flag are cleared, so onStart shows the login form.
if (isLogin()) {
	// アプリ再起動時に明示的にサービスを停止
	if (receiver != null) {
		unregisterReceiver(receiver);
		receiver = null;
	}
	stopService();
	setTimer();

	// アプリ再起動時にログイン状態をリセット
	SharedPreferences.Editor e = pref.edit();
	e.putBoolean("LoginStatus", false);
	e.putString("hitsPassword", "");
	e.putString("hitsHeadID", "");
	e.putBoolean("hitsPushNotice", false);
	e.commit();
}

// FCMトークンを保存する
SharedPreferences.Editor e = pref.edit();
// The token is saved on each creation. doLogin reads it back through getFCMToken and treats an
// empty value as not yet available.
e.putString("hitsFCMToken", FirebaseInstanceId
		.getInstance()
		.getToken());
e.commit();
mainFrame.setBackgroundColor(Color.rgb(14, 110, 184));
Configuration config = getResources().getConfiguration();
// Forces portrait if the activity starts in landscape.
if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
}

if (receiver != null) {
	unregisterReceiver(receiver);
	receiver = null;
}

// Registers for the service's exit and reload broadcasts, which MyBroadcastReceiver handles.
if (receiver == null) {
	receiver = new MyBroadcastReceiver();
	intentFilter = new IntentFilter();
	intentFilter.addAction(CheckStatusService.APP_EXIT_ACTION);
	intentFilter
			.addAction(CheckStatusService.RELOAD_ACTION);

	registerReceiver(receiver, intentFilter);
}

regDriverBtn = (Button) findViewById(R.id.regDriverBtn);
regDriverBtn.setOnClickListener(mRegDriverBtnClicked);
}

@Override
protected void onStart() {
super.onStart();

SharedPreferences pref = getSharedPreferences("pref",
		MODE_PRIVATE);
if (isLogin()) {
	setVisibility(false);
	user = pref.getString("hitsDriverID", "");
	password = pref.getString("hitsPassword", "");
	head = pref.getString("hitsHeadID", "");
} else {
	setVisibility(true);
	// sendRequestProcess returns the reply string directly, so onStart waits for the version
	// request to finish.
	checkAppVersion();
}
}

@Override
protected void onStop() {
super.onStop();

}

@Override
protected void onDestroy() {
super.onDestroy();

if (receiver != null) {
	unregisterReceiver(receiver);
	receiver = null;
}
// サービス停止
stopService();
if (isLogin()) {
	String logoutResult = new sendRequest(MainActivity.host, MainActivity.contextRoot)
			.sendRequestProcess("smp_logout.asp", new String[] { "user", user },
					new String[] { "password", password });
	// The logout reply is only shown in debug mode.
	if (isDebug) {
		if (logoutResult != null && logoutResult.trim().length() > 0) {
			showAlert("ログアウトエラー：" + " " + logoutResult);
		}
	}
	SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
	SharedPreferences.Editor e = pref.edit();
	e.putBoolean("LoginStatus", false);
	e.putString("hitsPassword", "");
	e.commit();
}
doWebClose();
}

/**
 * Back is always consumed and opens the exit confirmation; the wording depends on the login state.
 * Other keys get the default handling.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
boolean result;
if (keyCode == KeyEvent.KEYCODE_BACK) {
	String message;
	if (isLogin()) {
		message = "ログアウトを行い、終了してよろしいですか？";
	} else {
		message = "終了してよろしいですか？";
	}
	doLogout(message);
	result = true;
} else {
	result = super.onKeyDown(keyCode, event);
}

return result;
}

/**
 * Checks the inputs in order: driver ID, password, head ID, FCM token. Only the first missing one
 * is reported.
 */
private void doLogin() {
String sEndTime = "0000";

try {
	user = userInput.getText().toString().trim();
	password = passwordInput.getText().toString().trim();
	// The head ID is trimmed and uppercased before it is sent and stored.
	head = headInput.getText().toString().trim().toUpperCase();
	fcmToken = getFCMToken();
	if (user.length() == 0) {
		showAlert("ドライバIDを入力してください");
	} else if (password.length() == 0) {
		showAlert("パスワードを入力してください");
	} else if (head.length() == 0) {
		showAlert("ﾍｯﾄﾞIDを入力してください");
	} else if ((fcmToken.length() == 0) && (tryLoginCount < 10)) {

		// FCMトークン未取得の間は一定回数までログインを保留する
		showAlert("アプリの初期設定中。しばらく待ってログインしてください");

		// tryLoginCount is reset in onResume. Ten taps with no token (0 to 9) each show the wait
		// message; the eleventh goes ahead with an empty registrationid.
		tryLoginCount++;

	} else {
		String loginResult = new sendRequest(host, contextRoot)
				.sendRequestProcess("smp_login.asp", new String[] { "user", user },
						new String[] { "password", password },
						new String[] { "headid", head },
						new String[] { "registrationid", fcmToken });
		if (loginResult == null || loginResult.trim().length() == 0) {
			showAlert("ドライバIDまたはパスワードが違います");
		} else {
			String[] responseValues = loginResult.split(responseSeparator, -1);
			// A successful reply has at least nine fields: 0/1 terminal latitude and longitude, 2
			// end time, 3 cycle in seconds, 4/5 IC coordinates, 6/7 OT coordinates, 8 gate check
			// interval. A shorter reply is an error, and its field 0 picks the message.
			if (responseValues.length < 9) {
				if (responseValues[0].equals(errNo_LoginAccept)) {
					showAlert("ご入力いただいたドライバIDは、ログインが制限されています。");
				} else if (responseValues[0].equals(errNo_LoginUnConfirmed)) {
					showAlert(
							"ご入力いただいたドライバＩＤは承認されていません。承認依頼先へご確認ください。");
				} else {
					if (isDebug) {
						showAlert("ログインエラー：" + " " + loginResult);
					} else {
						showAlert("ドライバIDまたはパスワードが違います");
					}

				}
				return;
			} else {
				// A field that fails to parse throws, and the Throwable catch at the end stops the
				// login with no screen change outside debug mode.
				double terminalLatitude = Double
						.parseDouble(responseValues[0]);
				double terminalLongitude = Double
						.parseDouble(responseValues[1]);

				double terminalLatitudeIC = Double
						.parseDouble(responseValues[4]);
				double terminalLongitudeIC = Double
						.parseDouble(responseValues[5]);

				double terminalLatitudeOT = Double
						.parseDouble(responseValues[6]);
				double terminalLongitudeOT = Double
						.parseDouble(responseValues[7]);

				int gateChkInterval = Integer.parseInt(responseValues[8]);

				// Only an end time of exactly four digits replaces the "0000" default.
				if (responseValues[2].matches("[0-9]{4}"))
					sEndTime = responseValues[2];
				// Seconds to milliseconds, e.g. "30" gives 30000 for the alarm interval.
				long serverRequestCycle = Long.valueOf(responseValues[3])
						* 1000;
				// The menu URL uses the user and password fields set above from the form.
				doWebLoad();

				setVisibility(false);

				// Cancels any earlier alarm and running status service before a new one is
				// scheduled.
				stopService();
				Intent intent = new Intent(getApplicationContext(),
						CheckStatusService.class);
				intent.putExtra(
						CheckStatusService.SERVER_REQUEST_CYCLE,
						serverRequestCycle);
				intent.putExtra(
						CheckStatusService.HOST, host);
				intent.putExtra(
						CheckStatusService.CONTEXT_ROOT,
						contextRoot);
				intent.putExtra(
						CheckStatusService.USERID, user);
				intent.putExtra(
						CheckStatusService.PASSWORD,
						password);
				intent.putExtra(
						CheckStatusService.HEADID,
						head);
				intent.putExtra(
						CheckStatusService.ENDTIME,
						sEndTime);
				intent.putExtra(
						CheckStatusService.TERMINAL_LATITUDE,
						terminalLatitude);
				intent.putExtra(
						CheckStatusService.TERMINAL_LONGITUDE,
						terminalLongitude);
				intent.putExtra(CheckStatusService.TERMINAL_LATITUDE_IC, terminalLatitudeIC);
				intent.putExtra(CheckStatusService.TERMINAL_LONGITUDE_IC, terminalLongitudeIC);
				intent.putExtra(CheckStatusService.TERMINAL_LATITUDE_OT, terminalLatitudeOT);
				intent.putExtra(CheckStatusService.TERMINAL_LONGITUDE_OT, terminalLongitudeOT);

				// 位置情報の送信等の処理
				Calendar calendar = Calendar.getInstance(); // 定期実行のイベントの登録
				// The first alarm fires one second from now.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, 1);
				// Same component, request code 0 and FLAG_UPDATE_CURRENT as in stopService, so
				// both build a matching PendingIntent and this one replaces the stored extras.
				PendingIntent p_intent =
						PendingIntent.getService(getApplicationContext(), 0,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);

				am.cancel(p_intent);
				// RTC_WAKEUP repeats every serverRequestCycle milliseconds and can wake the
				// device.
				am.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), serverRequestCycle,
						p_intent);

				// Written only after scheduling; from here on isLogin returns true and onStart
				// restores these values.
				SharedPreferences pref = getSharedPreferences("pref",
						MODE_PRIVATE);
				SharedPreferences.Editor e = pref.edit();
				e.putString("hitsDriverID", user);
				e.putBoolean("LoginStatus", true);
				e.putString("hitsPassword", password);
				e.putString("hitsHeadID", head);
				e.putInt("hitsGateChkInterval", gateChkInterval);
				e.commit();

				// 構内待機メッセージ確認タイマー
				Intent i = new Intent(this, NoticeTimerService.class);
				// NoticeTimerService gets only the host and context root; the driver and head come
				// from prefs written above.
				i.putExtra(
						NoticeTimerService.HOST, host);
				i.putExtra(
						NoticeTimerService.CONTEXT_ROOT,
						contextRoot);
				startService(i);

				// 通知レシーバーとメッセージ監視サービスを開始
				setTimer();

				// 通知音サービス
				Intent nsSvcIntent = new Intent(this,
						NotificationSoundService.class);
				startService(nsSvcIntent);
			}
		}
	}
} catch (Throwable t) {
	// Outside debug mode any failure during login is swallowed with no message.
	if (isDebug) {
		showExceptionAlert(t);
	}
}
}

/**
 * "はい" only finishes the activity; onDestroy performs the logout. The dialog is shown through
 * handler.
 */
private void doLogout(String message) {
	final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	alertBuilder.setTitle(null);
	alertBuilder.setMessage(message);

	alertBuilder.setPositiveButton("はい",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
	alertBuilder.setNeutralButton(null, null);
	alertBuilder.setNegativeButton("いいえ", null);
	handler.post(new Runnable() {
		@Override
		public void run() {
			alertBuilder.create().show();
		}
	});
}

/**
 * Loads the menu page with the driver ID and password as query parameters, but only when
 * MiscUtil.isPreviousLoadUrl accepts the base menu URL.
 */
private void doWebLoad() {
MiscUtil miscUtil = new MiscUtil();
try {
	if (miscUtil.isPreviousLoadUrl(String.format("https://%s/%s",host, menuUri))) {
		webView.loadUrl(String.format(
				"https://%s/%s?driverid=%s&password=%s",
				host, menuUri,
				URLEncoder.encode(user, "UTF-8"),
				URLEncoder.encode(password, "UTF-8")));
	}
} catch (UnsupportedEncodingException e) {
	showExceptionAlert(e);
}
}

/**
 * Reloads and restarts the notice receiver and watcher only when MiscUtil.isPreviousLoadUrl
 * accepts the current WebView URL.
 */
private void doWebReload() {
MiscUtil miscUtil = new MiscUtil();
if (miscUtil.isPreviousLoadUrl(webView.getUrl())) {
	webView.reload();
	setTimer();
}
}

/**
 * Removes the WebView's two database files when the activity is destroyed.
 */
private void doWebClose() {
deleteDatabase("webview.db");
deleteDatabase("webviewCache.db");
}

/**
 * true shows the login widgets and hides the web controls; false does the reverse. noticeButton is
 * not touched here and is set only by noticeReceiver and onActivityResult.
 */
private final void setVisibility(boolean isLoginVisible) {
webControlFrame.setBackgroundColor(isLoginVisible ? Color.rgb(84, 137, 198)
		: Color.rgb(22, 71, 159));

logo.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
userLabel.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
userInput.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
passwordInput.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
loginButton.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
copyrightLabel
		.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
headInput.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
webView.setVisibility(isLoginVisible ? View.INVISIBLE : View.VISIBLE);
reloadButton.setVisibility(isLoginVisible ? View.INVISIBLE : View.VISIBLE);
closeButton.setVisibility(isLoginVisible ? View.INVISIBLE : View.VISIBLE);
menuButton.setVisibility(isLoginVisible ? View.INVISIBLE : View.VISIBLE);
regDriverBtn.setVisibility(isLoginVisible ? View.VISIBLE : View.INVISIBLE);
}

/**
 * Skips the alert if the activity is finishing. The dialog is built and shown through handler, so
 * background threads can call this; a failure while showing is only printed in debug mode.
 */
private final void showAlert(String message) {
if (!isFinishing()) {
	final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	alertBuilder.setTitle(null);
	alertBuilder.setMessage(message);
	alertBuilder.setPositiveButton("OK", null);
	alertBuilder.setNeutralButton(null, null);
	alertBuilder.setNegativeButton(null, null);
	handler.post(new Runnable() {
		@Override
		public void run() {
			try {
				alertBuilder.create().show();
			} catch (Throwable t) {
				if (isDebug) {
					t.printStackTrace();
				}
			}
		}
	});
}
}

/**
 * Shows the throwable's toString text, i.e. its class name and message.
 */
private final void showExceptionAlert(Throwable t) {
showAlert(t.toString());
}

/**
 * The login flag is written by doLogin and cleared in onCreate and onDestroy.
 */
private boolean isLogin() {
SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
return pref.getBoolean("LoginStatus", false);
}

private boolean isPushNotice() {
SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
return pref.getBoolean("hitsPushNotice", false);
}

/**
 * Returns "" when no token is stored, which doLogin treats as still initialising.
 */
private String getFCMToken() {
SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
return pref.getString("hitsFCMToken", "");
}

/**
 * Sizes the logo and the four web buttons from the screen width against a 525-unit-wide design.
 * Example with width 1080: the logo is 1080x185 (1080*90/525 rounded down), each button is
 * 160x157, and the notice button's right margin is round(920/4.0) = 230.
 */
private void calculateImageSize() {
WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
Display display = wm.getDefaultDisplay();
int display_width = display.getWidth();

// 525/525 makes the logo exactly the screen width.
int logo_w = display_width * 525 / 525;
int logo_h = logo_w * 90 / 525;
logo.setLayoutParams(new FrameLayout.LayoutParams(logo_w, logo_h,
		Gravity.TOP | Gravity.CENTER_HORIZONTAL));

int btn_w = display_width * 78 / 525;
int btn_h = btn_w * 77 / 78;
FrameLayout.LayoutParams menu_params = new FrameLayout.LayoutParams(
		btn_w, btn_h, Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
FrameLayout.LayoutParams reload_params = new FrameLayout.LayoutParams(
		btn_w, btn_h,
		Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
FrameLayout.LayoutParams notice_params = new FrameLayout.LayoutParams(
		btn_w, btn_h, Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
FrameLayout.LayoutParams close_params = new FrameLayout.LayoutParams(
		btn_w, btn_h, Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);

// マージン
int margin = 20;
menu_params.setMargins(margin, 0, 0, 0);
close_params.setMargins(0, 0, margin, 0);

menuButton.setLayoutParams(menu_params);
reloadButton.setLayoutParams(reload_params);

// The notice button is right-aligned but pushed a quarter of the remaining width inward, away from
// the close button, which sits at the right edge with a 20 px margin.
int rMargin = Math.round((display_width - btn_w) / 4.0F);
notice_params.setMargins(0, 0, rMargin, 0);

noticeButton.setLayoutParams(notice_params);
closeButton.setLayoutParams(close_params);
}

/**
 * Compares each running service's class name with the given canonical name; any exception makes
 * the result false.
 */
private boolean isServiceRunning(String sServiceName) {
boolean isRunning = false;
try {
	ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	List<RunningServiceInfo> serviceProcesses = activityManager
			.getRunningServices(Integer.MAX_VALUE);
	for (RunningServiceInfo process : serviceProcesses) {
		if (sServiceName.equals(process.service.getClassName())) {
			isRunning = true;
			break;
		}
	}
} catch (Exception e) {

}
return isRunning;

}

/**
 * Rebuilds the doLogin PendingIntent spec so the cancel matches the scheduled alarm, then stops an
 * instance already running. Exceptions are ignored.
 */
private void stopService() {
// 位置情報の送信等の処理
try {
	Intent intent = new Intent(getApplicationContext(),
			CheckStatusService.class);
	PendingIntent p_intent = PendingIntent.getService(
			getApplicationContext(), 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT);
	am.cancel(p_intent);

	// 位置情報の送信等の処理 裏で起動していても停止
	if (isServiceRunning(CheckStatusService.class.getCanonicalName())) {
		stopService(new Intent(getApplicationContext(),
				CheckStatusService.class));
	}
} catch (Exception e) {
}
}

@Override
protected void onResume() {
super.onResume();

// Set back to true here because NoticeClick leaves it false after opening NoticeActivity or
// GateErrActivity; returning to this screen therefore allows another open.
isNoticeClick = true;
if (isLogin()) {
	setTimer();
} else {
	try {
		if (noticeReceiver != null) {
			unregisterReceiver(noticeReceiver);
		}
	} catch (Exception e) {
	}
	if (isServiceRunning(
			MsgQueueWatcherService.class.getCanonicalName())) {
		stopService(new Intent(getApplicationContext(),
				MsgQueueWatcherService.class));
	}
}

// Underlines the whole registration caption so it looks like a link.
String caption = getString(R.string.register_driver);
SpannableString spannableString = new SpannableString(caption);
spannableString.setSpan(new UnderlineSpan(), 0, caption.length(), 0);
regDriverBtn.setText(spannableString);

// 登録中にログインが行われるケースのカウンター
tryLoginCount = 0;
}

@Override
protected void onPause() {
super.onPause();

try {
	if (noticeReceiver != null) {
		unregisterReceiver(noticeReceiver);
	}
} catch (Exception e) {
}
if (isServiceRunning(MsgQueueWatcherService.class.getCanonicalName())) {
	stopService(new Intent(getApplicationContext(),
			MsgQueueWatcherService.class));
}
}

/**
 * Compares versions by string equality only, so any difference prompts an update, e.g. "1.2"
 * against "1.10", or a server version older than the installed one. A missing package, empty reply
 * or fewer than two fields ends the check silently.
 */
private final void checkAppVersion() {
String thisAppVer = "";
PackageManager packageManager = getPackageManager();
try {
	PackageInfo packageInfo = packageManager.getPackageInfo(
			getPackageName(), PackageManager.GET_ACTIVITIES);
	thisAppVer = packageInfo.versionName.trim();
} catch (NameNotFoundException e) {
	return;
}

String getVersionResult = new sendRequest(host, contextRoot)
		.sendRequestProcess("smp_vcheck.asp");
if (getVersionResult == null || getVersionResult.trim().length() == 0) {
	return;
}

String[] responseValues = getVersionResult.split(responseSeparator, -1);
// At least two fields are required, though only field 0 is used.
if (responseValues.length < 2) {
	return;
}

if ((responseValues[0] == null) || (responseValues[0].trim().length() == 0)) {
	return;
}

String latestAppVer = responseValues[0];
if ((thisAppVer.length() > 0)
		&& (latestAppVer.length() > 0)
		&& (!thisAppVer.equals(latestAppVer))) {
	doUpdateApp(thisAppVer, latestAppVer);
}
}

/**
 * On "yes", the APK is downloaded with downloadTask, and a separate thread blocks on the result.
 * If a path comes back, it starts the package installer on that file; a null path or any exception
 * shows the failure alert through handler.
 */
private void doUpdateApp(String appver, String latestAppver) {
final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
alertBuilder.setTitle("アプリケーション更新通知");
alertBuilder
		.setMessage(String
				.format("アプリケーションが更新されています。\n更新しますか？\nVer.%s→%s", appver, latestAppver));

alertBuilder.setPositiveButton("はい",
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String apkUri = String.format("https://%s/%s", host,
						appUrl);
				final downloadTask task = new downloadTask();
				task.execute(new String[] { apkUri });
				// ダウンロードの完了は画面のスレッドを止めずに別スレッドで待つ
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean isSuccess = false;
						try {
							// get blocks this worker thread, not the UI thread, until
							// doInBackground returns.
							String path = task.get();
							if ((path != null) && (path.length() > 0)) {
								Intent install = new Intent(
										Intent.ACTION_VIEW);
								install.setDataAndType(
										Uri.fromFile(new File(path)),
										"application/vnd.android.package-archive");
								startActivity(install);
								isSuccess = true;
							}
						} catch (Exception e) {
						}

						if (!isSuccess) {
							showAlert("アプリケーションの更新に失敗しました");
						}
					}
				}).start();
			}
		});
alertBuilder.setNeutralButton(null, null);
alertBuilder.setNegativeButton("いいえ", null);
handler.post(new Runnable() {
	@Override
	public void run() {
		alertBuilder.create().show();
	}
});
}

/**
 * Downloads one URL into the download folder under the app's external files directory, named after
 * the last path segment. It returns the full path, or null for no argument, a status other than
 * 200 or an IOException. Redirects are not followed, so a 3xx reply also gives null. Both connect
 * and read time out after 20 seconds.
 */
public class downloadTask extends AsyncTask<String, Void, String> {
private int connectionTimeout = 20000;
private int soTimeout = 20000;

@Override
protected String doInBackground(String... params) {
	String logTag = MainActivity.class.getSimpleName();
	String destPath = null;
	if (params.length == 0) {
		return destPath;
	}

	InputStream is = null;
	HttpURLConnection conn = null;
	String requestUrl = params[0];
	Log.d(logTag, "Request URL = " + requestUrl);

	String destFilePath = getExternalFilesDir(null) + "/download/";
	Log.d(logTag, "Destination path = " + destFilePath);

	// Takes everything after the last slash, e.g. appUrl "SP/Android/HiTS.apk" gives "HiTS.apk".
	String destFileName = requestUrl.substring(requestUrl
			.lastIndexOf('/') + 1);

	try {
		URL url = new URL(requestUrl);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setInstanceFollowRedirects(false);
		// HTTP persistent connections bug.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
		conn.setConnectTimeout(connectionTimeout);
		conn.setReadTimeout(soTimeout);
		conn.connect();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return destPath;
		}
		is = new BufferedInputStream(conn.getInputStream());

		// ファイルに書き込み
		File destDir = new File(destFilePath);
		if (!destDir.exists()) {
			// A failed mkdirs is only logged; the FileOutputStream below then throws, and the
			// method returns null.
			String mkPath = destDir.mkdirs() ? "mkdir successful."
					: "mkdir failed.";
			Log.d(logTag, mkPath);
		}
		File destFile = new File(destDir, destFileName);
		// try-with-resources closes the file even if copying fails; an existing file of the same
		// name is overwritten.
		try (FileOutputStream fos = new FileOutputStream(destFile)) {
			int len;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		}
		// Set only after the whole body is copied, so a partial download returns null.
		destPath = destFilePath + destFileName;
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	return destPath;
}
}

/**
 * Opens the driver registration page in an external app through ACTION_VIEW, under the "sptest"
 * segment in debug mode and "sp" otherwise.
 */
private View.OnClickListener mRegDriverBtnClicked = new View.OnClickListener() {
// ドライバー登録
@Override
public void onClick(View v) {
	// デバッグモードフラグによる切替。
	String segName = isDebug ? "sptest" : "sp";
	String targetSite = String.format(Locale.getDefault(),
			"https://%s/%s/driver_info.aspx", host, segName);
	Uri uri = Uri.parse(targetSite);
	Intent i = new Intent(Intent.ACTION_VIEW, uri);
	startActivity(i);
}
};

/**
 * Asks the server for the call details of the stored head ID and insert time. A 12-field reply
 * stops the notice receiver and watcher and opens GateErrActivity. A 21-field reply opens
 * NoticeActivity; it first fetches a message for the terminal in field 20, but only when field 19
 * is empty. Any other reply resets the guard so the notice can be tried again.
 */
private void NoticeClick() {
// isNoticeClick is static and is set false before the network call, so repeated taps or broadcasts
// during one flow are ignored.
if (isNoticeClick) {
	isNoticeClick = false;
	SharedPreferences pref = getSharedPreferences("pref",
			MODE_PRIVATE);

	String headId = pref.getString("hitsHeadID", "");
	String insertTime = pref.getString("headInsertTime", "");

	String infoResult = new sendRequest(host,
			contextRoot).sendRequestProcess("smp_sp_response.asp",
			new String[] { "headid", headId },
			new String[] { "insertTime", insertTime });
	if (infoResult == null || infoResult.trim().length() == 0) {
		isNoticeClick = true;
		return;
	}
	String[] values = infoResult.split(responseSeparator, -1);
	switch (values.length) {
	case 12:
		// レシーバー停止
		try {
			if (noticeReceiver != null)
				unregisterReceiver(noticeReceiver);
		} catch (Exception e) {
		}

		// タイマー停止
		if (isServiceRunning(
				MsgQueueWatcherService.class.getCanonicalName())) {
			stopService(new Intent(getApplicationContext(),
					MsgQueueWatcherService.class));
		}

		// ゲートエラー画面を表示
		Intent intent = new Intent(this, GateErrActivity.class);
		// The raw reply goes to the next screen unparsed under "INFO".
		intent.putExtra("INFO", infoResult);
		intent.putExtra("HEADID", headId);
		startActivityForResult(intent, sRequestLaunchGateErr);
		break;
	case 21:
		// 正常呼出
		String msgResult = "";
		if (TextUtils.isEmpty(values[19])) {
			msgResult = new sendRequest(host, msgUrl)
					.sendRequestProcess("GetMessage.aspx",
							new String[][] { { "terminal",
									values[20] } });
		}
		Intent _intent = new Intent(this, NoticeActivity.class);
		_intent.putExtra("INFO", infoResult);
		_intent.putExtra("HEADID", headId);
		_intent.putExtra("NORMALMSG", msgResult);
		_intent.putExtra(
				NoticeActivity.HOST, host);
		_intent.putExtra(
				NoticeActivity.CONTEXT_ROOT,
				contextRoot);
		_intent.putExtra(NoticeActivity.MSGURL,
				msgUrl);
		// Tells NoticeActivity whether this open came from a broadcast (true) or from a tap
		// (false, after noticeReceiver reset it).
		_intent.putExtra(NoticeActivity.EXTRA_IS_INVOKED_AUTO,
				mSoundEnable);
		startActivityForResult(_intent, sRequestLaunchNotice);
		break;
	default:
		isNoticeClick = true;
		break;
	}
}
}

@Override
protected void onActivityResult(int requestCode, int resultCode,
Intent intent) {
// Results are acted on only for RESULT_OK with data. RETURN_MODE 0, also the default, goes back to
// the accept page and restarts the timer. Mode 1 hands RETURN_INFO to GateErrActivity. Mode 2
// reloads the menu.
switch (requestCode) {
case sRequestLaunchNotice:// 呼出
	if ((resultCode == RESULT_OK) && (intent != null)) {
		switch (intent.getIntExtra("RETURN_MODE", 0)) {
		case 0:// 受付画面
			// Hides the notice button because the call has been answered.
			noticeButton.setVisibility(View.INVISIBLE);
			setTimer();
			try {
				webView.loadUrl(String.format(
						"https://%s/%s?driverid=%s&headid=%s",
						host, acceptUri,
						URLEncoder.encode(user, "UTF-8"),
						URLEncoder.encode(head, "UTF-8")));
			} catch (Exception e) {
				showExceptionAlert(e);
			}
			break;

		case 1:// エラー処理画面
			// レシーバー停止
			try {
				if (noticeReceiver != null)
					unregisterReceiver(noticeReceiver);
			} catch (Exception e) {
			}

			// タイマー停止
			if (isServiceRunning(MsgQueueWatcherService.class
					.getCanonicalName()))
				stopService(new Intent(getApplicationContext(),
						MsgQueueWatcherService.class));

			// ゲートエラー画面を表示
			SharedPreferences pref = getSharedPreferences("pref",
					MODE_PRIVATE);
			Intent gateErrIntent = new Intent(this, GateErrActivity.class);
			gateErrIntent.putExtra("INFO",
					intent.getStringExtra("RETURN_INFO"));
			// The head ID comes from prefs here, since the notice result carries only the info
			// text.
			gateErrIntent.putExtra("HEADID", pref.getString("hitsHeadID", ""));
			startActivityForResult(gateErrIntent, sRequestLaunchGateErr);
			break;

		case 2:// メニュー画面（Webシステム）
			doWebLoad();
			setTimer();
			break;
		}
	}
	break;

case sRequestLaunchGateErr:// エラー処理
	// Restarts the timer on every return from the gate error screen, even when it was cancelled.
	setTimer();
	if ((resultCode == RESULT_OK) && (intent != null)) {
		// ゲート受付エラーコード
		Bundle bundle = intent.getExtras();
		int gateErrCd = bundle.getInt("GATEERRORCD");
		Log.d(getClass().getSimpleName(),
				"ゲート受付エラーコード = " + gateErrCd);

		String path = "";
		// Error code 1 leads to workUri, 2 and 3 to waitUri, 5 and 6 to destUri; any other code
		// leaves path empty.
		switch (gateErrCd) {
		case 1:
			path = String.format(Locale.getDefault(),
					"https://%s/%s", host, workUri);
			break;
		case 2:
		case 3:
			path = String.format(Locale.getDefault(),
					"https://%s/%s", host, waitUri);
			break;
		case 5:
		case 6:
			path = String.format(Locale.getDefault(),
					"https://%s/%s", host, destUri);
			break;
		}
		try {
			// Example: code 2, user "D1", head "H1" gives waitUri followed by
			// "?driverid=D1&headid=H1&action=2".
			String urlStr = String.format("%s?driverid=%s&headid=%s&action=%s",
					path,
					URLEncoder.encode(user, "UTF-8"),
					URLEncoder.encode(head, "UTF-8"),
					URLEncoder.encode(String.valueOf(gateErrCd), "UTF-8"));
			webView.loadUrl(urlStr);
		} catch (Exception e) {
			showExceptionAlert(e);
		}
	}
	break;
}
}

/**
 * Unregistering first keeps noticeReceiver registered at most once; the empty catch covers the
 * case where it was not registered. MsgQueueWatcherService is stopped and started again with the
 * host and context root under NoticeTimerService's key constants.
 */
private void setTimer() {
try {
	if (noticeReceiver != null) {
		unregisterReceiver(noticeReceiver);
	}
} catch (Exception e) {
}

if (isServiceRunning(MsgQueueWatcherService.class.getCanonicalName())) {
	stopService(
			new Intent(getApplicationContext(), MsgQueueWatcherService.class));
}

intentFilterNotice = new IntentFilter();
// Only broadcasts with the action "NOTICE_ACTION" reach noticeReceiver.
intentFilterNotice.addAction("NOTICE_ACTION");
registerReceiver(noticeReceiver, intentFilterNotice);

Intent i = new Intent(this, MsgQueueWatcherService.class);
i.putExtra(NoticeTimerService.HOST, host);
i.putExtra(NoticeTimerService.CONTEXT_ROOT,
		contextRoot);
startService(i);
}
}
