/*
 * Drives the order-shipping screens end to end under Robolectric. It signs in, opens the ship tab
 * of ActivityMain, waits for the order list to download and opens an ActivityOrder. There it
 * checks items by scanning barcodes, shelves and tracking numbers before confirming the shipment.
 * The helpers share the fields main and list, which only openShipTab sets, so any helper reading
 * list needs it first (openOrder calls it itself). Results are checked on screen through dialogs
 * and icons, and on the server by sending the app's own request classes through Answer.
 */
package it.drasadex.datatrack;

import static it.drasadex.datatrack.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import it.drasadex.datatrack.api.MoveWarehouseRequest;
import it.drasadex.datatrack.api.OrdersToLoadRequest;
import it.drasadex.datatrack.api.OrdersToPickupRequest;
import it.drasadex.datatrack.model.Order;
import it.drasadex.datatrack.model.StockTransfer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private ActivityMain main;
    private ListView list;

    /**
     * Starts each scenario from an empty OrderCache, signs in and selects the ship tab, then sets
     * main and list for the other helpers.
     */
    private void openShipTab() {
        OrderCache.setOrders(new ArrayList<>()); // empty, as in a new process
        main = signIn("mario");
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_ship);
        // Runs the work the tab selection posted, so the ship fragment is in place before its list
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.lv_ship_orders);
        waitForOrders();
    }

    /** Waits for the list's download to end: its progress dialog gone. */
    private void waitForOrders() {
        // Both checks are needed: after a re-sort the old rows still count above zero while the
        // new download's progress dialog shows.
        waitUntil(() -> list.getAdapter().getCount() > 0 && !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
    }

    private View row(int position) {
        // Passes no view to recycle, so the adapter builds a row for any position, not only for
        // those laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns one column of the list as text, in list order, by reading the given TextView of each
     * row.
     */
    private List<String> listed(int field) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((TextView) row(i).findViewById(field)).getText().toString());
        }
        return values;
    }

    private ActivityOrder openOrder(int id) {
        openShipTab();
        // The id is looked up among the listed rows rather than by position, since the list order
        // depends on the sort.
        waitUntil(() -> listed(R.id.txt_liorder_id).contains(Integer.toString(id)));
        click(row(listed(R.id.txt_liorder_id).indexOf(Integer.toString(id))));
        ActivityOrder order = follow(main, ActivityOrder.class);
        // The tracking number appears once the order's details have loaded, so this waits for it
        // before the id is compared.
        waitUntil(() -> text(order, R.id.txt_order_trackingno).length() > 0);
        assertEquals(Integer.toString(id), text(order, R.id.txt_order_id));
        return order;
    }

    private static View line(ActivityOrder order, int position) {
        // findViewHolderForAdapterPosition gives null for a position without a bound holder, so
        // the line must already be laid out.
        return layout(order.findViewById(R.id.rv_order_lines)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View shelf(View line, int position) {
        RecyclerView shelves = layout(line.findViewById(R.id.rv_orderline_shelfs));
        return shelves.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the line's barcode and its first shelf, then picks the quantity from it. */
    private static void pickLine(ActivityOrder order, int position, String barcode, int quantity) {
        View line = line(order, position);
        click(line.findViewById(R.id.btn_orderline_checkbarcode));
        scan(order, barcode);
        View shelf = shelf(line, 0);
        click(shelf.findViewById(R.id.btn_orderlineshelf_check));
        // The shelf is shown with underscores but scanned with dots, so A_01_01 is scanned as
        // A.01.01.
        scan(order, ((TextView) shelf.findViewById(R.id.txt_orderlineshelf_shelf)).getText().toString().replace('_', '.'));
        // More then less on a fresh shelf should leave the pick at zero, exercising both buttons
        // before counting starts.
        click(shelf.findViewById(R.id.btn_orderlineshelf_more));
        click(shelf.findViewById(R.id.btn_orderlineshelf_less));
        // Clicks quantity + 1 times yet expects exactly quantity, so the last click must be
        // refused: for 1, two clicks must end at 1.
        for (int i = 0; i <= quantity; i++) {
            click(shelf.findViewById(R.id.btn_orderlineshelf_more));
        }
        assertEquals(Integer.toString(quantity), ((TextView) shelf.findViewById(R.id.txt_orderlineshelf_qtypick)).getText().toString());
        // The line's loaded quantity follows the shelf pick.
        assertEquals(Integer.toString(quantity), ((TextView) line.findViewById(R.id.txt_orderline_loadedqty)).getText().toString());
    }

    private static void confirmShipment(ActivityOrder order) {
        click(order.findViewById(R.id.btn_order_checktracking));
        scan(order, text(order, R.id.txt_order_trackingno));
        // By now the tracking number is checked too, so confirm must be enabled; before that check
        // it is not, as checkedAndPickedOrderIsShipped shows.
        assertTrue(order.findViewById(R.id.btn_order_confirm).isEnabled());
        click(order.findViewById(R.id.btn_order_confirm));
        click(latestDialog().findViewById(R.id.btn_confirmorder_confirm));
        // Waits for the message dialog that ends the request; callers assert whether it reports
        // success or an error.
        waitUntil(() -> dialogMessage() != null);
    }

    private static List<Integer> ids(List<Order> orders) {
        List<Integer> ids = new ArrayList<>();
        for (Order order : orders) {
            ids.add(order.getId());
        }
        return ids;
    }

    @Test
    public void ordersAreListedSortedAndSplitByState() {
        openShipTab();
        List<String> dates = listed(R.id.txt_liorder_date);
        List<String> sorted = new ArrayList<>(dates);
        // Dates are compared as text in the listed dd/MM HH:mm form, highest text first.
        sorted.sort(java.util.Collections.reverseOrder());
        assertEquals(sorted, dates);
        assertTrue(listed(R.id.txt_liorder_platform).contains("Amazon") || listed(R.id.txt_liorder_platform).contains("eBay"));

        ((Spinner) main.findViewById(R.id.spn_orders_sort)).setSelection(4);
        // Waits for the re-sorted download. Position 4 is expected to order by tracking number
        // ascending, which the next wait checks.
        waitForOrders();
        waitUntil(() -> {
            List<String> tracking = listed(R.id.txt_liorder_tracking);
            List<String> ascending = new ArrayList<>(tracking);
            ascending.sort(null);
            // Requiring more than one row keeps a single, trivially sorted row from passing.
            return tracking.equals(ascending) && tracking.size() > 1;
        });

        waitForOrders();
        // Switches to the orders to pick up. The button of the list being shown is disabled and
        // the other enabled.
        click(main.findViewById(R.id.btn_orders_topickup));
        waitUntil(() -> listed(R.id.txt_liorder_id).contains("1000"));
        assertFalse(main.findViewById(R.id.btn_orders_topickup).isEnabled());
        assertTrue(main.findViewById(R.id.btn_orders_toload).isEnabled());
        // List dates use the short day/month and time form.
        assertEquals("28/11 16:10", listed(R.id.txt_liorder_date).get(listed(R.id.txt_liorder_id).indexOf("1000")));
    }

    @Test
    public void checkedAndPickedOrderIsShipped() {
        ActivityOrder order = openOrder(1003);
        assertEquals("03/12/2026 08:22:00", text(order, R.id.txt_order_date));
        assertEquals("1", text(order, R.id.txt_order_parts_2));
        pickLine(order, 0, "8001234567903", 1);
        assertEquals("1", text(order, R.id.txt_order_parts_1));
        // Picking alone does not enable confirmation, because the tracking check in
        // confirmShipment has not run yet.
        assertFalse(order.findViewById(R.id.btn_order_confirm).isEnabled());
        confirmShipment(order);
        assertEquals(order.getString(R.string.order_shipped_confirm), dialogMessage());
        // The neutral button closes the success dialog and finishes the order screen.
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(order.isFinishing());

        // Asks the server directly with the app's request classes: the shipped order has left the
        // to-load list and joined the to-pickup one.
        Answer<ArrayList<Order>> toLoad = Answer.of(callback -> new OrdersToLoadRequest(order, "id", callback).execute());
        Answer<ArrayList<Order>> toPickup = Answer.of(callback -> new OrdersToPickupRequest(order, "id", callback).execute());
        assertFalse(ids(toLoad.result).contains(1003));
        assertTrue(ids(toPickup.result).contains(1003));
    }

    @Test
    public void kitLinesAreExpandedAndWrongCodesRefused() {
        ActivityOrder order = openOrder(1002);
        assertEquals(3, ((RecyclerView) order.findViewById(R.id.rv_order_lines)).getAdapter().getItemCount());
        View component = line(order, 1);
        assertEquals("Cavo USB-C 1 m", ((TextView) component.findViewById(R.id.txt_orderline_name)).getText().toString());
        assertEquals("2", ((TextView) component.findViewById(R.id.txt_orderline_qty)).getText().toString());
        assertEquals(View.VISIBLE, component.findViewById(R.id.txt_orderline_iskit).getVisibility());
        // Plain lines keep the kit marker's space but hide it.
        assertEquals(View.INVISIBLE, line(order, 2).findViewById(R.id.txt_orderline_iskit).getVisibility());

        click(component.findViewById(R.id.btn_orderline_checkbarcode));
        // A barcode used for order 1003's product is refused here with a message.
        scan(order, "8001234567903");
        assertEquals("CODICE SBAGLIATO!", dialogMessage());
        click(order.findViewById(R.id.btn_order_checktracking));
        scan(order, "TRK0000");
        // A wrong tracking number leaves its check icon hidden.
        assertEquals(View.INVISIBLE, order.findViewById(R.id.img_order_trackingchecked).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reusedLineRowShowsTheStateOfItsNewLine() {
        ActivityOrder order = openOrder(1002);
        pickLine(order, 2, "8001234567910", 1);
        RecyclerView lines = order.findViewById(R.id.rv_order_lines);
        // A fresh row of view type 0 is bound first to the picked line and then to an unpicked
        // one, as a recycled row would be; both icons must change each time.
        RecyclerView.ViewHolder row = lines.getAdapter().createViewHolder(lines, 0);
        ImageView barcode = row.itemView.findViewById(R.id.img_orderline_barcode);
        ImageView boxes = row.itemView.findViewById(R.id.img_orderline_boxes);
        lines.getAdapter().bindViewHolder(row, 2);
        assertEquals(R.drawable.ic_check_green, shadowOf(barcode.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_check_green, shadowOf(boxes.getDrawable()).getCreatedFromResId());
        lines.getAdapter().bindViewHolder(row, 0);
        // Binding must clear the barcode icon rather than keep the check from the line bound
        // before.
        assertNull(barcode.getDrawable());
        assertEquals(R.drawable.ic_boxes, shadowOf(boxes.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void orderThatCannotBeLoadedShowsTheErrorAndCloses() {
        openShipTab();
        // Points the stored base URL at a host that cannot be reached once the list has loaded, so
        // only the order's own request fails.
        main.getSharedPreferences("dataweb", 0).edit().putString("URL_BASE", "https://offline.portal.example/").commit();
        click(row(0));
        ActivityOrder order = follow(main, ActivityOrder.class);
        // The retry error appears, and its neutral button closes the order screen.
        waitUntil(() -> order.getString(R.string.error_retry).equals(dialogMessage()));
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(order.isFinishing());
    }

    @Test
    public void shipmentRefusedByTheServerShowsItsMessage() {
        ActivityOrder order = openOrder(1001);
        View shelf = shelf(line(order, 0), 0);
        String code = ((TextView) shelf.findViewById(R.id.txt_orderlineshelf_shelf)).getText().toString();
        int stock = Integer.parseInt(((TextView) shelf.findViewById(R.id.txt_orderlineshelf_qty)).getText().toString());
        // Two units must be on the shelf for the pick below.
        assertTrue(stock >= 2);
        pickLine(order, 0, "8001234567897", 2);

        // meanwhile the stock leaves that shelf
        StockTransfer transfer = new StockTransfer();
        transfer.setProduct(1);
        transfer.setQuantity(stock);
        transfer.setSourceShelf(code);
        // The destination always differs from the source, whichever of the two shelves the stock
        // is on.
        transfer.setDestShelf(code.equals("B_02_01") ? "C_03_04" : "B_02_01");
        // A null error means the server accepted the move, so the shelf is empty when the shipment
        // is confirmed.
        assertNull(Answer.<StockTransfer>of(callback -> new MoveWarehouseRequest(order, transfer, callback).execute()).error);

        confirmShipment(order);
        assertEquals(order.getString(R.string.error_order_ship), dialogMessage());
        // After the refusal the order stays open.
        assertFalse(order.isFinishing());
    }

    @Test
    public void shippingDocumentIsDownloadedAfterPermissionAndOpened() throws Exception {
        // the host's storage laid out as a device's: public folders on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActivityOrder order = openOrder(1002);
        click(order.findViewById(R.id.btn_order_download_ldv));
        // Downloading first asks for storage permissions with request code 9988, which Robolectric
        // records as a started activity.
        assertEquals(9988, shadowOf(order).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(order).getNextStartedActivity().getAction());
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Grants both permissions in the shadowed app, then delivers the result by hand, as a user
        // accepting both would.
        shadowOf(order.getApplication()).grantPermissions(permissions);
        order.onRequestPermissionsResult(9988, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The download runs in the background and ends by starting a viewer for the PDF.
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent view = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is shared through the app's content provider authority, not as a file path.
        assertEquals("it.drasadex.datatrack.provider", view.getData().getAuthority());
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/Ordine_1002.pdf");
        // ISO-8859-1 maps every byte to one character, so binary PDF content reads without
        // decoding errors.
        String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF") && content.contains("Ordine 1002") && content.contains("TRK1002"));
    }
}
