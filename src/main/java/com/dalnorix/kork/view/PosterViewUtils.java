/*
 * Fills the overlays on a video poster: an upper-left corner image loaded with Glide, and a
 * bottom-right label that shows a release period, an episode count or a duration. Both label
 * fillers pass their values to the private getTimeOrEpisodeText, one from the VideoData looked up
 * by id through VideoDataProvider and one from raw strings, and each hides the text view whenever
 * the result is empty.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.Tools;
import com.valsarex.kanku.R;

public class PosterViewUtils {

    public static void fillUpleftCorner(ImageView upleftIV, String videoId) {
        VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(videoId);
        // A null or empty URL hides the corner view instead of loading anything.
        if (!TextUtils.isEmpty(videoData.upleftCornerUrl)) {
            upleftIV.setVisibility(View.VISIBLE);
            Glide.with(upleftIV.getContext()).load(videoData.upleftCornerUrl).into(upleftIV);
        } else {
            upleftIV.setVisibility(View.GONE);
        }
    }

    public static void fillTimeOrEpisodeTV(TextView timeOrEpisodeTV, String videoId) {
        String rightBottomText = getTimeOrEpisodeText(videoId, timeOrEpisodeTV.getContext());
        if (TextUtils.isEmpty(rightBottomText)) {
            timeOrEpisodeTV.setVisibility(View.GONE);
        } else {
            timeOrEpisodeTV.setVisibility(View.VISIBLE);
            timeOrEpisodeTV.setText(rightBottomText);
        }
    }

    public static String getTimeOrEpisodeText(String videoId, Context context) {
        VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(videoId);
        int viewType = videoData.viewType;
        String newIndexReleaseTime = videoData.new_index_release_time;
        int allIndex = videoData.all_index;
        int newIndex = videoData.new_index;
        int timeLen = videoData.time_len;
        return getTimeOrEpisodeText(context, viewType, newIndexReleaseTime, newIndex, allIndex, timeLen);
    }

    /**
     * The same label from the item's own string fields; a field that is not a number counts as 0.
     */
    public static void setTimeOrEpisodeTextView(TextView timeOrEpisodeTV, String viewType, String newIndexReleaseTime,
                                                String newIndex, String allIndex, String timeLen) {
        String text = getTimeOrEpisodeText(timeOrEpisodeTV.getContext(), toInt(viewType), newIndexReleaseTime,
                toInt(newIndex), toInt(allIndex), toInt(timeLen));
        if (TextUtils.isEmpty(text)) {
            timeOrEpisodeTV.setVisibility(View.GONE);
        } else {
            timeOrEpisodeTV.setVisibility(View.VISIBLE);
            timeOrEpisodeTV.setText(text);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as non-numeric text, so both
     * become 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getTimeOrEpisodeText(Context context, int viewType, String newIndexReleaseTime,
                                               int newIndex, int allIndex, int timeLen) {
        String mtext = "";
        // The variety branch needs a release time; a variety item without one falls through to the
        // episode and duration rules.
        if (ConstantUtils.VIEWTYPE_VARIETY == viewType && !TextUtils.isEmpty(newIndexReleaseTime)) {
            try {
                // Takes characters 5 to 9; a string shorter than 10 characters throws
                // IndexOutOfBoundsException, which is swallowed and leaves the label empty.
                mtext = newIndexReleaseTime.substring(5, 10);
                mtext = String.format(context.getString(R.string.poster_periods), mtext);
            } catch (IndexOutOfBoundsException ignored) {
            }
        } else {
            if (allIndex > 1) {
                // newIndex is shown plus one; with allIndex 20, newIndex 19 gives the all-episodes
                // label with 20, while newIndex 4 gives the new-episode label with 5.
                if (newIndex + 1 >= allIndex) {
                    mtext = String.format(context.getString(R.string.poster_all_episode), allIndex + "");
                } else {
                    mtext = String.format(context.getString(R.string.poster_new_episode), (newIndex + 1) + "");
                }
            } else {
                // Converts seconds to milliseconds; the product is computed as int before
                // widening, so values above 2147483 seconds wrap. A zero or negative result yields
                // an empty label, while timeLen 90 gives 90000 ms passed to Tools.generateTime.
                long len = timeLen * 1000;
                try {
                    mtext = (len > 0) ? Tools.generateTime(len) : "";
                } catch (NumberFormatException e) {
                    mtext = "";
                }
            }
        }

        return mtext;
    }
}
