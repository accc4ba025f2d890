/*
 * Screen for picking and shipping one order, taken from OrderCache by the "EK_ORDERID" intent
 * extra. If the cached order is not yet marked checked, onCreate fetches it with GetOrderRequest,
 * marks it checked and replaces the cache entry before showing it. The verify methods install
 * result listeners through BaseActivity that compare the next scanned string with a barcode, shelf
 * code or tracking number, and each one then calls refreshState. refreshState enables the confirm
 * button only when the picked count equals the unit count and the tracking number is verified.
 * Confirming opens a dialog whose button sends every shelf item with ShipOrderRequest, and the
 * waybill PDF download first asks for storage permission.
 */
package it.drasadex.datatrack;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.drasadex.datatrack.adapter.ConfirmOrderAdapter;
import it.drasadex.datatrack.adapter.OrderLineAdapter;
import it.drasadex.datatrack.api.GetOrderRequest;
import it.drasadex.datatrack.api.OrderDocsRequest;
import it.drasadex.datatrack.api.ShipOrderRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.ItemList;
import it.drasadex.datatrack.model.Order;
import it.drasadex.datatrack.model.OrderLine;
import it.drasadex.datatrack.model.Product;
import it.drasadex.datatrack.model.ShelfItem;
import it.drasadex.datatrack.model.listener.ResultListener;
import it.drasadex.datatrack.utils.DialogHelper;

import java.util.ArrayList;

public class ActivityOrder extends BaseActivity {

    private OrderLineAdapter linesAdapter;
    private RecyclerView linesView;
    private ImageView trackingCheckedIcon;
    /**
     * Null until showOrder runs; verifyTracking returns early while it is null.
     */
    private Order order;

    private TextView orderIdView;
    private TextView dateView;
    private TextView trackingNoView;
    private TextView partsDoneView;
    private TextView partsTotalView;
    private Button checkTrackingButton;
    private Button confirmButton;
    private Button downloadLdvButton;

    /**
     * The done counter is first set to "0", and refreshState then replaces it with the real picked
     * count and sets the icon and confirm button state.
     */
    private void showOrder(Order o) {
        this.order = o;

        orderIdView.setText(Integer.toString(o.getId()));
        dateView.setText(order.getFormattedPaymentDate());
        trackingNoView.setText(order.getLocTrackingNumber());
        partsTotalView.setText(Integer.toString(order.countUnits()));
        partsDoneView.setText("0");

        linesAdapter = new OrderLineAdapter(this, order);
        linesView.setAdapter(linesAdapter);

        refreshState();
    }

