/*
 * Plays a network audio URL in a MediaPlayer owned by the service and reports to
 * PlayFragment.handler. Message 2 carries the duration in seconds once the track is prepared;
 * message 0 carries the position in seconds every second while it plays. Clients reach the service
 * through the MusicInterface binder. play prepares the track asynchronously, so playback and
 * progress reports begin only in onPrepared.
 */
package com.zalsarix.yqapp.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.myinterface.MusicInterface;

import java.io.IOException;

/**
 * 音乐播放服务：播放网络音频，把时长和播放进度（秒）发给PlayFragment.handler
 */
public class MusicService extends Service {
	/** 当前播放的音频地址 */
	public static String audioUrl;
	private MediaPlayer player;
	private Handler progressHandler = new Handler();

	/** 播放中每秒发送一次当前进度 */
	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			// The loop ends by itself once playback pauses or stops; continuePlay and onPrepared
			// start it again.
			if (player.isPlaying()) {
				Message msg = PlayFragment.handler.obtainMessage();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putInt("currentPosition", player.getCurrentPosition() / 1000);
				msg.setData(data);
				PlayFragment.handler.sendMessage(msg);
				progressHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return new MusicController();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// 时长显示在播放界面上，播放界面还没创建时不发送
				if (PlayFragment.tvTime != null) {
					Message msg = PlayFragment.handler.obtainMessage();
					msg.what = 2;
					// A 185000 ms track is sent as 185.
					msg.obj = mp.getDuration() / 1000;
					PlayFragment.handler.sendMessage(msg);
				}
				startProgress();
			}
		});
	}

	@Override
	public void onDestroy() {
		progressHandler.removeCallbacks(progress);
		player.release();
		super.onDestroy();
	}

	private void startProgress() {
		// Removing before posting keeps a single loop running, so reports are never doubled.
		progressHandler.removeCallbacks(progress);
		progressHandler.post(progress);
	}

	class MusicController extends Binder implements MusicInterface {

		@Override
		public void play(String url) {
			audioUrl = url;
			// The old loop is stopped first, so nothing is reported for the old track while the
			// new one prepares.
			progressHandler.removeCallbacks(progress);
			player.reset();
			try {
				player.setDataSource(url);
				player.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void pause() {
			if (player.isPlaying()) {
				player.pause();
			}
		}

		@Override
		public void continuePlay() {
			player.start();
			startProgress();
		}

		@Override
		public void seekTo(int progress) {
			// The value goes straight to MediaPlayer.seekTo, which expects milliseconds.
			player.seekTo(progress);
		}
	}

}
