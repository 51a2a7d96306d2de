/*
 * Plays numbered MP3 assets one at a time, with play/pause, previous and next buttons and a seek
 * bar that shows the position in whole seconds. A TrackList holds the current track number and the
 * play status, and every handler here reads and changes it. init() builds a new MediaPlayer for
 * the current number and starts it at once when the status is PLAY, so a track change keeps
 * playing. The activity is itself the Runnable posted to the Handler: it moves the seek bar once a
 * second until removeCallbacks stops it. When a track finishes, playback moves to the next one,
 * and it stops after the last.
 */
package zenrero.okutan_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

/**
 * The activity is its own click, seek bar, completion and Runnable listener, so `this` is what
 * gets posted to and removed from the handler.
 */
public class MainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,Runnable,MediaPlayer.OnCompletionListener{

	private final static String TAG="MainActivity";
    /**
     * Null until the first init() and again after onDestroy; each track change replaces it with a
     * new player.
     */
    private MediaPlayer mp;
    private Handler handler;
    private TrackList trackList;
    private AdView mAdView; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        ImageButton infoButton = (ImageButton) findViewById(R.id.imgbtn_info);
        infoButton.setOnClickListener( this );
        ImageButton playButton = (ImageButton) findViewById(R.id.imgbtn_play);
        playButton.setOnClickListener( this );
        ImageButton nextButton = (ImageButton) findViewById(R.id.imgbtn_next);
        nextButton.setOnClickListener( this );
        ImageButton prevButton = (ImageButton) findViewById(R.id.imgbtn_prev);
        prevButton.setOnClickListener( this );
        
        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener( this );
        
        //Assets内にあるトラックリストファイルのデータを読み込み
        trackList = new TrackList(this);        
        
        // If the track list fails to load, the activity closes; finish() only schedules this, so
        // the setup below still runs.
        if ( trackList.getErrFlg() ) {
        	finish();
        }
        
