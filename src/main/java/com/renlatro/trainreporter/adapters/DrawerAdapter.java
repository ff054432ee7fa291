/*
 * Backs a RecyclerView with a fixed list of ten options built in the constructor, each with a
 * Material icon, a localized label and an id. onBindViewHolder paints each row from its option and
 * compares the option's id with selectedId to pick the row colour. setSelected changes that id and
 * rebinds every row. getOptionItemId maps an adapter position back to the option id.
 */
package com.renlatro.trainreporter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.fonts.MaterialIcons;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.DrawerOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the navigation drawer; each option's id is the navigation id HomeFragmentActivity
 * navigates to. The selected option is highlighted.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Built once, so labels are resolved with the locale in force when the adapter is created and
     * are not refreshed later.
     */
    private List<DrawerOption> options = new ArrayList<>();
    /**
     * Starts at 0, so the option with id 0 is highlighted until setSelected is called.
     */
    private int selectedId;

    public DrawerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Each label is looked up by its string resource together with its entry name. The ids
        // given here follow list order, 0 to 9, so position 3 maps to id 3 through
        // getOptionItemId.
        options.add(new DrawerOption(MaterialIcons.md_home, FontUtils.getLocaleString(R.string.ga_drawer_home, "ga_drawer_home"), 0, false));
        options.add(new DrawerOption(MaterialIcons.md_info, FontUtils.getLocaleString(R.string.ga_drawer_about, "ga_drawer_about"), 1, false));
        options.add(new DrawerOption(MaterialIcons.md_help, FontUtils.getLocaleString(R.string.ga_drawer_help, "ga_drawer_help"), 2, false));
        options.add(new DrawerOption(MaterialIcons.md_ondemand_video, FontUtils.getLocaleString(R.string.ga_drawer_demo, "ga_drawer_demo"), 3, false));
        options.add(new DrawerOption(MaterialIcons.md_settings, FontUtils.getLocaleString(R.string.ga_drawer_preferences, "ga_drawer_preferences"), 4, false));
        options.add(new DrawerOption(MaterialIcons.md_apps, FontUtils.getLocaleString(R.string.ga_drawer_more_apps, "ga_drawer_more_apps"), 5, false));
        options.add(new DrawerOption(MaterialIcons.md_feedback, FontUtils.getLocaleString(R.string.ga_drawer_feedback, "ga_drawer_feedback"), 6, false));
        options.add(new DrawerOption(MaterialIcons.md_phone, FontUtils.getLocaleString(R.string.ga_drawer_helpline, "ga_drawer_helpline"), 7, false));
        options.add(new DrawerOption(MaterialIcons.md_wifi, FontUtils.getLocaleString(R.string.ga_drawer_railways_wifi, "ga_drawer_railways_wifi"), 8, false));
        options.add(new DrawerOption(MaterialIcons.md_restaurant_menu, FontUtils.getLocaleString(R.string.ga_drawer_meal_card, "ga_drawer_meal_card"), 9, false));
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to 9.
     */
    public int getOptionItemId(int position) {
        return options.get(position).getId();
    }

    /**
     * A full notifyDataSetChanged rebinds both the newly selected row and the one highlighted
     * before, so the old highlight is cleared.
     */
    public void setSelected(int navigationId) {
        selectedId = navigationId;
        notifyDataSetChanged();
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawerViewHolder(inflater.inflate(R.layout.r_drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        DrawerOption option = options.get(position);
        holder.nameText.setText(option.getText());
        holder.iconView.setImageDrawable(FontIconHelper.getFontDrawable(context, option.getIcon(), R.color.primary));
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the badge
        // shows.
        holder.statusText.setVisibility(option.isNew() ? View.VISIBLE : View.INVISIBLE);
        // The selected row gets the light primary colour, and every other row is reset to
        // transparent. A recycled view may still carry an old highlight, so the reset is needed.
        holder.itemView.setBackgroundColor(option.getId() == selectedId ? ColorHelper.getInstance().getPrimaryLight() : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Caches the three child views of r_drawer_item so binding does not repeat findViewById.
     */
    static class DrawerViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView statusText;
        ImageView iconView;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            statusText = (TextView) itemView.findViewById(R.id.txtStatus);
        }
    }
}
