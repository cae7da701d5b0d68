/*
 * Plays a video while tracking the furthest position reached (maxProgress), and keeps seeks from
 * passing that point unless the video allows fast-forward. start launches a ProgressThread that,
 * every 5 s while playing, raises maxProgress to the current position and calls onReport once the
 * video's report interval has passed. pause stores the position, writes play time and head offset
 * in seconds into the VideoBean, reports the position on a new thread and interrupts the progress
 * thread. A maxProgress of -1 turns clamping off. pause always reads the video, so setVideo must
 * come first.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.elnoren.fanya.common.model.VideoBean;

public class MoocVideoView extends VideoView {

	public static final int LIMIT   = 12;
	
	/**
	 * Volatile because both the UI thread and the progress thread write it; raising it happens
	 * under the view's lock.
	 */
	private volatile int maxProgress = -1;
	public int curPos = -1;

	private VideoBean video;
	private PlayCallback playCallback;

	public MoocVideoView(Context context) {
		super(context);
		Log.d("MoocVideoView", "MoocVideoView(Context context)");
	}

	public MoocVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("MoocVideoView", "MoocVideoView(Context context, AttributeSet attrs)");
	}

	public MoocVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d("MoocVideoView", "MoocVideoView(Context context, AttributeSet attrs, int defStyle)");
	}

	public void setPlayCallback(PlayCallback playCallback) {
		this.playCallback = playCallback;
	}

	public VideoBean getVideo() {
		return video;
	}

	public void setVideo(VideoBean video) {
		this.video = video;
	}

	private ProgressThread progressThread;

	@Override
	public void start() {
		super.start();
		Log.d("MoocVideoView", "start:"+getCurrentPosition()+";curPos:"+curPos);
		// A new thread is started only when none is running; pause interrupts it and sets it to
		// null.
		if(progressThread == null || progressThread.isInterrupted()) {
			progressThread = new ProgressThread();
			progressThread.start();
		}
	}

	@Override
	public void seekTo(int msec) {
		Log.d("MoocVideoView", "seekTo:"+msec);
		if(msec<0) {
			msec = 0;
		}
		// Example: maxProgress 30000 and a seek to 45000 with fast-forward off lands at 30000.
		if(maxProgress>=0&&msec > maxProgress&&!video.isFastforward()) {
			curPos = maxProgress;
			super.seekTo(curPos);
		} else {
			curPos = msec;
			super.seekTo(curPos);
		}
	}

	@Override
	public void pause() {
		super.pause();
		final int position = getCurrentPosition();
		Log.d("MoocVideoView", "pause:"+position);
		// A position of 0 is not stored, so an earlier curPos survives.
		if(position>0) {
			curPos = position;
		}
		synchronized (this) {
			// Example: maxProgress 10000 and a pause at 12000 raise maxProgress to 12000.
			if(maxProgress>=0&&position > maxProgress) {
				maxProgress = curPos;
			}
		}
		// Integer division to seconds; a maxProgress of -1 gives a head offset of 0.
		video.setPlayTime(position/1000);
		video.setHeadOffset(maxProgress/1000);
		if(playCallback != null) {
			// Reported on its own thread, off the caller's thread.
			new Thread() {
				@Override
				public void run() {
					playCallback.onReport(position);
				}}.start();
		}
		if(progressThread != null && !progressThread.isInterrupted()) {
			progressThread.interrupt();
			progressThread = null;
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getCurPos() {
		return curPos;
	}

	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	public interface PlayCallback {

		public void onProgress(int progress);

		public void onReport(int progress);
	}

	public class ProgressThread extends Thread {

		public ProgressThread() {
			super("PlayProgressThread");
		}

		@Override
		public void run() {
			// Milliseconds slept since the last report: with a 30 s interval, time reaches 30000
			// on the sixth pass, about 30 s after start.
			int time = 0;
			while(true) {
				if(isPlaying()) {
					int curPos = getCurrentPosition();
					synchronized (MoocVideoView.this) {
						if(curPos > maxProgress&&maxProgress>=0) {
							maxProgress = curPos;
						}
					}
					// time keeps growing while paused or buffering, so the first check after
					// playback resumes can report at once.
					if(playCallback != null && time >= video.getReportTimeInterval()*1000) {
						time = 0;
						playCallback.onReport(curPos);
					}
				}
				try {
					sleep(5000);
					time += 5000;
				} catch (InterruptedException e) {
					e.printStackTrace();
					// pause() interrupts this thread to stop progress reporting
					break;
				}
			}
		}
	}
}
