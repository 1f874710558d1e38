package com.galnelix.base.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.mybaseproject.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于播放Video的SurfaceView，配合播放控制按钮和进度条使用。
 * 播放：play(); 暂停：pause(); 停止：stop();
 * 
 */
public class ZwySurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public volatile MediaPlayer mediaplayer;
	public ExecutorService mythread;
	// 播放器部分
	private ImageView player_pre;
	private ImageView player_control;
	private ImageView player_next;
	private SeekBar player_seekbar;
	private updateSeekbar updateSeekbar;
	private int playposition = 0;

	public ZwySurfaceView(Context context)
	{
		super(context);
	}

	/**
	 * Only this constructor creates the thread pool and registers the surface callback; the other
	 * two leave mythread null and receive no surface events.
	 */
	public ZwySurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initExecutor();
		initSurfaceView();
	}

	public ZwySurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void initSurfaceView()
	{
		// Push buffers are required for video output on older Android versions and are ignored on
		// newer ones.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getHolder().addCallback(this);
		updateSeekbar = new updateSeekbar();
	}

	/**
	 * Created with the view, so it runs on the thread that built the view; the SeekBar is changed
	 * here rather than on the pool thread. Position is in ms, shown in seconds: 65,500 ms gives
	 * 65.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			player_seekbar.setProgress(mediaplayer.getCurrentPosition() / 1000);
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// prepare() blocks, so loading runs on the pool; setPlayer_seekbar and setPlayer_control
		// must be called before the surface is created.
		mythread.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The player is built here and handed to mediaplayer only once prepared. If the
				// file is absent or fails to prepare, mediaplayer keeps its earlier value.
				File file = new File("/mnt/sdcard/textflva.flv");
				if (file.exists())
				{
					MediaPlayer player = new MediaPlayer();
					try
					{
						player.setDataSource(file.getAbsolutePath());
						player.setDisplay(getHolder());// 设置显示视频的SurfaceHolder
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.prepare();
						// Max is in whole seconds to match the handler's progress: 125,400 ms
						// gives 125.
						player_seekbar.setMax(player.getDuration() / 1000);
						// Resumes where stop() left off; the position was saved in seconds, so 12
						// becomes 12,000 ms and the sub-second part is lost.
						if (playposition > 0)
						{
							player.seekTo(playposition * 1000);
						}
						if (player != null)
						{
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
							{
								@Override
								public void onCompletion(MediaPlayer mp)
								{
									// player_stop marks the not-playing state and player_start the
									// playing one.
									player_control.setBackgroundResource(R.drawable.player_stop);
								}
							});
						}
						mediaplayer = player;
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
					{
						e.printStackTrace();
						player.release();
					}
				}
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// stop() saves the position, so the MediaPlayer created when the surface returns resumes
		// there. This one is released, with the pending SeekBar updates that read it.
		stop();
		if (mediaplayer != null)
		{
			handler.removeCallbacksAndMessages(null);
			mediaplayer.release();
			mediaplayer = null;
		}
	}

	/**
	 * 
	 * 描述：初始化线程池，采用线程池中的缓存的线程池，方便复用线程
	 * 
	 */
	public void initExecutor()
	{
		mythread = Executors.newCachedThreadPool();
	}

	public void play()
	{
		// Does nothing until the surfaceCreated task has handed over a prepared player.
		if (mediaplayer == null)
		{
			return;
		}
		mediaplayer.start();
		player_control.setBackgroundResource(R.drawable.player_start);
		updateSeekbar();
	}

	public void pause()
	{
		if (mediaplayer != null && mediaplayer.isPlaying())
		{
			mediaplayer.pause();
			player_control.setBackgroundResource(R.drawable.player_stop);
		}
	}

	/**
	 * 
	 * 描述：停止
	 * 
	 */
	public void stop()
	{
		if (mediaplayer != null)
		{
			// Truncated to seconds: 12,999 ms saves 12.
			playposition = mediaplayer.getCurrentPosition() / 1000;
			player_control.setBackgroundResource(R.drawable.player_stop);
			mediaplayer.stop();
			// Prepared again, so that play() can start it after a stop.
			try
			{
				mediaplayer.prepare();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	// seekbar需要的一些东西
	/**
	 * 
	 * 描述：更新SeekBar
	 * 
	 */
	public class updateSeekbar implements java.lang.Runnable
	{
		/**
		 * Runs through handler, at once and then once a second while playing; ends after pause or
		 * stop.
		 */
		@Override
		public void run()
		{
			// Only signals the handler; the progress itself is set on the handler's thread.
			handler.sendMessage(Message.obtain());
			if (mediaplayer.isPlaying())
			{
				handler.postDelayed(updateSeekbar, 1000);
			}
		}
	};

	/**
	 * 
	 * 描述：执行seekbar进度条的线程
	 * 
	 */
	public void updateSeekbar()
	{
		handler.post(updateSeekbar);
	}

	public ImageView getPlayer_pre()
	{
		return player_pre;
	}

	public void setPlayer_pre(ImageView player_pre)
	{
		this.player_pre = player_pre;
	}

	public ImageView getPlayer_control()
	{
		return player_control;
	}

	public void setPlayer_control(ImageView player_control)
	{
		this.player_control = player_control;
	}

	public ImageView getPlayer_next()
	{
		return player_next;
	}

	public void setPlayer_next(ImageView player_next)
	{
		this.player_next = player_next;
	}

	public SeekBar getPlayer_seekbar()
	{
		return player_seekbar;
	}

	public void setPlayer_seekbar(SeekBar player_seekbar)
	{
		this.player_seekbar = player_seekbar;
	}
}
