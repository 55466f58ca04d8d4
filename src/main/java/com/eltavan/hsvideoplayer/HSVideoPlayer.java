/*
 * Runs a full-screen video player for a list of local files or URLs passed in the launching
 * intent, and draws its own menu bar, four pop-up panels and a subtitle view. Button clicks and
 * remote keys go through the Do* methods and listeners, which drive the player reached by
 * MediaPlayer.instance() and update shared fields: the current index, bPlaying, and the trick-play
 * trio fastSpeed, backTrue and forwardTrue. Player events come back as messages to mpHandler,
 * which moves the time bar, picks the next item by loop mode and reports errors. Two Timers post
 * to progressHandler so that view changes happen on the main thread: one hides the idle menu, the
 * other steps the shown time during fast forward or rewind. ProcessIntent needs a player instance
 * first; it prepares subtitles, loads five saved settings and then posts the message that starts
 * playback.
 */
package com.eltavan.hsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavan.media.MediaInfo;
import com.eltavan.media.MediaPlayer;
import com.eltavan.uartservice.MyUartService;
import com.subtitleparser.SubID;
import com.subtitleparser.Subtitle;
import com.subtitleparser.SubtitleUtils;
import com.subtitleview.SubtitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * The playlist lives in parallel lists that share one index, cur_play_pos: play_list for names,
 * play_pos_list for start positions and, in URL mode, urlList for addresses. Every branch that
 * starts an item reads the same index from all of them, so the lists must stay the same length and
 * order.
 */
public class HSVideoPlayer extends Activity {

	/**
	 * Also used as the name of the shared preferences file that holds the saved settings.
	 */
	private final static String TAG = "HSVideoPlayer";
	
	/**
	 * The ten buttons of the menu bar. Each has an _1 image and a highlighted _2 image, and the
	 * focus listeners and setImageInTouchMode swap between them.
	 */
	private ImageButton playButton,preButton,nextButton,backButton,forwardButton,clockButton,
					itemButton,settingButton,infoButton,stopButton;
	/**
	 * Shows the trick-play speed label or the pause text. It is hidden during normal playback.
	 */
	private TextView speedTextView;
	
	// markposition
	private ArrayList<Integer> play_pos_list = null;
	/**
	 * Index of the current item. Previous and next wrap around at both ends, and every change is
	 * followed by a playVideo call for the new index.
	 */
	private int cur_play_pos = 0;
	/**
	 * The activity's own record of whether it is playing. It is false when paused, stopped, after
	 * an error and during trick play, and it chooses between the play and pause images.
	 */
	private boolean bPlaying = false;
	/**
	 * Item names. For local lists the full path is dirPath plus the name. The size of this list
	 * drives wrapping, random choice and the program list even in URL mode.
	 */
	private ArrayList<String> play_list = null;
	/**
	 * Read only when isHttpMedia is true. ProcessIntent escapes each entry with ProcessURL before
	 * any of them is played.
	 */
	private ArrayList<String> urlList ;
	
	
	/**
	 * Current time in seconds. It is set from the 8210 message (milliseconds / 1000) and stepped
	 * by the trick-play ticker.
	 */
	private int curPlayTime = 0;
	/**
	 * Last second written to the time label, so the label text changes at most once per second.
	 */
	private int curPlayTimeBak = 0;
	/**
	 * Total time in seconds. It stays at 9999 until an 8211 message arrives, which keeps the
	 * progress division from using zero; until then the clock panel also accepts any seek up to
	 * 9999 s.
	 */
	private int totalPlayTime = 9999;
	private ProgressBar seekBar;
	/**
	 * True after menu hiding has written 0 to the inputdev.enable.mouse system setting. A key
	 * press or onStop writes 1 back and clears the flag.
	 */
	private boolean mMouseIsHiding = false;
	
	/**
	 * Set when trick play is started in that direction. Both can be true after the direction
	 * changes, and either one counts as trick play in the checks below.
	 */
	private boolean backTrue = false;
	private boolean forwardTrue = false;
	/**
	 * Signed trick-play step from -3 to 3. The sign gives the direction, the magnitude picks 2x,
	 * 4x or 8x, and 0 means normal speed.
	 */
	private int fastSpeed = 0;
	/**
	 * The one-second trick-play ticker from setAutoBar. It is null when not running.
	 */
	private Timer myTimer = null;
	/**
	 * The menu idle timer. It must be null when not running, because createMenuLayoutTimer builds
	 * a new one only in that case.
	 */
	private Timer menuLayoutTimer = null;
	private LinearLayout menuLayout;
	/**
	 * Joined directly to each name without adding a separator, so it must already end with one.
	 * The built-in test list sets it to "".
	 */
	private String dirPath = null;
	
	/**
	 * Set by ProcessIntent from the external_way extra. When true, urlList is played and all
	 * subtitle work is skipped.
	 */
	private boolean isHttpMedia = false;
	
	/**
	 * Row of the settings list that was last selected or clicked. changeSetting and the two edit
	 * dialogs act on this row.
	 */
	private int settingSelPos = 0;
	/**
	 * Message codes handled by progressHandler; the menu code is posted by the idle timer.
	 */
	private final int OSD_HIDE_TIMER = 0;
	private final int MENU_HIDE_TIMER = 1;	
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	private final int timeDelayDialog = 0;
	private final int subPositionDialog = 1;
	private final int timeBeyondDialog = 2;
	private final int DIALOG_CLOSE_MESSAGE = 3;
	/**
	 * Subtitle finder for the current local file. prepareSubTitle replaces it, and changeSetting
	 * asks it for the id of another subtitle.
	 */
	private SubtitleUtils subManager = null;
	/**
	 * Added to rootLayout for local lists only. For URL lists it is removed and set to null.
	 */
	private SubtitleView subTitleView = null;
	/**
	 * Subtitle count, chosen index, colour and font for the current file. In changeSetting, curid
	 * equal to totalnum means subtitles are off.
	 */
	private subview_set sub_para = null;
	/**
	 * Rows of the program list. MyAdapter reads this field directly, so it must be filled before
	 * the adapter is set.
	 */
	private ArrayList<HashMap<String, Object>> myListItem = null;
	
	/**
	 * Close buttons of the settings, program and info panels, plus btnClock, which confirms a seek
	 * in the clock panel.
	 */
	private ImageButton btnClock,btnSetting,btnProgram,btnInfo;
	/**
	 * Hour, minute and second fields of the clock panel. Up and down keys rewrite them as
	 * two-digit text, and btnClock parses them.
	 */
	private TextView hourEdit, minEdit,secEdit;
	/**
	 * Entry fields of the delay and position dialogs. Each is assigned when its dialog is built.
	 */
	private EditText timeDelayEdit = null,subPosEdit = null;	

	/**
	 * Started in onStart and stopped in onStop and when back leaves the player.
	 */
	public VgrCtrl vgr_ctrl = null;

    int icon_hide_count = 0 ;
	int icon_auto_hide_duration = 1;
	/**
	 * Icons for remote keys 100 to 102 (left, right, tap) and 106/107 (icon_active).
	 */
	ImageView icon_active , icon_left , icon_right , icon_tap ;
	
	/**
	 * Taken from the is_3d_mode extra. When true, onStart enters 3D mode through the UART service
	 * and onStop leaves it.
	 */
	boolean mIs3DMode = false;
	/**
	 * Settings state. circleMode indexes circleModeText (0-3), videoPlayMode indexes videoPlaySize
	 * (0-4), audioTrack indexes the metadata audio tracks, subTitleSize and subTitleColor run 0-2,
	 * subTitleTime is a delay in ms, and subTitlePos is the y pixel of the subtitle view.
	 */
	private int circleMode = 0,videoPlayMode = 0,audioTrack = 0,
	subTitleSize = 0,audioTrackCount = 0,subTitleCur = 0,subTitleColor = 0,
	subTitleTime = 0,subTitlePos = 560;
	/**
	 * Parent view that the subtitle view is added to and removed from.
	 */
	private AbsoluteLayout rootLayout = null;
	
	/**
	 * Labels filled from resources in initStringArray. programInfo and infoText share one order,
	 * and settingTitle and settingInfo hold one entry per settings row.
	 */
	private String circleModeText[] = new String[4];
	private String videoPlaySize[] = new String[5];
	private String programInfo[] = new String[7];
	private String settingTitle[] = new String[9];
	private String settingInfo[] = new String[9];
	/**
	 * Indexed by the audio format code from metadata for codes 0 to 15. The last entry is shown
	 * for any other code.
	 */
	private String audioFormat[] = {"MPEG","PCM_S16LE","AAC","AC3","ALAW","MULAW","DTS","PCM_S16BE","FLAC",
			"COOK","PCM_U8","ADPCM","AMR","RAAC","WMA","WMA_PRO","unknown"};
	/**
	 * Indexed by video format codes 0 to 8, with the last entry for any other code.
	 */
	private String videoFormat[] = {"MPEG12","MPEG4","H264","MJPEG","REAL","JPEG","VC1","AVS","SW","unknown"};
	private String infoText[] = new String[7];
	/**
	 * Subtitle delay steps in ms. Left and right move along this list and stop at its ends. Index
	 * 4, the default, is 0 ms.
	 */
	private int SubtitleTimeList[] = {-3000,-2000,-1000,-500,0,500,1000,2000,3000};
	private int SubtitleTimeListCur = 4;
	
	// hides the remote key icons again
	private Handler timer_handler = new Handler();
	private Runnable timer_runnable = new Runnable() {
		public void run() {
			icon_tap.setVisibility(View.GONE);
			icon_left.setVisibility(View.GONE);
			icon_right.setVisibility(View.GONE);
		}
	};
	
	
	/**
	 * Tells which clock control holds focus: 0 btnClock, 1 seconds, 2 minutes, 3 hours, -1 none.
	 * onKeyDown uses it to choose the field for up and down and to keep left and right inside the
	 * panel.
	 */
	private int clockFocus(){
		if(btnClock.hasFocus()){
			return 0;
		}else if(secEdit.hasFocus()){
			return 1;
		}else if(minEdit.hasFocus()){
			return 2;
		}else if(hourEdit.hasFocus()){
			return 3;
		}else{
			return -1;
		}
	}
	
