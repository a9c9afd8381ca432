/*
 * Plays a video from resourcesPath, which may be an http or https address, in a VideoView with a
 * MediaController, and closes the screen when playback completes. Each addStudyTime call adds one
 * to seeTime while the video is playing and caches the duration in seconds. getFinalSeeTime turns
 * these two values into whole minutes, and finish stops playback before the base class finishes.
 */
package com.allanor.nettrmp.android.activity.common;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.allanor.nettrmp.android.R;

public class ResourcesPlayVideoActivity extends ResourcesPlayBaseActivity
		implements MediaPlayer.OnCompletionListener
{
	private VideoView mVV = null;
	private int mDuration = 0;

	@Override
	protected void addStudyTime()
	{
		if( mVV.isPlaying() )
		{
			seeTime++;
		}
		
		// The duration is cached in seconds, like seeTime, once the player reports a positive value
		// (in milliseconds); until then it is fetched again on each call.
		if( mDuration <= 0 && mVV != null )
		{
			mDuration = mVV.getDuration() / 1000;
		}
	}
	
	protected String onLineWarningText()
	{
		return "将在移动网络下在线播放视频，是否继续";
	}
	
	protected boolean supportScheme(String scheme)
	{
		return scheme.equalsIgnoreCase("http") ||
				scheme.equalsIgnoreCase("https");
	}
	
	@Override
	protected void bindResource()
	{
		mVV = (VideoView)findViewById(R.id.video_view);
		MediaController mediaController = new MediaController(this);
		mVV.setMediaController(mediaController);
		mVV.setOnCompletionListener(this);
		mVV.setVideoPath(resourcesPath);
		mVV.start();
	}

	@Override
	public void setLayout()
	{
	}

	@Override
	public void initView()
	{
		setContentView(R.layout.act_video);
	}

	@Override
	public void finish()
	{
		if( mVV != null )
		{
			if(mVV.isPlaying()) {
				mVV.pause();
			}
			mVV.stopPlayback();
		}
		super.finish();
	}

	@Override
	protected int getFinalSeeTime()
	{
		int finalTime = 0;
		
		do
		{
			// With no known duration the result is 0 minutes.
			if(mDuration <= 0)
				break;
			
			finalTime = seeTime / 60;
			
			// Adds a minute when seeTime reached the last five seconds of the video but stays
			// below the next whole minute of the duration. For example, duration 125 and seeTime
			// 122 give 122/60 = 2; then 122 > 120 and 122 < 180, so the result is 3.
			if( seeTime > ( mDuration - 5 ) &&
					seeTime <  (( mDuration / 60 + 1) * 60) )
				finalTime++;
		}while(false);
		
		return finalTime;
	}
	
	public void onCompletion(MediaPlayer mp)
	{
		finish();
	}
	
	public void onClickEmptyArea(View view)
	{}
}
