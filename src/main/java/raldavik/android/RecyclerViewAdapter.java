/*
 * Feeds a RecyclerView from two parallel lists of names and thumbnails and keeps one row
 * highlighted. add and remove change both lists at the same index and shift the highlighted
 * position so it stays on its row. Tapping a row reports it to the registered listener, then moves
 * the highlight there. Each ItemHolder keeps a reference to its adapter so it can reach the
 * listener and the highlight index.
 */
package raldavik.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemHolder> {
    private LayoutInflater layoutInflater;
    /**
     * Kept the same length as itemsThumbs; itemsName alone sets the item count.
     */
    private List<String> itemsName;
    private List<Drawable> itemsThumbs;
    private OnItemClickListener onItemClickListener;

    /**
     * Position of the highlighted row, or RecyclerView.NO_POSITION after removal took it away; it
     * starts at 0 so the first row added is highlighted.
     */
    private int selectedIndex = 0;

    public RecyclerViewAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        itemsName = new ArrayList<>();
        itemsThumbs = new ArrayList<>();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.recycler_view_row, parent, false);
        return new ItemHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        // Every bind sets one of the two colors, since a recycled holder may still show the
        // previous row's highlight.
        if (position == selectedIndex)
            itemHolder.bg.setBackgroundColor(Color.parseColor("#FF6578"));
         else
            itemHolder.bg.setBackgroundColor(Color.parseColor("#1C1C1C"));

        itemHolder.setItemName(itemsName.get(position));
        itemHolder.setThumb(itemsThumbs.get(position));
    }

    @Override
    public int getItemCount() {
        return itemsName.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any Glide request tied to the row image before the holder is reused for another
        // row.
        Glide.clear(holder.iv);
    }

    /**
     * location must lie within 0 to size, or the list throws; both lists take the same index to
     * stay aligned. A row put at or before the highlighted row moves the highlight along with it.
     */
    public void add(int location, String iName, Drawable image, Boolean tint) {
        // The size check leaves the first insert alone: on an empty list selectedIndex 0 is not
        // shifted, so the new row 0 becomes highlighted. With 3 rows and row 1 highlighted,
        // inserting at 0 moves the highlight to 2.
        if (location <= selectedIndex && selectedIndex < itemsName.size())
            selectedIndex++;
        itemsName.add(location, iName);
        itemsThumbs.add(location, image);
        notifyItemInserted(location);
    }

    public void remove(int location) {
        // Indexes at or past the end are ignored.
        if (location >= itemsName.size())
            return;

        itemsName.remove(location);
        itemsThumbs.remove(location);
        // The highlight follows its row; removing the highlighted row leaves none highlighted.
        if (location < selectedIndex)
            selectedIndex--;
        else if (location == selectedIndex)
            selectedIndex = RecyclerView.NO_POSITION;
        notifyItemRemoved(location);
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder holder, int position);
    }


    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textItemName;
        ImageView iv;
        View bg;
        private RecyclerViewAdapter parent;

        public ItemHolder(View itemView, RecyclerViewAdapter parent) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.parent = parent;
            textItemName = (TextView) itemView.findViewById(R.id.item_description);
            iv = (ImageView) itemView.findViewById(R.id.item_image);
            bg = itemView.findViewById(R.id.item_v);
        }


        public void setItemName(CharSequence itemName) {
            textItemName.setText(itemName);
        }

        public void setThumb(Drawable d) {
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageDrawable(d);
        }

        public CharSequence getItemName() {
            return textItemName.getText();
        }

        @Override
        public void onClick(View v) {
            // Without a listener the tap does nothing, not even moving the highlight.
            RecyclerViewAdapter.OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(this, getPosition());
                parent.selectedIndex = getPosition();
                // The listener hears the tap before the highlight moves; a full rebind repaints
                // both the old and the new highlighted rows.
                parent.notifyDataSetChanged();
            }
        }
    }

}
