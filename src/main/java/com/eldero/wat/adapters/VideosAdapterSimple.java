/*
 * Shows one video per row from an array fixed at construction, with no click handling. getView
 * reuses a recycled row when one is given, otherwise it inflates adapter_video, and then
 * overwrites all six fields.
 */
package com.eldero.wat.adapters;

import android.content.Context;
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

public class VideosAdapterSimple extends BaseAdapter {

    private final Context mContext;
    /**
     * Final and never replaced, so the count stays constant for the adapter's lifetime.
     */
    private final WatVideo[] mVideos;

    public VideosAdapterSimple(Context pContext, WatVideo[] pVideos) {

        super();

        mContext = pContext;
        mVideos = pVideos;
    }

    @Override
    public int getCount() {
        return mVideos == null ? 0 : mVideos.length;
    }

    @Override
    public Object getItem(int pPosition) {
        return (mVideos == null || pPosition >= mVideos.length) ? null : mVideos[pPosition];
    }

    @Override
    public long getItemId(int pPosition) {
        return (mVideos == null || pPosition >= mVideos.length) ? 0 : mVideos[pPosition].getId();
    }

    /**
     * return a video row item
     */
    @Override
    public View getView(int pIdx, View pConvertView, ViewGroup pParent) {
        // pIdx indexes the array directly; the list requests only positions below getCount.
        final WatVideo watvideo = mVideos[pIdx];

        View rowLayout;
        // build new view if None
        if (pConvertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            rowLayout = layoutInflater.inflate(R.layout.adapter_video, pParent, false);
        } else {
            // The default single view type means any recycled row already has the adapter_video
            // layout.
            rowLayout = pConvertView;
        }

        // Each field is overwritten on every call, so a recycled row shows nothing from its
        // previous video.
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

        return rowLayout;
    }
}
