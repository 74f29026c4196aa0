/*
 * Fills each grid cell from the m4399_ope_item_index_video layout through RowAdapter. Each row
 * gets the video's name as text and its picture URL loaded by Universal Image Loader with shared
 * display options.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.model.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.utils.common.ResourceFinder;

import java.util.List;

/** The user center's video grid: a cover picture and a title per video. */
public class VideoGridAdapter extends RowAdapter<VideoInfo> {

    private final DisplayImageOptions options;

    public VideoGridAdapter(Context context, List<VideoInfo> items) {
        super(context, "m4399_ope_item_index_video", items);
        // One placeholder serves while loading, for an empty URL and after a failed load.
        int placeholder = ResourceFinder.getDrawableId("m4399_ope_index_video_default");
        options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).build();
    }

    @Override
    protected void bind(View row, VideoInfo video) {
        ((TextView) row.findViewById(ResourceFinder.getId("item_video_name")))
                .setText(video.getName());
        // The shared ImageLoader must be initialised before this runs, or displayImage throws.
        ImageLoader.getInstance().displayImage(video.getPic(),
                (ImageView) row.findViewById(ResourceFinder.getId("item_video_pic")), options);
    }
}
