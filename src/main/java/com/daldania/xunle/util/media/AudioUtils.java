/*
 * Records microphone audio to timestamped AMR files, plays audio files and the notification sound,
 * and switches the speakerphone and stream volumes, all through static state shared across calls.
 * One recorder and one player are kept in static fields and reused, so a new recording or playback
 * replaces the previous one. The audio manager is fetched lazily by the speakerphone and volume
 * methods, and only once it exists does recorder setup also raise the voice-call volume.
 */
package com.daldania.xunle.util.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.util.PathUtil;

/**
 * 录音与播放功能
 */
public class AudioUtils {
	private static final String TAG = "AudioUtils";

	/**
	 * Null whenever no recording is active; isRecording relies on this, so every stop and failure
	 * path must clear it.
	 */
	private static MediaRecorder recorder;
	private static MediaPlayer player;
	private static AudioManager am;
	/**
	 * Path of the latest recording, kept after stopping so getOutputPath can still return it; null
	 * before the first recording.
	 */
	private static String filePath;

	private static void configureRecorder() {
		// A reused recorder must be reset to its initial state before the source, format and
		// encoder are set again, in that order.
		if (recorder == null)
			recorder = new MediaRecorder();
		else
			recorder.reset();

		// 设置MediaRecorder的音频源为麦克风
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置MediaRecorder录制的音频格式
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 设置MediaRecorder录制音频的编码为amr.
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// 将通话音量调到最大
		if (am != null)
			am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
	}

	private static String getFilePath() {
		return PathUtil.getAudioDir()
				+ String.format("mcr_%d.amr", System.currentTimeMillis());
	}

	public static void startRecording() {
		configureRecorder();

		// 设置录好的音频文件保存路径
		filePath = getFilePath();
		recorder.setOutputFile(filePath);
		try {
			// 准备、开始
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// After a failed prepare or start, the recorder is released and cleared so isRecording
			// reports false, though filePath still names the unwritten file.
			recorder.release();
			recorder = null;
		}
	}

	public static int getRecordLevel() {
		int ret = 0;
		if (recorder != null) {
			ret = recorder.getMaxAmplitude();// 获得录音的最大振幅

			// 将振幅换算为分贝，再按每7分贝分一级
			if (ret != 0) {
				// Ten times the base-10 log of the amplitude. For example, amplitude 10000 gives
				// 40 dB, and 40 / 7 gives level 5. Zero is skipped because its logarithm is
				// negative infinity.
				double dbNum = 10 * Math.log(ret) / Math.log(10);
				int level = ((int) dbNum) / 7;

				ret = level;
			}
		}

		return ret;
	}

	public static boolean isRecording() {
		return recorder != null ? true : false;
	}

	public static void stopRecording() {
		releaseRecorder();
	}

	public static void releaseRecorder() {
		try {
			// Stop can throw if the recorder never started; the finally block still releases and
			// clears it.
			if (recorder != null)
				recorder.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	public static String getOutputPath() {
		return filePath;
	}

	public static void playFile(String filePath,
			final CompletionListener listener) {
		// Only a player that is still playing is stopped and released before being replaced.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
		}
		// 创建播放器并设置播放完成的监听器，以便在播放结束时回收资源
		player = MediaPlayer.create(MainApplication.configureLogging(),
				Uri.parse(filePath));
		// MediaPlayer.create returns null when the source cannot be opened, leaving the field null
		// and nothing playing.
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// 停止播放音频文件
					arg0.stop();
					// 释放音频文件
					arg0.release();
					if (listener != null)
						listener.onCompletion();
					// The field is cleared only if no newer player has replaced this one in the
					// meantime.
					if (player == arg0)
						player = null;
				}
			});
			player.start();
		}
	}

	public static boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public static interface CompletionListener {
		public void onCompletion();
	}

	public static boolean setSpeakerphoneEnabled(boolean onStatus) {
		if (am == null)
			am = (AudioManager) MainApplication.configureLogging()
					.getSystemService(Context.AUDIO_SERVICE);
		return applySpeakerphone(onStatus);
	}

	/**
	 * Needs am to be set already, as setSpeakerphoneEnabled ensures. If the toggle did not take
	 * effect, it retries in MODE_IN_COMMUNICATION on releases after Honeycomb. The result tells
	 * whether the final speaker state matches the request.
	 */
	private static boolean applySpeakerphone(boolean onStatus) {
		boolean succeed = false;
		if (onStatus) {
			am.setMode(AudioManager.MODE_NORMAL);
			am.setSpeakerphoneOn(onStatus);
			DebugLog.logDebug(TAG, "\u6253\u5f00\u626c\u58f0\u5668==============");
			boolean ret = am.isSpeakerphoneOn();
			if (!ret) {
				DebugLog.logError(TAG, "SpeakerphoneOn--failed");
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					am.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}

				am.setSpeakerphoneOn(onStatus);
			}
			succeed = am.isSpeakerphoneOn();
		} else {
			am.setMode(AudioManager.MODE_IN_CALL);
			am.setSpeakerphoneOn(onStatus);
			DebugLog.logDebug(TAG, "\u5173\u95ed\u626c\u58f0\u5668==============");
			boolean ret = am.isSpeakerphoneOn();
			if (ret) {
				DebugLog.logError(TAG, "SpeakerphoneOff--failed");
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					am.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}

				am.setSpeakerphoneOn(onStatus);
				am.setMode(AudioManager.MODE_IN_CALL);
			}
			succeed = !am.isSpeakerphoneOn();
		}

		return succeed;
	}

	public static boolean isSpeakerphoneOn() {
		if (am == null)
			am = (AudioManager) MainApplication.configureLogging()
					.getSystemService(Context.AUDIO_SERVICE);

		return am.isSpeakerphoneOn();
	}

	public static boolean stopPlayback() {
		boolean ret = false;
		// Only a playing player is stopped and released; a paused one stays held and false is
		// returned.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
			ret = true;
		}

		return ret;
	}

	public static boolean pausePlayback() {
		boolean ret = false;
		if (player != null && player.isPlaying()) {
			player.pause();
			ret = true;
		}

		return ret;
	}

	public static boolean resumePlayback() {
		boolean ret = false;
		// Resumes a paused player; a finished one was already released and nulled by its
		// completion listener.
		if (player != null && !player.isPlaying()) {
			player.start();
			ret = true;
		}
		return ret;
	}

	public static long getDurationMillis(Uri audioFile) {
		long ret = 0;
		// A separate short-lived player leaves the shared playback untouched; 0 is returned when
		// the file cannot be opened.
		MediaPlayer player = MediaPlayer.create(
				MainApplication.configureLogging(), audioFile);
		if (player != null) {
			ret = player.getDuration();
			player.release();
		}
		return ret;
	}

	public static String getDurationText(Uri audioFile) {
		String ret = "";
		MediaPlayer player = MediaPlayer.create(
				MainApplication.configureLogging(), audioFile);
		if (player != null) {
			// For example, 125000 gives "02:05".
			long millis = player.getDuration();
			ret = String.format("%02d:%02d", millis / 1000 / 60, millis / 1000
					% 60);
			player.release();
		}

		return ret;
	}

	public static void increaseVolume(Context context) {
		if (am == null)
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE,
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	}

	public static void decreaseVolume(Context context) {
		if (am == null)
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	}

	public static void playDefaultRingtone(Context context) {
		// 设置mediaplayer播放的文件：系统默认通知音
		if (player == null)
			player = new MediaPlayer();

		// Reset lets the shared player take a new source whatever its state. No completion
		// listener is set here, so the player stays held after the sound ends.
		player.reset();
		try {
			player.setDataSource(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
