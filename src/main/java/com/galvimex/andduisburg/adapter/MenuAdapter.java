/*
 * Renders a fixed five-entry navigation menu and tracks which entry is active. Each row's icon and
 * text are tinted by a state list: white when pressed or activated, dark blue otherwise. The row's
 * activated state comes from activeMenuId. Tapping an entry that is not active reports its id to
 * the listener, then makes it active and rebinds every row, so the previous entry loses its
 * highlight.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.MenuClickListener;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    private final List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Starts at 0, which matches no entry. onBindViewHolder treats 0 as home for the text color
     * only.
     */
    private int activeMenuId;
    private MenuClickListener menuClickListener;

    /**
     * The order of these adds is the order of the rows.
     */
    public MenuAdapter() {
        menuItems.add(new MenuItem(R.id.menu_home, R.drawable.home, R.string.menu_home));
        menuItems.add(new MenuItem(R.id.menu_match_center, R.drawable.matchcenter, R.string.menu_match_center));
        menuItems.add(new MenuItem(R.id.menu_zebraTV, R.drawable.ic_menu_videos, R.string.menu_zebraTV));
        menuItems.add(new MenuItem(R.id.menu_social, R.drawable.social, R.string.menu_social));
        menuItems.add(new MenuItem(R.id.menu_more, R.drawable.mehr, R.string.menu_more));
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setActiveMenuId(int activeMenuId) {
        this.activeMenuId = activeMenuId;
        // Rebinds every row, because the previously active row must drop its activated state and
        // white text.
        notifyDataSetChanged();
    }

    public int getActiveMenuId() {
        return activeMenuId;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        final MenuItem menuItem = menuItems.get(position);

        final Context context = holder.itemView.getContext();

        // The activated state drives both tint state lists, so this one call switches icon and
        // text colors for the active row.
        holder.itemView.setActivated(menuItem.id == activeMenuId);
        holder.imageView.setImageDrawable(getTintedDrawable(context, menuItem.iconId));

        holder.textView.setText(menuItem.textId);
        // Example: before any selection activeMenuId is 0, so the home row gets white text while
        // its itemView is not activated, and its icon stays dark blue unless pressed.
        if (menuItem.id == activeMenuId || (activeMenuId == 0 && menuItem.id == R.id.menu_home)) {
            holder.textView.setTextColor(Color.WHITE);
        } else {
            setTextColor(context, holder.textView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks are ignored and the active entry never changes, and
                // tapping the active entry does nothing. The listener runs before setActiveMenuId,
                // so getActiveMenuId still returns the old id during the callback.
                if (menuClickListener != null && menuItem.id != activeMenuId) {
                    menuClickListener.onMenuClicked(menuItem.id);
                    setActiveMenuId(menuItem.id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    private Drawable getTintedDrawable(final Context context, int resId) {
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId));
        // The first state set that matches wins, so pressed and activated are checked before the
        // empty set, which acts as the default and must stay last.
        final ColorStateList colors = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_activated},
                new int[]{}
        }, new int[]{
                ContextCompat.getColor(context, R.color.app_white),
                ContextCompat.getColor(context, R.color.app_white),
                ContextCompat.getColor(context, R.color.app_blue_dark)
        });
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    /**
     * Uses the same three-state colors as the icon tint, so text and icon change together.
     */
    private void setTextColor(final Context context, final TextView textView) {
        final ColorStateList colors = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_activated},
                new int[]{}
        }, new int[]{
                ContextCompat.getColor(context, R.color.app_white),
                ContextCompat.getColor(context, R.color.app_white),
                ContextCompat.getColor(context, R.color.app_blue_dark)
        });
        textView.setTextColor(colors);
    }

    class MenuHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ImageView imageView;

        public MenuHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
            imageView = view.findViewById(R.id.icon);
        }
    }

    /**
     * Pairs a menu id, which is reported to the listener and compared with activeMenuId, with its
     * icon and label resources.
     */
    class MenuItem {
        public final int id;
        public final int iconId;
        public final int textId;

        public MenuItem(int id, int iconId, int textId) {
            this.id = id;
            this.iconId = iconId;
            this.textId = textId;
        }
    }
}
