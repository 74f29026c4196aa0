/*
 * Binds each recommended game to a grid cell by setting its name and handing its icon URL to the
 * shared ImageLoader instance. The display options are built once per adapter and reused for every
 * cell.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.model.GameInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.utils.common.ResourceFinder;

import java.util.List;

/** The user center's recommended-games grid: an icon and a name per game. */
public class GameGridAdapter extends RowAdapter<GameInfo> {

    private final DisplayImageOptions options;

    public GameGridAdapter(Context context, List<GameInfo> items) {
        super(context, "m4399_ope_item_index_game", items);
        // The same default drawable is shown while loading, for an empty URL and on failure. A
        // cell therefore shows it until the icon arrives, and keeps it when none loads.
        int placeholder = ResourceFinder.getDrawableId("m4399_ope_index_game_default");
        options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).build();
    }

    @Override
    protected void bind(View row, GameInfo game) {
        ((TextView) row.findViewById(ResourceFinder.getId("item_game_name")))
                .setText(game.getName());
        ImageLoader.getInstance().displayImage(game.getIcon(),
                (ImageView) row.findViewById(ResourceFinder.getId("item_game_icon")), options);
    }
}
