/*
 * Binds the application's home-action list to RecyclerView rows, choosing a grid-cell or list-row
 * layout once from the constructor flag. Each bind fills the name and description, shows a badge
 * while the option's shown count is below its maximum, sets an icon and runs the row animation.
 */
package com.renlatro.trainreporter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.fonts.MaterialIcons;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.HomeActionOption;

import java.util.List;

/**
 * Home actions as grid cells or list rows.
 */
public class HomeActionAdapter extends RecyclerView.Adapter<HomeActionAdapter.HomeActionViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private boolean grid;
    /**
     * The same list object BaseApplication caches, since its getter returns the field itself, so
     * changes to those options show on the next bind.
     */
    private List<HomeActionOption> options;

    public HomeActionAdapter(Context context, boolean grid) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.grid = grid;
        options = BaseApplication.getInstance().getHomeActionOptions();
    }

    @Override
    public HomeActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts need name, description, icon and txtStatus views, which the holder looks up
        // by id.
        return new HomeActionViewHolder(inflater.inflate(grid ? R.layout.r_speed_action_item_grid : R.layout.r_home_action_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeActionViewHolder holder, int position) {
        HomeActionOption option = options.get(position);
        holder.nameText.setText(option.getText());
        holder.descriptionText.setText(option.getDescription());
        // A current count of 1 with a maximum of 3 shows the badge; once the current count reaches
        // 3 it is hidden.
        holder.statusText.setVisibility(option.getCurrentNewShownCount() < option.getMaxNewShownCount() ? View.VISIBLE : View.INVISIBLE);
        // The md_android icon marks the option that uses a drawable resource instead of a font
        // glyph.
        if (option.getIcon() == MaterialIcons.md_android) {
            holder.iconView.setImageResource(R.drawable.irctc);
        } else {
            holder.iconView.setImageDrawable(FontIconHelper.getFontDrawable(context, option.getIcon(), 36, R.color.white));
        }
        // Runs on every bind, so rows animate again when scrolled back into view.
        Helpers.recyclerAnim(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class HomeActionViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView descriptionText;
        TextView statusText;
        ImageView iconView;

        public HomeActionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            statusText = (TextView) itemView.findViewById(R.id.txtStatus);
        }
    }
}