    /**
     * Confirm calls shipOrder without dismissing this dialog, while cancel only dismisses it; the
     * adapter lists the order lines and is attached after the dialog is shown.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // this is set the view from XML inside AlertDialog
        dialogBuilder.setCancelable(true);
        final LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_confirm_order, null);
        dialogBuilder.setView(dialogView);

        dialogBuilder.create();
        final AlertDialog alertDialog = dialogBuilder.show();

        ListView lv = alertDialog.findViewById(R.id.lv_confirmorder_lines);

        Button btnConfirm = alertDialog.findViewById(R.id.btn_confirmorder_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shipOrder();
            }
        });

        Button btnCancel = alertDialog.findViewById(R.id.btn_confirmorder_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        ConfirmOrderAdapter adapter = new ConfirmOrderAdapter(this, getApplicationContext(), order.getLines());
        lv.setAdapter(adapter);
    }

    /**
     * Flattens the order into shelf items: lines with no product are skipped, a plain product adds
     * its own shelves, and a kit adds the shelves of each component line's product. For example,
     * one plain product with 2 shelves plus a kit of 2 components with 1 shelf each gives 4 items.
     * The progress dialog is dismissed on both outcomes, and success finishes the activity once
     * its message is acknowledged.
     */
    private void shipOrder() {
        final ProgressDialog dialog = DialogHelper.createProgressDialog(this);

        // va preso lo storage dai prodotti
        ArrayList<ShelfItem> items = new ArrayList<ShelfItem>();

        for (OrderLine ol : order.getLines()) {
            Product p = ol.getProduct();

            if (p == null) {
                continue;
            }

            if (!p.isKit()) {
                for (ShelfItem s: p.getShelves()) {
                    items.add(s);
                }
            } else {
                for (OrderLine kitLine: p.getLines()) {
                    for (ShelfItem s: kitLine.getProduct().getShelves()) {
                        items.add(s);
                    }
                }
            }
        }
        // The item list carries the order id, so the request knows which order the items belong
        // to.
        ItemList itemList = new ItemList(items, order.getId());

        ShipOrderRequest request = new ShipOrderRequest(
                getApplicationContext(),
                itemList,
                new ResponseCallback<ItemList>() {
                    @Override
                    public void onSuccess(ItemList result) {
                        dialog.dismiss();
                        DialogHelper.showMessageDialogWithCallback(ActivityOrder.this,
                                ActivityOrder.this.getString(R.string.success),
                                ActivityOrder.this.getString(R.string.order_shipped_confirm), new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityOrder.this.finish();
                                    }
                                });
                    }

                    @Override
                    public void onError(Exception exception) {
                        dialog.dismiss();
                        DialogHelper.showMessageDialog(ActivityOrder.this,
                                ActivityOrder.this.getString(R.string.error),
                                ActivityOrder.this.getString(R.string.error_order_ship));
                    }
                });
        request.execute();
    }


    /**
     * Only the write permission is checked; when it is missing, both read and write are requested
     * with code 9988 and the method returns. onRequestPermissionsResult then calls it again if
     * access is granted. On success, the returned string is passed to openFile as a PDF.
     */
    private void downloadPdf() {
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            this.requestPermissions(
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    9988); // 9988 is just a number for requesting code.
            return;
        }
        OrderDocsRequest docsRequest = new OrderDocsRequest(getApplicationContext(), order.getId(), new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                openFile(data, "application/pdf", "PDF");
            }

            @Override
            public void onError(Exception exception) {
                DialogHelper.showMessageDialog(ActivityOrder.this, getString(R.string.error), getString(R.string.error_retry));
            }
        });

        docsRequest.execute();
    }


    // methods to verify items or entire order
    public void verifyLine(final OrderLine line, final Runnable callback) {
        final ActivityOrder activity = this;

        ResultListener<String> resultCallback = new ResultListener<String>() {
            @Override
            public void onResult(String result) {

                if (result.toLowerCase().trim().equals(line.getProduct().getBarcode().toLowerCase().trim())) {
                    line.setChecked(true);
                } else {
                    DialogHelper.showMessageDialog(activity, activity.getString(R.string.error), "CODICE SBAGLIATO!");
                    line.setChecked(false);
                }

                callback.run();
                activity.refreshState();
            }

            @Override
            public void onComplete() {
                DialogHelper.showMessageDialog(activity,
                        activity.getString(R.string.error), activity.getString(R.string.error_retry));
            }
        };

        setResultListener(resultCallback);
    }

    /**
     * Uses the shelf result slot rather than the general one, so a pending line or tracking check
     * is not replaced.
     */
    public void verifyItem(final ShelfItem item, final Runnable callback) {
        final ActivityOrder activity = this;

        ResultListener<String> resultCallback = new ResultListener<String>() {
            @Override
            public void onResult(String result) {

                // After lowercasing, dots in the scan become underscores, so "A.01.3" matches
                // shelf code "A_01_3". The shelf code itself is not converted, so a stored code
                // that contains a dot never matches.
                if (result.toLowerCase().trim().replace('.','_').equals(item.getShelfCode().toLowerCase().trim())) {
                    item.setChecked(true);
                } else {
                    DialogHelper.showMessageDialog(activity, activity.getString(R.string.error), "CODICE SBAGLIATO!");
                    item.setChecked(false);
                }
                callback.run();
                activity.refreshState();
            }

            @Override
            public void onComplete() {
                DialogHelper.showMessageDialog(activity,
                        activity.getString(R.string.error), activity.getString(R.string.error_retry));
            }
        };

        setShelfResultListener(resultCallback);
    }

    /**
     * A wrong scan sets fullyAllocated to false, so it undoes an earlier successful tracking
     * check.
     */
    public void verifyTracking() {
        if (order == null)
            return;

        final ActivityOrder activity = this;

        ResultListener<String> resultCallback = new ResultListener<String>() {
            @Override
            public void onResult(String result) {

                boolean isRight = result.toLowerCase().trim().equals(order.getLocTrackingNumber().toLowerCase().trim());

                if (!isRight) {
                    DialogHelper.showMessageDialog(activity, activity.getString(R.string.error), "CODICE SBAGLIATO!");
                }

                order.setFullyAllocated(isRight);
                activity.refreshState();
            }

            @Override
            public void onComplete() {
                DialogHelper.showMessageDialog(activity,
                        activity.getString(R.string.error), activity.getString(R.string.error_retry));
            }
        };

        setResultListener(resultCallback);
    }


    /**
     * For an order of 5 units with tracking verified, the button is enabled at 5 picked and
     * disabled at 4. The done counter shows countPickedLines, while the total shown by showOrder
     * is countUnits.
     */
    public void refreshState() {
        boolean allocated = (order != null && order.isFullyAllocated());

        if (allocated) {
            trackingCheckedIcon.setVisibility(View.VISIBLE);
        } else {
            trackingCheckedIcon.setVisibility(View.INVISIBLE);
        }

        int linesDone = order.countPickedLines();
        partsDoneView.setText(Integer.toString(linesDone));

        confirmButton.setEnabled(linesDone == order.countUnits() && allocated);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        orderIdView = findViewById(R.id.txt_order_id);
        dateView = findViewById(R.id.txt_order_date);
        trackingNoView = findViewById(R.id.txt_order_trackingno);
        checkTrackingButton = findViewById(R.id.btn_order_checktracking);
        downloadLdvButton = findViewById(R.id.btn_order_download_ldv);
        confirmButton = findViewById(R.id.btn_order_confirm);
        partsDoneView = findViewById(R.id.txt_order_parts_1);
        partsTotalView = findViewById(R.id.txt_order_parts_2);

        linesView = findViewById(R.id.rv_order_lines);
        trackingCheckedIcon = findViewById(R.id.img_order_trackingchecked);

        // The list size can change, so the RecyclerView does not assume a fixed size.
        linesView.setHasFixedSize(false);
        linesView.setLayoutManager(new LinearLayoutManager(this));

        checkTrackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyTracking();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        downloadLdvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPdf();
            }
        });


        // A missing extra gives id 0; if the cache has no order for the id, nothing is loaded and
        // the screen stays empty.
        int orderId = getIntent().getIntExtra("EK_ORDERID", 0);
        Order cachedOrder = OrderCache.getOrderById(orderId);

        if (cachedOrder != null) {
            // The checked flag marks an order whose full details were already fetched. Replacing
            // the cache entry with the fetched order lets a later visit skip the request. A failed
            // fetch closes the screen once the error is acknowledged.
            if (!cachedOrder.isChecked()) {
                final ProgressDialog progress = DialogHelper.createProgressDialog(this);
                GetOrderRequest orderReq = new GetOrderRequest(getApplicationContext(), cachedOrder.getId(), new ResponseCallback<Order>() {
                    @Override
                    public void onSuccess(Order order) {
                        order.setChecked(true);
                        OrderCache.replaceOrder(order);
                        showOrder(order);
                        progress.dismiss();
                    }

                    @Override
                    public void onError(Exception exception) {
                        progress.dismiss();
                        DialogHelper.showMessageDialogWithCallback(ActivityOrder.this, getString(R.string.error), getString(R.string.error_retry), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
                orderReq.execute();
            } else {
                showOrder(cachedOrder);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9988:
                // The result at index 0 belongs to the first requested permission, which is read
                // access in downloadPdf's request array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadPdf();
                } else {
                    showMessage(getString(R.string.error_title_filepermissions),
                            getString(R.string.error_message_filepermissions));
                }
                break;
        }
    }

}
