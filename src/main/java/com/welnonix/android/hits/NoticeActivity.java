/*
 * Shows a notice screen with up to two receiving jobs, up to two delivery jobs, a normal message
 * and an alert message, and returns a mode code to the calling activity when it closes. The first
 * content comes from launch extras in onCreate. While the screen is resumed, a broadcast receiver
 * takes periodic NOTICE_ACTION results, and for a three-part result NoticeSelect queries the
 * server. A 12-field response is handed back to the caller, and a 21-field response redraws the
 * screen through noticeSetting. The head id, last insert time and push flag are kept in the "pref"
 * shared preferences, and alert sound comes from a bound NotificationSoundService.
 */
package com.welnonix.android.hits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

@SuppressLint("NewApi")
public class NoticeActivity extends Activity{

	/**
	 * Intent extra keys for the server context root, host and message URL; onCreate reads all
	 * three and onResume forwards host and context root to MsgQueueWatcherService.
	 */
	public static final String CONTEXT_ROOT =
			"com.welnonix.android.hits.NoticeActivity.contextRoot";
	public static final String HOST =
			"com.welnonix.android.hits.NoticeActivity.Host";
	public static final String MSGURL =
			"com.welnonix.android.hits.NoticeActivity.msgUrl";

	/**
	 * Separator between fields in every server response and in the INFO extra; String.split treats
	 * it as a regex, but it has no special characters.
	 */
	private static final int columSize = 15;
	// レスポンスの区切り文字
	private static final String responseSeparator = ": :";

	/** 実行時の初期化パラメータ: true のときアラーム・テレコ発生時音を再生する */
	public static final String EXTRA_IS_INVOKED_AUTO =
			NoticeActivity.class.getName() + ".EXTRA_IS_INVOKED_AUTO";

	/**
	 * Set only by the service connection callback and cleared in onPause or on disconnect, so
	 * mNSSvc is non-null only while this is true.
	 */
	private boolean mIsSvcBound;	// サービスが接続済かどうかのフラグ
	/**
	 * Guards against requesting the sound service twice; it is set before binding, and it is
	 * restored from saved state after recreation so onResume does not replay the sound.
	 */
	private boolean mIsAlreadyNotified;	// 通知済かどうか
	private NotificationSoundService mNSSvc;	// 通知音制御サービス
	/**
	 * Taken from EXTRA_IS_INVOKED_AUTO at creation; when true, the first onResume plays the sound.
	 */
	private boolean mEnabledSound; // 通知音が有効かどうか
	// 状態保持用
	private final String sStateAlreadyNotified =
			getClass().getName() + ".StateAlreadyNotified";

	// 待機／TELEKO表示文字列
	private final String mWaitSlotText = "待機(%s)";

	private Timer noticeTimer;

	// 各項目のView
	private TextView headId;
	private TextView alartMessage;
	private TextView normalMessage;

	private TextView recvLabel1;
	private TextView recvwknoLabel1;
	private TextView recvwkno1;
	private TextView recvcontNoLabel1;
	private TextView recvcontNo1;
	private TextView recvAllow1;
	private TextView recvdestination1;

	private TextView recvLabel2;
	private TextView recvwknoLabel2;
	private TextView recvwkno2;
	private TextView recvcontNoLabel2;
	private TextView recvcontNo2;
	private TextView recvAllow2;
	private TextView recvdestination2;

	private TextView delvLabel1;
	private TextView delvwknoLabel1;
	private TextView delvwkno1;
	private TextView delvcontNoLabel1;
	private TextView delvcontNo1;
	private TextView delvbookNoLabel1;
	private TextView delvbookNo1;
	private TextView delvAllow1;
	private TextView delvdestination1;

	private TextView delvLabel2;
	private TextView delvwknoLabel2;
	private TextView delvwkno2;
	private TextView delvcontNoLabel2;
	private TextView delvcontNo2;
	private TextView delvbookNoLabel2;
	private TextView delvbookNo2;
	private TextView delvAllow2;
	private TextView delvdestination2;

	private LinearLayout recv1;
	private LinearLayout recv2;
	private LinearLayout delv1;
	private LinearLayout delv2;

	private LinearLayout recvwknoLinear1;
	private LinearLayout recvcontNoLinear1;
	private LinearLayout recvwknoLinear2;
	private LinearLayout recvcontNoLinear2;

