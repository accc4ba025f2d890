/*
 * Binds an order's lines to a RecyclerView for picking, flattening kit products into their
 * component lines. Each row shows the picture, barcode, total quantity and picked quantity, and
 * hosts a nested ShelfLineAdapter whose buttons change the picked count. Two closures built on
 * each bind redraw parts of a row: one redraws the picked state and is run by the shelf adapter,
 * and the other redraws the barcode check and is given to the activity's verifyLine.
 */
package it.drasadex.datatrack.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasadex.datatrack.ActivityOrder;
import it.drasadex.datatrack.R;
import it.drasadex.datatrack.model.Order;
import it.drasadex.datatrack.model.OrderLine;
import it.drasadex.datatrack.model.Product;
import it.drasadex.datatrack.utils.Base64ImageDecoder;

public class OrderLineAdapter extends RecyclerView.Adapter<OrderLineAdapter.OrderLineHolder> {

    private Order order;
    private ActivityOrder activity;

    public OrderLineAdapter(ActivityOrder activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    // Kit products are expanded into their component lines; lines without a product are skipped
    public OrderLine getLineAt(int position) {
        // Counts the flattened rows seen so far, starting at -1 so the first counted line is
        // position 0. Example: lines A (plain), K (a kit of two lines) and B give A at 0, K's
        // lines at 1 and 2, and B at 3; K itself takes no position. Each call walks the lines from
        // the start.
        int orderPosition = -1;
        for (OrderLine line : order.getLines()) {
            Product product = line.getProduct();
            if (product == null) {
                continue;
            }
            if (!product.isKit()) {
                orderPosition++;
                if (orderPosition == position) {
                    return line;
                }
                continue;
            }
            for (OrderLine kitline : product.getLines()) {
                orderPosition++;
                if (orderPosition == position) {
                    return kitline;
                }
            }
        }
        // Reached when the position is past the last flattened line; onBindViewHolder then leaves
        // the row as it is.
        return null;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the order, not from getLineAt's walk, so rows beyond the lines
        // it finds bind nothing.
        return order.countUnits();
    }

    @Override
    public void onBindViewHolder(final OrderLineHolder holder, int position) {
        final OrderLine line = getLineAt(position);
        if (line == null) {
            return;
        }

        try {
            // A missing product or an undecodable picture clears the image, so a recycled row does
            // not keep the previous bitmap.
            holder.lineImage.setImageBitmap(Base64ImageDecoder.decode(line.getProduct().getPicture()));
        } catch (Exception e) {
            holder.lineImage.setImageBitmap(null);
        }
        holder.qtyText.setText(Integer.toString(line.getTotalQuantity()));
        holder.loadedQtyText.setText(Integer.toString(line.getPickedQuantity()));
        Product product = line.getProduct();
        if (product != null) {
            // The kit label follows the line's highlighted flag.
            if (line.isHighlighted()) {
                holder.isKitText.setVisibility(View.VISIBLE);
            } else {
                holder.isKitText.setVisibility(View.INVISIBLE);
            }
            holder.nameText.setText(product.getDescription());
            holder.barcodeText.setText(product.getBarcode());
            // Redraws the picked count, and shows the green check only when picked equals total
            // (for example 3 of 3), otherwise the boxes icon. The shelf adapter runs it after each
            // plus or minus.
            final Runnable shelfRefresh = new Runnable() {
                @Override
                public void run() {
                    holder.loadedQtyText.setText(Integer.toString(line.getPickedQuantity()));
                    if (line.getPickedQuantity() == line.getTotalQuantity()) {
                        holder.boxesImage.setImageResource(R.drawable.ic_check_green);
                    } else {
                        holder.boxesImage.setImageResource(R.drawable.ic_boxes);
                    }
                }
            };
            shelfRefresh.run();
            // A new shelf adapter is built on every bind.
            ShelfLineAdapter adapter = new ShelfLineAdapter(activity, line, shelfRefresh);

            holder.shelfList.setHasFixedSize(false);
            holder.shelfList.setLayoutManager(new LinearLayoutManager(activity));
            holder.shelfList.setAdapter(adapter);
            holder.shelfList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Asks the ancestors not to intercept the gesture so the nested shelf list can
                    // take it; returning false lets the list handle the touch normally.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
        // Draws the barcode state: a checked line shows only the green check and clears the
        // barcode background; otherwise the barcode background shows with no image.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (line.isChecked()) {
                    holder.barcodeImage.setBackgroundResource(0);
                    holder.barcodeImage.setImageResource(R.drawable.ic_check_green);
                } else {
                    holder.barcodeImage.setBackgroundResource(R.drawable.ic_barcode);
                    holder.barcodeImage.setImageDrawable(null);
                }
            }
        };
        runnable.run();
        holder.checkBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification goes to the activity, which receives the closure that redraws this
                // row's barcode state.
                activity.verifyLine(line, runnable);
            }
        });
    }

    @Override
    public OrderLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_orderline, parent, false);
        return new OrderLineHolder(view);
    }

    public static class OrderLineHolder extends RecyclerView.ViewHolder {
        TextView qtyText, loadedQtyText, nameText, barcodeText, isKitText;
        ImageView barcodeImage, lineImage, boxesImage;
        Button checkBarcodeButton;
        RecyclerView shelfList;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        public OrderLineHolder(View itemView) {
            super(itemView);

            qtyText = itemView.findViewById(R.id.txt_orderline_qty);
            loadedQtyText = itemView.findViewById(R.id.txt_orderline_loadedqty);
            nameText = itemView.findViewById(R.id.txt_orderline_name);
            barcodeText = itemView.findViewById(R.id.txt_orderline_barcode);
            checkBarcodeButton = itemView.findViewById(R.id.btn_orderline_checkbarcode);
            barcodeImage = itemView.findViewById(R.id.img_orderline_barcode);
            lineImage = itemView.findViewById(R.id.img_orderline);
            shelfList = itemView.findViewById(R.id.rv_orderline_shelfs);
            isKitText = itemView.findViewById(R.id.txt_orderline_iskit);
            boxesImage = itemView.findViewById(R.id.img_orderline_boxes);
        }
    }
}