	/**
	 * Wires the close button of the settings panel. Closing gives focus back to settingButton and
	 * saves the settings, as BACK in onKeyDown does.
	 */
	private void settingButtons(){
		btnSetting = (ImageButton)findViewById(R.id.closeSetting);
		btnSetting.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus){
    			if(hasFocus){
    				btnSetting.setImageResource(R.drawable.btn_setting_02);
    			}else{
    				btnSetting.setImageResource(R.drawable.btn_setting_01);
    			}
    		}
    	});
		btnSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsoluteLayout settingLayout = (AbsoluteLayout) findViewById(R.id.settingLayout);
				settingLayout.setVisibility(View.INVISIBLE);
				settingButton.requestFocus();
				settingButton.requestFocusFromTouch();
				// This call and the BACK branch of the settings panel are the two places that
				// write the saved settings.
				saveSettingToDisk();
			}
		});
	}
	
	/**
	 * Wires the info panel's close button, which gives focus back to infoButton.
	 */
	private void infoButtons(){
		btnInfo = (ImageButton)findViewById(R.id.closeInfoButton);
		btnInfo.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus){
    			if(hasFocus){
    				btnInfo.setImageResource(R.drawable.btn_setting_02);
    			}else{
    				btnInfo.setImageResource(R.drawable.btn_setting_01);
    			}
    		}
    	});
		btnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsoluteLayout infoLayout = (AbsoluteLayout) findViewById(R.id.infoLayout);
				infoLayout.setVisibility(View.INVISIBLE);
				infoButton.requestFocus();
				infoButton.requestFocusFromTouch();
			}
		});
	}
	
	/**
	 * Wires the program panel's close button, which gives focus back to itemButton.
	 */
	private void programButtons(){
		btnProgram = (ImageButton)findViewById(R.id.closeButton);
		btnProgram.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				btnProgram.setImageResource(R.drawable.btn_setting_02);
    			}
    			else
    			{
    				btnProgram.setImageResource(R.drawable.btn_setting_01);
    			}
    		}
    	});
		btnProgram.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
				programLayout.setVisibility(View.INVISIBLE);
				itemButton.requestFocus();
				itemButton.requestFocusFromTouch();
			}
		});
	}
	
	/**
	 * Makes the three time fields focusable, also in touch mode, so keys can move between them;
	 * the focused one is drawn red. Then wires btnClock to seek to the entered time.
	 */
	private void clockButtons(){
		hourEdit = (TextView)findViewById(R.id.hourEdit);
		hourEdit.setFocusable(true);
		hourEdit.setFocusableInTouchMode(true);
		hourEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				hourEdit.setTextColor(Color.RED);
    			}
    			else
    			{
    				hourEdit.setTextColor(Color.WHITE);
    			}
    		}
    	});
		
		minEdit = (TextView)findViewById(R.id.minEdit);
		minEdit.setFocusable(true);
		minEdit.setFocusableInTouchMode(true);
		minEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				minEdit.setTextColor(Color.RED);
    			}
    			else
    			{
    				minEdit.setTextColor(Color.WHITE);
    			}
    		}
    	});
		
		secEdit = (TextView)findViewById(R.id.secEdit);
		secEdit.setFocusable(true);
		secEdit.setFocusableInTouchMode(true);
		secEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				secEdit.setTextColor(Color.RED);
    			}
    			else
    			{
    				secEdit.setTextColor(Color.WHITE);
    			}
    		}
    	});
		
		btnClock = (ImageButton)findViewById(R.id.btnClock);
		btnClock.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Turns the three fields into seconds. Example: hour "01", minute "02", second
				// "05" gives 5 + 120 + 3600 = 3725. parseInt throws if a field does not hold
				// digits.
				int seekTime = Integer.parseInt(secEdit.getText().toString());
				seekTime += Integer.parseInt(minEdit.getText().toString())*60;
				seekTime += Integer.parseInt(hourEdit.getText().toString())*60*60;
				// A time equal to the total is accepted. A larger one shows timeBeyondDialog and
				// leaves the panel open.
				if(seekTime <= totalPlayTime){
					MediaPlayer.instance().seek(seekTime);
					// Seeking during trick play also returns to normal speed and clears the
					// trick-play flags.
					if(backTrue||forwardTrue){
						fastSpeed = 0;
						forwardTrue = false;
						backTrue = false;
						MediaPlayer.instance().resume();
					}
					bPlaying = true;
					playButton.setImageResource(R.drawable.pause_1);
					
					AbsoluteLayout clockLayout = (AbsoluteLayout) findViewById(R.id.clockLayout);
					clockLayout.setVisibility(View.INVISIBLE);
					
					clockButton.requestFocus();
					clockButton.requestFocusFromTouch();
				}else{
					showDialog(timeBeyondDialog);
				}
			
			}
		});
		    	
    	btnClock.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				btnClock.setImageResource(R.drawable.btn1_02);
    			}
    			else
    			{
    				btnClock.setImageResource(R.drawable.btn1_01);				
    			}
    		}
    	});
    	
	}

	/**
	 * Runs in onCreate before ProcessIntent sets isHttpMedia, so at that moment the flag is still
	 * false and rows 3 to 8 always get their defaults here.
	 */
	private void initStringArray(){
		circleModeText[0] = getResources().getString(R.string.circleall);
		circleModeText[1] = getResources().getString(R.string.circleone);
		circleModeText[2] = getResources().getString(R.string.circleorder);
		circleModeText[3] = getResources().getString(R.string.circlechance);
		
		videoPlaySize[0] = getResources().getString(R.string.fullscreen);
		videoPlaySize[1] = getResources().getString(R.string.yuanshibili);
		videoPlaySize[2] = getResources().getString(R.string.halfscreen);
		videoPlaySize[3] = getResources().getString(R.string.oneandhalf);
		videoPlaySize[4] = getResources().getString(R.string.doublescreen);
		
		programInfo[0] = getResources().getString(R.string.audioformat);
		programInfo[1] = getResources().getString(R.string.videoformat);
		programInfo[2] = getResources().getString(R.string.widthandhight);
		programInfo[3] = getResources().getString(R.string.timeinfo);
		programInfo[4] = getResources().getString(R.string.audiotrack);
		programInfo[5] = getResources().getString(R.string.zimu);
		programInfo[6] = getResources().getString(R.string.program);
		
		settingTitle[0] = getResources().getString(R.string.circlemode);
		settingTitle[1] = getResources().getString(R.string.tuxiangsuofang);
		settingTitle[2] = getResources().getString(R.string.audiochoose);
		settingTitle[3] = getResources().getString(R.string.zimuxuanze);
		settingTitle[4] = getResources().getString(R.string.zimubianma);
		settingTitle[5] = getResources().getString(R.string.zimuziti);
		settingTitle[6] = getResources().getString(R.string.zimuyanse);
		settingTitle[7] = getResources().getString(R.string.zimushiyi);
		settingTitle[8] = getResources().getString(R.string.zimuweizhi);
		
		// Rows 0 and 1 are left blank here because toGetSettingList fills them from circleMode and
		// videoPlayMode each time the panel opens.
		settingInfo[0] = "";
		settingInfo[1] = "";
		settingInfo[2] = getResources().getString(R.string.defaultaudiotrack);
		if(isHttpMedia == false){
			settingInfo[3] = getResources().getString(R.string.wuzimu);
			settingInfo[4] = getResources().getString(R.string.guojima);
			settingInfo[5] = getResources().getString(R.string.bigsize);
			settingInfo[6] = getResources().getString(R.string.subwhite);
			settingInfo[7] = "0s";
			settingInfo[8] = "0pix";
		}		
	}
	
	/**
	 * Resets every menu image except the play button, then highlights the one chosen by flag: 0
	 * stop, 2 previous, 3 next, 4 back, 5 forward, 6 clock, 7 item, 8 setting, 9 info. Flag 1
	 * highlights nothing but still restarts the idle timer; -1 only resets the images.
	 */
	private void setImageInTouchMode(int flag){
		// Every flag except -1 restarts the 8-second countdown, so touching a button keeps the
		// menu on screen.
		if(flag != -1){
			stopMenuLayoutTimer();
			createMenuLayoutTimer();
		}
		stopButton.setImageResource(R.drawable.stop_1);
		preButton.setImageResource(R.drawable.previous_1);
		nextButton.setImageResource(R.drawable.next_1);
		backButton.setImageResource(R.drawable.back_1);
		forwardButton.setImageResource(R.drawable.forward_1);
		clockButton.setImageResource(R.drawable.clock_1);
		itemButton.setImageResource(R.drawable.item_1);
		settingButton.setImageResource(R.drawable.setting_1);
		infoButton.setImageResource(R.drawable.information_1);
		
		switch(flag){
		case 0:
			stopButton.setImageResource(R.drawable.stop_2);
			break;
		case 2:
			preButton.setImageResource(R.drawable.previous_2);
			break;
		case 3:
			nextButton.setImageResource(R.drawable.next_2);
			break;
		case 4:
			backButton.setImageResource(R.drawable.back_2);
			break;
		case 5:
			forwardButton.setImageResource(R.drawable.forward_2);
			break;
		case 6:
			clockButton.setImageResource(R.drawable.clock_2);
			break;
		case 7:
			itemButton.setImageResource(R.drawable.item_2);
			break;
		case 8:
			settingButton.setImageResource(R.drawable.setting_2);
			break;
		case 9:
			infoButton.setImageResource(R.drawable.information_2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the clock, info, program and settings panels. The transport buttons call it when they
	 * gain focus, so moving onto the bar closes any open panel.
	 */
	private void HideAllPanel()
	{
		// get all panel
		AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
		AbsoluteLayout infoLayout = (AbsoluteLayout) findViewById(R.id.infoLayout);
		AbsoluteLayout settingLayout = (AbsoluteLayout) findViewById(R.id.settingLayout);
		AbsoluteLayout clockLayout = (AbsoluteLayout) findViewById(R.id.clockLayout);
		
		clockLayout.setVisibility(View.INVISIBLE);
		infoLayout.setVisibility(View.INVISIBLE);
		programLayout.setVisibility(View.INVISIBLE);
		settingLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Checks in order: playing goes to pause and shows the pause text; trick play goes back to
	 * normal speed; player status 131075 resumes; anything else starts the current item at its
	 * saved position.
	 */
	void DoPlayButton(){
		if(bPlaying)
		{					
			bPlaying = false;
			MediaPlayer.instance().pause();	
			speedTextView.setText(getResources().getString(R.string.pause));
			speedTextView.setVisibility(View.VISIBLE);				
		}
		else
		{
			speedTextView.setVisibility(View.INVISIBLE);
			
			// Trick play is checked before the status, so during fast motion this press ends it
			// with fastforward(0) instead of calling resume.
			if(backTrue||forwardTrue)
			{
				fastSpeed = 0;
				forwardTrue = false;
				backTrue = false;
				MediaPlayer.instance().fastforward(0);
				bPlaying = true;
			}else
			if (MediaPlayer.instance().getStatus() == 131075)
			{
				bPlaying = true;
				MediaPlayer.instance().resume();	
				
				speedTextView.setVisibility(View.INVISIBLE);
			}
			else{
				
				// Starts playback without preparing subtitles again; the sub_para of the last
				// prepared file stays in use.
				if(isHttpMedia)
					MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
						play_pos_list.get(cur_play_pos));
				else
					MediaPlayer.instance().playVideo(dirPath+play_list.get(cur_play_pos), 
						play_pos_list.get(cur_play_pos));
				
				bPlaying = true;			
				
			}
		}
		
		// The _2 images are used when the play button has focus, so the highlight stays after the
		// image changes.
		if(bPlaying){
			if(playButton.hasFocus()){
				playButton.setImageResource(R.drawable.pause_2);
			}else{
				playButton.setImageResource(R.drawable.pause_1);
			}
		}else
		{
			if(playButton.hasFocus()){
				playButton.setImageResource(R.drawable.play_2);
			}else{
				playButton.setImageResource(R.drawable.play_1);
			}
		}
		// In touch mode, setImageInTouchMode(1) resets the other images and restarts the timer;
		// with keys, only the timer is restarted.
		if(playButton.isInTouchMode()){
			setImageInTouchMode(1);
		}else{
			stopMenuLayoutTimer();
			createMenuLayoutTimer();
		}
	}

	/**
	 * Moves one step toward rewind through play_rate(-1). The step happens only when the status is
	 * 131073 or 131075 or trick play is already on; otherwise the call only hides the panels.
	 */
	void DoBackButton()
	{
		HideAllPanel();	
		
		// Status 131075 is resumed first, so bPlaying is set before the speed changes.
		if (MediaPlayer.instance().getStatus() == 131075)
		{
			bPlaying = true;
			MediaPlayer.instance().resume();					
		}
		if(MediaPlayer.instance().getStatus()==131073 || 
			MediaPlayer.instance().getStatus()==131075 || backTrue || forwardTrue)
		{
			if(backButton.isInTouchMode()){
				setImageInTouchMode(4);
			}else{
				stopMenuLayoutTimer();
				createMenuLayoutTimer();
			}
			play_rate(-1);
		}
	}
	
	/**
	 * Same checks as DoBackButton, but steps toward fast forward through play_rate(1).
	 */
	void DoForwardButton()
	{
		HideAllPanel();
		
		if (MediaPlayer.instance().getStatus() == 131075)
		{
			bPlaying = true;
			MediaPlayer.instance().resume();					
		}
		if(MediaPlayer.instance().getStatus()==131073 || 
			MediaPlayer.instance().getStatus()==131075 || backTrue || forwardTrue)
		{
			if(forwardButton.isInTouchMode()){
				setImageInTouchMode(5);
			}else{
				stopMenuLayoutTimer();
				createMenuLayoutTimer();
			}
			play_rate(1);
		}
	}

	/**
	 * Looks up the ten bar buttons, wires their click and focus handlers, then the panel buttons,
	 * and finally starts the idle timer. findViewById needs setContentView to have run before
	 * this.
	 */
	private void connectButtons() {
		playButton = (ImageButton)findViewById(R.id.playButton);
		preButton = (ImageButton)findViewById(R.id.preButton);
		nextButton = (ImageButton)findViewById(R.id.nextButton);
		backButton = (ImageButton)findViewById(R.id.backButton);
		forwardButton = (ImageButton)findViewById(R.id.forwardButton);
		clockButton = (ImageButton)findViewById(R.id.clockButton);
		itemButton = (ImageButton)findViewById(R.id.itemButton);
		settingButton = (ImageButton)findViewById(R.id.settingButton);
		infoButton = (ImageButton)findViewById(R.id.informationButton);
		stopButton = (ImageButton)findViewById(R.id.stopButton);
				
		// A transparent background leaves only the button images visible.
		playButton.setBackgroundColor(Color.TRANSPARENT);
		preButton.setBackgroundColor(Color.TRANSPARENT);
		nextButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		forwardButton.setBackgroundColor(Color.TRANSPARENT);
		clockButton.setBackgroundColor(Color.TRANSPARENT);
		itemButton.setBackgroundColor(Color.TRANSPARENT);
		settingButton.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setBackgroundColor(Color.TRANSPARENT);
		stopButton.setBackgroundColor(Color.TRANSPARENT);
		
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DoPlayButton();
			}
		});
		
	    // Picks the play or pause image from bPlaying on every focus change, and closes any open
	    // panel when focus arrives.
	    playButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				HideAllPanel();
    				if(bPlaying){
    					playButton.setImageResource(R.drawable.pause_2);
    				}else
    				{
    					playButton.setImageResource(R.drawable.play_2);
    				}
    				
    			}
    			else
    			{
    				if(bPlaying){
    					playButton.setImageResource(R.drawable.pause_1);
    				}else
    				{
    					playButton.setImageResource(R.drawable.play_1);
    				}
    			}
    		}
    	});		
		

		// Stops the current item, moves one back with wraparound, and plays that item. Old
		// subtitles are closed first so they do not stay on screen over the new file.
		preButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HideAllPanel();
				speedTextView.setVisibility(View.INVISIBLE);
				
				if(isHttpMedia == false){
					closeSubTitle();
				}
				
				if(preButton.isInTouchMode()){
					setImageInTouchMode(2);
				}else{
					stopMenuLayoutTimer();
					createMenuLayoutTimer();
				}
				if(backTrue||forwardTrue)				
				{
					fastSpeed = 0;
					forwardTrue = false;
					backTrue = false;
				}
				MediaPlayer.instance().stopVideo();
				// Example: with 3 items at index 0, the index goes to -1 and then wraps to 2.
				cur_play_pos--;
				if (cur_play_pos < 0) {
					cur_play_pos = play_list.size() - 1;
				}
				if(isHttpMedia)
					MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
						play_pos_list.get(cur_play_pos));
				else{
					// prepareSubTitle must run before openFile, because openFile reads the
					// sub_para that it builds for the new path.
					prepareSubTitle(dirPath + play_list.get(cur_play_pos));
					
					MediaPlayer.instance().playVideo(dirPath + play_list.get(cur_play_pos), 
						play_pos_list.get(cur_play_pos));
					openFile(sub_para.sub_id);
				}
					
				// After a skip the bar always shows playing, and resetMenu clears the times until
				// the player sends new ones.
				bPlaying = true;
				resetMenu();
				
				speedTextView.setVisibility(View.INVISIBLE);
				playButton.setImageResource(R.drawable.pause_1);
			}
		});
		preButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				HideAllPanel();
    				preButton.setImageResource(R.drawable.previous_2);
    			}
    			else
    			{
    				preButton.setImageResource(R.drawable.previous_1);
    			}
    		}
    	});

		// Same sequence as the previous button, but moving forward.
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HideAllPanel();
				speedTextView.setVisibility(View.INVISIBLE);
				
				if(isHttpMedia == false){
					closeSubTitle();
				}
				
				if(nextButton.isInTouchMode()){
					setImageInTouchMode(3);
				}else{
					stopMenuLayoutTimer();
					createMenuLayoutTimer();
				}
				if(backTrue||forwardTrue)				
				{
					fastSpeed = 0;
					forwardTrue = false;
					backTrue = false;
				}
				MediaPlayer.instance().stopVideo();
				cur_play_pos++;
				// Example: with 3 items at index 2, the index goes to 3 and wraps to 0.
				if (cur_play_pos == play_list.size()) {
					cur_play_pos = 0;
				}
				if(isHttpMedia)
					MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
						play_pos_list.get(cur_play_pos));
				else{
					prepareSubTitle(dirPath + play_list.get(cur_play_pos));
					
					MediaPlayer.instance().playVideo(dirPath + play_list.get(cur_play_pos), 
						play_pos_list.get(cur_play_pos));
					openFile(sub_para.sub_id);
				}
					
				bPlaying = true;
				resetMenu();
				
				speedTextView.setVisibility(View.INVISIBLE);
				playButton.setImageResource(R.drawable.pause_1);
			}
		});
		nextButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				HideAllPanel();
    				nextButton.setImageResource(R.drawable.next_2);
    			}
    			else
    			{
    				nextButton.setImageResource(R.drawable.next_1);
    			}
    		}
    	});
		
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DoBackButton();
			}
		});
		backButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				HideAllPanel();
    				backButton.setImageResource(R.drawable.back_2);
    			}
    			else
    			{
    				backButton.setImageResource(R.drawable.back_1);
    			}
    		}
    	});
		
		forwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DoForwardButton();
			}
		});
		forwardButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				HideAllPanel();
    				forwardButton.setImageResource(R.drawable.forward_2);
    			}
    			else
    			{
    				forwardButton.setImageResource(R.drawable.forward_1);
    			}
    		}
    	});
	
		// Opens the clock panel only when the player status is 131073 or 131075; in other states
		// the click does nothing. Clicking while the panel is open leaves it as it is.
		clockButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				if ((MediaPlayer.instance().getStatus() == 131073)||
					(MediaPlayer.instance().getStatus() == 131075))
				{
					AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
					AbsoluteLayout infoLayout = (AbsoluteLayout) findViewById(R.id.infoLayout);
					AbsoluteLayout settingLayout = (AbsoluteLayout) findViewById(R.id.settingLayout);
					AbsoluteLayout clockLayout = (AbsoluteLayout) findViewById(R.id.clockLayout);
					
					programLayout.setVisibility(View.INVISIBLE);
					infoLayout.setVisibility(View.INVISIBLE);
					settingLayout.setVisibility(View.INVISIBLE);
					if (clockLayout.getVisibility() != View.VISIBLE) {
						
						if(clockButton.isInTouchMode()){
							setImageInTouchMode(6);
						}else{
							stopMenuLayoutTimer();
							createMenuLayoutTimer();
						}
						
						clockLayout.setVisibility(View.VISIBLE);
						// Focus starts on btnClock, so clockFocus returns 0 for the first key
						// press in the panel.
						btnClock.requestFocus();
						btnClock.requestFocusFromTouch();
					}
				}
			}
		});
		
		clockButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				clockButton.setImageResource(R.drawable.clock_2);
    			}
    			else
    			{
    				clockButton.setImageResource(R.drawable.clock_1);
    			}
    		}
    	});
		
		// Hides the other panels and opens the program list. If the list is already showing, the
		// click only hides the others.
		itemButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
				AbsoluteLayout infoLayout = (AbsoluteLayout) findViewById(R.id.infoLayout);
				AbsoluteLayout settingLayout = (AbsoluteLayout) findViewById(R.id.settingLayout);
				AbsoluteLayout clockLayout = (AbsoluteLayout) findViewById(R.id.clockLayout);
				
				clockLayout.setVisibility(View.INVISIBLE);
				infoLayout.setVisibility(View.INVISIBLE);
				settingLayout.setVisibility(View.INVISIBLE);
				if (programLayout.getVisibility() != View.VISIBLE) {
					
					if(itemButton.isInTouchMode()){
						setImageInTouchMode(7);
					}else{
						stopMenuLayoutTimer();
						createMenuLayoutTimer();
					}
					programLayout.setVisibility(View.VISIBLE);
					// The list is rebuilt on every open, so it always reflects play_list and the
					// current index.
					toGetItemList();
				}
			}
		});
		itemButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				itemButton.setImageResource(R.drawable.item_2);
    			}
    			else
    			{
    				itemButton.setImageResource(R.drawable.item_1);
    			}
    		}
    	});
		
		// Opens the settings panel. toGetSettingList refreshes the row texts from the current
		// state.
		settingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
				AbsoluteLayout infoLayout = (AbsoluteLayout) findViewById(R.id.infoLayout);
				AbsoluteLayout settingLayout = (AbsoluteLayout) findViewById(R.id.settingLayout);
				AbsoluteLayout clockLayout = (AbsoluteLayout) findViewById(R.id.clockLayout);
				
				clockLayout.setVisibility(View.INVISIBLE);
				infoLayout.setVisibility(View.INVISIBLE);
				programLayout.setVisibility(View.INVISIBLE);
				if (settingLayout.getVisibility() != View.VISIBLE) {
					
					if(settingButton.isInTouchMode()){
						setImageInTouchMode(8);
					}else{
						stopMenuLayoutTimer();
						createMenuLayoutTimer();
					}
					
					settingLayout.setVisibility(View.VISIBLE);
					toGetSettingList();
				}
			}
		});

		settingButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				settingButton.setImageResource(R.drawable.setting_2);
    			}
    			else
    			{
    				settingButton.setImageResource(R.drawable.setting_1);
    			}
    		}
    	});
		
		// Reads metadata every time the panel opens, because toGetInfoList only copies infoText
		// and does not fetch anything itself.
		infoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
				AbsoluteLayout infoLayout = (AbsoluteLayout) findViewById(R.id.infoLayout);
				AbsoluteLayout settingLayout = (AbsoluteLayout) findViewById(R.id.settingLayout);
				AbsoluteLayout clockLayout = (AbsoluteLayout) findViewById(R.id.clockLayout);
				
				clockLayout.setVisibility(View.INVISIBLE);
				settingLayout.setVisibility(View.INVISIBLE);
				programLayout.setVisibility(View.INVISIBLE);
				if (infoLayout.getVisibility() != View.VISIBLE) {
					
					if(infoButton.isInTouchMode()){
						setImageInTouchMode(9);
					}else{
						stopMenuLayoutTimer();
						createMenuLayoutTimer();
					}
					
					infoLayout.setVisibility(View.VISIBLE);
					btnInfo.requestFocus();
					btnInfo.requestFocusFromTouch();
					
					toGetMediaInfo();
					toGetInfoList();
				}
			}
		});

		infoButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				infoButton.setImageResource(R.drawable.information_2);
    			}
    			else
    			{
    				infoButton.setImageResource(R.drawable.information_1);
    			}
    		}
    	});
		// Stops only during trick play or when the status is 131073 or 131075. In any other state
		// a click just hides the panels and the speed text.
		stopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HideAllPanel();
				speedTextView.setVisibility(View.INVISIBLE);
				
				// Trick-play flags are cleared here, so the ticker task stops posting messages,
				// since it posts only while fastSpeed is nonzero.
				if(backTrue||forwardTrue)				
				{
					if(stopButton.isInTouchMode()){
						setImageInTouchMode(0);
					}else{
						stopMenuLayoutTimer();
						createMenuLayoutTimer();
					}
					
					fastSpeed = 0;
					forwardTrue = false;
					backTrue = false;
					
					bPlaying = false;
					resetMenu();
					playButton.setImageResource(R.drawable.play_1);
					MediaPlayer.instance().stopVideo();
				}
				else if (MediaPlayer.instance().getStatus() == 131073
						||(MediaPlayer.instance().getStatus() == 131075))
				{

					if(stopButton.isInTouchMode()){
						setImageInTouchMode(0);
					}else{
						stopMenuLayoutTimer();
						createMenuLayoutTimer();
					}
					bPlaying = false;
					resetMenu();
					playButton.setImageResource(R.drawable.play_1);
					MediaPlayer.instance().stopVideo();
				}
			}
		});
		
		stopButton.setOnFocusChangeListener(new OnFocusChangeListener(){
    		public void onFocusChange(View v,boolean hasFocus)
    		{
    			if(hasFocus)
    			{
    				stopButton.setImageResource(R.drawable.stop_2);
    			}
    			else
    			{
    				stopButton.setImageResource(R.drawable.stop_1);
    			}
    		}
    	});

		// Panel buttons are wired after the bar. The idle timer then starts, so the menu hides 8
		// seconds after launch unless a key comes in.
		clockButtons();
		programButtons();
		infoButtons();
		settingButtons();
		
		createMenuLayoutTimer();
	}
	
	/**
	 * Cancels and clears the idle timer. The field must be null afterwards because a cancelled
	 * Timer cannot schedule again and createMenuLayoutTimer builds only when null.
	 */
	private void stopMenuLayoutTimer(){
		if(menuLayoutTimer != null){
			menuLayoutTimer.cancel();
		}
			menuLayoutTimer = null;
	}
	
	/**
	 * Does nothing if a timer is already running, so a second call does not restart the countdown;
	 * that is why callers stop the timer first. The first run is after 8 s, then every 8 s.
	 */
	private void createMenuLayoutTimer(){
		if(menuLayoutTimer == null){
			menuLayoutTimer = new Timer();
			TimerTask task = new TimerTask(){
				public void run()
				{
					// TimerTask runs on the Timer's own thread, so the work is passed to
					// progressHandler to touch views on the main thread.
					Message msg = new Message();
					msg.what = MENU_HIDE_TIMER;
					progressHandler.sendMessage(msg);
				}
			};
			menuLayoutTimer.schedule(task, 1000*8, 1000*8);
		}
	}
	
	/**
	 * Fallback for an intent with no extras: a single fixed file at start position 0. dirPath is
	 * "" so the name is already the full path.
	 */
	private void test_play_list(){
		play_list = new ArrayList<String>();
		play_pos_list = new ArrayList<Integer>();
		this.dirPath = "";
		play_list.add("/mnt/sdcard/111.mkv");
		play_pos_list.add(Integer.valueOf(0));
	}
		
	/**
	 * Pads 0 to 9 to two digits: 7 gives "07", 42 gives "42", 123 gives "123". Negative values are
	 * not padded.
	 */
	public String formatTime(int time){
	      String temp = null;
	      if(time>=0&&time<=9)
	      {
	          temp = "0"+Integer.toString(time);
	      }else
	      {
	          temp = Integer.toString(time);
	      }
	      return temp;
	}
	
	/**
	 * Example: 3725 gives hour 1, minute 3725 % 3600 = 125 / 60 = 2, second 125 % 60 = 5, so
	 * "01:02:05". Hours of 100 or more come out with three digits.
	 */
	public String formatSeconds2HHmmss(int seconds){  
		int hour=0,min=0,sec=0; 
		hour = seconds / 3600;  
		min = seconds % 3600 / 60;  
		sec = seconds % 3600 % 60;  
		String timeHour= formatTime(hour); 
		String timeMin= formatTime(min); 
		String timeSec= formatTime(sec); 
		String timeString=timeHour+":"+timeMin+":"+timeSec; 
		
		return timeString;  
	} 
	
	/**
	 * Clears the bar and time labels while an item starts, before the player reports new times.
	 */
	private void resetMenu()
	{
		seekBar.setProgress(0);
		TextView playTime = (TextView) findViewById(R.id.playTime);
		TextView totalTime = (TextView)findViewById(R.id.totalTime);
		playTime.setText("00:00:00|");
		totalTime.setText("--:--:--");
	}
	
	/**
	 * Shows an indeterminate dialog that cannot be cancelled. It is opened for URL lists and
	 * closed by closeProgressDialog when the player reports state 131078.
	 */
	private void ShowWaitDialog()
	{
	    CharSequence c = getText(R.string.please_wait);
	    mProgressDialog = ProgressDialog.show(HSVideoPlayer.this, "", c, true, false);    
	}
	
	/**
	 * Dismisses and forgets the wait dialog. Calling it again afterwards does nothing, because the
	 * field is then null.
	 */
	private synchronized void closeProgressDialog()
	{
	    if (mProgressDialog != null)
	    {
	        mProgressDialog.dismiss();
	        mProgressDialog = null;
	    }
	}
	
	/**
	 * Runs on the main thread the messages posted by the two timers.
	 */
	private Handler progressHandler = new Handler() {  
      public void handleMessage(Message msg) {  
          switch (msg.what) {
          case OSD_HIDE_TIMER:
      			// With speed 0 the ticker is only cancelled, and the shown time is left as it is.
      			if(fastSpeed==0)
      			{
      				if(myTimer != null)
      			    {
      					myTimer.cancel();
      			    }
      				myTimer = null;
      			}
      			else
      			{
      				// Seconds added per one-second tick: ±1 gives ±2, ±2 gives ±4, ±3 gives ±8,
      				// the same rates play_rate asks of the player. Example: speed -2 at 100 s
      				// shows 96 s.
      				int offsetTime = 0;
      				switch (fastSpeed)
      				{
      				case -3:
      					offsetTime = -8;
      					break;
      				case -2:
      					offsetTime = -4;
      					break;
      				case -1:
      					offsetTime = -2;
      					break;
      				case 1:
      					offsetTime = 2;
      					break;
      				case 2:
      					offsetTime = 4;
      					break;
      				case 3:
      					offsetTime = 8;
      					break;
      				default:
      					break;
      				}
      				
      				// The time must stay strictly between 0 and the total. Example: at 3 s with
      				// speed -3, 3 - 8 = -5, so trick play ends instead of stepping.
      				if(curPlayTime + offsetTime > 0 && curPlayTime + offsetTime < totalPlayTime)
      				{
      					curPlayTime += offsetTime;
      					int progress = (int)((double)curPlayTime/totalPlayTime*seekBar.getMax());
      					seekBar.setProgress(progress);
      					TextView playTime = (TextView) findViewById(R.id.playTime);
      					playTime.setText(formatSeconds2HHmmss(curPlayTime)+"|");
      				}
      				else
      				{
      					if(myTimer != null)
      					{
      						myTimer.cancel();
      					}
      				myTimer = null;
      				fastSpeed = 0;
      				forwardTrue = false;
      				backTrue = false;
      				// The time resets to 0 at whichever end was reached, and the label is not
      				// rewritten here.
      				curPlayTime = 0;
      				MediaPlayer.instance().fastforward(0);
      				bPlaying = true;
      				playButton.requestFocus();
      				playButton.requestFocusFromTouch();    			
      				speedTextView.setVisibility(View.INVISIBLE);
      				}
      			}
              break;  
          // Unhighlights the bar, hides the speed text unless trick play is on, slides the menu
          // out and stops the timer, so each countdown fires once. It then writes 0 to the
          // inputdev.enable.mouse system setting.
          case MENU_HIDE_TIMER:
    			setImageInTouchMode(-1);
        		// With speed 0 the pause text is hidden as well; during trick play the speed label
        		// stays visible.
        		if (fastSpeed == 0 && speedTextView.getVisibility() == View.VISIBLE) {
        			speedTextView.setVisibility(View.INVISIBLE);
        		}
    			Animation inAnim = AnimationUtils.loadAnimation(HSVideoPlayer.this, R.anim.menuout);
    			menuLayout.setAnimation(inAnim);
    			menuLayout.setVisibility(View.INVISIBLE);
    			
    			stopMenuLayoutTimer();
    			
    			if (!mMouseIsHiding) {
					android.provider.Settings.System.putInt(getContentResolver(), "inputdev.enable.mouse", 0);
					mMouseIsHiding = true;
				}
    			break;
          default :
             break;  
          }  
      }  
	};
	
	private ProgressDialog mProgressDialog = null;
    boolean haveMPInstance = false;
	/**
	 * Receives player events; the instance is created with this handler. msg.what selects the
	 * event and arg2 carries its value.
	 */
	private Handler mpHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d(TAG,"mp msg:" + msg.what+","+msg.arg1+","+msg.arg2);
			// DoRelease clears the flag, so any late messages from a destroyed instance are
			// ignored here.
			if(!haveMPInstance)
			{
			    Log.d(TAG,"drop msg..");
			    return ;
			}
			switch(msg.what)
			{
			case 8210: // play time changed
			    Log.d(TAG,"...msg.arg2:"+msg.arg2+",status:"+MediaPlayer.instance().getStatus());
				// The time is followed only in statuses 131073 and 196610, or during trick play.
				if (MediaPlayer.instance().getStatus() == 131073 
				|| MediaPlayer.instance().getStatus() == 196610 
				|| backTrue || forwardTrue)
				{
				    Log.d(TAG,"MediaPlayer.PLAYER_TIME_CHANGED");
				    // arg2 is in milliseconds here: it is divided for seconds and passed whole to
				    // the subtitle tick. Example: 90500 gives 90.
				    curPlayTime = msg.arg2/1000;	
					if(isHttpMedia == false)
					{	
						if(sub_para!=null && sub_para.totalnum > 0)
							subTitleView.tick(msg.arg2);
					}
					// Example: 90 s of 360 s with a maximum of 1000 sets the progress to 250.
					int progress = (int)((double)curPlayTime/totalPlayTime*seekBar.getMax());
					seekBar.setProgress(progress);
					TextView playTime = (TextView) findViewById(R.id.playTime);
					if(curPlayTimeBak != curPlayTime)
					{	
					    playTime.setText(formatSeconds2HHmmss(curPlayTime)+"|");
					    curPlayTimeBak = curPlayTime;
					}
					
					// The log marks 196610 as play end, and the bar is cleared in that case.
					if(MediaPlayer.instance().getStatus()==196610)
					{
					    Log.d(TAG,"in time changed but status pleayend"+MediaPlayer.instance().getStatus());
    					resetMenu();
					}
				}
				break;
				
			// Taken as seconds, since it is formatted and compared the same way as curPlayTime.
			case 8211: // total time update
			    totalPlayTime = msg.arg2;
				TextView totalTime = (TextView)findViewById(R.id.totalTime);
				totalTime.setText(formatSeconds2HHmmss(totalPlayTime));
				break;
			case 8216: // player state changed
			    Log.d(TAG, "MediaPlayer.PLAYER_STATE_CHANGED msg status"+msg.arg2);
			    switch(msg.arg2)
			    {
			    case 65539:
			        Log.d(TAG,"MediaPlayer.PLAYER_INITOK");
			        // The log marks this state as init done; start() then begins playback of what
			        // playVideo loaded.
			        MediaPlayer.instance().start();
			        break;
			    case 131079:
			    case 131080:
					// The player reports leaving fast motion, so the local flags, speed label and
					// play image follow it.
					fastSpeed = 0;
					forwardTrue = false;
					backTrue = false;
					speedTextView.setVisibility(View.INVISIBLE);
					bPlaying = true;
					playButton.setImageResource(R.drawable.pause_1);
			        break;
			    case 131078:
			        // Closes the wait dialog that ProcessIntent opens for URL lists.
			        closeProgressDialog();
			        break;
			    case 196610:
			        {
			            Log.d(TAG,"MediaPlayer.PLAYER_PLAYEND");
						// At play end the player stops, trick play and subtitles are cleared, and
						// circleMode decides what plays next.
						MediaPlayer.instance().stopVideo();
						fastSpeed = 0;
						forwardTrue = false;
						backTrue = false;
						speedTextView.setVisibility(View.INVISIBLE);
						if(isHttpMedia == false)
						{
							closeSubTitle();
						}
						
						switch (circleMode) {
						case 0:
							// Mode 0 goes to the next item and wraps to the first after the last.
							cur_play_pos++;
							if (cur_play_pos == play_list.size()) {
								cur_play_pos = 0;
							}
							if(isHttpMedia)
							{
								MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
									play_pos_list.get(cur_play_pos));
							}
							else
							{
								prepareSubTitle(dirPath + play_list.get(cur_play_pos));
								
								MediaPlayer.instance().playVideo(dirPath + play_list.get(cur_play_pos),
										play_pos_list.get(cur_play_pos));
								openFile(sub_para.sub_id);
							}
							bPlaying = true;
							if(playButton.hasFocus())
							{
								playButton.setImageResource(R.drawable.pause_2);
							}else
							{
								playButton.setImageResource(R.drawable.pause_1);
							}
							
							resetMenu();
							break;
						case 1:
							// Mode 1 plays the same index again.
							if(isHttpMedia)
							{
								MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
										play_pos_list.get(cur_play_pos));
							}
							else
							{
								prepareSubTitle(dirPath + play_list.get(cur_play_pos));
								
		    					MediaPlayer.instance().playVideo(dirPath + play_list.get(cur_play_pos),
										play_pos_list.get(cur_play_pos));
								openFile(sub_para.sub_id);
							}
							bPlaying = true;
							if(playButton.hasFocus())
							{
								playButton.setImageResource(R.drawable.pause_2);
							}else
							{
								playButton.setImageResource(R.drawable.pause_1);
							}
							resetMenu();
							break;
						// After the last item the position is put back on the last index and
						// nothing is started. The player stays stopped from the stopVideo call
						// above, and the play button shows play, so it starts that item again.
						case 2:
							cur_play_pos++;
							if (cur_play_pos == play_list.size())
							{
								cur_play_pos = play_list.size() -1;
								bPlaying = false;
								if(playButton.hasFocus())
								{
									playButton.setImageResource(R.drawable.play_2);
								}else
								{
									playButton.setImageResource(R.drawable.play_1);
								}
								break;
							}
							if(isHttpMedia)
							{
								MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
									play_pos_list.get(cur_play_pos));
							}
							else
							{
								prepareSubTitle(dirPath + play_list.get(cur_play_pos));
								
		    					MediaPlayer.instance().playVideo(dirPath + play_list.get(cur_play_pos), 
		    							play_pos_list.get(cur_play_pos));
								openFile(sub_para.sub_id);
							}
								
							bPlaying = true;	
							if(playButton.hasFocus())
							{
								playButton.setImageResource(R.drawable.pause_2);
							}else
							{
								playButton.setImageResource(R.drawable.pause_1);
							}
							resetMenu();
							break;
						case 3:
							// Mode 3 picks any index at random, and it may pick the item that just
							// ended.
							Random randomNumber = new Random();
							cur_play_pos = randomNumber.nextInt(play_list.size());
							if(isHttpMedia)
							{
								MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
									play_pos_list.get(cur_play_pos));
							}
							else
							{
								prepareSubTitle(dirPath + play_list.get(cur_play_pos));
								
		    					MediaPlayer.instance().playVideo(dirPath + play_list.get(cur_play_pos),
		    							play_pos_list.get(cur_play_pos));
								openFile(sub_para.sub_id);
							}
							bPlaying = true;
							if(playButton.hasFocus())
							{
								playButton.setImageResource(R.drawable.pause_2);
							}else
							{
								playButton.setImageResource(R.drawable.pause_1);
							}
							resetMenu();
							break;
						default:
							break;
						}
			        }
		            break;
		        }
		        break;
			
			// On an error the item is stopped, trick play and bPlaying are cleared, and a toast
			// shows the text from msg.obj with the negated code in hex. Example: arg2 -4100 shows
			// "[ID:1004]".
			case 8212: // player error
				if(isHttpMedia == false)
				{
					closeSubTitle();
				}
				Log.d(TAG,"MediaPlayer can't support this media,pid:" + msg.arg1 + " error id:" + msg.arg2);
				fastSpeed = 0;
				forwardTrue = false;
				backTrue = false;
				bPlaying = false;
				if(playButton.hasFocus())
				{
					playButton.setImageResource(R.drawable.play_2);
				}else
				{
					playButton.setImageResource(R.drawable.play_1);
				}
	            MediaPlayer.instance().stopVideo();
	            String the_msg = getResources().getString(R.string.playerror) +
						(String)msg.obj + "!" + "  [ID:"+Integer.toHexString(-msg.arg2)+"]";
				Toast.makeText(HSVideoPlayer.this, the_msg , Toast.LENGTH_SHORT).show();
				break;
				
			// Posted by ProcessIntent 500 ms after setup. For local lists it uses the sub_para
			// that ProcessIntent prepared.
			case 8217: // start playing the current item
			    if(isHttpMedia)
			    {
			        MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
							play_pos_list.get(cur_play_pos));
			    }
			    else
			    {
			        MediaPlayer.instance().playVideo(dirPath + play_list.get(cur_play_pos), 
							play_pos_list.get(cur_play_pos));
			        openFile(sub_para.sub_id);
			    }
				bPlaying = true;
				playButton.setImageResource(R.drawable.pause_2);
			    break;			    
			}
		}
	};
	
	/**
	 * Maps the locale country to the charset passed to the subtitle view; every country not listed
	 * gets GBK.
	 */
	private String getSubCharset(){
		String type = null;
		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("TW")) {
			type = "BIG5";
		}else if(country.equals("JP")){
			type = "cp932";
		}else if(country.equals("KR")){
			type = "cp949";
		}else if(country.equals("IT") || country.equals("FR") || country.equals("DE")){
			type = "iso88591";
		}else{
			type = "GBK";
		}
		return type;
	}
	
	/**
	 * Closes the loaded subtitle, blanks the text and turns the view off.
	 */
	private void closeSubTitle(){
    	subTitleView.closeSubtitle();
		subTitleView.setText("");		
		subTitleView.setViewStatus(false);		
	}
	
	/**
	 * Loads the chosen subtitle with the locale charset and turns the view on. An invalid type
	 * closes the subtitles instead. If an exception is thrown, it is printed and the view is still
	 * turned on.
	 */
	private void openFile(SubID filepath){
		getSubCharset();
		if (filepath == null){
			Log.d(TAG, "failed open subfile,filepath is null");
		}
		else{
    		try {
    			if(subTitleView.setFile(filepath,getSubCharset()) == Subtitle.SUBTYPE.SUB_INVALID){
    				closeSubTitle();
    				return;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		subTitleView.setViewStatus(true);
		}
	}
	
	/**
	 * Scans subtitles for the media path and builds a new sub_para that points at subtitle 0, or
	 * at null when none is found. The colour and font set here go into sub_para only; the view
	 * keeps its current look.
	 */
	private void prepareSubTitle(String name){
		subManager = new SubtitleUtils(name);
		sub_para = new subview_set();
		sub_para.totalnum = subManager.getSubTotal();
		sub_para.curid = 0;
		sub_para.color = Color.WHITE;
		sub_para.font = 36;
		if(sub_para.totalnum > 0){
			sub_para.sub_id = subManager.getSubID(sub_para.curid);
			
		}
		else
			sub_para.sub_id = null;
		Log.e(TAG, "sub_id: "+ sub_para.sub_id);
	}
	
	/**
	 * Fills infoText in programInfo order, using the selected audio track and video track 0. If
	 * there is no metadata, every entry is the unknown string.
	 */
	private void toGetMediaInfo(){
		MediaInfo mediaInfo = (MediaInfo)MediaPlayer.instance().getMetaInfo();
		if(mediaInfo != null){
			// Reports the audio format of the selected track, not of track 0.
			int temp = mediaInfo.getAudioTracks()[audioTrack].getAudioFormat();
			if (temp >= 0 && temp <=15 ){
				infoText[0] = audioFormat[temp];
			}else{
				infoText[0] = audioFormat[16];
			}
			infoText[4] = Integer.toString(mediaInfo.getAudioTracks().length);
			
			temp = mediaInfo.getVideoTracks()[0].getVideoFormat();
			if (temp >= 0 && temp <=8){
				infoText[1] = videoFormat[temp];
			}else{
				infoText[1] = videoFormat[9];
			}
			infoText[2] = Integer.toString(mediaInfo.getVideoTracks()[0].getVideoWidth()) + "X" +
			Integer.toString(mediaInfo.getVideoTracks()[0].getVideoHeight());
			infoText[3] = formatSeconds2HHmmss(mediaInfo.getDuration());
			infoText[5] = Integer.toString(mediaInfo.getInternalSubtitleCount());
			// Slot 6 is always "0" when metadata exists.
			infoText[6] = "0";
		}else{
			for(int i=0;i<7;i++){
				infoText[i] = getResources().getString(R.string.unknown);
			}
		}
	}
	
	/**
	 * Pairs each programInfo title with its infoText value in two columns. The list cannot take
	 * focus, so focus stays on the close button.
	 */
	private void toGetInfoList(){
		// get ListView
		ListView infoList = (ListView) findViewById(R.id.infoList);

		// create a new ListAdapter
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < programInfo.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("infoTitle", programInfo[i]);
			map.put("infoText", infoText[i]);
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, 
				R.layout.infolist, 
				new String[] { "infoTitle", "infoText" },
				new int[] { R.id.infoTitle, R.id.infoText });

		// add and refresh
		infoList.setAdapter(listItemAdapter);
		infoList.setFocusable(false);
		infoList.setFocusableInTouchMode(false);
	}
	
	/**
	 * Android calls this once per id and reuses the dialog on later showDialog calls, so each
	 * dialog keeps the views it captured when it was first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case timeDelayDialog:
			dialog = buildTimeDelayDialog(HSVideoPlayer.this);
			break;
		case subPositionDialog:
			dialog = buildSubPosDialog(HSVideoPlayer.this);
			break;
		case timeBeyondDialog:
			dialog = buildTimeBeyondDialog(HSVideoPlayer.this);
			break;
		case DIALOG_CLOSE_MESSAGE:
			// Shown when onCreate finds no active network. Its only button ends the activity.
			dialog = new AlertDialog.Builder(HSVideoPlayer.this)
					.setTitle(R.string.network_not_ready)
					.setPositiveButton(R.string.playerreturn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).create();
			break;
		}
		return dialog;
	}
		
	/**
	 * Shown for a seek time past the total or for bad numeric input. The button only closes it.
	 */
	private Dialog buildTimeBeyondDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.timeerror));
		builder.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		return builder.create();
	}
	
	/**
	 * Sets the y position of the subtitle view. It uses the delay dialog's layout and its time_pos
	 * field.
	 */
	private Dialog buildSubPosDialog(Context context) {
		final ListView settingList = (ListView) findViewById(R.id.settingList);
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alert_dialog_time_delay,null);
		//create and open dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.subposition);
		builder.setView(textEntryView);
		subPosEdit = (EditText) textEntryView.findViewById(R.id.time_pos);
		builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The label of the row at settingSelPos, which the click listener sets to 8
					// before showing this dialog.
					TextView settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
							R.id.settingText);//set text
					// The pattern also matches the empty string, so the length check is needed.
					// Only digits pass: "12a" and "-5" are both rejected.
					if(isNumeric(subPosEdit.getText().toString())&&subPosEdit.length()>0)
					{
						subTitlePos = Integer.parseInt(subPosEdit.getText().toString());
						// Example: 900 is clamped to 680 and shown as "680pix". The view is 1200
						// px wide at x 80.
						if(subTitlePos > 680)
						{
							subTitlePos = 680;
						}
						settingText.setText(subTitlePos+"pix");
			            AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(1200, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 80, subTitlePos);
			            subTitleView.setLayoutParams(lp);
					}
					else
					{
					    showDialog(timeBeyondDialog);
					}
				}
			});
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
		return builder.create();
	}
	
	/**
	 * True for text made only of digits, including "" and "007"; "-5" returns false.
	 */
	public static boolean isNumeric(String str){ 
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   return pattern.matcher(str).matches();    
	} 
	/**
	 * Sets the subtitle delay in ms from typed digits and shows it with an "ms" suffix on the
	 * selected row.
	 */
	private Dialog buildTimeDelayDialog(Context context) {
		final ListView settingList = (ListView) findViewById(R.id.settingList);		
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alert_dialog_time_delay,null);
		//create and open dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.timedelay);
		builder.setView(textEntryView);
		timeDelayEdit = (EditText) textEntryView.findViewById(R.id.time_pos);
		builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					TextView settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
							R.id.settingText);//set text
					
					if(isNumeric(timeDelayEdit.getText().toString())
							&&timeDelayEdit.length()>0)
					{
						settingText.setText(timeDelayEdit.getText().toString()+"ms");
						subTitleTime = Integer.parseInt(timeDelayEdit.getText().toString());
						subTitleView.setDelay(subTitleTime);
					}
					else
					{
					    showDialog(timeBeyondDialog);
					}
					
				}
			});
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
		return builder.create();
	}
	
	/**
	 * Rebuilds all nine rows from the current state on each open, then moves focus to row 0.
	 */
	private void toGetSettingList(){
		// get ListView
		final ListView settingList = (ListView) findViewById(R.id.settingList);

		// create a new ListAdapter
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		settingInfo[0] = circleModeText[circleMode];
		settingInfo[1] = videoPlaySize[videoPlayMode];
		// audioTrack is zero-based, so it is shown plus one: track 0 appears as 1.
		settingInfo[2] = getResources().getString(R.string.yinguipindao) + 
				Integer.toString(audioTrack + 1);
		if(isHttpMedia == false){
				settingInfo[5] = setSubTitleSize();
				settingInfo[6] = setSubTitleColor();
				settingInfo[7] = String.format("%1$.1f", (float)subTitleTime/1000) + "s";
				settingInfo[8] = Integer.toString(subTitlePos) + "pix";
		}
		for (int i = 0; i < settingTitle.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("settingTitle", settingTitle[i]);
			if(isHttpMedia == false){
				// Row 3 shows off when curid equals totalnum, otherwise the subtitle number.
				// Example: totalnum 2 and curid 1 shows number 2.
				if(i==3){
					if(sub_para!=null && sub_para.totalnum > 0)
					{
						if(sub_para.curid >= sub_para.totalnum){
							settingInfo[i] = getResources().getString(R.string.offsubtitle);
						}
						else
							settingInfo[i] = getResources().getString(R.string.subtitlecur)+
							Integer.toString(sub_para.curid + 1);
					}
					else
					{
						settingInfo[i] = getResources().getString(R.string.wuzimu);
					}
					
				}				
			}
			
			map.put("settingText", settingInfo[i]);
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, 
				R.layout.setlist, 
				new String[] { "settingTitle", "settingText" },
				new int[] { R.id.settingTitle, R.id.settingText });

		// add and refresh
		settingList.setAdapter(listItemAdapter);
		settingList.requestFocus();
		settingList.requestFocusFromTouch();
		settingList.setSelection(0);
		
		// Only row 8 opens a dialog on click, and only for local lists. The other rows, row 7
		// included, change with left and right in onKeyDown.
		settingList.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					settingSelPos = position;
					
					settingList.requestFocus();
					settingList.requestFocusFromTouch();
					settingList.setSelection(position);
					
					if(position == 7){
					}else if(position == 8 && isHttpMedia == false){
						showDialog(subPositionDialog);
						settingList.requestFocus();
						settingList.requestFocusFromTouch();
						settingList.setSelection(position);
					}
					
				}
			
		});
		
		// Moving the selection records the row and keeps the menu on screen by restarting the idle
		// timer.
		settingList.setOnItemSelectedListener(
				new OnItemSelectedListener()
				{

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						settingSelPos = position;
						
						stopMenuLayoutTimer();
						if(menuLayout.getVisibility()==View.INVISIBLE){
							Animation inAnim = AnimationUtils.loadAnimation(HSVideoPlayer.this, R.anim.menuin);
							menuLayout.setAnimation(inAnim);
							menuLayout.setVisibility(View.VISIBLE);
						}
						createMenuLayoutTimer();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
					
				}
		);
	}
	
	/**
	 * Fills myListItem with an index label and a name for each entry before the adapter that reads
	 * it is set, then selects the current item.
	 */
	private void toGetItemList() {
		// get ListView
		ListView itemList = (ListView) findViewById(R.id.programList);
		// create a new ListAdapter
		myListItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < play_list.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemLabel", Integer.toString(i));
			map.put("itemName", play_list.get(i));
			myListItem.add(map);
		}

		MyAdapter adapter = new MyAdapter(this);

		// add and refresh
		itemList.setAdapter(adapter);
		itemList.setFocusable(true);
		itemList.setFocusableInTouchMode(true);
		itemList.requestFocus();
		itemList.requestFocusFromTouch();
		itemList.setSelection(cur_play_pos);

		// add listener
		itemList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stops the current item only if it is in trick play, playing or the player reports
				// status 131075, then plays the clicked item and closes the panel.
				if (position < play_list.size()) {
					// Trick play is stopped here and the flags are cleared; the check below may
					// call stopVideo a second time.
					if(backTrue||forwardTrue)				
					{
						fastSpeed = 0;
						forwardTrue = false;
						backTrue = false;
						MediaPlayer.instance().stopVideo();
					}
					if(bPlaying || MediaPlayer.instance().getStatus() == 131075 )
					{
						MediaPlayer.instance().stopVideo();
					}
					cur_play_pos = position;
					if(isHttpMedia)
					{
						MediaPlayer.instance().playVideo(urlList.get(cur_play_pos),
							play_pos_list.get(cur_play_pos));
					}
					else
					{
						// For local files, the old subtitles are closed and new ones prepared for
						// the clicked path before it plays, and the subtitle is opened after.
						String temp = dirPath + play_list.get(cur_play_pos);
						closeSubTitle();
						prepareSubTitle(temp);
						MediaPlayer.instance().playVideo(temp,
								play_pos_list.get(cur_play_pos));
						openFile(sub_para.sub_id);
					}
							
					speedTextView.setVisibility(View.INVISIBLE);
					bPlaying = true;
					resetMenu();
					playButton.setImageResource(R.drawable.pause_1);
					
					AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
					programLayout.setVisibility(View.INVISIBLE);
					
					itemButton.requestFocus();
					itemButton.requestFocusFromTouch();
				}
			}
		});
		
		// Hides the up arrow on the first row and the down arrow on the last; a one-item list
		// hides both.
		itemList.setOnItemSelectedListener(new OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ImageView upImage = (ImageView) findViewById(R.id.upImage);
					ImageView downImage = (ImageView) findViewById(R.id.downImage);
					if (position == 0) {
						upImage.setVisibility(View.INVISIBLE);
					} else {
						upImage.setVisibility(View.VISIBLE);
					}
					if (position == play_list.size() - 1) {
						downImage.setVisibility(View.INVISIBLE);
					} else {
						downImage.setVisibility(View.VISIBLE);
					}
					
					stopMenuLayoutTimer();
					if(menuLayout.getVisibility()==View.INVISIBLE){
						Animation inAnim = AnimationUtils.loadAnimation(HSVideoPlayer.this, R.anim.menuin);
						menuLayout.setAnimation(inAnim);
						menuLayout.setVisibility(View.VISIBLE);
					}
					createMenuLayoutTimer();
				}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	/**
	 * Builds one row per myListItem entry and reuses row views through a tag holder. getItem
	 * returns null and every id is 0, so the listeners rely on position alone.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myListItem.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			myViewGroup holder;
			// A row view is inflated only when none is offered for reuse, and its holder is stored
			// in the tag for later calls.
			if (convertView == null) {

				holder = new myViewGroup();

				convertView = mInflater.inflate(R.layout.itemlist, null);
				holder.itemLabel = (TextView) convertView
						.findViewById(R.id.itemLabel);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.itemName);
				convertView.setTag(holder);

			} else {

				holder = (myViewGroup) convertView.getTag();

			}

			holder.itemLabel.setText(myListItem.get(position).get("itemLabel")
					.toString());
			holder.itemName.setText(myListItem.get(position).get("itemName")
					.toString());
			return convertView;
		}
	}

	/**
	 * Caches the two text views of a row so getView does not search for them again.
	 */
	public final class myViewGroup {
		public TextView itemLabel;
		public TextView itemName;

	}
	
	 @Override
     public void onCreate(Bundle savedInstanceState) 
	 {
        // Sets up a full-screen window without a title bar, pauses background music, finds the
        // views and wires the buttons. The player is created only when a network is active.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);	        

        setContentView(R.layout.main);  

        pauseBackgroundMusic(); 

        Log.d(TAG,"-------------onCreate");
        seekBar = (ProgressBar) findViewById(R.id.processBar);
        menuLayout = (LinearLayout)findViewById(R.id.menuLayout);
        speedTextView = (TextView)findViewById(R.id.speedText);
        
        rootLayout = (AbsoluteLayout) findViewById(R.id.rootLayout);
        
        icon_active = (ImageView) findViewById(R.id.icon_active);
        icon_tap = (ImageView) findViewById(R.id.icon_tap);
		icon_left = (ImageView) findViewById(R.id.icon_left);
		icon_right = (ImageView) findViewById(R.id.icon_right);
		vgr_ctrl = new VgrCtrl();

        connectButtons();
        initStringArray();
        
        ConnectivityManager connectivityManager = 
        		(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Without an active network only the closing dialog appears: no player instance is created
        // and ProcessIntent does not run.
        if(activeNetInfo == null)
        {
            showDialog(DIALOG_CLOSE_MESSAGE);
        }
        else
        {
            try
            {
                // Creation errors are ignored, and haveMPInstance is set true either way.
                MediaPlayer.createInstance(mpHandler);
            }
            catch(Exception e){}
        
		    haveMPInstance = true;
            // Same call that setWinSize makes for videoPlayMode 0.
            MediaPlayer.fullscreen(32768);
            
            Intent intent = getIntent();
            ProcessIntent(intent);
        }
    }
    
    String ProcessURL(String url)
    {
        String ret = "";
        char[] ch = new char[1];
        try 
        {
            for(int i=0;i<url.length();i++)
            {
                ch[0] = url.charAt(i);
                if(ch[0] >= 0x0080)
                {
                    String str = new String(ch);
                    ret = ret + URLEncoder.encode(str,"GBK");
                }
                else
                {
                    ret = ret + ch[0];
                }
            }
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    void ProcessIntent(Intent intent)
    {
        // Reads the lists, start index and 3D flag, then picks URL or local mode. With no extras,
        // the test list is used instead.
        Bundle bundle = intent.getExtras();
        if(bundle != null)
        {
            play_pos_list = bundle.getIntegerArrayList("play_pos_list");
            play_list = bundle.getStringArrayList("play_list");
			
            // Bundle.getInt gives 0 when play_pos is missing.
            cur_play_pos = bundle.getInt("play_pos");
            
            try
            {
                mIs3DMode = bundle.getBoolean("is_3d_mode");
            }catch(Exception e){}
            
            String external_way = bundle.getString("external_way");
			// The check ignores case, so "URL_WAY" also selects URL mode.
			if (external_way != null && external_way.equalsIgnoreCase("url_way"))
			{
				this.isHttpMedia = true;
				urlList = bundle.getStringArrayList("url_list");
				// Every URL is escaped in place before anything is played.
				for(int i=0;i<urlList.size();i++)
					urlList.set(i, ProcessURL(urlList.get(i)));
				Log.d(TAG,"urlList[0]="+urlList.get(0));
				
				// The wait dialog stays up until the player reports state 131078.
				ShowWaitDialog();
			} else
			{
			    this.isHttpMedia = false;
				this.dirPath = bundle.getString("directory");
			}
			Log.d(TAG,"play_list[0]="+this.play_list.get(0));
        }
        else 
		{
            // store list and pos
            test_play_list();            
        }        
                
    	// Local lists get a new subtitle view prepared for the current item.
    	if(this.isHttpMedia == false){
    		// A new intent brings a new view, so the one of the list before goes.
    		if (subTitleView != null) {
    			rootLayout.removeView(subTitleView);
    		}
    		subTitleView = new SubtitleView(this, null);
    		prepareSubTitle(dirPath + play_list.get(cur_play_pos));
    		
            // Default box: 1200 px wide at x 80, y 560. getSettingFromDisk then moves it to the
            // saved subTitlePos.
            AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(1200, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 80, 560);
            subTitleView.setLayoutParams(lp);
            subTitleView.setTextColor(sub_para.color);
            subTitleView.setTextSize(sub_para.font);
            subTitleView.setGravity(Gravity.CENTER);
            rootLayout.addView(subTitleView);
    	} else if (subTitleView != null) {
			rootLayout.removeView(subTitleView);
			subTitleView = null;
		}
            
        // Must run after the subtitle view and sub_para exist, because for local lists it writes
        // into both.
        getSettingFromDisk();
        // Playback starts 500 ms later through message 8217, not directly here.
        Message msg = mpHandler.obtainMessage(8217);
        mpHandler.sendMessageDelayed(msg,500);

        // Clears all highlights without restarting the idle timer.
        setImageInTouchMode(-1);
    }
    /**
     * Shows one key icon: 0 left, 1 right, 2 tap. Any other index hides all three.
     */
    void UpdateIconSTS(int index)
	{
		icon_left.setVisibility(View.GONE);
		icon_right.setVisibility(View.GONE);
		icon_tap.setVisibility(View.GONE);
		switch(index)
		{
		case 0:icon_left.setVisibility(View.VISIBLE);
		break;
		case 1:icon_right.setVisibility(View.VISIBLE);
		break;
		case 2:icon_tap.setVisibility(View.VISIBLE);
		break;
		default:break;
		}
	}
    // event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){        
    	// Handles keys in layers: a hidden menu is shown first; with the menu visible, an open
    	// panel takes the key, otherwise the bar does. Keys that get past these reach the
    	// remote-key switch at the end.
    	int clockValue;    
    	// Any key first turns the mouse pointer back on if menu hiding had turned it off.
    	if (mMouseIsHiding) {
    		android.provider.Settings.System.putInt(getContentResolver(), "inputdev.enable.mouse", 1);
    		mMouseIsHiding = false;
    	} 
        AbsoluteLayout clockLayout = (AbsoluteLayout) findViewById(R.id.clockLayout);
        AbsoluteLayout programLayout = (AbsoluteLayout) findViewById(R.id.porgramLayout);
		AbsoluteLayout infoLayout = (AbsoluteLayout) findViewById(R.id.infoLayout);
		AbsoluteLayout settingLayout = (AbsoluteLayout) findViewById(R.id.settingLayout);
		Log.v(TAG, "KeyCode" + keyCode);
        // With the menu hidden, DOWN is swallowed. Other keys show the menu and start the timer,
        // then skip the panel branches and go on to the remote-key switch.
        if(menuLayout.getVisibility()==View.INVISIBLE){
        	if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
        		return true;
        	}
        	else{
        		Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.menuin);
    			menuLayout.setAnimation(inAnim);
    			menuLayout.setVisibility(View.VISIBLE);
    			createMenuLayoutTimer();
    			// Shows the speed text again when the status is 131075.
    			if(MediaPlayer.instance().getStatus()==131075){
    				speedTextView.setVisibility(View.VISIBLE);
    			}
        	}
        }else{
        	// Every key while the menu is visible restarts the 8-second countdown.
        	stopMenuLayoutTimer();
        	createMenuLayoutTimer();

	        if (clockLayout.getVisibility() == View.VISIBLE) {
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
	        		// LEFT is swallowed only when the hour field has focus, and RIGHT only when
	        		// btnClock has focus, so focus cannot leave the panel past those two;
	        		// elsewhere the key moves focus normally.
	        		return clockFocus() == 3;
	        	}
	        	else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
	        	{
	        		return clockFocus() == 0;
	        	}
	        	else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
	        		switch (clockFocus()) {
	        			case 1:
	        				// Up adds one and wraps: seconds and minutes go from "59" to "00",
	        				// hours from "99" to "00".
	        				clockValue = Integer.parseInt(secEdit.getText().toString())+1;
	        				clockValue = clockValue>=60?0:clockValue;
	        				if(clockValue<10){
	        					secEdit.setText("0"+Integer.toString(clockValue));
	        				}else{
	        					secEdit.setText(Integer.toString(clockValue));        					
	        				}
	        				break;
	        			case 2:
	        				clockValue = Integer.parseInt(minEdit.getText().toString())+1;
	        				clockValue = clockValue>=60?0:clockValue;
	        				if(clockValue<10){
	        					minEdit.setText("0"+Integer.toString(clockValue));
	        				}else{
	        					minEdit.setText(Integer.toString(clockValue));        					
	        				}
	        				break;
	        			case 3:
	        				clockValue = Integer.parseInt(hourEdit.getText().toString())+1;
	        				clockValue = clockValue>99?0:clockValue;
	        				if(clockValue<10){
	        					hourEdit.setText("0"+Integer.toString(clockValue));
	        				}else{
	        					hourEdit.setText(Integer.toString(clockValue));        					
	        				}
	        				break;		
	        			default:
	        				break;
	        		}
	        	return true; 
	        	}
	        	
	        	 else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

	        		switch (clockFocus()) {
	        			case 1:
	        				// Down subtracts one and wraps: seconds and minutes go from "00" to
	        				// "59", hours from "00" to "99".
	        				clockValue = Integer.parseInt(secEdit.getText().toString())-1;
	        				clockValue = clockValue<0?59:clockValue;
	        				if(clockValue<10){
	        					secEdit.setText("0"+Integer.toString(clockValue));
	        				}else{
	        					secEdit.setText(Integer.toString(clockValue));        					
	        				}
	        				break;
	        			case 2:
	        				clockValue = Integer.parseInt(minEdit.getText().toString())-1;
	        				clockValue = clockValue<0?59:clockValue;
	        				if(clockValue<10){
	        					minEdit.setText("0"+Integer.toString(clockValue));
	        				}else{
	        					minEdit.setText(Integer.toString(clockValue));        					
	        				}
	        				break;
	        			case 3:
	        				clockValue = Integer.parseInt(hourEdit.getText().toString())-1;
	        				clockValue = clockValue<0?99:clockValue;
	        				if(clockValue<10){
	        					hourEdit.setText("0"+Integer.toString(clockValue));
	        				}else{
	        					hourEdit.setText(Integer.toString(clockValue));        					
	        				}
	        				break;		
	        			default:
	        				break;
	        		}
	        	return true; 
	        	}
	        	
	        	 else if (keyCode == KeyEvent.KEYCODE_BACK) {
	        		clockLayout.setVisibility(View.INVISIBLE);
	        		clockButton.requestFocus();
	        		clockButton.requestFocusFromTouch();
	        		return true;
	            } else {
	        		return false;
	        	}
	        } else if (programLayout.getVisibility() == View.VISIBLE) {
	        	// Left and right are swallowed while the program list is open, and down is
	        	// swallowed from its close button.
	        	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {
	        		return true;
	        	} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && btnProgram.hasFocus()) {
	        		return true;
	        	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
	        		programLayout.setVisibility(View.INVISIBLE);
	        		itemButton.requestFocus();
	        		itemButton.requestFocusFromTouch();
	        		return true;
	            } else {
	        		return false;
	        	}
	        } else if (infoLayout.getVisibility() == View.VISIBLE) {
	        	if (keyCode == KeyEvent.KEYCODE_BACK) {
	        		infoLayout.setVisibility(View.INVISIBLE);
	        		infoButton.requestFocus();
	        		infoButton.requestFocusFromTouch();
	        		return true;
	            } else {
	        		// All four arrow keys are swallowed while the info panel is open.
	        		return keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
	        				|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
	        	}
	        } else if (settingLayout.getVisibility() == View.VISIBLE) {
	         	// Left and right change the value of the selected settings row through
	         	// changeSetting.
	         	switch(keyCode){
	        	case KeyEvent.KEYCODE_DPAD_RIGHT:
	             	changeSetting(1);
	            	return true;
	        	case KeyEvent.KEYCODE_DPAD_LEFT:
	        		changeSetting(-1);
	            	return true;        	
	        	case KeyEvent.KEYCODE_BACK:
	        		settingLayout.setVisibility(View.INVISIBLE);
	                settingButton.requestFocus();
	                settingButton.requestFocusFromTouch();
	                saveSettingToDisk();
	                return true;
	        	case KeyEvent.KEYCODE_DPAD_DOWN:
	        		// Down is swallowed only when the settings close button has focus.
	        		return btnSetting.hasFocus();
	        	default:
	        		return false;
	        	}
	        } else {
	        	switch (keyCode) {
	        	case KeyEvent.KEYCODE_BACK:
	        	{
	            	// Back from the bar stops vgr_ctrl and finishes the activity.
	            	if (vgr_ctrl != null) 
	            	{
	            		vgr_ctrl.vgr_stop();
	            	}
	        		finish();
	        		super.onKeyDown(keyCode, event);
	        		return false;
	        	}
	        	case KeyEvent.KEYCODE_DPAD_DOWN:
	        	{
	    			// Down on the bar hides the menu at once, doing the same work as the idle
	    			// timer.
	    			setImageInTouchMode(-1);
	        		if (speedTextView.getVisibility() == View.VISIBLE) {
	        			speedTextView.setVisibility(View.INVISIBLE);
	        		}
	    			Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.menuout);
	    			menuLayout.setAnimation(inAnim);
	    			menuLayout.setVisibility(View.INVISIBLE);
	    			
	                stopMenuLayoutTimer();
	                
	    			if (!mMouseIsHiding) {
						android.provider.Settings.System.putInt(getContentResolver(), "inputdev.enable.mouse", 0);
						mMouseIsHiding = true;
					}
	        		return true;
	        	}
	        	default:
	        		break;
	        	}
	        }
        }

        // Remote keys 100 to 102 run rewind, forward and play/pause and show a matching icon for
        // one second; 106 and 107 show and hide icon_active. The method returns false, so the
        // event is not consumed.
        switch (keyCode) {
               case 100 : {
                   UpdateIconSTS(0);
                   icon_hide_count = 0;
                   timer_handler.postDelayed(timer_runnable, 1000 * 1);
                   DoBackButton();
                   break;
               }
            case 101 : {
                UpdateIconSTS(1);
                icon_hide_count = 0;
                timer_handler.postDelayed(timer_runnable, 1000*1);
                DoForwardButton();
                break;
            }
            case 102 : {
                UpdateIconSTS(2);
                icon_hide_count = 0;
                timer_handler.postDelayed(timer_runnable, 1000*1);
                DoPlayButton();
                break;
            }
            case 106 : icon_active.setVisibility(View.VISIBLE);break;
            case 107 : icon_active.setVisibility(View.GONE);break;
            
            default : break;
        }
        return false;
    }
    /**
     * Stops playback and finishes the activity.
     */
    private void exitActivity(){
    	fastSpeed = 0;
    	MediaPlayer.instance().stopVideo();
		finish();
	}
    
	/**
	 * Applies colour 0 white, 1 yellow or 2 blue to sub_para and to the view, and returns its
	 * label. Any other value changes nothing and returns null.
	 */
	private String setSubTitleColor(){
		String temp = null;
		switch (subTitleColor) {
		case 0:
			sub_para.color = Color.WHITE;
			subTitleView.setTextColor(sub_para.color);
			temp = getResources().getString(R.string.subwhite);
			break;
		case 1:
			sub_para.color = Color.YELLOW;
			subTitleView.setTextColor(sub_para.color);
			temp = getResources().getString(R.string.subyellow);
			break;
		case 2:
			sub_para.color = Color.BLUE;
			subTitleView.setTextColor(sub_para.color);
			temp = getResources().getString(R.string.subblue);
			break;
		}
		return temp;
	}
	
	/**
	 * Applies font size 36, 24 or 20 for subTitleSize 0, 1 or 2 and returns its label. Any other
	 * value returns null.
	 */
	private String setSubTitleSize(){
		String temp = null;
		switch (subTitleSize) {
		case 0:
			sub_para.font = 36;
			subTitleView.setTextSize(sub_para.font);
			temp = getResources().getString(R.string.bigsize);
			break;
		case 1:
			sub_para.font = 24;
			subTitleView.setTextSize(sub_para.font);
			temp = getResources().getString(R.string.midsize);
			break;
		case 2:
			sub_para.font = 20;
			subTitleView.setTextSize(sub_para.font);
			temp = getResources().getString(R.string.smallsize);
			break;
		}
		return temp;
	}
	
	/**
	 * Centres the video window on a 1280x720 area. Example for a 640x360 video: mode 1 gives
	 * 640x360 at (320,180), mode 2 gives 320x180 at (480,270), mode 3 gives 960x540 at (160,90),
	 * and mode 4 gives 1280x720 at (0,0).
	 */
	private void setWinSize(){
		MediaInfo mediaInfo = (MediaInfo) MediaPlayer.instance().getMetaInfo();
		if(mediaInfo != null){
			int width = mediaInfo.getVideoTracks()[0].getVideoWidth(); // get width
			int height = mediaInfo.getVideoTracks()[0].getVideoHeight();
			switch (videoPlayMode) {
			case 0:
				MediaPlayer.fullscreen(32768);
				break;
			case 4:
				MediaPlayer.setVideoWin((1280-width*2)/2,(720-height*2)/2,width*2,height*2);
				break;
			case 3:
				MediaPlayer.setVideoWin((1280-(width/2+width))/2,(720-(height/2+height))/2,width/2+width,height/2+height);
				break;
			case 2:
				MediaPlayer.setVideoWin((1280-width/2)/2,(720-height/2)/2,width/2,height/2);
				break;
			case 1:
				MediaPlayer.setVideoWin((1280-width)/2,(720-height)/2,width,height);
				break;
			default:
				break;
			}
		}		
	}
	
	/**
	 * Steps the value of the selected settings row by direction, which is +1 or -1, rewrites that
	 * row's label and applies the change. Rows 4 and 8 do not change this way.
	 */
	private void changeSetting(int direction) {
		TextView settingText = null;
		final ListView settingList = (ListView) findViewById(R.id.settingList);
		// The track count is refreshed from metadata on each call; without metadata the previous
		// count is kept.
		MediaInfo mediaInfo = (MediaInfo) MediaPlayer.instance().getMetaInfo();
		if(mediaInfo != null)
			audioTrackCount = mediaInfo.getAudioTracks().length;
		switch (settingSelPos) {
		case 0:
			// Wraps over 0 to 3: right from 3 gives 0, and left from 0 gives 3.
			circleMode += direction;			
			if (circleMode < 0) {
				circleMode = 3;
			} else if (circleMode > 3) {
				circleMode = 0;
			}
			settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
					R.id.settingText);
			settingText.setText(circleModeText[circleMode]);
			break;
		case 1:
			videoPlayMode += direction;
			if (videoPlayMode < 0) {
				videoPlayMode = 4;
			} else if (videoPlayMode > 4) {
				videoPlayMode = 0;
			}
			settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
					R.id.settingText);
			settingText.setText(videoPlaySize[videoPlayMode]);
			setWinSize();			
			break;
		case 2:
			// Acts only when there is more than one track, and passes the uid of the chosen track
			// to the player.
			if(audioTrackCount > 1){
			audioTrack += direction;			
				if (audioTrack < 0) {
					audioTrack = audioTrackCount-1;
				} else if (audioTrack >= audioTrackCount) {
						audioTrack = 0;
				}
				settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
						R.id.settingText);
				settingText.setText(getResources().getString(R.string.yinguipindao) + 
						Integer.toString(audioTrack + 1));
				MediaPlayer.instance().setAudioTrack(mediaInfo.getAudioTracks()[audioTrack].getUid());
			}
			break;
		case 3:
			if(isHttpMedia == false)
			{
				if(sub_para != null && sub_para.totalnum > 0)
				{
					// Cycles from 0 to totalnum, where totalnum means off. Example with totalnum
					// 2: 0, 1, 2 (off), then 0 again; left from 0 goes to 2, which is off.
					subTitleCur = sub_para.curid;
					subTitleCur += direction;
					if (subTitleCur < 0){
						subTitleCur = sub_para.totalnum;
					}
					else if (subTitleCur > sub_para.totalnum){
						subTitleCur = 0;
					}
					sub_para.curid = subTitleCur;						
					settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
							R.id.settingText);
					if(subTitleCur != sub_para.totalnum){	
						sub_para.sub_id = subManager.getSubID(sub_para.curid);						
						openFile(sub_para.sub_id);
						subTitleView.setVisibility(View.VISIBLE);
						settingText.setText(getResources().getString(R.string.subtitlecur) +
								Integer.toString(subTitleCur + 1));
					}
					else{
						// Turning subtitles off hides the view but keeps the loaded subtitle.
						subTitleView.setVisibility(View.INVISIBLE);
						settingText.setText(getResources().getString(R.string.offsubtitle));
					}
				}
				
			}
			break;
		case 5:
			if(isHttpMedia == false){
				subTitleSize += direction;
				settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
						R.id.settingText);
				if (subTitleSize < 0) {
					subTitleSize = 2;
				} else if (subTitleSize > 2) {
					subTitleSize = 0;
				}
				settingText.setText(setSubTitleSize());		
			}		
			break;
		case 6:
			if(isHttpMedia == false){
				subTitleColor += direction;
				settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
						R.id.settingText);
				if (subTitleColor < 0) {
					subTitleColor = 2;
				} else if (subTitleColor > 2) {
					subTitleColor = 0;
				}	
				settingText.setText(setSubTitleColor());
			}			
			break;
		case 7:
			if(isHttpMedia == false){
				// Clamps at the ends of the list instead of wrapping. Example: index 4 (0 ms)
				// stepped right becomes 5, which is 500 ms and shows "0.5s"; stepping right from
				// index 8 stays at 8.
				SubtitleTimeListCur += direction;
				if(SubtitleTimeListCur < 0)
					SubtitleTimeListCur = 0;
				if(SubtitleTimeListCur >= SubtitleTimeList.length)
					SubtitleTimeListCur = SubtitleTimeList.length - 1;
				subTitleTime = SubtitleTimeList[SubtitleTimeListCur];
				settingText = (TextView) settingList.getChildAt(settingSelPos).findViewById(
						R.id.settingText);
				settingText.setText(String.format("%1$.1f", (float)subTitleTime/1000) + "s");
				subTitleView.setDelay(subTitleTime);			
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads back the panel's choices that do not belong to one file. For local files the subtitle
	 * view gets them as the panel gives them.
	 */
	private void getSettingFromDisk(){
		// Each key falls back to the value already held, so a first run keeps the defaults.
		SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
		circleMode = settings.getInt("circleMode", circleMode);
		subTitleSize = settings.getInt("subTitleSize", subTitleSize);
		subTitleColor = settings.getInt("subTitleColor", subTitleColor);
		SubtitleTimeListCur = settings.getInt("SubtitleTimeListCur", SubtitleTimeListCur);
		// The saved value is an index, and the delay is looked up from SubtitleTimeList.
		subTitleTime = SubtitleTimeList[SubtitleTimeListCur];
		subTitlePos = settings.getInt("subTitlePos", subTitlePos);
		// The subtitle view exists only for local lists, so it is updated only then.
		if(isHttpMedia == false){
			setSubTitleSize();
			setSubTitleColor();
			subTitleView.setDelay(subTitleTime);
			subTitleView.setLayoutParams(new AbsoluteLayout.LayoutParams(1200, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 80, subTitlePos));
		}
	}
	private void saveSettingToDisk(){
		// Writes the same five keys that getSettingFromDisk reads, synchronously through commit.
		getSharedPreferences(TAG, MODE_PRIVATE).edit()
			.putInt("circleMode", circleMode)
			.putInt("subTitleSize", subTitleSize)
			.putInt("subTitleColor", subTitleColor)
			.putInt("SubtitleTimeListCur", SubtitleTimeListCur)
			.putInt("subTitlePos", subTitlePos)
			.commit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "onConfigurationChanged" + newConfig);
	}
    
	/**
	 * Cancels both timers, then stops and destroys the player once. Clearing haveMPInstance makes
	 * mpHandler drop later messages, and errors during release are swallowed.
	 */
	private void DoRelease()
	{
        if(myTimer != null)
        {
        	myTimer.cancel();
        }
        myTimer = null;
        stopMenuLayoutTimer();
        if(this.haveMPInstance)
        {
            try
            {
    			MediaPlayer.instance().stopVideo();
    			MediaPlayer.destroyInstance();
            }
            catch(Exception e){}
			this.haveMPInstance = false;
		}
	}
	
    @Override
    public void onDestroy()
    {
        // Only logs; release work happens in onStop.
        Log.d(TAG,"-------------onDestroy");    
        super.onDestroy();
    }
    
    public void play_rate(int i_direction)
    {
        // Worked steps: forward from 0 gives 1, 2, 3, then (3+1) % 4 = 0, back to normal speed.
        // Back from 0 gives -1, -2, -3, then -4 % 4 = 0, because Java's remainder keeps the sign.
        // Pressing back at speed 2 gives 1, which is still forward at 2x with both flags set.
        int timeOffset = 0;    	
		if(i_direction == 1)
		{
			fastSpeed++;
			fastSpeed %= 4;
			forwardTrue = true;
		}
		else
		{
			fastSpeed--;
			fastSpeed %= 4;
			backTrue = true;
		}
		
		// Magnitudes 1, 2 and 3 map to rates 2, 4 and 8 and to their speed labels.
		switch (fastSpeed) {
			case -3:
			case 3:
				timeOffset = 8;
				speedTextView.setText(getResources().getString(R.string.eightspeed));
				break;
			case -2:
			case 2:
				timeOffset = 4;
				speedTextView.setText(getResources().getString(R.string.fourspeed));
				break;
			case -1:
			case 1:
				timeOffset = 2;
				speedTextView.setText(getResources().getString(R.string.twospeed));
				break;
			case 0:
				timeOffset = 0;
				break;
		}
		
		if (fastSpeed == 0)
		{
			speedTextView.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(speedTextView.getVisibility()==  View.INVISIBLE)
			{
				speedTextView.setVisibility(View.VISIBLE);
			}
		}
		// Speed 0 cancels the ticker, clears both flags and resumes normal playback.
		if(fastSpeed == 0)
		{
			if(myTimer != null)
		        {
		        	myTimer.cancel();
		        }
			myTimer = null;
			fastSpeed = 0;
			forwardTrue = false;
			backTrue = false;
			MediaPlayer.instance().fastforward(0);
			bPlaying = true;
			playButton.setImageResource(R.drawable.pause_1);
		}
		else
		{
			
			// While in trick play the bar shows the play image, the ticker runs, and the sign of
			// fastSpeed chooses fastforward or fastrewind with the rate.
			bPlaying = false;
			playButton.setImageResource(R.drawable.play_1);
			setAutoBar();
			if(fastSpeed > 0)
			{
				MediaPlayer.instance().fastforward(timeOffset);
			}
			else
			{
				MediaPlayer.instance().fastrewind(timeOffset);
			}			
		}
    }
    	
	/**
	 * Starts the ticker if none is running. Its first run is immediate and then every second, and
	 * it posts only while fastSpeed is nonzero. It keeps running until something cancels it.
	 */
	public void setAutoBar()
    {
		if(myTimer == null)
		{
			myTimer = new Timer();
			TimerTask task = new TimerTask(){
				public void run() {
					if(fastSpeed!=0)
					{
						Message msg = new Message();
						msg.what = OSD_HIDE_TIMER;
						progressHandler.sendMessage(msg);
					}
				}
			};
			myTimer.schedule(task, 0, 1000);
		}
    }
	
    @Override
    protected void onNewIntent(Intent intent) 
    {
        Log.d(TAG,"-------------onNewIntent");
	    // Releases the old player, creates a new one bound to the same handler, and loads the new
	    // list. There is no network check here.
	    DoRelease();
	    
        try
        {
            MediaPlayer.createInstance(mpHandler);
            
        }
        catch(Exception e){}
        
		this.haveMPInstance = true;
		MediaPlayer.fullscreen(32768);
		ProcessIntent(intent);
        super.onNewIntent(intent);
	}
    
    @Override
    protected void onStop()
    {
        Log.d(TAG,"-------------onStop");
        // Restores the mouse, releases the player, stops vgr_ctrl, leaves 3D mode and unbinds,
        // then finishes and kills the process, so the activity never lives on in the background.
        if (mMouseIsHiding) {
    		android.provider.Settings.System.putInt(getContentResolver(), "inputdev.enable.mouse", 1);
    		mMouseIsHiding = false;
    	}
        DoRelease(); 
        if (vgr_ctrl != null) 
        {
        	vgr_ctrl.vgr_stop();
        }
        if (mIs3DMode) {
        	close3d();
            if (myUartService != null) {
            	unbindService(open3dConnection);
            }
        	mIs3DMode = false;
        }
        super.onStop();        
      	finish();
        android.os.Process.killProcess(android.os.Process.myPid());    	
    }
    
    @Override
    protected void onStart()
    {
        // Starts vgr_ctrl, creates a player if none is held, and enters 3D mode. This also covers
        // a launch where onCreate skipped creation because there was no network.
        super.onStart();
        if (vgr_ctrl != null) 
        {
        	vgr_ctrl.vgr_start();
        }
        if(this.haveMPInstance == false)
        {
            try
            {
                MediaPlayer.createInstance(this.mpHandler);
            }
            catch(Exception e){}
            
            this.haveMPInstance = true;
            MediaPlayer.fullscreen(32768);
        }
        if (mIs3DMode) {
        	open3d();
        }
    }
    
    /**
     * Asks the platform music service through a broadcast to pause its playback.
     */
    public void pauseBackgroundMusic(){
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
    }
    
  	/**
  	 * Null until the service connects and again after it disconnects.
  	 */
  	private MyUartService myUartService;
  	
  	/**
  	 * The first call binds the service, and the connection callback sends 5. Later calls send 5
  	 * directly.
  	 */
  	void open3d() {
		if (myUartService == null){
			Intent i = new Intent("com.eltavan.uartservice.UartService");    
			bindService(i, open3dConnection, Context.BIND_AUTO_CREATE);
		}else {
			try {			
				myUartService.sendData(5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Sends 4 to the service, but only if it is bound.
     */
    void close3d() {
  	  if (myUartService != null) {
        try {
      	  myUartService.sendData(4);
        }catch (Exception e) {
          e.printStackTrace(); 
        }
  	  }
    }
    
    ServiceConnection open3dConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The interface is stored first so open3d and close3d can use it later.
        myUartService = MyUartService.Stub.asInterface(service);
        if(myUartService == null){
    		return;
    	}
        // ret starts at 0, so at least one send happens. The loop runs inside the connection
        // callback on the main thread.
        int ret = 0;
        try {
        	// repeat until the service acknowledges with 11
        	while(ret != 11)
        	{
        		ret = myUartService.sendData(5); 
        	}
	} catch (Exception e) {
		e.printStackTrace();
	}
    }  
    public void onServiceDisconnected(ComponentName name) {
    	// Cleared so that the next open3d call binds again.
    	myUartService = null;
    }
  	};
}
