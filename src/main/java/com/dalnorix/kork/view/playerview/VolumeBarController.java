/*
 * Wraps the player's vertical volume seek bar, keeping set values inside its range and exposing
 * show, hide and height control.
 */
package com.dalnorix.kork.view.playerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.valsarex.kanku.R;

import org.pinwheel.agility.view.SeekBarVertical;

class VolumeBarController implements IPlayerController
{

	private SeekBarVertical mVolumeSeeker;

	private View rootView;

	VolumeBarController(View rootView)
	{
		this.rootView = rootView;
		mVolumeSeeker = (SeekBarVertical) rootView.findViewById(R.id.player_voice_seeker);
	}

	void setOnVolumeChangedListener(SeekBar.OnSeekBarChangeListener onVolumeChangeListener)
	{
		mVolumeSeeker.setOnSeekBarChangeListener(onVolumeChangeListener);
	}

	public int getProgress()
	{
		return mVolumeSeeker.getProgress();
	}

	public int getMax()
	{
		return mVolumeSeeker.getMax();
	}

	/**
	 * Clamps into 0..max. For example, with max 15, 20 becomes 15 and -3 becomes 0. Set the max
	 * first so the clamp uses it.
	 */
	void setVolume(int volume)
	{
		if (volume > mVolumeSeeker.getMax())
		{
			volume = mVolumeSeeker.getMax();
		}
		else if (volume < 0)
		{
			volume = 0;
		}
		mVolumeSeeker.setProgress(volume);
	}

	void setMaxVolume(int maxVolume)
	{
		mVolumeSeeker.setMax(maxVolume);
	}

	@Override
	public void show()
	{
		rootView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide()
	{
		// INVISIBLE, unlike the top bar's GONE, keeps the bar's space in the layout.
		rootView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean isShown()
	{
		return rootView.getVisibility() == View.VISIBLE;
	}

	/**
	 * getLayoutParams must return non-null here, so the seek bar must already sit in a layout.
	 */
	public void setHeight(int height)
	{
		ViewGroup.LayoutParams lp = mVolumeSeeker.getLayoutParams();
		lp.height = height;
		mVolumeSeeker.setLayoutParams(lp);
	}
}
