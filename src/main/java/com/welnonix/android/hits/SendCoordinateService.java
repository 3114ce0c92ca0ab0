/*
 * For each intent that carries extras, reads connection settings, credentials and coordinate
 * values from the extras under the public key constants. It then sends them as one GET to
 * smp_register_coordinates.asp through sendRequest. Work runs on the service's worker thread, and
 * sendRequestProcess blocks that thread until the response arrives or the timeout passes. The
 * response is not used, and an exception ends the handling of that intent with no further action.
 */
package com.welnonix.android.hits;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class SendCoordinateService extends IntentService {
    /**
     * Callers put String values under these keys; getString returns null for any key that was not
     * set.
     */
    public static final String CONTEXT_ROOT = "com.welnonix.android.hits.SendCoordinateService.ContextRoot";
    public static final String HOST = "com.welnonix.android.hits.SendCoordinateService.Host";
    public static final String USERID = "com.welnonix.android.hits.SendCoordinateService.UserId";
    public static final String PASSWORD = "com.welnonix.android.hits.SendCoordinateService.Password";
    public static final String HEADID  = "com.welnonix.android.hits.SendCoordinateService.Headid";
    public static final String  LATITUDE = "com.welnonix.android.hits.SendCoordinateService.Latitude";
    public static final String LONGITUDE = "com.welnonix.android.hits.SendCoordinateService.Longitude";
    public static final String DISTANCE = "com.welnonix.android.hits.SendCoordinateService.Distance";
    public static final String DISTANCE_IC = "com.welnonix.android.hits.SendCoordinateService.DistanceIC";
    public static final String DISTANCE_OT = "com.welnonix.android.hits.SendCoordinateService.DistanceOT";

    public static final String TAG = "SendCoordinateService";
    /**
     * Each handled intent overwrites these fields, and IntentService handles intents one at a time
     * on a single worker thread.
     */
    private String host = "";
    private String contextRoot = "";
    private String user = "";
    private String password = "";
    private String head = "";
    private String latitude = "";
    private String longitude = "";
    private String distance = "";
    private String distanceIC = "";
    private String distanceOT = "";

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the service.
     */
    private Handler mHandler = new Handler();

    public SendCoordinateService() {

        // The name labels the worker thread that runs onHandleIntent.
        super("SendCoordinateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ((intent != null) ){
            try {
                Bundle extras =intent.getExtras();
                // An intent without extras sends no request.
                if (extras != null) {
                    host = extras.getString(HOST);
                    contextRoot = extras.getString(CONTEXT_ROOT);
                    user = extras.getString(USERID);
                    password = extras.getString(PASSWORD);
                    head = extras.getString(HEADID);
                    latitude = extras.getString(LATITUDE);
                    longitude = extras.getString(LONGITUDE);
                    distance = extras.getString(DISTANCE);
                    distanceIC = extras.getString(DISTANCE_IC);
                    distanceOT = extras.getString(DISTANCE_OT);
                    sendRequest sendReq = new sendRequest(host, contextRoot);
                    sendReq.sendRequestProcess("smp_register_coordinates.asp",
                            new String[][]{{"user",user},{"password",password},{"lat",latitude},{"lon",longitude},{"dist",distance},{"distIC",distanceIC},{"distOT",distanceOT}});

                }
            } catch (Exception e) {
              }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Toast.makeText needs a thread with a looper, so run() has to be called on one, for example
     * by posting this to mHandler.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text){
            mText = text;
        }

        public void run(){
            Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
        }
    }


}
