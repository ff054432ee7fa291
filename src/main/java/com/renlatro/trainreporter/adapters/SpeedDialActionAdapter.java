/*
 * Feeds a RecyclerView grid with the speed-dial actions held by the application singleton, reading
 * the list once in the constructor. Each bound row takes its text, description and icon from the
 * option's HomeActionOption. A status label is shown only while the option's shown count is below
 * its maximum, and every bind runs an entry animation through Helpers.recyclerAnim. The view
 * holder looks up the four child views once, so binding does no view lookups.
 */
package com.renlatro.trainreporter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.HomeActionOption;
import com.renlatro.trainreporter.entities.SpeedDialActionOption;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.List;

public class SpeedDialActionAdapter extends RecyclerView.Adapter<SpeedDialActionAdapter.SpeedDialItemViewHolder> {

    private LayoutInflater inflater;
    private List<SpeedDialActionOption> options;
    private Context context;

    public SpeedDialActionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // getItemCount and onBindViewHolder both index this list, so its size must not change
        // without notifying the adapter.
        options = BaseApplication.getInstance().getSpeedDialActions();
    }

    @Override
    public SpeedDialItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while passing the
        // parent still lets the layout's params apply.
        View view = inflater.inflate(R.layout.r_speed_action_item_grid, parent, false);

        return new SpeedDialItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SpeedDialItemViewHolder holder, int position) {
        SpeedDialActionOption option = options.get(position);
        HomeActionOption optionInfo = option.getHomeActionOption();

        holder.nameText.setText(optionInfo.getText());
        holder.descriptionText.setText(optionInfo.getDescription());
        // The label is reset on every bind because holders are recycled, so a row that once showed
        // it would otherwise keep it; INVISIBLE keeps its space in the layout.
        holder.statusText.setVisibility(View.INVISIBLE);

        // For example, a count of 2 with a maximum of 3 shows the label, while 3 with a maximum of
        // 3 leaves it hidden.
        if (optionInfo.getCurrentNewShownCount() < optionInfo.getMaxNewShownCount()) {
            holder.statusText.setVisibility(View.VISIBLE);
        }

        // md_android marks options that show the IRCTC image instead of a font icon
        if (optionInfo.getIcon() == MaterialIcons.md_android) {
            holder.iconView.setImageResource(R.drawable.irctc);
        } else {
            // The font icon is drawn at size 36 and tinted with the white color resource.
            holder.iconView.setImageDrawable(FontIconHelper.getFontDrawable(context, optionInfo.getIcon(), 36, R.color.white));
        }

        // This runs on every bind, including rebinds of recycled holders.
        Helpers.recyclerAnim(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class SpeedDialItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView descriptionText;
        TextView statusText;
        ImageView iconView;

        public SpeedDialItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            statusText = (TextView) itemView.findViewById(R.id.txtStatus);
        }
    }

}
