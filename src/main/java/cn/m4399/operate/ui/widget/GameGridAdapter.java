package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.model.GameInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cn.m4399.recharge.utils.common.ResourceFinder;

import java.util.List;

/** The user center's recommended-games grid: an icon and a name per game. */
public class GameGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final DisplayImageOptions options;
    private List<GameInfo> items;

    public GameGridAdapter(Context context, List<GameInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        int placeholder = ResourceFinder.getDrawableId("m4399_ope_index_game_default");
        options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .displayer(new RoundedBitmapDisplayer(12))
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setItems(List<GameInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GameInfo getItem(int position) {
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
            view = inflater.inflate(ResourceFinder.getLayoutId("m4399_ope_item_index_game"),
                    parent, false);
        }
        GameInfo game = items.get(position);
        ((TextView) view.findViewById(ResourceFinder.getId("item_game_name")))
                .setText(game.getName());
        ImageLoader.getInstance().displayImage(game.getIcon(),
                (ImageView) view.findViewById(ResourceFinder.getId("item_game_icon")), options);
        return view;
    }
}
