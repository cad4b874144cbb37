/*
 * Runs a voice-activated record-and-replay loop. A background thread first calibrates a loudness
 * threshold from the microphone, then a timer polls the input level every 80 ms. Once the level
 * rises past the threshold, a recording thread buffers raw 8 kHz 16-bit PCM until the level falls
 * back, replays the clip through an AudioTrack at the speed set on the seek bar, and starts
 * polling again. Shaking the phone discards the clip, recalibrates from the current noise and
 * re-creates the recorder. The flags recording, triggered, canRecord, armed, paused, resumed and
 * interrupted are shared by the UI thread, the worker threads and the timer, and decide which of
 * them may start, stop or release the recorder.
 */
package com.torrotix.voicx;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.startapp.android.publish.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Tsugi extends Activity {
	/**
	 * True while the recording thread should keep reading; clearing it ends that thread's loop
	 * after its current pass.
	 */
	boolean recording = false;
	String sentinel = "WEEE";
	/**
	 * Raw PCM of the clip being captured; the recording thread appends to it, and it is reset
	 * after playback, on shake and on resume.
	 */
	ByteArrayOutputStream recordedBytes = new ByteArrayOutputStream();
	/**
	 * Smallest input buffer in bytes for 8000 Hz mono 16-bit capture. It is used as the byte size
	 * of buffer, the short count read in measureDb() and the track buffer size.
	 */
	final int bufferSize = AudioRecord.getMinBufferSize(8000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Holds one read of bufferSize bytes, so bufferSize/2 samples, during recording;
	 * checkForStop() measures it before the loop appends it.
	 */
	final byte[] buffer = new byte[bufferSize];
	Thread recordingThread;
	AudioTrack audioTrack;

	/**
	 * Set by the delayed teardown in onPause(), so onResume() knows it must rebuild the recorder
	 * and restart monitoring.
	 */
	boolean paused = false;
	/**
	 * Set when the level crosses the threshold, or to halt polling from outside; the polling task
	 * cancels itself on its next tick when it sees true.
	 */
	boolean triggered = false;
	double currentDb = 0;
	SensorManager sensorManager;
	ShakeDetector shakeDetector;
	/**
	 * Baseline in the same dB scale as measureDb(). Recording starts 2.7 above it and stops when
	 * checkForStop()'s figure drops under 3.85 above it.
	 */
	double thresholdDb;
	/**
	 * Created with the instance, before onCreate(); released in onPause() and on shake, and
	 * re-created wherever its state reads uninitialized.
	 */
	AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	/**
	 * Tells calibrate() to take the shake path, which lowers the threshold and replaces the
	 * recorder.
	 */
	boolean restartAfterShake = false;
	/**
	 * Static, so all instances share it; it keeps one trigger from starting a second recording
	 * until playback has finished.
	 */
	static boolean canRecord = true;
	/**
	 * Admits one shake reset at a time; calibrate() sets it back to true.
	 */
	boolean armed = true;
	boolean started = true;
	/**
	 * Set by the shake listener before it calls onShake(), and cleared 400 ms after recalibration,
	 * so shake events in between are ignored.
	 */
	boolean shakeInProgress = false;
	/**
	 * True between onResume() and onPause(); calibrate() skips registering the shake listener
	 * while it is set, because onResume() has already done so.
	 */
	boolean resumed = false;
	/**
	 * Rate passed to setPlaybackRate(): 8000 plays at the recorded speed, and higher values play
	 * faster and higher pitched.
	 */
	private int playbackRate = 8000;
	SeekBar seekBar;
	SharedPreferences prefs;
	private boolean rated;
	private boolean online = false;
	private StartAppAd ads = new StartAppAd(this);
	/**
	 * Set when startup detection fails; onResume() then reruns calibrate() on the UI thread, and
	 * onPause() tears down without delay.
	 */
	private boolean interrupted = false;
	private String launchMessage;
	private String exitText;
	private String titleText;
	private String readyText;
	private String recordingText;
	private String playingText;
	private String loadingText;
	/**
	 * Read once when the instance is made; loadStrings() picks the texts from it.
	 */
	String language = Locale.getDefault().getLanguage();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ads are set up first; the splash is shown only when checkNetwork() has found an active
		// network.
		StartAppAd.init(this, "DEVELOPER_ID", "APP_ID");
		StartAppAd.showSlider(this);
		checkNetwork();
		if(online){
			StartAppAd.showSplash(this, savedInstanceState);
		}
		setContentView(R.layout.activity_tsugi);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ads.loadAd();
		// Must run before the title and loading texts below are set, since those fields are null
		// until it runs.
		loadStrings();
		TextView title = findViewById(R.id.textView3);
		title.setText(titleText);

		TextView displayText = findViewById(R.id.textView1);
		displayText.setText(loadingText);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		shakeDetector = new ShakeDetector();
		// Calibration blocks on microphone reads, so it runs off the UI thread; any exception sets
		// interrupted so that onResume() retries.
		new Thread() {
			@Override
			public void run() {
				try{
				startDetection();
				}
				catch(Exception e){
					interrupted = true;
					Log.i("interrupted", "HERE I AM INTERRUPTION");
				}
			}
		}.start();
		seekBar = findViewById(R.id.seekBar1);
		// Progress 0 to 10000 maps to playback rates 3000 to 13000 Hz; the start value of 5000
		// gives 8000, the recorded rate.
		seekBar.setMax(10000);
		seekBar.setProgress(5000);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				// On API 15 and lower the thumb is rebuilt and placed by hand, while newer
				// versions just swap the drawable; the thumb is large while dragged and small once
				// released.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					updateThumb(arg0, R.drawable.thumbsmall);
				} else {
					seekBar.setThumb(getResources().getDrawable(
							R.drawable.thumbsmall));
				}
			}

			public void onStartTrackingTouch(SeekBar arg0) {
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					updateThumb(arg0, R.drawable.thumbbig);
				} else {
					seekBar.setThumb(getResources().getDrawable(
							R.drawable.thumbbig));
				}
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Example: progress 7000 gives 10000 Hz, which plays 1.25 times faster than
				// recorded.
				playbackRate = progress + 3000;
				// snap to the normal rate near the middle of the bar
				if (playbackRate >= 7850 && playbackRate <= 8150) {
					// Progress 4850 to 5150 falls in this band and is pulled back to 5000.
					playbackRate = 8000;
					Tsugi.this.seekBar.setProgress(5000);
				}
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					updateThumb(seekBar, R.drawable.thumbbig);
				}
			}

			public void updateThumb(SeekBar seekBar, int resourceId) {
				// Places the thumb at the point on the padded track that matches progress. Near
				// either end the thumb is shifted by half its width. Example: progress 5000 of
				// 10000 on a 400-pixel track gives offset 200, with no shift for a thumb narrower
				// than 200 pixels.
				int max = seekBar.getMax();
				int barWidth = seekBar.getWidth() - seekBar.getPaddingLeft()
						- seekBar.getPaddingRight();
				float percent = 0;
				if (max > 0) {
					percent = (float) seekBar.getProgress() / max;
				}
				BitmapDrawable thumb = makeThumb(resourceId,
						Double.toString(Tsugi.this.seekBar.getProgress() / 20.0));
				int thumbWidth = thumb.getIntrinsicWidth();
				int thumbHeight = thumb.getIntrinsicHeight();
				int offset = (int) (percent * barWidth);
				if (offset <= thumbWidth) {
					offset += thumbWidth / 2;
				} else if (offset >= seekBar.getWidth() - thumbWidth) {
					offset -= thumbWidth / 2;
				}
				Rect newBounds = new Rect(offset, 0, offset
						+ thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
				thumb.setBounds(newBounds);
				seekBar.setThumb(thumb);
			}

			public BitmapDrawable makeThumb(int resourceId, String text) {
				// Decodes the image resource and wraps a mutable ARGB_8888 copy of it in a
				// BitmapDrawable.
				Bitmap orig = BitmapFactory.decodeResource(getResources(),
						resourceId);
				Bitmap bitmap = orig.copy(Bitmap.Config.ARGB_8888, true);
				return new BitmapDrawable(bitmap);
			}
		});
		// The rated flag persists in the "Inner" preferences and decides whether the back key
		// shows the rating dialog.
		prefs = getSharedPreferences("Inner", MODE_PRIVATE);
		rated = prefs.getBoolean("rated", false);
	}

	/**
	 * Calibrates before attaching the shake listener, so no shake reaches onShake() before a first
	 * threshold exists.
	 */
	void startDetection() {
		calibrate();
		shakeDetector.setListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShake() {
				// Only the first shake event starts a reset; later ones are dropped until
				// shakeInProgress is cleared.
				if (!shakeInProgress) {
					shakeInProgress = true;
					Tsugi.this.onShake();
				}
			}
		});
	}

	void calibrate() {
		if (!restartAfterShake) {
			// The loop reads ten buffers from the microphone, then the threshold is set from the
			// single reading after it plus 2 dB. Example: a reading of 40 gives threshold 42, so
			// recording starts above 44.7.
			for (int i = 0; i < 10; i++) {
				thresholdDb = thresholdDb + measureDb();
			}
			thresholdDb = measureDb();
			thresholdDb += 2;
			Log.i("FirstsetdB", String.valueOf(thresholdDb));
		} else {
			// After a shake the threshold is 5 dB below the current reading, and the recorder is
			// swapped for a new one with the same settings. Example: a reading of 50 gives 45, so
			// recording starts above 47.7.
			thresholdDb = 0;
			restartAfterShake = false;
			thresholdDb = measureDb();
			thresholdDb -= 5;
			Log.i("ShakeSetDB", String.valueOf(thresholdDb));
			recorder.release();
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			canRecord = true;
			armed = true;
		}
		// stop() ends the capture that measureDb() started, then startMonitoring() starts it
		// again; if this throws, the same pair is tried once more after 100 ms.
		try {
		recorder.stop();
		startMonitoring();
		} catch (Exception e) {
			  // On the detection thread, which has no Looper, constructing this Handler throws;
			  // the exception reaches the catch in onCreate() and marks the activity interrupted.
			  new Handler().postDelayed(new Runnable() { @Override public
			  void run() { try{ recorder.stop(); startMonitoring();
			  Log.i("UNinterruption","44444444444444");
			  } catch(Exception e){ interrupted = true;
			  Log.i("interrupted2", "222222222222"); } } }, 100);
			 
		}
		Log.i("Uninterrupted", "COMPLETEWHOLEPROCESS");
		// Reopened here on every path, so the next crossing can start a recording.
		canRecord = true;
		if(!resumed)sensorManager.registerListener(shakeDetector,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Shows the ready state, starts capture and schedules the level poll; calibrate(),
	 * playRecording() and onResume() call it to begin each new wait for sound.
	 */
	void startMonitoring() {
		Log.i("called", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		// Cleared first so the new polling task does not cancel itself on its first run.
		triggered = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("called", "BBBBBBBBBBBBBBBBBBBBBBB");
				TextView displayText = findViewById(R.id.textView1);
				displayText.setText(readyText);
				animateLogo(R.drawable.bluelogo, R.drawable.bluecircle,
						R.anim.blinkie);
			}
		});

		try {
			// A released recorder is skipped here, and any exception is only logged.
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.startRecording();
				Log.i("called", "CCCCCCCCCCCCCCCCCCCCCCCCC");

			}

		} catch (Exception e) {
			Log.i("called", "EOOOOORAAAAAAAAAAAAAAAARRRRRRRR");
		}
		// Each call makes a fresh Timer; the task cancels itself and this timer once triggered is
		// set, whether by a crossing, onShake() or onPause().
		Timer timer = new Timer();
		// polls the input level and starts recording once it rises above the threshold
		pollTask = new TimerTask() {
			public void run() {
				if (triggered) {
					pollTask.cancel();
					timer.cancel();
				} else {
					double db = 0;
					if (!triggered) {
						db = measureDb();
						currentDb = db;
					}
					// Example: with threshold 42, a reading of 44.8 starts recording and 44.7 does
					// not.
					if (Tsugi.this.thresholdDb+ 2.7 < db) {
						Log.i("CurrentDBtorecord", String.valueOf(db));
						triggered = true;
						Log.i("called", "ReCORD");
						// canRecord blocks a second startRecording() while a clip is still being
						// captured or played.
						if (canRecord) {
							Log.i("called", "Runatime");
							canRecord = false;
							startRecording();
						}
					}
				}
			}
		};
		// Runs at once, then every 80 ms at a fixed rate; each run blocks on a full buffer read.
		timer.scheduleAtFixedRate(pollTask, 0, 80);
		Log.i("Called", "CALLLLLLLLLLLLLLLLL");
	}

	TimerTask pollTask;

	/**
	 * Returns the loudness of one read as 20·log10(rms/32768)+98, where 32768 is full scale for
	 * 16-bit samples. Example: rms 3277 gives −20 + 98 = 78. An all-zero read gives log10(0), so
	 * the result is negative infinity.
	 */
	double measureDb() {
		try {
			// Starts capture if it is not running; exceptions are swallowed, so the read below
			// still happens.
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.startRecording();
			}
		} catch (Exception e) {
		}
		double sum = 0;
		// Reads bufferSize samples, and buffer.length equals bufferSize, so the division below
		// yields the mean square over every sample read.
		short rawSamples[] = new short[bufferSize];
		recorder.read(rawSamples, 0, bufferSize);
		for (short rawSample : rawSamples) {
			double v = Math.abs((double) rawSample);
			sum += v * v;
		}
		double amplitude = sum / buffer.length;
		double rms = Math.sqrt(amplitude);
		double db = 20.0 * Math.log10(rms / 32768) + 98;
		return db;
	}

	/**
	 * Switches the UI to the recording state and starts a thread that reads and appends buffers
	 * until checkForStop() clears recording.
	 */
	public void startRecording() {
		recording = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView displayText = findViewById(R.id.textView1);
				displayText.setText(recordingText);
				animateLogo(R.drawable.redlogo, R.drawable.redcircle,
						R.anim.rbackward);
			}
		});
		Log.i("Fortrapdetector", String.valueOf(recording));
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (recording) {
					Log.i("INSIDE", "AHAHAHA");
					// The read blocks until the buffer fills, which paces the loop at the capture
					// rate.
					recorder.read(buffer, 0, bufferSize);
					// checkForStop() may run the whole playback and restart monitoring on this
					// thread before it returns.
					checkForStop();
					try {
						// Checked again because checkForStop() may just have ended the clip; in
						// that case the quiet buffer is not appended.
						if (recording) recordedBytes.write(buffer, 0, buffer.length);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		});
		recordingThread.start();
	}

	/**
	 * Measures the latest buffer on the same dB scale. When the figure falls under threshold +
	 * 3.85, it stops capture and plays the clip back before returning.
	 */
	public void checkForStop() {
		Log.i("ProcessDB", "insidedb");
		double sum = 0;
		
		for(int i =0; i < buffer.length; i+=2){
			// Samples are little-endian: the low byte is masked so it stays unsigned, and the
			// shifted high byte carries the sign.
			final short rawSample = (short) ( (buffer[i] & 0xff) |  buffer[i+1] << 8 );
			final double v = Math.abs( ( double ) rawSample );
			sum += v*v;
		}
		// The sum covers bufferSize/2 samples but is divided by the byte count. That halves the
		// mean square and lowers the result by about 3 dB, so with the 2.5 added below, the figure
		// ends about 0.5 dB under measureDb() for the same sound.
		double amplitude = sum / buffer.length;
		double rms = Math.sqrt(amplitude);
		double db = 20.0 * Math.log10(rms / 32768) + 98;

		db += 2.5;
		Log.i("innerprocessdB to stop", String.valueOf(db));
		// Example: with threshold 42, recording stops once this figure is below 45.85.
		if (thresholdDb + 3.85 > db) {
			try {
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					recorder.stop();
				}
			} catch (Exception e) {
			}
			recording = false;
			Log.e("ProcessDB", String.valueOf(db));
			// Runs on the recording thread, so that thread performs the playback, and its loop
			// ends when playRecording() returns.
			playRecording();
		}
		Log.e("if not iinside", String.valueOf(db));
	}

	/**
	 * Posted through a Handler, so the reset runs on the Looper of the thread that delivered the
	 * shake, after the sensor callback has returned.
	 */
	public void onShake() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (armed) {
					armed = false;
					// Clearing recording ends the recording loop, and setting triggered stops the
					// current polling task.
					recording = false;

					restartAfterShake = true;
					canRecord = false;
					triggered = true;
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
							.vibrate(500);
					try {
						// Before any playback audioTrack is null; the call then throws, and the
						// exception is caught.
						audioTrack.release();
					} catch (Exception e) {
					}
					// Drops the partial clip, so it is never played.
					recordedBytes.reset();

					calibrate();
					// shakeInProgress stays set for 400 ms after recalibration, so further events
					// from the same motion are ignored.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							shakeInProgress = false;
						}
					}, 400);
				}
			}
		}, 1);
	}

	/**
	 * Shows the playing state and plays the captured clip if it is long enough, then restarts
	 * capture and monitoring; it runs on the recording thread.
	 */
	public void playRecording() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView displayText = findViewById(R.id.textView1);
				displayText.setText(playingText);
				animateLogo(R.drawable.greenlogo, R.drawable.greencircle,
						R.anim.rforward);
			}
		});
		// Output uses the recording's format and 8000 Hz base rate; setPlaybackRate() below then
		// changes speed and pitch. The last clip's track is let go first.
		if (audioTrack != null) audioTrack.release();
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		byte[] recordedSound = recordedBytes.toByteArray();

		// 3000 bytes is 1500 samples, under 0.19 s at 8000 Hz, so shorter clips are skipped
		// without sound.
		if (recordedBytes.size() > 3000) {
			try {
				audioTrack.play();
				audioTrack.setPlaybackRate(playbackRate);
				// In stream mode write() blocks until the whole clip is queued to the track; a 100
				// ms sleep follows before the recorder restarts.
				audioTrack.write(recordedSound, 0, recordedSound.length);
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		// Capture restarts here because checkForStop() stopped the recorder before playback.
		try {
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.startRecording();
			}

		} catch (Exception e) {
		}
		// Reset so the next clip starts empty; canRecord reopens before polling resumes.
		recordedBytes.reset();
		canRecord = true;
		startMonitoring();
	}

	/**
	 * Fades the logo out, swaps its image when the fade ends and fades it back in, while the
	 * circle changes image at once and runs the given animation. It touches views, so every caller
	 * posts it to the UI thread.
	 */
	public void animateLogo(final int logoId, int circleId, int animLogoId) {
		final ImageView logo = findViewById(R.id.imageView2);
		Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		final Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeout.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				logo.setImageResource(logoId);
				logo.startAnimation(fadein);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		logo.startAnimation(fadeout);
		ImageView circle = findViewById(R.id.imageView1);
		circle.setImageResource(circleId);
		Animation circleAnim = AnimationUtils.loadAnimation(this, animLogoId);
		circle.startAnimation(circleAnim);
	}

	@Override
	public void onPause() {
		super.onPause();
		ads.onPause();
		if (!interrupted) {
			// Set at once so the polling task stops on its next tick; the rest of the teardown
			// waits 1 ms on the UI thread.
			triggered = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i("NOT INTTERRUPTED", "ZZZZZZZZZZZZZZZZz");
					sensorManager.unregisterListener(shakeDetector);
					resumed = false;
					canRecord = false;
					recording = false;
					try {
						// Before any playback audioTrack is null; the call then throws, and the
						// exception is caught.
						if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) audioTrack.stop();
					} catch (Exception e) {
					}
					try {
						recorder.stop();
					} catch (Exception e) {
					}
					// Released only when initialized; onResume() re-creates any recorder whose
					// state then reads uninitialized.
					if (recorder.getState() == AudioRecord.STATE_INITIALIZED) recorder.release();
					// Marked paused only after teardown; onResume() checks this flag to decide on
					// a rebuild.
					paused = true;
				}
			}, 1);
		} else {
			// Cleared so the calibrate() in onResume() registers the shake listener again.
			sensorManager.unregisterListener(shakeDetector);
			resumed = false;
			try {
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) audioTrack.stop();
			} catch (Exception e) {
			}
			try {
				recorder.stop();
			} catch (Exception e) {
			}
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) recorder.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ads.onResume();
		// After a failed startup, calibration reruns here on the UI thread, where its Handler
		// works, and the shake listener is attached again.
		if (interrupted) {
			if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			calibrate();
			interrupted = false;
			shakeDetector.setListener(new ShakeDetector.ShakeListener() {
				@Override
				public void onShake() {
					if (!shakeInProgress) {
						shakeInProgress = true;
						Tsugi.this.onShake();
					}
				}});
		} else {
			if (paused) {
			
				// After the normal teardown, state from the old clip is cleared and monitoring
				// restarts without recalibrating, so the previous threshold is kept.
				triggered = false;
				if(!canRecord) canRecord = true;
				recordedBytes.reset();
				if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				startMonitoring();
				paused = false;
			}
			// This path always registers the listener; the interrupted path leaves that to
			// calibrate(), which still sees resumed as false.
			sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}
		// Set last, so the calibrate() call above still registers the listener.
		resumed = true;
	}

	/**
	 * Until the user has rated, back shows a rating dialog instead of leaving at once; after that
	 * it leaves normally.
	 */
	@Override
	public void onBackPressed() {
		checkNetwork();
		if (rated == false) {
			Random ran = new Random();
			// nextInt(100) returns 0 to 99, so an ad is loaded on 30 of 100 values; the other
			// branch uses 50.
			int num = ran.nextInt(100);
			if(num < 30)	ads.loadAd();
			final Dialog dialog = new Dialog(Tsugi.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.eratu);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#AA000000")));
			// It cannot be cancelled, and onKey returns true for every key, so only the back key
			// (which shows an ad and dismisses) or the two buttons close it.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface,
						int keyCode, KeyEvent keyEvent) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						ads.showAd();
						dialoginterface.dismiss();
					}
					return true;
				}
			});

			TextView text = dialog.findViewById(R.id.textrt);
			text.setText(exitText);
			text.setTextColor(Color.WHITE);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialog) {
				}
			});

			Button dialogButton = dialog.findViewById(R.id.rtys);

			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is saved only when a network was seen at this press; rateApp() sets
					// it back to false if no store app opens.
					if (online == true) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("rated", true);
						editor.commit();
					}
					// finish() follows whether or not the store page opened.
					rateApp();
					finish();
				}
			});

			Button dialogButton1 = dialog.findViewById(R.id.rtno);
			dialogButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ads.showAd();
					finish();
				}
			});
			dialog.show();
		} else {
			// Leaving normally; the ad library's back handling runs on 50 of 100 random values.
			super.onBackPressed();
			Random ran = new Random();
			int num = ran.nextInt(100);
			if(num < 50)	ads.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Analytics activity start and stop are paired with onStart() and onStop().
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	/**
	 * Sets online from whether any active network is reported; its connection state is not
	 * checked.
	 */
	private void checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			online = false;
		} else {
			online = true;
		}
	}
	
	/**
	 * Takes all seven texts from the first code in this order that the language contains, and
	 * falls back to English; "in" and "ms" share one set.
	 */
	private void loadStrings(){
		if(language.contains("zh")){
			launchMessage = getResources().getString(R.string.zh_flaunch);
			exitText = getResources().getString(R.string.zh_exit);
			titleText = getResources().getString(R.string.zh_title);
			readyText = getResources().getString(R.string.zh_ready);
			recordingText = getResources().getString(R.string.zh_recording);
			playingText = getResources().getString(R.string.zh_playing);
			loadingText = getResources().getString(R.string.zh_loading);
		}
		else if(language.contains("th")){
			launchMessage = getResources().getString(R.string.th_flaunch);
			exitText = getResources().getString(R.string.th_exit);
			titleText = getResources().getString(R.string.th_title);
			readyText = getResources().getString(R.string.th_ready);
			recordingText = getResources().getString(R.string.th_recording);
			playingText = getResources().getString(R.string.th_playing);
			loadingText = getResources().getString(R.string.th_loading);
		}
		else if(language.contains("pt")){
			launchMessage = getResources().getString(R.string.pt_flaunch);
			exitText = getResources().getString(R.string.pt_exit);
			titleText = getResources().getString(R.string.pt_title);
			readyText = getResources().getString(R.string.pt_ready);
			recordingText = getResources().getString(R.string.pt_recording);
			playingText = getResources().getString(R.string.pt_playing);
			loadingText = getResources().getString(R.string.pt_loading);
		}
		else if(language.contains("in") || language.contains("ms")){
			launchMessage = getResources().getString(R.string.in_flaunch);
			exitText = getResources().getString(R.string.in_exit);
			titleText = getResources().getString(R.string.in_title);
			readyText = getResources().getString(R.string.in_ready);
			recordingText = getResources().getString(R.string.in_recording);
			playingText = getResources().getString(R.string.in_playing);
			loadingText = getResources().getString(R.string.in_loading);
		}
		else if(language.contains("ru")){
			launchMessage = getResources().getString(R.string.ru_flaunch);
			exitText = getResources().getString(R.string.ru_exit);
			titleText = getResources().getString(R.string.ru_title);
			readyText = getResources().getString(R.string.ru_ready);
			recordingText = getResources().getString(R.string.ru_recording);
			playingText = getResources().getString(R.string.ru_playing);
			loadingText = getResources().getString(R.string.ru_loading);
		}
		else if(language.contains("fa")){
			launchMessage = getResources().getString(R.string.fa_flaunch);
			exitText = getResources().getString(R.string.fa_exit);
			titleText = getResources().getString(R.string.fa_title);
			readyText = getResources().getString(R.string.fa_ready);
			recordingText = getResources().getString(R.string.fa_recording);
			playingText = getResources().getString(R.string.fa_playing);
			loadingText = getResources().getString(R.string.fa_loading);
		}
		else if(language.contains("ar")){
			launchMessage = getResources().getString(R.string.ar_flaunch);
			exitText = getResources().getString(R.string.ar_exit);
			titleText = getResources().getString(R.string.ar_title);
			readyText = getResources().getString(R.string.ar_ready);
			recordingText = getResources().getString(R.string.ar_recording);
			playingText = getResources().getString(R.string.ar_playing);
			loadingText = getResources().getString(R.string.ar_loading);
		}
		else if(language.contains("ko")){
			launchMessage = getResources().getString(R.string.ko_flaunch);
			exitText = getResources().getString(R.string.ko_exit);
			titleText = getResources().getString(R.string.ko_title);
			readyText = getResources().getString(R.string.ko_ready);
			recordingText = getResources().getString(R.string.ko_recording);
			playingText = getResources().getString(R.string.ko_playing);
			loadingText = getResources().getString(R.string.ko_loading);
		}
		else if(language.contains("ja")){
			launchMessage = getResources().getString(R.string.ja_flaunch);
			exitText = getResources().getString(R.string.ja_exit);
			titleText = getResources().getString(R.string.ja_title);
			readyText = getResources().getString(R.string.ja_ready);
			recordingText = getResources().getString(R.string.ja_recording);
			playingText = getResources().getString(R.string.ja_playing);
			loadingText = getResources().getString(R.string.ja_loading);
		}
		else if(language.contains("it")){
			launchMessage = getResources().getString(R.string.it_flaunch);
			exitText = getResources().getString(R.string.it_exit);
			titleText = getResources().getString(R.string.it_title);
			readyText = getResources().getString(R.string.it_ready);
			recordingText = getResources().getString(R.string.it_recording);
			playingText = getResources().getString(R.string.it_playing);
			loadingText = getResources().getString(R.string.it_loading);
		}
		else if(language.contains("de")){
			launchMessage = getResources().getString(R.string.de_flaunch);
			exitText = getResources().getString(R.string.de_exit);
			titleText = getResources().getString(R.string.de_title);
			readyText = getResources().getString(R.string.de_ready);
			recordingText = getResources().getString(R.string.de_recording);
			playingText = getResources().getString(R.string.de_playing);
			loadingText = getResources().getString(R.string.de_loading);
		}
		else if(language.contains("fr")){
			launchMessage = getResources().getString(R.string.fr_flaunch);
			exitText = getResources().getString(R.string.fr_exit);
			titleText = getResources().getString(R.string.fr_title);
			readyText = getResources().getString(R.string.fr_ready);
			recordingText = getResources().getString(R.string.fr_recording);
			playingText = getResources().getString(R.string.fr_playing);
			loadingText = getResources().getString(R.string.fr_loading);
		}
		else if(language.contains("sv")){
			launchMessage = getResources().getString(R.string.sv_flaunch);
			exitText = getResources().getString(R.string.sv_exit);
			titleText = getResources().getString(R.string.sv_title);
			readyText = getResources().getString(R.string.sv_ready);
			recordingText = getResources().getString(R.string.sv_recording);
			playingText = getResources().getString(R.string.sv_playing);
			loadingText = getResources().getString(R.string.sv_loading);
		}
		else if(language.contains("es")){
			launchMessage = getResources().getString(R.string.es_flaunch);
			exitText = getResources().getString(R.string.es_exit);
			titleText = getResources().getString(R.string.es_title);
			readyText = getResources().getString(R.string.es_ready);
			recordingText = getResources().getString(R.string.es_recording);
			playingText = getResources().getString(R.string.es_playing);
			loadingText = getResources().getString(R.string.es_loading);
		}
		else if(language.contains("pl")){
			launchMessage = getResources().getString(R.string.pl_flaunch);
			exitText = getResources().getString(R.string.pl_exit);
			titleText = getResources().getString(R.string.pl_title);
			readyText = getResources().getString(R.string.pl_ready);
			recordingText = getResources().getString(R.string.pl_recording);
			playingText = getResources().getString(R.string.pl_playing);
			loadingText = getResources().getString(R.string.pl_loading);
		}
		else{
			launchMessage = getResources().getString(R.string.en_flaunch);
			exitText = getResources().getString(R.string.en_exit);
			titleText = getResources().getString(R.string.en_title);
			readyText = getResources().getString(R.string.en_ready);
			recordingText = getResources().getString(R.string.en_recording);
			playingText = getResources().getString(R.string.en_playing);
			loadingText = getResources().getString(R.string.en_loading);
		}
	}
	
	/**
	 * Opens the store details page for this package. If no app handles that link, rated is saved
	 * as false and launchMessage is shown as a toast.
	 */
	public void rateApp() {
		final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(rateAppIntent);
		} catch (final ActivityNotFoundException e){
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("rated", false);
			editor.commit();
			Toast toast = Toast.makeText(this, launchMessage, Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
