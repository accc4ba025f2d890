/*
 * Shows the orders held in OrderCache as list rows, reading the count and the items from the cache
 * rather than from the adapter's own array. Each row shows the id, payment time, platform and
 * tracking number. A truck appears when the order is fully allocated and a check when it is
 * complete, and a tap passes the order to the fragment's openOrder.
 */
package it.drasadex.datatrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasadex.datatrack.OrderCache;
import it.drasadex.datatrack.R;
import it.drasadex.datatrack.ShipOrdersFragment;
import it.drasadex.datatrack.model.Order;
import it.drasadex.datatrack.model.OrderLine;

public class ShipOrderAdapter extends ArrayAdapter<Order> {

    private ShipOrdersFragment listener;

    public ShipOrderAdapter(ShipOrdersFragment fragment, Context context) {
        // The backing array stays empty because getCount and getView go to OrderCache, so the list
        // shows the cache's contents at the time of drawing.
        super(context, 0, 0, new Order[0]);
        this.listener = fragment;
    }

    @Override
    public int getCount() {
        return OrderCache.getOrderCount();
    }

    @Override
    public View getView(int listPosition, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.li_orders_ship, null);
        }

        final Order order = OrderCache.getOrderAt(listPosition);

        if (order == null) {
            return view;
        }
        TextView idText = view.findViewById(R.id.txt_liorder_id);
        TextView dateText = view.findViewById(R.id.txt_liorder_date);
        TextView platformText = view.findViewById(R.id.txt_liorder_platform);
        TextView trackingText = view.findViewById(R.id.txt_liorder_tracking);
        ImageView checkImage = view.findViewById(R.id.img_liorder_check);
        ImageView truckImage = view.findViewById(R.id.img_liorder_truck);
        platformText.setText(order.getPlatformName());
        trackingText.setText(order.getLocTrackingNumber());
        idText.setText(Integer.toString(order.getId()));
        dateText.setText(order.getFormattedPaymentTime());
        truckImage.setVisibility(order.isFullyAllocated() ? View.VISIBLE : View.INVISIBLE);
        // Complete means checked with every line complete. A checked order with no lines counts as
        // complete, and an unchecked one never does.
        boolean orderComplete = true;
        if (order.isChecked()) {
            for (OrderLine line : order.getLines()) {
                if (!line.isComplete()) {
                    orderComplete = false;
                    break;
                }
            }
        } else {
            orderComplete = false;
        }
        checkImage.setVisibility(orderComplete ? View.VISIBLE : View.INVISIBLE);
        // The listener is reset on each bind, so a recycled row opens the order now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openOrder(order);
            }
        });
        return view;
    }
}
