/*
 * Loads track titles from the tracklist.txt asset, one title per line, and holds the current
 * 1-based track number and play status that MainActivity reads and sets. The number of lines read
 * becomes the maximum track number. A load failure sets an error flag instead of throwing. It also
 * formats second counts as mm:ss.
 */
package zenrero.okutan_free;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TrackList {

    private ArrayList<String> trackList; 
    private boolean err_flg;
    private int currentNum;
    private int status;
    private int max_track_num;
    /**
     * Play states; BLEAK means paused, and STATUS_INIT marks a list whose first track has not yet
     * been loaded.
     */
    public static final int STATUS_STOP=0;
    public static final int STATUS_PLAY=1;
    public static final int STATUS_BLEAK=2;
    public static final int STATUS_INIT=3;
    private Context context;
    
    /**
	 * コンストラクタ
	 */
	public TrackList(Context _context) {
		context = _context;
		
		Log.d("okutan_free","TrackList コンストラクタ");	
		
		err_flg = false;	
		if ( !initTracklistData() ) err_flg = true;
		// INIT, as opposed to STOP, tells MainActivity.onStart to load the first track exactly
		// once.
		status = STATUS_INIT; // ここはわざとSTATUS_STOPと区別する
		currentNum = 1;
		
	}
	
	public boolean getErrFlg() {
		return err_flg;
	}
	
	public int getMaxNum(){
		return max_track_num;
	}
	
	public int getCurrentNum() {
		return currentNum;
	}
	
	public void setCurrentNum(int _currentNum) {
		this.currentNum = _currentNum;
	}
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int _status) {
		this.status = _status;
	}
	
	//数値をトラック番号へ直す
	public String getCurrentNumString(boolean zerofil_flg) {
		if (zerofil_flg) {
			//2桁で０埋めする
			return(String.format("%1$02d",currentNum));
		} else {
			return(String.valueOf(currentNum));
		}
	}

	//カレントトラック名を返す
	public String getCurrentTrackName() {
	
		if ( trackList == null ) {
			return("");
		}
	
		// Turns the 1-based track number into a list index, so line n of tracklist.txt names track
		// n.
		return (trackList.get(currentNum-1));
	}



	//秒数を「分:秒」形式の表現に変換する
	public String transPlayTime(int _time) {
		// For example, 185 seconds gives 3 and 5, printed as "03:05"; more than 99 minutes prints
		// three or more digits.
		int munite=_time / 60;
		int second=_time % 60;
		return(String.format("%1$02d",munite)+":"+ String.format("%1$02d",second));
	}
	
	//トラックの全体時間を得る
	public String getTrackTime(MediaPlayer mp) {
		return(transPlayTime(mp.getDuration()/1000));
	}
	//現在の再生時間を得る
	public String getPlayingTime(MediaPlayer mp) {

		return(transPlayTime(mp.getCurrentPosition()/1000));

	}	

    private boolean initTracklistData() {


        boolean result = true;		
		trackList = new ArrayList<String>();
	    try {
	    	InputStream is =   context.getResources().getAssets().open("tracklist.txt");
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    	
	    	String line = null;
	    	// Every line counts as a track, including empty ones.
	    	while ((line = reader.readLine()) != null) {
	    		trackList.add(line);	    		
	    	}
	    	reader.close();
	    	
	    } catch (Exception e) {
	    	// On any exception the method returns early, so max_track_num is never assigned and
	    	// stays 0.
	    	Toast.makeText(context, "トラックリストファイルの読込に失敗しました", Toast.LENGTH_LONG).show();
	    	return(false);	        
	    }	
	    max_track_num=trackList.size();
	    return(result);
    }
}
