/*
 * Adapts an array of WatVideo to a list, in one of two modes. In single-column mode each row shows
 * one video. In dual-column mode each row pairs two consecutive videos, so the row count is halved
 * and rounded up. getView fills every field and reattaches the click and long-click listeners on
 * each call, so recycled rows report the video they now show. Both callbacks are optional.
 * addVideos grows the data by replacing the array and notifying the list.
 */
package com.eldero.wat.adapters;

import android.content.Context;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.wat.R;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.utils.Funcs;
import com.eldero.wat.utils.ImageViewer;

public class VideosAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Replaced with a new array by addVideos, never modified in place.
     */
    private WatVideo[] mVideos;
    /**
     * Drives getCount, getItemViewType and the layout built in getView. setIsDualCols does not
     * notify the list, so the new mode shows only after the caller triggers a refresh.
     */
    private Boolean mIsDualCols;
    private OnVideoClick mOnVideoClickCallback;
    private OnVideoClick mOnVideoLongClickCallback;

    /**
     * Shared by the click and the long-click callbacks; it receives the video under the touched
     * row or container.
     */
    public static interface OnVideoClick {
        public void onClick(WatVideo pVideo);
    }

    public VideosAdapter(Context pContext, WatVideo[] pVideos, Boolean pIsDualCols) {

        super();

        mContext = pContext;
        mVideos = pVideos;
        mIsDualCols = pIsDualCols;
    }

    public void setOnVideoClickCallback(OnVideoClick pCallback) {
        mOnVideoClickCallback = pCallback;
    }

    public void setOnVideoLongClickCallback(OnVideoClick pCallback) {
        mOnVideoLongClickCallback = pCallback;
    }

    public void setIsDualCols(boolean pIsDualCols) {
        mIsDualCols = pIsDualCols;
    }

    /**
     * Builds an array of the summed length, with old items first and new items after. For example,
     * 3 existing plus 2 new gives 5 items, and the new ones sit at indices 3 and 4.
     */
    public void addVideos(WatVideo[] pVideos) {

        // Null or empty input returns early, without a notifyDataSetChanged call.
        if (pVideos == null || pVideos.length <= 0) {
            return;
        }

        WatVideo[] newArray = new WatVideo[mVideos.length + pVideos.length];
        int index = 0;
        for (WatVideo v : mVideos) {
            newArray[index++] = v;
        }
        for (WatVideo v : pVideos) {
            newArray[index++] = v;
        }

        mVideos = newArray;
        // Makes the list query getCount again and redraw with the appended videos.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In dual mode the count is rows, not videos: 5 videos give ceil(2.5) = 3 rows, and 4 give
        // 2. A null array gives 0.
        return mVideos == null ? 0 : mIsDualCols ? (int) FloatMath.ceil((float) mVideos.length / 2) : mVideos.length;
    }

    @Override
    public Object getItem(int pPosition) {
        // The position indexes mVideos directly, and positions at or past the end give null.
        return (mVideos == null || pPosition >= mVideos.length) ? null : mVideos[pPosition];
    }

    @Override
    public long getItemId(int pPosition) {
        // Positions out of range return id 0.
        return (mVideos == null || pPosition >= mVideos.length) ? 0 : mVideos[pPosition].getId();
    }

    /**
     * One view type a layout, so that the list recycles a row only for the layout it comes from.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pIdx) {
        // Every position gets the same type, so the type depends only on the current mode.
        return mIsDualCols ? 1 : 0;
    }

    /**
     * return a video row item
     */
    @Override
    public View getView(final int pIdx, View pConvertView, ViewGroup pParent) {
        View rowLayout;

        if (mIsDualCols) {
            // Row pIdx holds videos 2*pIdx and 2*pIdx+1. For example, row 1 shows indices 2 and 3.
            final WatVideo watvideo = mVideos[2 * pIdx];

            // build new view if None
            if (pConvertView == null) {
                // A recycled pConvertView is reused as is; getItemViewType keeps it to the layout
                // this mode inflates.
                rowLayout = LayoutInflater.from(mContext).inflate(R.layout.adapter_video_2_cols, pParent, false);
            } else {
                rowLayout = pConvertView;
            }

            View container = rowLayout.findViewById(R.id.adapter_video_container);

            // The listeners are set on each bind so that a recycled row reports its current video,
            // not the one it showed before.
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View pV) {
                    if (mOnVideoClickCallback != null) {
                        mOnVideoClickCallback.onClick(watvideo);
                    }
                }
            });
            container.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View pV) {
                    // The long press is consumed only when a callback is set; otherwise returning
                    // false leaves it unconsumed.
                    if (mOnVideoLongClickCallback != null) {
                        mOnVideoLongClickCallback.onClick(watvideo);
                        return true;
                    }
                    return false;
                }
            });

            TextView videoContent = (TextView) rowLayout.findViewById(R.id.video_title);
            videoContent.setText(watvideo.getTitle());

            TextView publisherContent = (TextView) rowLayout.findViewById(R.id.video_publisher);
            publisherContent.setText(watvideo.getPublisher());

            TextView publishedDateContent = (TextView) rowLayout.findViewById(R.id.video_published_date);
            publishedDateContent.setText(Funcs.FormateDate(mContext, watvideo.getPublishedDate()));

            ImageView logoContent = (ImageView) rowLayout.findViewById(R.id.video_image);
            ImageViewer.bind(mContext, watvideo, logoContent);

            TextView durationContent = (TextView) rowLayout.findViewById(R.id.video_duration);
            durationContent.setText(watvideo.getDurationLabel());

            TextView categorieContent = (TextView) rowLayout.findViewById(R.id.video_categorie);
            categorieContent.setText(watvideo.getCategoryLabel());

            // With an odd count, the last row has only a first video, and the second container is
            // hidden, since a recycled row still shows the previous video there.
            View container2 = rowLayout.findViewById(R.id.adapter_video_container2);
            // With 5 videos, row 2 tests 2*2+1 = 5 < 5, which is false, so the second slot is
            // hidden. INVISIBLE, unlike GONE, keeps its space, so the first column keeps its
            // width.
            container2.setVisibility((2 * pIdx + 1) < mVideos.length ? View.VISIBLE : View.INVISIBLE);
            if ((2 * pIdx + 1) < mVideos.length) {

                final WatVideo watvideo2 = mVideos[2 * pIdx + 1];

                container2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View pV) {
                        if (mOnVideoClickCallback != null) {
                            mOnVideoClickCallback.onClick(watvideo2);
                        }
                    }
                });
                container2.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View pV) {
                        if (mOnVideoLongClickCallback != null) {
                            mOnVideoLongClickCallback.onClick(watvideo2);
                            return true;
                        }
                        return false;
                    }
                });

                TextView videoContent2 = (TextView) rowLayout.findViewById(R.id.video_title2);
                videoContent2.setText(watvideo2.getTitle());

                TextView publisherContent2 = (TextView) rowLayout.findViewById(R.id.video_publisher2);
                publisherContent2.setText(watvideo2.getPublisher());

                TextView publishedDateContent2 = (TextView) rowLayout.findViewById(R.id.video_published_date2);
                publishedDateContent2.setText(Funcs.FormateDate(mContext, watvideo2.getPublishedDate()));

                ImageView logoContent2 = (ImageView) rowLayout.findViewById(R.id.video_image2);
                ImageViewer.bind(mContext, watvideo2, logoContent2);

                TextView durationContent2 = (TextView) rowLayout.findViewById(R.id.video_duration2);
                durationContent2.setText(watvideo2.getDurationLabel());

                TextView categorieContent2 = (TextView) rowLayout.findViewById(R.id.video_categorie2);
                categorieContent2.setText(watvideo2.getCategoryLabel());
            }

        } else {
            // In single-column mode positions map one-to-one onto the array.
            final WatVideo watvideo = mVideos[pIdx];

            // build new view if None
            if (pConvertView == null) {
                rowLayout = LayoutInflater.from(mContext).inflate(R.layout.adapter_video, pParent, false);
            } else {
                rowLayout = pConvertView;
            }

            // Here the whole row is the click target, unlike the per-container targets of dual
            // mode.
            rowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View pV) {
                    if (mOnVideoClickCallback != null) {
                        mOnVideoClickCallback.onClick(watvideo);
                    }
                }
            });
            rowLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View pV) {
                    if (mOnVideoLongClickCallback != null) {
                        mOnVideoLongClickCallback.onClick(watvideo);
                        return true;
                    }
                    return false;
                }
            });

            TextView videoContent = (TextView) rowLayout.findViewById(R.id.video_title);
            videoContent.setText(watvideo.getTitle());

            TextView publisherContent = (TextView) rowLayout.findViewById(R.id.video_publisher);
            publisherContent.setText(watvideo.getPublisher());

            TextView publishedDateContent = (TextView) rowLayout.findViewById(R.id.video_published_date);
            publishedDateContent.setText(Funcs.FormateDate(mContext, watvideo.getPublishedDate()));

            ImageView logoContent = (ImageView) rowLayout.findViewById(R.id.video_image);
            ImageViewer.bind(mContext, watvideo, logoContent);

            TextView durationContent = (TextView) rowLayout.findViewById(R.id.video_duration);
            durationContent.setText(watvideo.getDurationLabel());

            TextView categorieContent = (TextView) rowLayout.findViewById(R.id.video_categorie);
            categorieContent.setText(watvideo.getCategoryLabel());
        }
        return rowLayout;
    }
}
