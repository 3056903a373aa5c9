/*
 * Adds playVideo to the platform VideoView, which sets the path, takes focus and starts playback
 * in one call.
 */
package com.branotro;

import android.content.Context;

/**
 * The game's video view: plays the file it is given.
 */
public class VideoView extends android.widget.VideoView
{
	public VideoView(Context context)
	{
		super(context);
	}

	public void playVideo(String videoFile)
	{
		setVideoPath(videoFile);
		requestFocus();
		start();
	}
}
