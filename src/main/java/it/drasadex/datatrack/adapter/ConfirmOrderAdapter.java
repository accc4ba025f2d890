/*
 * Fills the rows of an order-confirmation list. Each row shows the product picture, the line's
 * total quantity and the product description. Rows are inflated only when no recycled view is
 * supplied, and items come from the list given to the constructor.
 */
package it.drasadex.datatrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasadex.datatrack.ActivityOrder;
import it.drasadex.datatrack.R;
import it.drasadex.datatrack.model.OrderLine;
import it.drasadex.datatrack.utils.Base64ImageDecoder;

import java.util.List;

public class ConfirmOrderAdapter extends ArrayAdapter<OrderLine> {

    public ConfirmOrderAdapter(ActivityOrder activity, Context context, List<OrderLine> list) {
        super(context, 0, 0, list);
    }

    @Override
    public View getView(final int listPosition, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.li_confirm_order, null);
        }

        final OrderLine line = getItem(listPosition);

        if (line == null) {
            return view;
        }
        TextView qtyText = view.findViewById(R.id.txt_orderconfirm_qty);
        TextView nameText = view.findViewById(R.id.txt_orderconfirm_name);
        ImageView productImage = view.findViewById(R.id.img_orderconfirm);
        // A line with no product, or a picture that fails to decode, throws here and the exception
        // is ignored. Quantity is still set either way, and the name is set only when a product
        // exists.
        try {
            productImage.setImageBitmap(Base64ImageDecoder.decode(line.getProduct().getPicture()));
        } catch (Exception e) {
        }
        qtyText.setText(Integer.toString(line.getTotalQuantity()));
        if (line.getProduct() != null) {
            nameText.setText(line.getProduct().getDescription());
        }
        return view;
    }
}
