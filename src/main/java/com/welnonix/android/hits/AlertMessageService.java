/*
 * Shows a dialog built from intent extras, plays a short sound as it appears, and finishes when
 * the user answers or cancels. onCreate reads the title, message and two button flags, builds the
 * dialog, and posts its display to the main-thread handler. Each button and the cancel path call
 * returnResult, which finishes the activity, and onDestroy then releases the sound player.
 * CheckStatusService starts it with a new-task flag, an empty title and a positive button only.
 */
package com.welnonix.android.hits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

public class AlertMessageService extends Activity {

	public static final String TAG = "AlertMessageService";
	public static final String RESULT_KEY = "com.welnonix.android.hits.AlertMessageService.Result";
	public static final String CLASS_KEY = "com.welnonix.android.hits.SourceClass";
	public static final String TITLE_KEY = "com.welnonix.android.hits.Title";
	public static final String MESSAGE_KEY = "com.welnonix.android.hits.Message";
	public static final String POS_BUTTON_KEY = "com.welnonix.android.hits.PositiveButton";
	public static final String NEG_BUTTON_KEY = "com.welnonix.android.hits.NegativeButton";
	
	private final Handler handler = new Handler();
	private MediaPlayer se;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The player is created before the extras are checked, so onDestroy releases it even
			// after the early finish calls below.
			se = MediaPlayer.create(this, R.raw.se_onepoint23);
			Intent intent = getIntent();
			if(intent == null){
				finish();
			}else{
				Bundle extras = intent.getExtras();
				if(extras == null){
					finish();
				}else{
					String title = extras.getString(TITLE_KEY);
					String message = extras.getString(MESSAGE_KEY);
					// getInt yields 0 for an absent key, so a button appears only when its flag
					// was put as a nonzero int.
					int posButton = extras.getInt(POS_BUTTON_KEY);
					int negButton = extras.getInt(NEG_BUTTON_KEY);
					
					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
					// A missing title or message makes getString return null and the length call
					// throw; the outer catch then finishes the activity without showing anything.
					if(title.length() != 0)
						alertBuilder.setTitle(title);
					if(message.length() != 0)
						alertBuilder.setMessage(message);
					if(posButton != 0)
						alertBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								returnResult(true);
							}
						});
					if(negButton != 0)
						alertBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								returnResult(false);
							}
						});
					// Cancelling the dialog, for example with the back key, is handled like the
					// negative button and also ends the activity.
					alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							returnResult(false);
						}});
					
					// Posting defers the sound and the dialog until after onCreate has returned.
					handler.post(new Runnable(){							
						@Override
						public void run() {
							try{
								if(se != null)
									se.start();
								AlertDialog dialog = alertBuilder.create();
							    dialog.show();
							}catch(Throwable t){
							}
						}});
				}
			}	
		}catch(Exception e){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(se != null)
			se.release();
	}
	
	/**
	 * Every button and the cancel path end here; finishing leads to onDestroy, which releases the
	 * sound.
	 */
	private void returnResult(boolean ret) {
		try{
			finish();
		}catch(Exception e){
		}
	}
}