	private LinearLayout delvwknoLinear1;
	private LinearLayout delvcontNoLinear1;
	private LinearLayout delvbookNoLinear1;
	private LinearLayout delvwknoLinear2;
	private LinearLayout delvcontNoLinear2;
	private LinearLayout delvbookNoLinear2;

	private TextView WorkDelv;
	private TextView workRecv;

	private Button backButton;

	// インテントで貰うホスト名・コンテキストルート名
	private String host = "";
	private String contextRoot = "";
	private String msgUrl = "";
	// 定周期インテントのフィルターセット
	IntentFilter intentFilterNotice = null;
	// 定周期インテントのレスポンスを受け取るレシーバ
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			// Uses the same "pref" store as NoticeSelect, which reads back the headInsertTime
			// written here.
			SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
			Bundle bundle = intent.getExtras();
			// The payload is expected as "<anything>: :<status>: :<insertTime>".
			String result = bundle.getString("NoticeResult");

			// A null, empty or whitespace-only result is treated as no more notices, and the
			// screen closes with mode 0.
			if (result != null && result.trim().length() != 0) {
				// データをTELEKOデータとHCDデータに分ける
				String[] responseValues = result.split(responseSeparator, -1);

				// response部が3の場合はTELEKOデータが取得できた
				switch (responseValues.length){
				// For example, "x: :0: :T1" splits into ["x","0","T1"]. "T1" is saved as the
				// insert time for the next request, and "0" becomes NoticeSelect's status
				// argument, which forces a redraw and the sound.
				case 3:
					// insertTimeを記録する
					SharedPreferences.Editor e = pref.edit();
					// Committed synchronously before NoticeSelect, because NoticeSelect reads this
					// value from preferences to build its request.
					e.putString("headInsertTime", responseValues[2]);
					e.commit();

					// 通知内容を取得する
					NoticeSelect(responseValues[1]);
					break;

				// Any other field count clears the insert time so the next query starts without
				// one, then closes with mode 0.
				default:
					// 配列の要素数が3以外の場合
					// insertTimeを初期化する
					e = pref.edit();
					e.putString("headInsertTime", "");
					e.commit();
					// 次のデータ無しで応答がある場合、呼び出し元のActivityに戻る。
					setResultTimer(0);
					break;
				}
			}else{
				// 何も無い場合は、呼び出し元のActivityに戻る
				// insertTimeを初期化する
				SharedPreferences.Editor e = pref.edit();
				e.putString("headInsertTime", "");
				e.commit();
				setResultTimer(0);
			}
		}
	};



	// 通知音サービスとのサービスコネクション
	private ServiceConnection sConn = new ServiceConnection() {
		// Binding is itself the sound request, so the notification timer starts as soon as the
		// connection is made.
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// サービスへの接続時
			mNSSvc = ((NotificationSoundService.NotificationSoundBinder)binder).getService();
			mIsSvcBound = true;
			mNSSvc.makeNotificationTimer();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// サービス切断時
			mNSSvc = null;
			mIsSvcBound = false;
		}
	};
	/**
	 * The content view must be set and findViews must run before noticeSetting, which writes into
	 * the looked-up views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		// インテントで貰った通知データを取得する
		Intent intent = getIntent();
		// HEADID, INFO and NORMALMSG may be absent. noticeSetting copes with a null id or info,
		// and a null msg is passed straight to the alert text view.
		String hitsHeadID = intent.getStringExtra("HEADID");
		String info = intent.getStringExtra("INFO");
		String msg = intent.getStringExtra("NORMALMSG");
		host = intent.getStringExtra(HOST);
		contextRoot = intent.getStringExtra(CONTEXT_ROOT);
		msgUrl = intent.getStringExtra(MSGURL);
		mEnabledSound = intent.getBooleanExtra(EXTRA_IS_INVOKED_AUTO, false);
		findViews();

		// 戻るボタンのリスナーを設定する
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 2 tells the caller that the user closed the screen.
				setResultTimer(2);
			}
		});

		noticeSetting(hitsHeadID, info, msg);
		// Both flags are reset here; onRestoreInstanceState runs after onCreate and before
		// onResume, so a saved notified flag still takes effect.
		mIsSvcBound = false;
		mIsAlreadyNotified = false;
	}
	/**
	 * 表示内容を格納する。
	 * @param hitsHeadID ヘッドID
	 * @param info 通知データ
	 * @param msg アラートメッセージ
	 */
	private void noticeSetting(String hitsHeadID, String info, String msg) {
		// Running index into the split fields; fields are read strictly in order, so their order
		// must match the server's layout.
		int i = 0;

		// With no data, 19 separators split (limit -1 keeps trailing empties) into exactly 20
		// empty strings, so every field below reads as "" and every section is hidden. Otherwise
		// info must split into at least 20 parts, or reading the fields below fails.
		if(info == null || info.isEmpty()){
			//読み出す20項目分の区切り文字を作成しスプリットで区切ることで空の値を格納させる
			StringBuffer buff = new StringBuffer();
			for (int j = 0; j < 19; j++) {
				buff = buff.append(responseSeparator);
			}
			info = buff.toString();
		}

		// データをTELEKOデータとHCDデータに分ける
		String[] responseValues = info.split(responseSeparator,-1);

		// Fields 0–4 are receive 1, fields 5–10 are delivery 1, fields 11–14 are receive 2, fields
		// 15–18 are delivery 2, and field 19 is the normal message. A 21-field server response
		// also carries field 20, which is not read here.
		String recvWkTyp = responseValues[i++];		// 受入れ輸送情報
		String recvWkNo = responseValues[i++];		// 受入れＮｏ
		String recvContNo = responseValues[i++];		// コンテナＮｏ
		String recvYdAddr = responseValues[i++];		// 陽道主Ｃ
		String recvSlotNo = responseValues[i++];		// 宛先スロットＮｏ
		String delvWkTyp = responseValues[i++];		// 払出輸送情報
		String delvWkNo = responseValues[i++];		// 払出Ｎｏ
		String delvContNo = responseValues[i++];		// コンテナＮｏ
		String delvBookNo = responseValues[i++];		// 予約
		String delvYdAddr = responseValues[i++];		// 着払主Ｃ
		String delvSlotNo = responseValues[i++];		// 宛先スロットＮｏ
		String recvWkTyp2 = responseValues[i++];		// 受入れ輸送情報
		String recvContNo2 = responseValues[i++];		// コンテナＮｏ
		String recvYdAddr2 = responseValues[i++];		// 陽道主Ｃ
		String recvSlotNo2 = responseValues[i++];		// 宛先スロットＮｏ
		String delvWkTyp2 = responseValues[i++];		// 払出輸送情報
		String delvContNo2 = responseValues[i++];		// コンテナＮｏ
		String delvYdAddr2 = responseValues[i++];		// 着払主Ｃ
		String delvSlotNo2 = responseValues[i++];		// 宛先スロットＮｏ
		String normalMsg = responseValues[i++];		// 通常メッセージ
		String alartMsg = msg;		// アラートメッセージ


		// 現在のスレッド番号を表示する
		if(hitsHeadID != null){
			headId.setText(hitsHeadID);

		}

		// 受入１を表示
		// 受入れ作業輸送情報の取得
		recvLabel1.setText(getWkTypName(recvWkTyp));
		// 受入れＮｏ
		recvwkno1.setText(recvWkNo);
		// Rows start from emptiness, and the work-type switch below may then override their
		// visibility.
		if(recvWkNo.isEmpty()){
			recvwknoLinear1.setVisibility(View.GONE);
		} else {
			recvwknoLinear1.setVisibility(View.VISIBLE);
		}

		// コンテナＮｏ
		recvcontNo1.setText(recvContNo);
		if(recvContNo.isEmpty()){
			recvcontNoLinear1.setVisibility(View.GONE);
		} else {
			recvcontNoLinear1.setVisibility(View.VISIBLE);
		}
		// 待機/TELEKOを確認する　アラームの場合は常設ＣＦ行き
		if(recvSlotNo.isEmpty() && recvYdAddr.isEmpty()){
			recvdestination1.setText("");
			recvAllow1.setText(	"");
			recvdestination1.setVisibility(View.GONE);
			recvAllow1.setVisibility(View.GONE);
		}else{
			recvdestination1.setVisibility(View.VISIBLE);
			recvAllow1.setVisibility(View.VISIBLE);
			// 陽道主Ｃ
			if (recvSlotNo.isEmpty()){
				// 陽道主Ｃ
				recvdestination1.setText(	recvYdAddr);
				recvdestination1.setBackgroundColor(Color.parseColor("#00b050"));

			}else{
				// 宛先スロットＮｏ
				recvdestination1.setText(	String.format(Locale.getDefault(), mWaitSlotText
						, recvSlotNo));
				recvdestination1.setBackgroundColor(Color.parseColor("#ff0000"));
			}
		}
		//受入れ１の項目を作業種別によって表示変更
		switch (recvWkTyp) {
		case "FI":
			recvwknoLinear1.setVisibility(View.VISIBLE);
			recvcontNoLinear1.setVisibility(View.VISIBLE);
			break;

		case "EI": // falls through 空苫
		case "SI": // 空コン・常設品
			recvwknoLinear1.setVisibility(View.GONE);
			recvcontNoLinear1.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// 受入２を表示
		// 受入れ作業輸送情報の取得
		recvLabel2.setText(getWkTypName(recvWkTyp2));
		// 受入れＮｏ
		recvwkno2.setText(recvWkNo);
		if(recvWkNo.isEmpty()){
			recvwknoLinear2.setVisibility(View.GONE);
		} else {
			recvwknoLinear2.setVisibility(View.VISIBLE);
		}
		// コンテナＮｏ
		recvcontNo2.setText(recvContNo2);
		if(recvContNo2.isEmpty()){
			recvcontNoLinear2.setVisibility(View.GONE);
		} else {
			recvcontNoLinear2.setVisibility(View.VISIBLE);
		}
		// 待機/TELEKOを確認する　アラームの場合は常設ＣＦ行き
		if(recvSlotNo2.isEmpty() && recvYdAddr2.isEmpty()){
			recvdestination2.setText("");
			recvAllow2.setText(	"");
			recvdestination2.setVisibility(View.GONE);
			recvAllow2.setVisibility(View.GONE);
		}else{
			recvdestination2.setVisibility(View.VISIBLE);
			recvAllow2.setVisibility(View.VISIBLE);
			// 陽道主Ｃ
			if (recvSlotNo2.isEmpty()){
				// 陽道主Ｃ
				recvdestination2.setText(recvYdAddr2);
				recvdestination2.setBackgroundColor(Color.parseColor("#00b050"));

			}else{
				// 宛先スロットＮｏ
				recvdestination2.setText(String.format(Locale.getDefault(), mWaitSlotText
						, recvSlotNo2));
				recvdestination2.setBackgroundColor(Color.parseColor("#ff0000"));
			}
		}

		//受入れ２の項目を作業種別によって表示変更
		switch (recvWkTyp2) {
		case "FI":
			recvwknoLinear2.setVisibility(View.VISIBLE);
			recvcontNoLinear2.setVisibility(View.VISIBLE);
			break;

		case "EI": // falls through 空苫
		case "SI": // 空コン・常設品
			recvwknoLinear2.setVisibility(View.GONE);
			recvcontNoLinear2.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}


		// 払出１を表示
		// 払出輸送作業輸送情報の取得
		delvLabel1.setText(getWkTypName(delvWkTyp));

		// 払出Ｎｏ
		delvwkno1.setText(	delvWkNo);
		if(delvWkNo.isEmpty()){
			delvwknoLinear1.setVisibility(View.GONE);
		} else{
			delvwknoLinear1.setVisibility(View.VISIBLE);
		}

		// コンテナＮｏ
		delvcontNo1.setText(	delvContNo);
		if(delvContNo.isEmpty()){
			delvcontNoLinear1.setVisibility(View.GONE);
		} else {
			delvcontNoLinear1.setVisibility(View.VISIBLE);
		}

		// 予約Ｎｏ
		delvbookNo1.setText(	delvBookNo);
		if(delvBookNo.isEmpty()){
			delvbookNoLinear1.setVisibility(View.GONE);
		} else {
			delvbookNoLinear1.setVisibility(View.VISIBLE);
		}
		// 待機/TELEKOを確認する　アラームの場合は常設ＣＦ行き
		if(delvSlotNo.isEmpty() && delvYdAddr.isEmpty()){
			delvdestination1.setText("");
			delvAllow1.setText(	"");
			delvdestination1.setVisibility(View.GONE);
			delvAllow1.setVisibility(View.GONE);
		} else {
			delvdestination1.setVisibility(View.VISIBLE);
			delvAllow1.setVisibility(View.VISIBLE);
			// 着払主Ｃ
			if (delvSlotNo.isEmpty()){
				delvdestination1.setBackgroundColor(Color.parseColor("#00b050"));
				// 着払主Ｃ
				delvdestination1.setText(	delvYdAddr);
			}else{
				// 宛先スロットＮｏ

				delvdestination1.setText(String.format(Locale.getDefault(), 	mWaitSlotText
						, delvSlotNo));
				delvdestination1.setBackgroundColor(Color.parseColor("#ff0000"));
			}
		}
		//払出１の項目を作業種別によって表示変更
		switch (delvWkTyp) {
		// FO shows work and container and hides booking. EO hides work, shows booking and decides
		// container by emptiness. SO shows only container. Other codes keep the emptiness results
		// above.
		case "FO":
			delvwknoLinear1.setVisibility(View.VISIBLE);
			delvcontNoLinear1.setVisibility(View.VISIBLE);
			delvbookNoLinear1.setVisibility(View.GONE);
			break;

		case "EO":
			if(TextUtils.isEmpty(delvContNo)){
				delvcontNoLinear1.setVisibility(View.GONE);
			} else {
				delvcontNoLinear1.setVisibility(View.VISIBLE);
			}
			delvwknoLinear1.setVisibility(View.GONE);
			delvbookNoLinear1.setVisibility(View.VISIBLE);
			break;
		case "SO": // 空コン・常設品
			delvwknoLinear1.setVisibility(View.GONE);
			delvcontNoLinear1.setVisibility(View.VISIBLE);
			delvbookNoLinear1.setVisibility(View.GONE);
			break;

		default:
			break;
		}

		// 払出２を表示
		// 払出輸送作業輸送情報の取得
		delvLabel2.setText(getWkTypName(delvWkTyp2));
		// 払出Ｎｏ
		delvwkno2.setText(delvWkNo);
		if(delvWkNo.isEmpty()){
			delvwknoLinear2.setVisibility(View.GONE);
		} else {
			delvwknoLinear2.setVisibility(View.VISIBLE);
		}

		// コンテナＮｏ
		delvcontNo2.setText(delvContNo2);
		if(delvContNo2.isEmpty()){
			delvcontNoLinear2.setVisibility(View.GONE);
		} else {
			delvcontNoLinear2.setVisibility(View.VISIBLE);
		}

		// 予約Ｎｏ
		delvbookNo2.setText(delvBookNo);
		if(delvBookNo.isEmpty()){
			delvbookNoLinear2.setVisibility(View.GONE);
		} else {
			delvbookNoLinear2.setVisibility(View.VISIBLE);
		}
		// 待機/TELEKOを確認する　アラームの場合は常設ＣＦ行き
		if(delvSlotNo2.isEmpty() && delvYdAddr2.isEmpty()){
			delvdestination2.setText	(	"");
			delvAllow2.setText(	"");
			delvdestination2.setVisibility(View.GONE);
			delvAllow2.setVisibility(View.GONE);
		} else {
			delvdestination2.setVisibility(View.VISIBLE);
			delvAllow2.setVisibility(View.VISIBLE);
			// 着払主Ｃ
			if (delvSlotNo2.isEmpty()){
				delvdestination2.setBackgroundColor(Color.parseColor("#00b050"));
				// 着払主Ｃ
				delvdestination2.setText(	delvYdAddr2);
			}else{
				// 宛先スロットＮｏ
				delvdestination2.setText(String.format(Locale.getDefault(), mWaitSlotText
						, delvSlotNo2));
				delvdestination2.setBackgroundColor(Color.parseColor("#ff0000"));
			}
		}

		//払出２の項目を作業種別によって表示変更
		switch (delvWkTyp2) {
		case "FO":
			delvwknoLinear2.setVisibility(View.VISIBLE);
			delvcontNoLinear2.setVisibility(View.VISIBLE);
			delvbookNoLinear2.setVisibility(View.GONE);
			break;

		case "EO":
			if(TextUtils.isEmpty(delvContNo2)){
				delvcontNoLinear2.setVisibility(View.GONE);
			} else {
				delvcontNoLinear2.setVisibility(View.VISIBLE);
			}
			delvwknoLinear2.setVisibility(View.GONE);
			delvbookNoLinear2.setVisibility(View.VISIBLE);
			break;
		case "SO": // 空コン・常設品
			delvwknoLinear2.setVisibility(View.GONE);
			delvcontNoLinear2.setVisibility(View.VISIBLE);
			delvbookNoLinear2.setVisibility(View.GONE);
			break;

		default:
			break;
		}

		// 通常メッセージの表示
		if(normalMsg.isEmpty()){
			// An empty normal message falls back to the string resource, so the message area is
			// never blank.
			normalMessage.setText(	getString(R.string.normalMssage));
		}else{
			normalMessage.setText(	normalMsg);
		}

		//アラームがある場合
		alartMessage.setText(	alartMsg);

		//受入１
		// 受入れ作業輸送チェック
		if(recvWkTyp.isEmpty()){
			recv1.setVisibility(View.GONE);
		} else {
			recv1.setVisibility(View.VISIBLE);
		}

		//受入２
		// 受入れ作業輸送チェック
		if(recvWkTyp2.isEmpty()){
			recv2.setVisibility(View.GONE);
		} else {
			recv2.setVisibility(View.VISIBLE);
		}

		//払出１
		// 払出作業輸送チェック
		if(delvWkTyp.isEmpty()){
			delv1.setVisibility(View.GONE);
		} else {
			delv1.setVisibility(View.VISIBLE);
		}

		//払出２
		// 払出作業輸送チェック
		if(delvWkTyp2.isEmpty()){
			delv2.setVisibility(View.GONE);
		} else {
			delv2.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Looks up every view once per onCreate; it must run before any view field is used.
	 */
	private void findViews() {


		// 表示項目をレイアウトから取得する
		headId				= (TextView) findViewById(R.id.head);

		recvLabel1			= (TextView) findViewById(R.id.recvLabel1);
		recvwknoLabel1		= (TextView) findViewById(R.id.recvWorkLabel1);
		recvwkno1			= (TextView) findViewById(R.id.recvWork1);
		recvcontNoLabel1	= (TextView) findViewById(R.id.recvContLabel1);
		recvcontNo1			= (TextView) findViewById(R.id.recvCont1);
		recvAllow1			= (TextView) findViewById(R.id.recvAllow1);
		recvdestination1	= (TextView) findViewById(R.id.recvdestination1);

		recvLabel2			= (TextView) findViewById(R.id.recvLabel2);
		recvcontNoLabel2	= (TextView) findViewById(R.id.recvContLabel2);
		recvwkno2			= (TextView) findViewById(R.id.recvWork2);
		recvcontNoLabel2	= (TextView) findViewById(R.id.recvContLabel2);
		recvcontNo2			= (TextView) findViewById(R.id.recvCont2);
		recvAllow2			= (TextView) findViewById(R.id.recvAllow2);
		recvdestination2	= (TextView) findViewById(R.id.recvdestination2);

		delvLabel1 			= (TextView) findViewById(R.id.delvLabel1);
		delvwknoLabel1		= (TextView) findViewById(R.id.delvWorkLabel1);
		delvwkno1			= (TextView) findViewById(R.id.delvWork1);
		delvcontNoLabel1	= (TextView) findViewById(R.id.delvContLabel1);
		delvcontNo1			= (TextView) findViewById(R.id.delvCont1);
		delvbookNoLabel1	= (TextView) findViewById(R.id.delvBookLabel1);
		delvbookNo1			= (TextView) findViewById(R.id.delvBook1);
		delvAllow1			= (TextView) findViewById(R.id.delvAllow1);
		delvdestination1	= (TextView) findViewById(R.id.delvdestination1);

		delvLabel2 			= (TextView) findViewById(R.id.delvLabel2);
		delvwknoLabel2		= (TextView) findViewById(R.id.delvWorkLabel2);
		delvwkno2			= (TextView) findViewById(R.id.delvWork2);
		delvcontNoLabel2	= (TextView) findViewById(R.id.delvContLabel2);
		delvcontNo2			= (TextView) findViewById(R.id.delvCont2);
		delvbookNoLabel2	= (TextView) findViewById(R.id.delvBookLabel2);
		delvbookNo2			= (TextView) findViewById(R.id.delvBook2);
		delvAllow2			= (TextView) findViewById(R.id.delvAllow2);
		delvdestination2	= (TextView) findViewById(R.id.delvdestination2);

		alartMessage			= (TextView) findViewById(R.id.alartMessage);
		normalMessage			= (TextView) findViewById(R.id.normalMssage);

		recv1					= (LinearLayout) findViewById(R.id.recv1);
		recv2					= (LinearLayout) findViewById(R.id.recv2);
		delv1					= (LinearLayout) findViewById(R.id.delv1);
		delv2					= (LinearLayout) findViewById(R.id.delv2);

		recvwknoLinear1			= (LinearLayout) findViewById(R.id.recvWorkLinear1);
		recvcontNoLinear1		= (LinearLayout) findViewById(R.id.recvContLinear1);

		recvwknoLinear2		= (LinearLayout) findViewById(R.id.recvWorkLinear2);
		recvcontNoLinear2	= (LinearLayout) findViewById(R.id.recvContLinear2);

		delvwknoLinear1		= (LinearLayout) findViewById(R.id.delvWorkLinear1);
		delvcontNoLinear1	= (LinearLayout) findViewById(R.id.delvContLinear1);
		delvbookNoLinear1	= (LinearLayout) findViewById(R.id.delvBookLinear1);

		delvwknoLinear2		= (LinearLayout) findViewById(R.id.delvWorkLinear2);
		delvcontNoLinear2	= (LinearLayout) findViewById(R.id.delvContLinear2);
		delvbookNoLinear2	= (LinearLayout) findViewById(R.id.delvBookLinear2);

		backButton =  (Button) findViewById(R.id.backButton);
	}

	/**
	 * TELEKO,ALERTの取得を行う
	 * @param data 通知ステータス
	 */
	private void NoticeSelect(String data) {

		// 保持しているパラメータをsharedpreferencesからとる
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		// Both values come from preferences; headInsertTime was just written by the receiver, and
		// each defaults to "" when missing.
		String headId = pref.getString("hitsHeadID", "");
		String insertTime = pref.getString("headInsertTime", "");
		String msgResult = "";


		// 通知内容を取得する
		String infoResult = new sendRequest(host, contextRoot).sendRequestProcess("smp_sp_response.asp",  new String[] {"headid", headId},new String[] {"insertTime", insertTime});
		// A null or blank reply leaves the screen as it is; only the push flag is cleared below.
		if (infoResult != null && infoResult.trim().length() != 0) {
			// レスポンス受信
			// データをTELEKOデータとHCDデータに分ける
			String[] responseValues = infoResult.split(responseSeparator,-1);
			switch (responseValues.length) {
			// A 12-field reply is not shown here. The raw text goes back with mode 1 so the caller
			// can handle it.
			case 12:	// 取得結果を呼び出し元に返す
				Intent intentResult = new Intent();
				intentResult.putExtra("RETURN_MODE", 1);
				intentResult.putExtra("RETURN_INFO", infoResult);
				setResult(Activity.RESULT_OK, intentResult);
				finish();
				break;

			// A 21-field reply is shown. Field 19 is the normal message, and when it is empty the
			// alert text is fetched from GetMessage.aspx using the terminal in field 20; otherwise
			// the alert text stays "".
			case 21:	// 通知内容を表示する

				if(TextUtils.isEmpty(responseValues[19])){
					msgResult = new sendRequest(host,msgUrl).sendRequestProcess(
							"GetMessage.aspx", new String[][] { { "terminal", responseValues[20] } });
				}
				// Only status "0" or a pending push notice triggers sound and redraw; any other
				// status leaves the current display unchanged. "0".equals also handles a null
				// status.
				if ("0".equals(data) || isPushNotice()) {
					// When already bound, the timer is restarted directly, because binding again
					// would not call onServiceConnected a second time.
					if(mIsSvcBound){
						mNSSvc.makeNotificationTimer();
						mIsAlreadyNotified = true;
					} else {
						requestSound();
					}
					noticeSetting(headId, infoResult, msgResult);
				}
				break;


			// Any other field count closes the screen with mode 0.
			default:

				// 配列の要素数が12,21以外の場合
				// 何も無い場合は、呼び出し元のActivityに戻る
				setResultTimer(0);
				break;
			}
		}
		// pushNoticeの受信フラグを解除する
		if(isPushNotice()){
			// SharedPreferences.Editorのインスタンスを取得
			SharedPreferences.Editor e = pref.edit();
			// 値を保存
			e.putBoolean("hitsPushNotice", false);
			e.commit();
		}

	}

	/**
	 * 呼び出し元に結果を返して画面を閉じる
	 * @param action 戻り値のモード
	 */
	private void setResultTimer(int action) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("RETURN_MODE", action);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * サービスの動作確認用メソッド
	 * @param sServiceName
	 * @return
	 */
	private boolean isServiceRunning(String sServiceName){
		boolean blnFlg = false;
		try {
			ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so the match cannot be missed
			// because of a list cap.
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
			for(ActivityManager.RunningServiceInfo rsInfo : serviceList){
				if(sServiceName.equals(rsInfo.service.getClassName())){
					blnFlg = true;
					break;
				}
			}
		} catch(Exception e) {
			// failed to get information
		}

		return blnFlg;
	}

	/**
	 * Undoes onResume: the receiver is unregistered, the watcher service is stopped and the sound
	 * service is unbound, so no polling or sound continues while the screen is not in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		//レシーバ登録解除
		try {
			// unregisterReceiver throws when the receiver is not registered; the empty catch makes
			// this step harmless in that case.
			if (noticeReceiver != null) {
				unregisterReceiver(noticeReceiver);
			}
		} catch (Exception e) {
		}
		// サービスの停止
		Intent i = new Intent(this, MsgQueueWatcherService.class);
		stopService(i);
		// Unbinding only when bound avoids the exception Android throws for an unknown connection.
		// The service reference is cleared together with the flag.
		if(mIsSvcBound){
			unbindService(sConn);
			mIsSvcBound = false;
			mNSSvc = null;
		}

	}

	@Override
	protected void onResume() {
		// Registration is paired with the unregistration in onPause, so the receiver is active
		// only while resumed.
		super.onResume();

		// 定周期インテントのレシーバを登録
		intentFilterNotice = new IntentFilter("NOTICE_ACTION");
		registerReceiver(noticeReceiver, intentFilterNotice);

		// MsgQueueWatcherServiceがなければ自動実行
		if (!isServiceRunning(MsgQueueWatcherService.class.getCanonicalName())) {
			Intent i = new Intent(this, MsgQueueWatcherService.class);
			i.putExtra(NoticeTimerService.HOST, host);
			i.putExtra(NoticeTimerService.CONTEXT_ROOT, contextRoot);
			startService(i);
		}
		// Plays the sound on the first resume of an automatic launch only, because requestSound
		// sets mIsAlreadyNotified.
		if (mEnabledSound && !mIsAlreadyNotified) {
			requestSound();
		}
	}
	/**
	 * 通知音再生を要求
	 */
	private void requestSound(){
		// Set before binding so that a later onResume does not request the sound again while the
		// bind is in progress.
		mIsAlreadyNotified = true;
		// アラーム・テレコ発生時音を再生する場合のサービス生成
		Intent i = new Intent(this, NotificationSoundService.class);
		bindService(i, sConn, BIND_AUTO_CREATE);
	}

	/**
	 * Maps the six work-type codes to label strings and any other code to "". The argument must be
	 * non-null, because a switch on a null String throws; values from split are never null.
	 */
	private String getWkTypName(String WkTyp){
		String rtnTxt = "";

		switch (WkTyp) {
		case "FI":
			rtnTxt = getString(R.string.recvLabel1);
			break;
		case "EI":
			rtnTxt = getString(R.string.recvLabel2);
			break;
		case "SI":
			rtnTxt = getString(R.string.recvLabel3);
			break;
		case "FO":
			rtnTxt = getString(R.string.delvLabel1);
			break;
		case "EO":
			rtnTxt = getString(R.string.delvLabel2);
			break;
		case "SO":
			rtnTxt = getString(R.string.delvLabel3);
			break;
		}
		return rtnTxt;
	}



	/**
	 * ロード完了時復帰処理
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsAlreadyNotified =
				savedInstanceState.getBoolean(sStateAlreadyNotified, false);
	};
	/**
	 * 離脱処理
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(sStateAlreadyNotified, mIsAlreadyNotified);
	};

	/**
	 * pushNoticeの受信データが有るか無いかを確認する
	 * @return 結果
	 */
	private boolean isPushNotice(){

		// 保持しているパラメータをsharedpreferencesからとる
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		return pref.getBoolean("hitsPushNotice", false);

	}

}
