/*
 * Shows shelf items in a RecyclerView, each row with the shelf code and its quantity. setShelves
 * loads the items into the adapter's own list and redraws every row. Binding then reads that list
 * by position.
 */
package it.drasadex.datatrack.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drasadex.datatrack.R;
import it.drasadex.datatrack.model.ShelfItem;

import java.util.ArrayList;

public class ShelfAdapter extends RecyclerView.Adapter<ShelfAdapter.ShelfHolder> {

    private ArrayList<ShelfItem> shelves;

    public ShelfAdapter() {
        shelves = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return shelves.size();
    }

    @Override
    public void onBindViewHolder(ShelfHolder holder, int position) {
        holder.nameText.setText(shelves.get(position).getShelfCode());
        // The quantity is converted to a String because TextView.setText(int) would treat the
        // number as a string resource id.
        holder.quantityText.setText(Integer.toString(shelves.get(position).getQuantity()));
    }

    public void setShelves(ArrayList<ShelfItem> list) {
        // Clearing and refilling the list the adapter owns means later changes to the caller's
        // list do not show until setShelves is called again.
        this.shelves.clear();
        this.shelves.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ShelfHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shelf, parent, false);
        return new ShelfHolder(view);
    }

    /**
     * Looks up the two text views once per inflated row so that binding only sets their text.
     */
    public static class ShelfHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public TextView quantityText;

        public ShelfHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.nameText = this.rootView.findViewById(R.id.txt_lishelf_name);
            this.quantityText = this.rootView.findViewById(R.id.txt_lishelf_quantity);
        }
    }
}
