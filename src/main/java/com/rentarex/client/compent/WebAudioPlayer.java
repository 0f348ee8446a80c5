/*
 * An inline audio player view with a seek bar, a play button and an info text, all taken from its
 * inflated children in onFinishInflate. That method must therefore run before any click. A
 * three-state field, stop, play or pause, decides what each button press does. MediaPlayer
 * callbacks keep the seek bar and the text in step: position on buffering updates, duration on
 * prepare, and a reset to stopped on completion. The public pause and resume let a host suspend
 * playback and later undo only the pause it caused itself.
 */
package com.rentarex.client.compent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentarex.client.ui.compent.items.R;
import com.rentarex.client.ui.compent.items.util.Log;
import com.rentarex.client.ui.compent.items.util.Util;

public class WebAudioPlayer extends RelativeLayout 
        implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, 
        MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener , MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    
    SeekBar mSeekBar;
    Button mBtnPlayControl;
    private MediaPlayer mediaPlayer; // 定义一个MediaPlayer对象 
    private String mWebAudioUrl; // 定义一个字符串对象储存网络路径 
    private Handler mHandler; // 定义一个Handler对象 
    /**
     * This is the last known playback position in milliseconds, in the same units as the seek bar,
     * whose max is the track duration. While paused, it is the position that _resume seeks to.
     */
    private int mPlayPosission;
    TextView mInfoTextView;
    /**
     * This is set only when pause() actually stopped a playing track. It stops resume() from
     * restarting audio that the user paused.
     */
    private boolean mExtenal_paused = false;
    private static final int PLAYER_STATE_STOP = 0;
    private static final int PLAYER_STATE_PLAY = 1;
    private static final int PLAYER_STATE_PAUSE = 2;
    private int mState = PLAYER_STATE_STOP;
    private boolean mEnalbleDrag = true;
    private boolean mEnablePause = true;
    
    /**
     * If creating or configuring the MediaPlayer throws, mediaPlayer stays null, and every
     * playback action becomes a no-op. Each _play replaces the prepared listener set here with
     * MyPreparedListener.
     */
    public WebAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {  
            mediaPlayer = new MediaPlayer();  
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频流的类型  
            mediaPlayer.setOnBufferingUpdateListener(this); // 设置缓冲监听  
            mediaPlayer.setOnPreparedListener(this); 
            mediaPlayer.setOnInfoListener(this);
        } catch (Exception e) {  
            this.mediaPlayer = null;
            Log.e("error: " + e.toString());  
        }
    }

    public WebAudioPlayer(Context context) {
        this(context, null);
    }
    
    public void setEnableDrap(boolean enable) {
        this.mEnalbleDrag = enable;
    }
    
    public void setEnablePause(boolean enable) {
        this.mEnablePause = enable;
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSeekBar = (SeekBar)this.findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the bar cannot be dragged while dragging
                // is disabled.
                return !mEnalbleDrag;
            }
        });
        mBtnPlayControl = (Button)this.findViewById(R.id.btn_play);
        mBtnPlayControl.setOnClickListener(this);
        mBtnPlayControl.setBackgroundResource(R.drawable.img_play_on);
        mInfoTextView = (TextView)this.findViewById(R.id.info_text);
        mInfoTextView.setVisibility(View.GONE);
    }
    
    public void setAudioUrl(String url)
    {
        this.mWebAudioUrl = url;
    }
    @Override 
    public void onClick(View v) { 
        // In play state, the button pauses or fully stops depending on mEnablePause. In stop
        // state, when Util.isWifi is false, a dialog asks first, and only its positive button
        // calls _play. The negative button does nothing.
        if(true == v.equals(mBtnPlayControl)) {
            switch(this.mState) {
            case PLAYER_STATE_PLAY:
                
                if(true == mEnablePause) {
                    this._pause();
                }
                else {
                    this._stop();
                }
                break;
            case PLAYER_STATE_PAUSE:
                _resume();
                break;
            case PLAYER_STATE_STOP:
                if (false == Util.isWifi(getContext())) {
                    new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("您不是通过wifi联网，播放需要较多流量，是否确认播放？")
                    .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            WebAudioPlayer.this._play();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
                else {
                    this._play();
                }
                break;
            default:
                break;
            }
            
        }
   }
    private void _play() {
        // The state moves to play as soon as preparation is requested, before any audio starts. If
        // setDataSource or prepareAsync throws, the method returns early and the state stays stop.
        if ( (null != mWebAudioUrl) && (this.mediaPlayer != null) && (PLAYER_STATE_STOP == mState)) {
            
            this.mPlayPosission = 0;
            try {   
                mInfoTextView.setText("缓冲...");
                mInfoTextView.setVisibility(View.VISIBLE);     
                // After stop or completion the player is in a state that will not accept a new
                // data source. reset returns it to idle first.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mWebAudioUrl); 
                mediaPlayer.prepareAsync(); 
                // _play always passes 0 here, because it has just cleared mPlayPosission, so a
                // fresh start never seeks.
                mediaPlayer.setOnPreparedListener(new MyPreparedListener(this.mPlayPosission));
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) { 
                e.printStackTrace();
                return;
            } 
            
            if(true == mEnablePause) {
                mBtnPlayControl.setBackgroundResource(R.drawable.img_pause_on);
            }
            else {
                mBtnPlayControl.setBackgroundResource(R.drawable.img_stop_on);
            }
            
            this.setKeepScreenOn(true);
            mState = PLAYER_STATE_PLAY;
        }
    }
    
    private void _pause() {
        // While the player is still preparing, isPlaying is false, so a press does nothing and the
        // state stays play.
        if(null != mediaPlayer && PLAYER_STATE_PLAY == mState && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            mBtnPlayControl.setBackgroundResource(R.drawable.img_play_on);
            this.setKeepScreenOn(false);
            mState = PLAYER_STATE_PAUSE;
        }
    }
    
    private void _resume() {
        if (null != mediaPlayer && PLAYER_STATE_PAUSE == mState) {
            
            mInfoTextView.setText("缓冲...");
            mInfoTextView.setVisibility(View.VISIBLE);
            // The playback position resumes at mPlayPosission, not where pause left it. For
            // example, pausing at 42000 ms and dragging to 90000 ms makes playback continue at
            // 90000 ms.
            mediaPlayer.start();
            mediaPlayer.seekTo(this.mPlayPosission);
            mBtnPlayControl.setBackgroundResource(R.drawable.img_pause_on);
            mState = PLAYER_STATE_PLAY;
        }
    }
    
    private void _stop() {
        if (null != mediaPlayer && PLAYER_STATE_PLAY == mState) {
            mBtnPlayControl.setBackgroundResource(R.drawable.img_play_on);
            mediaPlayer.stop();
            mSeekBar.setProgress(0);
            mInfoTextView.setVisibility(View.GONE);
            mState = PLAYER_STATE_STOP;
        }
    }
    
    public void pause() {
        if(PLAYER_STATE_PLAY == mState)
        {
            // The flag is set even if _pause then does nothing, for example during preparation. In
            // that case the next resume() only clears the flag, because _resume needs the pause
            // state.
            this.mExtenal_paused = true;
            this._pause();
        }
    }
    
    public void resume() {
        if(true == this.mExtenal_paused)
        {
            this.mExtenal_paused = false;
            this._resume();
        }
    }
    
    @Override 
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    } 
    
    @Override 
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (PLAYER_STATE_PAUSE != mState)
            this.mPlayPosission = mp.getCurrentPosition();
        mSeekBar.setProgress(this.mPlayPosission);
        if(PLAYER_STATE_PLAY == mState)
            mInfoTextView.setVisibility(View.VISIBLE);
        mInfoTextView.setText(Util.timeDuration2str(this.mPlayPosission) + "/" + Util.timeDuration2str(mSeekBar.getMax()));
    } 

    @Override 
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {} 

    @Override 
    public void onStartTrackingTouch(SeekBar seekBar) {} 

    @Override 
    public void onStopTrackingTouch(SeekBar seekBar) { 
        switch(mState) {
        case PLAYER_STATE_STOP:
            // While stopped, the bar snaps back to 0, because there is no track to seek in.
            seekBar.setProgress(0);
            break;
        case PLAYER_STATE_PLAY:
        {
            int position = seekBar.getProgress(); 
            // Still preparing: there is nothing to seek in yet.
            if (mediaPlayer.isPlaying())
                mediaPlayer.seekTo(position); 
        }
            break;
        case PLAYER_STATE_PAUSE:
            // While paused, the dragged value is only stored. _resume applies it.
            this.mPlayPosission = seekBar.getProgress(); 
            break;
        default:
            break;
        }
    } 
    private final class MyPreparedListener implements MediaPlayer.OnPreparedListener {
        private int playPosition;
        public MyPreparedListener(int playPosition) { 
           this.playPosition = playPosition; 
        } 

        public void onPrepared(MediaPlayer mp) { 
           mediaPlayer.start(); 
           // The max is set from the duration, so seek bar progress counts milliseconds. For
           // example, a 180000 ms track gives a max of 180000.
           mSeekBar.setMax(mp.getDuration());
           if(playPosition > 0) {
               mediaPlayer.seekTo(playPosition);
           }
        } 
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // This leaves the player in the idle state, ready for the next _play, and returns the view
        // to stop.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mBtnPlayControl.setBackgroundResource(R.drawable.img_play_on);
        mSeekBar.setProgress(0);
        mInfoTextView.setVisibility(View.GONE);
        mState = PLAYER_STATE_STOP;
    } 
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {    
            mInfoTextView.setText("缓冲...");
            mInfoTextView.setVisibility(View.VISIBLE);
        } else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
            mInfoTextView.setVisibility(View.GONE);
        }
        // Returning false reports the info event as not handled, so other handling still runs.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Off the screen for good: the player's native resources are freed, and every action
        // above becomes a no-op.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
