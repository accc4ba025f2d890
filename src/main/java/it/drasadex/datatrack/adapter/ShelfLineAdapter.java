/*
 * Lists the shelves holding one order line's product, with each shelf's code, available quantity
 * and picked quantity. A shelf must first be checked through the activity's verifyItem; once it is
 * checked, its row swaps the check button for minus, plus and the picked count. Plus and minus
 * move the line's picked count and the shelf's pick count together, then run the parent row's
 * refresh and the activity's refreshState.
 */
package it.drasadex.datatrack.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.drasadex.datatrack.ActivityOrder;
import it.drasadex.datatrack.R;
import it.drasadex.datatrack.model.OrderLine;
import it.drasadex.datatrack.model.ShelfItem;

public class ShelfLineAdapter extends RecyclerView.Adapter<ShelfLineAdapter.ShelfLineHolder> {

    private OrderLine line;
    private ActivityOrder activity;
    /**
     * Supplied by the parent row; it redraws that row's picked count and icon.
     */
    private Runnable onShelfChanged;

    public ShelfLineAdapter(ActivityOrder activity, OrderLine line, Runnable onShelfChanged) {
        this.line = line;
        this.activity = activity;
        this.onShelfChanged = onShelfChanged;
    }

    /**
     * Returns null if the line, its product or its shelf list is missing. Otherwise it indexes the
     * shelf list, relying on the position being below getItemCount, which checks the same chain.
     */
    private ShelfItem getShelfLine(int position) {
        if (line == null) {
            return null;
        }
        if (line.getProduct() == null) {
            return null;
        }
        if (line.getProduct().getShelves() == null) {
            return null;
        }
        return line.getProduct().getShelves().get(position);
    }

    @Override
    public int getItemCount() {
        if (line == null) {
            return 0;
        }
        if (line.getProduct() == null) {
            return 0;
        }
        if (line.getProduct().getShelves() == null) {
            return 0;
        }
        return line.getProduct().getShelves().size();
    }

    @Override
    public void onBindViewHolder(final ShelfLineHolder holder, int position) {
        final ShelfItem shelfItem = getShelfLine(position);
        if (shelfItem == null) {
            return;
        }
        // Shows the pick controls only for a checked shelf, and GONE removes the hidden controls
        // from the layout. It runs now to set the initial state and is passed to verifyItem to
        // redraw the row after checking.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (shelfItem.isChecked()) {
                    holder.checkButton.setVisibility(View.GONE);
                    holder.lessButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.pickedText.setVisibility(View.VISIBLE);
                } else {
                    holder.checkButton.setVisibility(View.VISIBLE);
                    holder.lessButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.pickedText.setVisibility(View.GONE);
                }
            }
        };
        runnable.run();
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.verifyItem(shelfItem, runnable);
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both counts must have room, so the line's total caps picks across all its
                // shelves: a line of 5 with 5 already picked ignores plus even if this shelf still
                // has stock.
                if (line.hasRemainingItems() && shelfItem.hasRemainingItems()) {
                    line.incrementPicked();
                    shelfItem.incrementPick();
                    // Runs after the counts change so the parent row shows the new picked total.
                    onShelfChanged.run();
                    holder.pickedText.setText(Integer.toString(shelfItem.getQuantityPick()));
                    activity.refreshState();
                }
            }
        });

        holder.lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors plus: a pick is undone only while both the line and this shelf report
                // picked items, which keeps the two counts in step.
                if (line.hasPickedItems() && shelfItem.hasPickedItems()) {
                    line.decrementPicked();
                    shelfItem.decrementPick();
                    onShelfChanged.run();
                    holder.pickedText.setText(Integer.toString(shelfItem.getQuantityPick()));
                    activity.refreshState();
                }
            }
        });
        // These texts are set on every bind, so a recycled holder shows this shelf's values.
        holder.shelfText.setText(shelfItem.getShelfCode());
        holder.qtyText.setText(Integer.toString(shelfItem.getQuantity()));
        holder.pickedText.setText(Integer.toString(shelfItem.getQuantityPick()));


    }

    @Override
    public ShelfLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_orderlineshelf, parent, false);
        return new ShelfLineHolder(view);
    }

    public static class ShelfLineHolder extends RecyclerView.ViewHolder {
        TextView shelfText, qtyText, pickedText;
        Button checkButton, moreButton, lessButton;

        public ShelfLineHolder(View itemView) {
            super(itemView);

            shelfText = itemView.findViewById(R.id.txt_orderlineshelf_shelf);
            qtyText = itemView.findViewById(R.id.txt_orderlineshelf_qty);
            pickedText = itemView.findViewById(R.id.txt_orderlineshelf_qtypick);
            checkButton = itemView.findViewById(R.id.btn_orderlineshelf_check);
            moreButton = itemView.findViewById(R.id.btn_orderlineshelf_more);
            lessButton = itemView.findViewById(R.id.btn_orderlineshelf_less);
        }
    }
}
