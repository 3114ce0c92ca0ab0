/*
 * Polls the server for the user's status each time it is started, and uses the reply to drive
 * location tracking, coordinate uploads and alert dialogs. onStartCommand copies connection
 * settings and three reference points from the intent, fixes the shutdown time once, then calls
 * doCheck. Past the shutdown time doCheck broadcasts an exit and stops; otherwise status "1" turns
 * location updates on, hands the latest fix to SendCoordinateService and checks how late the
 * server's last position is, and any other status turns updates off. Alarm bits open
 * AlertMessageService dialogs and trigger a reload broadcast.
 */
package com.welnonix.android.hits;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CheckStatusService extends Service implements LocationListener{

	public static final String TAG = "CheckStatusService"; 
	
	public static final String SERVER_REQUEST_CYCLE = "com.welnonix.android.hits.CheckStatusService.ServerRequestCycle";
	public static final String HOST = "com.welnonix.android.hits.CheckStatusService.Host";
	public static final String CONTEXT_ROOT = "com.welnonix.android.hits.CheckStatusService.contextRoot";
	public static final String ENDTIME = "com.welnonix.android.hits.CheckStatusService.EndTime";
	public static final String USERID = "com.welnonix.android.hits.CheckStatusService.UserId";
	public static final String PASSWORD = "com.welnonix.android.hits.CheckStatusService.Password";
	public static final String HEADID = "com.welnonix.android.hits.CheckStatusService.HeadId";
	
	public static final String TERMINAL_LATITUDE = "com.welnonix.android.hits.CheckStatusService.TerminalLatitude";
	public static final String TERMINAL_LONGITUDE = "com.welnonix.android.hits.CheckStatusService.TerminalLongitude";
	public static final String TERMINAL_LATITUDE_IC = "com.welnonix.android.hits.CheckStatusService.TerminalLatitudeIC";
	public static final String TERMINAL_LONGITUDE_IC = "com.welnonix.android.hits.CheckStatusService.TerminalLongitudeIC";
	public static final String TERMINAL_LATITUDE_OT = "com.welnonix.android.hits.CheckStatusService.TerminalLatitudeOT";
	public static final String TERMINAL_LONGITUDE_OT = "com.welnonix.android.hits.CheckStatusService.TerminalLongitudeOT";
	
	public static final String APP_EXIT_ACTION = "com.welnonix.android.hits.CheckStatusService.APP_EXIT_ACTION";
	public static final String RELOAD_ACTION = "com.welnonix.android.hits.CheckStatusService.RELOAD_ACTION";
	
	/**
	 * Field separator in server replies.
	 */
	private static final String responseSeparator = ": :";
	/**
	 * Three minutes of slack added to the request cycle when judging how late the server's last
	 * position is.
	 */
	private static final long errorTimebetweenServer = 3 * 60 * 1000;
	/**
	 * A fix older than five minutes is discarded by OnStartLocation.
	 */
	private static final long locationEffectiveTime = 5 * 60 * 1000;
	/**
	 * Uses '.' as decimal separator whatever the device locale, with one to nine fraction digits,
	 * so 35.5 becomes "35.5" and 139 becomes "139.0".
	 */
	private static final DecimalFormat coordinateFormatter = new DecimalFormat("#############0.0########", DecimalFormatSymbols.getInstance(Locale.US));
	
	private LocationManager lm = null;
	/**
	 * Set from each start intent (5 minutes when absent) and used to size the lateness windows in
	 * confirmCoordinate.
	 */
	long serverRequestCycle = 5 * 60 * 1000;
	private String host = "";
	private String contextRoot = "";
	private String user = "";
	private String password = "";
	private String head = "";
	private String endtime = "";
	
	/**
	 * Reference points the current position is measured from; an absent extra leaves 0.0.
	 */
	private double terminalLatitude = 0.0;
	private double terminalLongitude = 0.0;
	private double terminalLatitudeIC = 0.0;
	private double terminalLongitudeIC = 0.0;
	private double terminalLatitudeOT = 0.0;
	private double terminalLongitudeOT = 0.0;
	
	/**
	 * Computed on the first start only, so later intents with a different end time do not move it.
	 */
	private Date shutdownTime = null;
	
	Location lastKnownLocation = null;
	/**
	 * Both at 0.0 means no usable fix: sendCoordinate then sends nothing and confirmCoordinate may
	 * alert.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null)
			return super.onStartCommand(intent, flags, startId);
		
		Bundle extras = intent.getExtras();
		if(extras == null)
			return super.onStartCommand(intent, flags, startId);
			
		// An intent carrying a result value of 0 or more is ignored; only intents without it
		// (default -1) reload settings and poll.
		int result = extras.getInt(AlertMessageService.RESULT_KEY, -1);
		if(result >= 0){
			return super.onStartCommand(intent, flags, startId);
		}
		else{
			
			// Each configuration start overwrites all settings, so the latest intent wins.
			serverRequestCycle = extras.getLong(SERVER_REQUEST_CYCLE, 5 * 60 *1000);
			host = extras.getString(HOST);
			contextRoot = extras.getString(CONTEXT_ROOT);
			endtime = extras.getString(ENDTIME);
			user = extras.getString(USERID);
			password = extras.getString(PASSWORD);
			head = extras.getString(HEADID);
			
			terminalLatitude = extras.getDouble(TERMINAL_LATITUDE);
			terminalLongitude = extras.getDouble(TERMINAL_LONGITUDE);
			
			terminalLatitudeIC = extras.getDouble(TERMINAL_LATITUDE_IC);
			terminalLongitudeIC = extras.getDouble(TERMINAL_LONGITUDE_IC);
			
			terminalLatitudeOT = extras.getDouble(TERMINAL_LATITUDE_OT);
			terminalLongitudeOT = extras.getDouble(TERMINAL_LONGITUDE_OT);
			
			if(shutdownTime == null){
				// endtime is read as four digits HHMM: "1730" gives 17:30. At 18:00 now is 1080
				// minutes, not before 1050, so the shutdown moves to tomorrow at 17:30; an equal
				// time also rolls over.
				String[] time = {endtime.substring(0,2),endtime.substring(2)};
				int shutdownHour = Integer.valueOf(time[0]);
				int shutdownMinute = Integer.valueOf(time[1]);
				Calendar cal = Calendar.getInstance();
				int nowHour = cal.get(Calendar.HOUR_OF_DAY);
				int nowMinute = cal.get(Calendar.MINUTE);
				if(shutdownHour * 60 + shutdownMinute <= nowHour * 60 + nowMinute)
					cal.add(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, shutdownHour);
				cal.set(Calendar.MINUTE,shutdownMinute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			shutdownTime = cal.getTime();
			}
			
			// Each configuration start runs exactly one status check.
			doCheck();
			
			// The system restarts a killed service with this same intent, so the settings are read
			// again.
			return START_REDELIVER_INTENT;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the location listener so no updates reach a destroyed service.
		OnEndLocation();
	}
	
	/**
	 * Exceptions anywhere in a check are swallowed, so a bad reply or network error skips this
	 * round.
	 */
	public void doCheck(){
		try{
			//行動種別の状態確認処理
			//status = 行動種別状態
			
			if(shutdownTime != null && shutdownTime.before(new Date())){
				//アプリ終了 イベントブロードキャスト
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(APP_EXIT_ACTION);
				getApplicationContext().sendBroadcast(broadcastIntent);
				
				// Stopping leads to onDestroy, which also ends location updates.
				stopSelf();
			} else {
				// Sends the credentials to the status endpoint; a null reply ends this check with
				// no change.
				String sendResult = new sendRequest(host, contextRoot).sendRequestProcess("smp_get_status.asp", new String[]{"user",user}, new String[]{"password",password});
				if(sendResult == null)
					return;
				if(sendResult.indexOf(responseSeparator) >= 0){
					// Limit -1 keeps trailing empty fields: "1: :0: :" splits into "1", "0" and
					// "". The fields are status, alarm bits and an optional server location time.
					String[] status = sendResult.split(responseSeparator,-1);
					if(status.length >= 2){
						// For status "1", updates are registered before sendCoordinate so a stale
						// fix is cleared first; a missing third field passes "", which
						// confirmCoordinate ignores.
						if(status[0].equals("1")){
							OnStartLocation();
							sendCoordinate();
							confirmCoordinate(status[0],status.length > 2 ? status[2] : "");
						}else
							OnEndLocation();
					
						//Alarm表示
						//Alarmステータス受信
						if(status[1].trim().matches("[0-9]+")){
							// The digits-only check keeps the value non-negative; more than 127
							// makes parseByte throw and the outer catch skips all alarms. Each low
							// bit opens its own dialog: 5 (binary 101) shows the first and third
							// messages.
							byte alarmStatus = Byte.parseByte(status[1].trim());
							//Alarm 受信部
							boolean isReload=false;
							if(alarmStatus % 2 == 1){
								isReload=true;
								Intent intent = new Intent(this,AlertMessageService.class);
								intent.putExtra(AlertMessageService.CLASS_KEY, getClass().getName());
								intent.putExtra(AlertMessageService.TITLE_KEY, "");
								intent.putExtra(AlertMessageService.MESSAGE_KEY, "新しい作業指示を受信しました");
								intent.putExtra(AlertMessageService.POS_BUTTON_KEY, 1);
								intent.putExtra(AlertMessageService.NEG_BUTTON_KEY, 0);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							if((alarmStatus >>> 1) % 2 == 1){
								isReload=true;
								Intent intent = new Intent(this,AlertMessageService.class);
								intent.putExtra(AlertMessageService.CLASS_KEY, getClass().getName());
								intent.putExtra(AlertMessageService.TITLE_KEY, "");
								intent.putExtra(AlertMessageService.MESSAGE_KEY, "搬入作業が解除されました");
								intent.putExtra(AlertMessageService.POS_BUTTON_KEY, 1);
								intent.putExtra(AlertMessageService.NEG_BUTTON_KEY, 0);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							if((alarmStatus >>> 2) % 2 == 1){
								isReload=true;
								Intent intent = new Intent(this,AlertMessageService.class);
								intent.putExtra(AlertMessageService.CLASS_KEY, getClass().getName());
								intent.putExtra(AlertMessageService.TITLE_KEY, "");
								intent.putExtra(AlertMessageService.MESSAGE_KEY, "搬出作業が解除されました");
								intent.putExtra(AlertMessageService.POS_BUTTON_KEY, 1);
								intent.putExtra(AlertMessageService.NEG_BUTTON_KEY, 0);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							// Sent once per check however many bits were set.
							if(isReload){
								//リロード イベントブロードキャスト
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(RELOAD_ACTION);
								getApplicationContext().sendBroadcast(broadcastIntent);
							}
						}
					}
				}
			}
		}catch(Exception e){

		}
	}
	
	private final void sendCoordinate(){
		try{
			// Nothing is sent while there is no fix or after OnStartLocation discarded a stale
			// one.
			if(latitude != 0.0 || longitude != 0.0){
				float[] distance = {0.0f};
				// Each distance is in meters, written into the first slot of its array.
				Location.distanceBetween(terminalLatitude,terminalLongitude,latitude,longitude, distance);
				float[] distanceIC = {0.0f};
				Location.distanceBetween(terminalLatitudeIC,terminalLongitudeIC,latitude,longitude, distanceIC);
				float[] distanceOT = {0.0f};
				Location.distanceBetween(terminalLatitudeOT,terminalLongitudeOT,latitude,longitude, distanceOT);					
				Intent intent = new Intent(this, SendCoordinateService.class);
				intent.putExtra(SendCoordinateService.HOST, host);
				intent.putExtra(SendCoordinateService.CONTEXT_ROOT, contextRoot);
				intent.putExtra(SendCoordinateService.USERID, user);
				intent.putExtra(SendCoordinateService.PASSWORD, password);
				intent.putExtra(SendCoordinateService.HEADID, head);
				
				// Numbers travel as strings made by the locale-independent formatter.
				intent.putExtra(SendCoordinateService.LATITUDE, coordinateFormatter.format(latitude));
				intent.putExtra(SendCoordinateService.LONGITUDE, coordinateFormatter.format(longitude));
				intent.putExtra(SendCoordinateService.DISTANCE, coordinateFormatter.format(distance[0]));
				intent.putExtra(SendCoordinateService.DISTANCE_IC, coordinateFormatter.format(distanceIC[0]));
				intent.putExtra(SendCoordinateService.DISTANCE_OT, coordinateFormatter.format(distanceOT[0]));
				// Uploading is delegated to SendCoordinateService with the same credentials.
				startService(intent);
			}
		}catch(Exception e){
		}
	}
	
	private void OnStartLocation() {
		try{
			//位置情報処理
			if(lm == null){
		        // Registration happens only while lm is null, so repeated status "1" replies keep
		        // one listener; OnEndLocation resets lm to allow a new registration.
		        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		        if(lm == null)
		        	return;
		        Criteria criteria = new Criteria();
		        criteria.setSpeedRequired(false);      
		        criteria.setAltitudeRequired(false);
		        criteria.setBearingRequired(false);
		        criteria.setCostAllowed(false);
		        // Picks the best enabled provider matching the criteria, falling back to the
		        // network provider when none qualifies.
		        String bestProvider = lm.getBestProvider( criteria, true );
		        if(bestProvider == null)
		        	bestProvider = LocationManager.NETWORK_PROVIDER;

		        // Any earlier registration is cleared before requesting, with a 60 s and 10 m
		        // minimum between updates.
		        lm.removeUpdates(this);
		        lm.requestLocationUpdates(bestProvider, 60000, 10.0f, this);
			}

	        // A fix taken 6 minutes ago exceeds 300000 ms, so the coordinates reset to 0.0 and
	        // nothing is sent until a new fix arrives.
	        if(lastKnownLocation != null){
	        	Date dtNow = new Date();
	        	long diff = dtNow.getTime() - lastKnownLocation.getTime();
	        	if(diff > locationEffectiveTime){
	        		latitude = 0.0d;
	        		longitude = 0.0d;
	        		lastKnownLocation = null;
	        	}
	        }
		}catch(Exception e){
		}
	}
	
	private void OnEndLocation() {
		if(lm != null)
			lm.removeUpdates(this);
		// Nulling lm lets the next OnStartLocation register again.
		lm = null;
	}
	
	/**
	 * LoAnsTime is read only at the digit positions of a yyyy-MM-dd HH:mm:ss layout; shorter
	 * strings are ignored.
	 */
	private final void confirmCoordinate(String status, String LoAnsTime){
		try{
			if(status.equals("1") && LoAnsTime.length() >= 19){
				Calendar now_cal = Calendar.getInstance();
				now_cal.set(Calendar.MILLISECOND, 0);
				Calendar loc_cal = Calendar.getInstance();
				final int y = Integer.valueOf(LoAnsTime.substring(0, 4));
				final int m = Integer.valueOf(LoAnsTime.substring(5, 7));
				final int d = Integer.valueOf(LoAnsTime.substring(8, 10));
				final int H = Integer.valueOf(LoAnsTime.substring(11, 13));
				final int M = Integer.valueOf(LoAnsTime.substring(14, 16));
				final int S = Integer.valueOf(LoAnsTime.substring(17, 19));
				// Calendar months start at 0, hence m - 1.
				loc_cal.set(y,(m - 1),d,H,M,S);
				Date loc_date = loc_cal.getTime();
				Date now_date = now_cal.getTime();
				long differenceMilliseconds = now_date.getTime() - loc_date.getTime();
				
				// With the default 5-minute cycle the windows are under 8 minutes late and 8 to 13
				// minutes late; 13 minutes or more raises nothing.
				if(differenceMilliseconds < (serverRequestCycle * 2) + errorTimebetweenServer){
					boolean isLocationEnable = true;
					// Location counts as off only when the allowed-providers list names neither
					// gps nor network.
					String gs = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					if(gs.indexOf("gps", 0) < 0){
						if(gs.indexOf("network", 0) < 0){
							isLocationEnable = false;
						}
					}
					
					if(isLocationEnable == false){
						// With location off, the alert shows only while the server's time is under
						// one cycle plus slack old, e.g. under 8 minutes.
						if(differenceMilliseconds < serverRequestCycle + errorTimebetweenServer){
							Intent intent = new Intent(this,AlertMessageService.class);
							intent.putExtra(AlertMessageService.CLASS_KEY, getClass().getName());
							intent.putExtra(AlertMessageService.TITLE_KEY, "");
							intent.putExtra(AlertMessageService.MESSAGE_KEY, "位置情報を送信できませんでした");
							intent.putExtra(AlertMessageService.POS_BUTTON_KEY, 1);
							intent.putExtra(AlertMessageService.NEG_BUTTON_KEY, 0);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					} else if(differenceMilliseconds >= serverRequestCycle + errorTimebetweenServer && differenceMilliseconds < (serverRequestCycle * 2) + errorTimebetweenServer){
						// With location on, the alert shows in the later window only when this
						// service still has no fix.
						if(latitude == 0.0 && longitude == 0.0){
							Intent intent = new Intent(this,AlertMessageService.class);
							intent.putExtra(AlertMessageService.CLASS_KEY, getClass().getName());
							intent.putExtra(AlertMessageService.TITLE_KEY, "");
							intent.putExtra(AlertMessageService.MESSAGE_KEY, "位置情報を送信できませんでした");
							intent.putExtra(AlertMessageService.POS_BUTTON_KEY, 1);
							intent.putExtra(AlertMessageService.NEG_BUTTON_KEY, 0);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	//ロケーションイベント
	@Override
	public void onLocationChanged(Location location) {
		// These are the values sendCoordinate uploads and confirmCoordinate tests for 0.0.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Its time is what OnStartLocation uses to judge staleness.
		lastKnownLocation = location;
	}

	/**
	 * Provider changes are ignored; staleness is judged from the fix time instead.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
