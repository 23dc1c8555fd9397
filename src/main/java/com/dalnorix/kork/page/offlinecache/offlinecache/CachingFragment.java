/*
 * Lists the downloads that are not yet finished, as provided by OfflineCacheModule, and draws each
 * row from its download state, byte progress and current episode. While the page is visible, a
 * handler loop refreshes the list once per second. Outside edit mode, tapping a row pauses or
 * resumes it, and tapping a multi-episode poster opens its episode screen. In edit mode, taps only
 * toggle selection, and deleting the selected ids is handed to the module.
 */
package com.dalnorix.kork.page.offlinecache.offlinecache;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.offlinecache.DownloadState;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.offlinecache.allepisode.CachingEpisodeActivity;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.bottombar.CheckStateImageView;
import com.valsarex.kanku.R;

import java.util.List;
import java.util.Set;

/**
 * for {@link OfflineCacheActivity}
 * 缓存中
 */

public class CachingFragment extends AbsOfflineCacheFragment<OfflineCacheModule.CachingVideo> {

	private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();
	private BaseQuickAdapter<OfflineCacheModule.CachingVideo, BaseViewHolder> adapter;
	private Handler handler = new Handler();

	/**
	 * Calls getDataAndSyncUI and then reposts itself 1000 ms later, so the loop keeps running
	 * until its callbacks are removed from the handler.
	 */
	private Runnable syncProgressRunnable = new Runnable() {
		@Override
		public void run() {
			getDataAndSyncUI();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDataAndSyncUI();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Removing before posting keeps a single loop running: two visible hints in a row would
		// otherwise start two chains and refresh twice a second.
		handler.removeCallbacks(syncProgressRunnable);
		if (isVisibleToUser) {
			handler.post(syncProgressRunnable);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears every pending post so the polling loop stops together with the view.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected BaseQuickAdapter<OfflineCacheModule.CachingVideo, BaseViewHolder> createAdapter() {
		adapter = new BaseQuickAdapter<OfflineCacheModule.CachingVideo, BaseViewHolder>(R.layout.item_caching) {
			@Override
			protected void convert(BaseViewHolder helper, OfflineCacheModule.CachingVideo item) {

				TextView nameTV = helper.getView(R.id.channel_name);
				ImageView posterIV = helper.getView(R.id.iv_poster);
				TextView progressTV = helper.getView(R.id.tv_progress);
				ImageView stateIV = helper.getView(R.id.iv_state);
				ProgressBar progressBar = helper.getView(R.id.progress_bar);
				TextView curEpisodeTV = helper.getView(R.id.tv_cur_episode);
				CheckStateImageView checkCIV = helper.getView(R.id.civ_check);

				// Registers the poster as a child click, so a poster tap goes to onItemChildClick
				// (isClickPoster true) instead of the row click.
				helper.addOnClickListener(R.id.iv_poster);

				if (isEditMode()) {
					checkCIV.setVisibility(View.VISIBLE);
					checkCIV.setChecked(isChecked(item));
				} else {
					checkCIV.setVisibility(View.GONE);
				}

				nameTV.setText(item.name);

				BitmapLoader.getInstance().setBitmap(posterIV, item.posterUrl);

				// These local codes only choose the text colour after the state switch: WAIT and
				// PAUSE stay GRAY, DOWNLOADING becomes PURPLE and both error states become RED.
				final int GRAY = 0;
				final int PURPLE = 1;
				final int RED = 2;
				int progressColor = GRAY;
				boolean isSelected = false;

				// Every branch sets the state icon, the text, the bar and the episode label,
				// because a recycled holder still shows the previous row's values.
				switch (item.downloadState) {
					case DownloadState.DOWNLOAD_STATE_WAIT:
						// 等待下载
						stateIV.setImageResource(0);
						progressTV.setText(R.string.wait_cache);
						progressBar.setProgress(0);
						curEpisodeTV.setVisibility(View.INVISIBLE);
						break;
					case DownloadState.DOWNLOAD_STATE_DOWNLOADING:
						// 正在下载
						isSelected = true;
						stateIV.setImageResource(R.drawable.ic_offline_cache_pause);
						progressTV.setText(
								getString(R.string.caching) +
										":  " +
										calcProgressSizeString(item.progressBytes, item.progressTotalBytes)
						);
						progressColor = PURPLE;
						progressBar.setProgress(calcProgressPercent(item.progressBytes, item.progressTotalBytes));
						curEpisodeTV.setVisibility(View.VISIBLE);
						if (item.isMultiEpisode) {
							curEpisodeTV.setVisibility(View.VISIBLE);
							// progressEpisodeIndex counts from zero, so an index of 2 displays as
							// episode 3.
							curEpisodeTV.setText(getString(R.string.cacheing_nth_episode, item.progressEpisodeIndex + 1));
						} else {
							curEpisodeTV.setVisibility(View.INVISIBLE);
						}
						break;
					case DownloadState.DOWNLOAD_STATE_PAUSE:
						// 暂停下载
						stateIV.setImageResource(R.drawable.ic_offline_cache_downloading);
						progressTV.setText(
								getString(R.string.paused) +
										":  " +
										calcProgressSizeString(item.progressBytes, item.progressTotalBytes)
						);
						progressBar.setProgress(calcProgressPercent(item.progressBytes, item.progressTotalBytes));
						curEpisodeTV.setVisibility(View.INVISIBLE);
						break;
					case DownloadState.DOWNLOAD_STATE_ERROR:
						// 下载失败
						stateIV.setImageResource(0);
						progressTV.setText(R.string.download_error);
						progressColor = RED;
						progressBar.setProgress(0);
						curEpisodeTV.setVisibility(View.INVISIBLE);
						break;
					case DownloadState.DOWNLOAD_STATE_NET_ERROR:
						// 网络异常
						stateIV.setImageResource(0);
						progressTV.setText(R.string.network_anomaly);
						progressColor = RED;
						progressBar.setProgress(0);
						curEpisodeTV.setVisibility(View.INVISIBLE);
						break;
				}

				switch (progressColor) {
					case GRAY:
						progressTV.setTextColor(getResources().getColor(R.color.cache_progress_gray));
						break;
					case PURPLE:
						progressTV.setTextColor(getResources().getColor(R.color.cache_progress_purple));
						break;
					case RED:
						progressTV.setTextColor(getResources().getColor(R.color.cache_progress_red));
						break;
				}

				// Only a row that is currently downloading gets the selected bar drawable; every
				// other state uses the plain one.
				if (isSelected) {
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_offline_cache_selected));
				} else {
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_offline_cache));
				}
			}

			private int calcProgressPercent(long progressBytes, long progressTotalBytes) {
				// Multiplying by 100d first makes the division floating point; for example, 512 of
				// 2048 bytes gives 25.0, which is cast to 25.
				return (int) (100d * progressBytes / progressTotalBytes);
			}

			@NonNull
			private String calcProgressSizeString(long progressBytes, long progressTotalBytes) {
				// A total of -1 is shown as 0, so 1572864 downloaded bytes read as "1.5M/0.0M";
				// otherwise bytes are divided by 1024 twice.
				long total = progressTotalBytes == -1 ? 0 : progressTotalBytes;
				return String.format("%.1fM/%.1fM", progressBytes / 1024.0 / 1024.0, total / 1024.0 / 1024.0);
			}
		};

		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The listener receives a raw adapter, so it is cast back to reach the typed
				// getItem; a null item is ignored.
				OfflineCacheModule.CachingVideo item = ((BaseQuickAdapter<OfflineCacheModule.CachingVideo, BaseViewHolder>) adapter).getItem(position);
				if (item != null) {
					handleItemClick(item, false, position);
				}
			}
		});

		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				OfflineCacheModule.CachingVideo item = ((BaseQuickAdapter<OfflineCacheModule.CachingVideo, BaseViewHolder>) adapter).getItem(position);
				if (item != null) {
					// Only the poster id is handled here, since it is the only child registered in
					// convert.
					switch (view.getId()) {
						case R.id.iv_poster:
							handleItemClick(item, true, position);
							break;
					}
				}
			}
		});

		return adapter;
	}

	@Override
	protected void getData(final Action2<List<OfflineCacheModule.CachingVideo>, Exception> cb) {
		cacheModule.getCachingVideos(new Action2<List<OfflineCacheModule.CachingVideo>, Exception>() {
			@Override
			public void call(List<OfflineCacheModule.CachingVideo> cachingVideos, Exception e) {
				cb.call(cachingVideos, e);
			}
		});
	}

	@Override
	protected void doDelete(Set<String> videoIds, Action0 finishCb) {
		// Only the not-finished videos with these ids are deleted, and finishCb is passed straight
		// through to the module.
		cacheModule.deleteNotFinishedVideos(videoIds, finishCb);
	}

	/**
	 * Click positions exclude header rows, but notifyItemChanged needs the adapter position, so
	 * getHeaderLayoutCount is added; with one header, row 0 refreshes position 1.
	 */
	private void handleItemClick(OfflineCacheModule.CachingVideo item, boolean isClickPoster, int position) {
		if (isEditMode()) {
			toggleCheck(item);
			adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
		} else {
			// A poster tap on a single-episode item falls through to the same pause or resume as a
			// row tap.
			if (isClickPoster && item.isMultiEpisode) {
				CachingEpisodeActivity.start(getContext(), item.videoId);
				return;
			}

			// WAIT and DOWNLOADING pause, while PAUSE and both error states resume; multi-episode
			// items act on the whole video id, single items on progressEpisodeId.
			switch (item.downloadState) {
				case DownloadState.DOWNLOAD_STATE_WAIT:
					if (item.isMultiEpisode) {
						cacheModule.pauseNotFinishedVideo(item.videoId);
					} else {
						cacheModule.pauseEpisode(item.progressEpisodeId);
					}
					break;
				case DownloadState.DOWNLOAD_STATE_DOWNLOADING:
					if (item.isMultiEpisode) {
						cacheModule.pauseNotFinishedVideo(item.videoId);
					} else {
						cacheModule.pauseEpisode(item.progressEpisodeId);
					}
					break;
				case DownloadState.DOWNLOAD_STATE_PAUSE:
				case DownloadState.DOWNLOAD_STATE_ERROR:
				case DownloadState.DOWNLOAD_STATE_NET_ERROR:
					if (item.isMultiEpisode) {
						cacheModule.resumeNotFinishedVideo(item.videoId);
					} else {
						cacheModule.resumeEpisode(item.progressEpisodeId);
					}
					break;
			}

			// Refreshes immediately instead of waiting up to a second for the next polling tick.
			getDataAndSyncUI();
		}
	}
}
