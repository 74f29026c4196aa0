package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.model.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.utils.common.ResourceFinder;

import java.util.List;

/** The user center's video grid: a cover picture and a title per video. */
public class VideoGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final DisplayImageOptions options;
    private List<VideoInfo> items;

    public VideoGridAdapter(Context context, List<VideoInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        int placeholder = ResourceFinder.getDrawableId("m4399_ope_index_video_default");
        options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setItems(List<VideoInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(ResourceFinder.getLayoutId("m4399_ope_item_index_video"),
                    parent, false);
        }
        VideoInfo video = items.get(position);
        ((TextView) view.findViewById(ResourceFinder.getId("item_video_name")))
                .setText(video.getName());
        ImageLoader.getInstance().displayImage(video.getPic(),
                (ImageView) view.findViewById(ResourceFinder.getId("item_video_pic")), options);
        return view;
    }
}
