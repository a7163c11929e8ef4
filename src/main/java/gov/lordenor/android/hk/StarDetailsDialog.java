/*
 * A dialog that shows a title and a details text and plays an audio clip from the app assets, with
 * play and pause buttons and a seek bar with a minutes:seconds label. The constructor sizes the
 * window, picks day or night drawables and wires the views. putDetails then fills the texts,
 * prepares the MediaPlayer and ties the seek bar to it, so it belongs before any play click. A
 * play click starts playback plus a background thread that moves the seek bar every half second.
 * Completion resets the controls, and dismissal releases the player.
 */
package gov.lordenor.android.hk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gov.lordenor.android.hk.share.CoreData;

import java.io.IOException;

public class StarDetailsDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
	Context context;
	TextView titleTextView, detailsTextView;
	ImageView playButton, pauseButton;
	SeekBar seekBar;
	TextView timeRemainingTextView, playAudioTrackTextView;
	MediaPlayer mediaPlayer;

	Window window;
		
	protected StarDetailsDialog(Context context) {
		super(context);
		this.context = context;
		setupDialog();
	}
	
	/**
	 * Re-applies the size rules used in setupDialog from the current display metrics and
	 * orientation. For example, a phone screen of 1080x1920 pixels gives a 972x1536 window.
	 */
	public void resetWeightHeight (){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		boolean isTablet =context.getResources().getBoolean(R.bool.isTablet);
		if (isTablet){
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Tablet portrait uses two thirds of the width and half of the height; landscape
				// uses half of each. Multiplying before dividing keeps integers exact enough: a
				// width of 1600 gives 1066.
				window.setLayout((metrics.widthPixels * 2/3), (metrics.heightPixels / 2));
			} else {
				window.setLayout((metrics.widthPixels / 2), (metrics.heightPixels / 2) );
			}
		}
		else{
			window.setLayout((metrics.widthPixels * 9/10), (metrics.heightPixels * 4/5));
		}
	}
	
	private void setupDialog(){
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = getWindow();
		// A transparent window background lets the layout's own background drawable set the
		// dialog's shape.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_stardetails);
		//Layout Control
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		boolean isTablet =context.getResources().getBoolean(R.bool.isTablet);
		// The same sizing rules as resetWeightHeight, applied once when the dialog is built.
		if (isTablet){
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				window.setLayout((metrics.widthPixels * 2/3), (metrics.heightPixels / 2));
			} else {
				window.setLayout((metrics.widthPixels / 2), (metrics.heightPixels / 2) );
			}
		}
		else{
			window.setLayout((metrics.widthPixels * 9/10), (metrics.heightPixels * 4/5));
		}
		LinearLayout bg = (LinearLayout) findViewById(R.id.stardetails_bg);
		// The shared CoreData night flag is read only here, so the red background and icons are
		// fixed when the dialog is constructed.
		if (CoreData.nightMode) {
			bg.setBackgroundResource(R.drawable.dialog_bg_r_nine);
		} else {
			bg.setBackgroundResource(R.drawable.dialog_bg_nine);
		}
		titleTextView = (TextView) findViewById(R.id.stardetails_title);
		detailsTextView = (TextView) findViewById(R.id.stardetails_details);
		playButton = (ImageView) findViewById(R.id.stardetails_play_button);
		pauseButton = (ImageView) findViewById(R.id.stardetails_pause_button);
		if (CoreData.nightMode) {
			playButton.setImageResource(R.drawable.dialog_sound_r);
			pauseButton.setImageResource(R.drawable.dialog_pause_r);
		} else {
			playButton.setImageResource(R.drawable.dialog_sound);
			pauseButton.setImageResource(R.drawable.dialog_pause);
		}
		seekBar = (SeekBar) findViewById(R.id.stardetails_seekbar);
		timeRemainingTextView = (TextView) findViewById(R.id.stardetails_timeremaining);
		playAudioTrackTextView = (TextView) findViewById(R.id.stardetails_playaudiotrack);
		
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		playAudioTrackTextView.setOnClickListener(this);
		// The dialog listens to its own dismissal so onDismiss can release the player.
		this.setOnDismissListener(this);

		//Setup audio
		mediaPlayer = new MediaPlayer();
	}
	
	/**
	 * Fills in the texts and loads the audio asset into the player.
	 * 
	 * @param title
	 * @param details
	 * @param audioAssetFileName
	 */
	public void putDetails (String title, String details, String audioAssetFileName) {
		//Text
		titleTextView.setText(title);
		detailsTextView.setText(details);
		
		//Audio
		try {
			// openFd gives a slice of the packaged app file, so the player gets the start offset
			// and length instead of reading the whole descriptor.
			AssetFileDescriptor afd = context.getAssets().openFd(audioAssetFileName);
		    if(afd != null) {
		    	long offset = afd.getStartOffset();
		    	long length = afd.getLength();
		    	mediaPlayer.setDataSource(afd.getFileDescriptor(), offset, length);
		    	afd.close();
		    	mediaPlayer.setVolume(1, 1);
		    	// prepare is synchronous, so getDuration below can size the seek bar. A failure to
		    	// open or prepare is only printed.
		    	mediaPlayer.prepare();
		        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            @Override
		            public void onCompletion(MediaPlayer mp) {
		                // Completion rewinds and pauses instead of stopping, so the next play
		                // click replays from the start.
		                finishPlayer();
		            }
		        });
		    }
		 } catch (IOException e) {
		    e.printStackTrace();
		 }
		
		//Progress Bar
		timeRemainingTextView.setText("00:00");
		seekBar.setProgress(0);
		// The seek bar counts milliseconds, the same unit as getDuration, getCurrentPosition and
		// seekTo.
		seekBar.setMax(mediaPlayer.getDuration());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Only a drag by the user seeks the player. Progress set by the tracker thread
                // just updates the label.
                if (fromTouch) {
                    mediaPlayer.seekTo(progress);
                }
                // Example: progress 125000 ms is 125 s, so min 2 and sec 5 show as 02:05; 100 or
                // more minutes print three digits.
                int min = (progress/1000)/60;
                int sec = (progress/1000)%60;
                String minString;
                String secString;
                if (min<10){
                	minString = "0" + Integer.toString(min);
                }
                else {
                	minString = Integer.toString(min);
                }
                if (sec<10){
                	secString = "0" + Integer.toString(sec);
                }
                else {
                	secString = Integer.toString(sec);
                }
                timeRemainingTextView.setText(minString + ":" + secString);
            }
			@Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
			@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }									
        });
		
	}
	
	/**
	 * Resets the player and controls when playback has finished
	 */
	private void finishPlayer (){
		// Rewinding before pausing makes the next start play from the beginning; the controls go
		// back to the bare play state.
		mediaPlayer.seekTo(0);
		mediaPlayer.pause();
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
		timeRemainingTextView.setVisibility(View.GONE);
		playAudioTrackTextView.setVisibility(View.VISIBLE);
	}
	/**
	 * Tracker of media progress
	 */
	Thread trackerThread;
	/**
	 * Reads the duration once, then polls the position every 500 ms and sets the seek bar until
	 * the position reaches that duration. An interrupt or any other exception prints its trace and
	 * ends the thread.
	 */
	Runnable mediaTracker = new Runnable () {
		
		@Override
		public void run() {
			int mediaPosition = 0;
			int mediaMax = mediaPlayer.getDuration();
			while ( mediaPlayer != null && mediaPosition < mediaMax) {
				try {
					Thread.sleep(500);
					mediaPosition = mediaPlayer.getCurrentPosition();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				seekBar.setProgress(mediaPosition);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The play icon and the play-audio-track text both start playback.
		if (v.equals(playButton)||v.equals(playAudioTrackTextView)){
			//Start Playing
			if (mediaPlayer==null||!mediaPlayer.isPlaying()){
				// A tracker starts only if none is alive. A paused tracker keeps polling, so
				// resuming reuses it.
				if (trackerThread==null || !trackerThread.isAlive()){
					trackerThread = new Thread(mediaTracker);
					trackerThread.start();
				}
				playButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);
				timeRemainingTextView.setVisibility(View.VISIBLE);
				playAudioTrackTextView.setVisibility(View.GONE);
				mediaPlayer.start();
			}
		}
		else if (v.equals(pauseButton)){
			//Pause Playing
			if (mediaPlayer!=null){
				// Unlike finishPlayer, pausing leaves the seek bar and time label visible, so the
				// position stays on screen.
				mediaPlayer.pause();
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d ("dialog", "dialog dismiss");
		if (mediaPlayer!=null){
			// Releases the player's resources however the dialog is closed.
			mediaPlayer.release();
		}
		
	}
		
}