        //シークバー用ハンドラの作成
        handler = new Handler();
    	// 広告表示準備
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
    }

    /*インスタンスの初期化
     * */    
    private void init() {
        try {
        	// The first call creates the player; later calls stop, reset and release the old one
        	// before creating another, so only one player holds the audio.
        	if ( mp == null ) {
        		mp = new MediaPlayer();
        	} else {
        		
        		mp.stop();
        		mp.reset();
        		mp.release();
        		mp = new MediaPlayer();
        	}
        	
			// The asset name is the unpadded track number plus ".mp3"; for example, track 3 opens
			// "3.mp3".
			AssetFileDescriptor afd = getAssets().openFd(trackList.getCurrentNumString(false) + ".mp3");
			// The offset and length mark where the asset's bytes start and end within the
			// descriptor's file, so both are passed along with it.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare() blocks until the player is ready, so getDuration() below returns a valid
			// length.
			mp.prepare();
			
			// リスナーのセット
			mp.setOnCompletionListener( this );

			//トラックが切り替わったときも再生中だったら再生開始
			if ( trackList.getStatus() == TrackList.STATUS_PLAY ) {
				Log.d("okutan_free","再生中なのですぐに再生開始");
				mp.start();
				// シークバー処理用のハンドラ処理の登録
				handler.post( this );
			}
					
		} catch (IOException e) {
			// On a read failure a toast is shown and the activity closes; the return skips the
			// title and seek bar updates.
			Toast.makeText(this, "mp3ファイルの読込に失敗しました", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

        //再生中のトラック名を変更する
        TextView trackNameView=(TextView)findViewById(R.id.trackTitletextView);
        trackNameView.setText(trackList.getCurrentTrackName());
        
        //seekbar関連の初期設定
        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar1);
        // The seek bar counts whole seconds; for example, a 185400 ms track gives a maximum of
        // 185.
        seekBar.setMax(mp.getDuration()/1000);
        seekBar.setProgress(0);        
    }
    
    /* (非 Javadoc)
     * ボタン操作時の振り分け処理
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgbtn_info:
        	tapInfoBtn();     
        	break;
        case R.id.imgbtn_next:
        	tapNextBtn();
            break;
        case R.id.imgbtn_play:
        	tapPlayBtn();
        	break;
        case R.id.imgbtn_prev:
        	tapPrevBtn();     
        	break;
        default:
            break;
        }
    	
    }
    
    /* 
     * INFOボタンタップ時の処理    
     * */
    private void tapInfoBtn() {
    	
    	Intent intent = new Intent(getApplication(), InfoActivity.class);
        startActivity(intent);		
    }
    
    /* 
     * PLAYボタンタップ時の処理    
     * */
    private void tapPlayBtn() {
    	
    	// mp stays null until onStart has run init() for the first time.
    	if (mp == null) {
			Log.d("okutan_free", "mp is null");
		} else {
			Log.d("okutan_free", "now status " + trackList.getStatus());
			
			
			// mpの再生状態に応じて処理を変える	
			if ( trackList.getStatus() == TrackList.STATUS_STOP) {
				trackList.setStatus(TrackList.STATUS_PLAY); 
				// 再生開始
				Log.d("okutan_free", "mp play start");
				mp.start();
				// Each start or resume posts the seek bar refresh through a fresh Handler.
				handler = new Handler();
				handler.post(this);
				
				
				// ボタン表示をストップボタンにする
				ImageButton imgbtn = (ImageButton) findViewById(R.id.imgbtn_play);
				imgbtn.setImageResource(R.drawable.btn_stop);

			} else if ( trackList.getStatus() == trackList.STATUS_PLAY) {
				trackList.setStatus(TrackList.STATUS_BLEAK); 
				// 一時停止
				Log.d("okutan_free", "mp break");
				mp.pause();
				// 再開時は新しいハンドラで登録し直すので、ここでシークバーの更新を止める
				handler.removeCallbacks(this);
				ImageButton imgbtn = (ImageButton) findViewById(R.id.imgbtn_play);
				imgbtn.setImageResource(R.drawable.btn_play);

			} else if ( trackList.getStatus() == trackList.STATUS_BLEAK) {
				trackList.setStatus(TrackList.STATUS_PLAY); 
				// 再生再開
				mp.start();
				handler = new Handler();
				handler.post(this);
				// ボタン表示をストップボタンにする
				ImageButton imgbtn = (ImageButton) findViewById(R.id.imgbtn_play);
				imgbtn.setImageResource(R.drawable.btn_stop);

			}

		}    	
    }
	/* 
     * PREVボタンタップ時の処理
     * */
    private void tapPrevBtn() {
		if (mp != null) {
			Log.d("okutan_free", "now status " + trackList.getStatus());
			// mpの再生状態と、現在の再生経過ミリ秒数を元に処理を変える
			if (( trackList.getStatus() == trackList.STATUS_PLAY && mp.getCurrentPosition() > 1*1000 )
			 || ( trackList.getStatus() != trackList.STATUS_PLAY && mp.getCurrentPosition() != 0)){
				
				// 再生位置が先頭でない場合は、再生時間をリセットする
				SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar1);
				seekBar.setProgress(0);
				mp.seekTo(0);
			} else if (trackList.getCurrentNum() == 1) {
				// 現在の曲が先頭の場合は何もしない
				Log.d("okutan_free", "先頭トラックなので何もしない");
			} else {
				// 再生位置が先頭の場合は、前のトラックに切り替える
				trackList.setCurrentNum(trackList.getCurrentNum() - 1);
				// Stops the refresh before init() swaps the player; init() posts it again only if
				// the status is PLAY.
				handler.removeCallbacks(this);
				init();
			}
		}     	
    }    	
    /* NEXTボタンタップ時の処理
     * */
    private void tapNextBtn() {
		Log.d("okutan_free", "tapNextBtn");
		// 次のトラック(インスタンスの初期化＆再生)

		if (trackList.getCurrentNum() == trackList.getMaxNum()) {
			Log.d("okutan_free", "終端トラックなのでトラック1を設定する");
			trackList.setCurrentNum(1);
		} else {
			trackList.setCurrentNum(trackList.getCurrentNum() + 1);

		}

		// The old refresh is cancelled first because init() releases the player that run() reads.
		handler.removeCallbacks(this);
		init();		
    }     	

	/* (非 Javadoc)
     * SeekBer関連処理
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
    	// Only logs; the actual seek happens when the user releases the thumb.
    	Log.d("okutan_free","seekbar changed:"+progress);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
    	Log.d("okutan_free","seekbar touch");

    	// Stops the one-second refresh while dragging, so run() does not move the thumb out from
    	// under the finger.
    	handler.removeCallbacks(this);
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
    	Log.d("okutan_free","seekbar stop");
    	// The refresh resumes only while playing; when paused the thumb stays where it was
    	// dropped.
    	if ( trackList.getStatus() == TrackList.STATUS_PLAY){
    		handler.post(this);
    	}
    	if (mp!=null) {
        	// Progress is in seconds and seekTo takes milliseconds; for example, 42 becomes 42000.
        	mp.seekTo(seekBar.getProgress()*1000);
    	}
    	
	}
    	 @Override
    /*
     * onCreateからActivityが起動する
     */
   	protected void onStart() {
		 super.onStart();
		
		 //初回起動時はトラックを初期化し、再生中であればシークバーの更新を再開する
		 if ( trackList.getStatus() == TrackList.STATUS_INIT) {
			 // INIT holds only until this first call, so the first track loads once; a later
			 // onStart, for example after returning from the info screen, keeps the current
			 // player.
			 init();
			 trackList.setStatus(TrackList.STATUS_STOP);
		 } else if ( trackList.getStatus() == TrackList.STATUS_PLAY ) {
			 // Restarts the refresh that onPause removed.
			 handler.post( this );
		 }
	} 	

   	@Override
   	/*
   	 * 異なるアプリ起動時などのOnPause処理
   	 */
	protected void onPause() {
		Log.d("okutan_free","onPause");
		super.onPause();
       
        //シークバーの位置更新用ハンドラの処理停止
    	if ( handler != null ) {
    		// Stops the refresh while the activity is hidden; playback itself goes on.
    		handler.removeCallbacks(this);
    	}
	}
    
    @Override
	protected void onStop() {
		Log.d("okutan_free","onStop");
		super.onStop();

	}
	@Override
	protected void onDestroy() {
    	Log.d("okutan_free","onDestroy");
		super.onDestroy();
		// Stops the player if it is still playing, then releases it and clears the field.
		if ( mp != null ) { 
	    	Log.d("okutan_free","mp release");
			if ( mp.isPlaying() ) mp.stop();
    		mp.release();
    		mp=null;
		}
	}
	@Override
	public void run() {
    	   	
    	// Reads the current position, moves the thumb, and reposts itself one second later; the
    	// loop only ends when removeCallbacks is called, and it reads mp, which must not be null.
    	SeekBar seekBar=(SeekBar)findViewById(R.id.seekBar1);
    	seekBar.setProgress(mp.getCurrentPosition()/1000);
    	handler.postDelayed(this,1000);
	}
    
    /**
     * Positive closes the activity; negative sends the task to the background and leaves the
     * player running.
     */
    class BackKeyDialogClick implements DialogInterface.OnClickListener{
    	@Override
    	public void onClick(DialogInterface dialog,int which) {
    		switch(which) {
    		case DialogInterface.BUTTON_POSITIVE:
    			//終了ボタン
    			finish();
    			break;
    		case DialogInterface.BUTTON_NEGATIVE:
    			//Homeへ移行
    			moveTaskToBack(true);
    			break;
    		}
    	}
    }    
	
	/* 音声再生中のバックキー無効化処理
	 * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here (true); other keys fall through to the default handling
        // below.
        boolean ret=true;
        //キーの判定
        switch(keyCode)
        {
        //BACKキー押下時の処理
        case KeyEvent.KEYCODE_BACK:
        	Log.d("okutan_free","ontap KEYCODE_BACK");
        	// While playing, Back asks whether to quit or keep playing in the background;
        	// otherwise it closes the activity.
        	if ( trackList.getStatus() == trackList.STATUS_PLAY ) {
        		//再生中であれば、ダイアログボックスを表示する
        		Log.d("okutan_free","ダイアログ表示");
        		AlertDialog.Builder dl =new AlertDialog.Builder(this);
        		dl.setTitle("選択してください");
        		dl.setMessage("音声が再生中です、バックグラウンドで再生し続けますか？");
        		dl.setPositiveButton("終了する",new BackKeyDialogClick());
        		dl.setNegativeButton("再生を続ける", new BackKeyDialogClick());
        		dl.show();
        		
        		return ret;
        		
        	} else {
        		//再生中でなければ、アプリ終了
        		finish();
        		return ret;
        	}        
        	
        //上記以外は既定の処理
        default:
        	break;
        }

        ret=super.onKeyDown(keyCode,event);
        return ret;
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("okutan_free", "mp onCompletion");
		// The status is still PLAY here, so tapNextBtn's init() starts the next track at once.
		// After the last track the player stops and the button shows play again.
		if (trackList.getCurrentNum() != trackList.getMaxNum()) {
			// 最終トラックでなければ、次のトラックを再生する
			tapNextBtn();
		} else {
			// 最終トラックが終わったら停止状態に戻し、シークバーの更新を止める
			trackList.setStatus(TrackList.STATUS_STOP);
			handler.removeCallbacks(this);
			ImageButton imgbtn = (ImageButton) findViewById(R.id.imgbtn_play);
			imgbtn.setImageResource(R.drawable.btn_play);
		}
	}
	
}
