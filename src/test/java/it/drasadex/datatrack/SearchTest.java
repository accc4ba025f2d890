/*
 * Drives the search screen of a signed-in user through its widgets and checks what it shows:
 * product details, the shelves that hold the product, and the load and move dialogs. A barcode or
 * shelf code is delivered through a scanner result, and each check then waits until the requested
 * data appears. The checks cover successful loads and moves, the inputs each dialog refuses, and
 * what a dialog forgets after it is closed or after a lookup fails.
 */
package it.drasadex.datatrack;

import static it.drasadex.datatrack.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.drasadex.datatrack.api.ApiConfig;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Barcodes the tests expect to be found; the expected product names appear where they are
     * looked up.
     */
    private static final String CABLE = "8001234567897";
    private static final String KEYBOARD = "8001234567927";

    /**
     * Set again before each test, so every test starts from a fresh sign-in.
     */
    private ActivityMain main;
    private View screen;

    @Before
    public void openSearch() {
        main = signIn("mario");
        // The fragment that the main screen shows right after sign-in; all the tests treat it as
        // the search screen.
        screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The lookup answers in the background, so this waits until the product name shows instead of
     * checking it at once.
     */
    private void lookup(String barcode, String expectedName) {
        click(screen.findViewById(R.id.btn_search_scan));
        scan(main, barcode);
        waitUntil(() -> expectedName.equals(text(R.id.txt_search_name)));
    }

    /**
     * A LinkedHashMap keeps the list's row order, so the move test's first key is the top row. The
     * list is laid out first so that its rows exist. A quantity that is not a whole number throws
     * NumberFormatException.
     */
    private Map<String, Integer> shelves() {
        Map<String, Integer> shelves = new LinkedHashMap<>();
        RecyclerView list = layout(screen.findViewById(R.id.rv_search_shelfs));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shelves.put(((TextView) row.findViewById(R.id.txt_lishelf_name)).getText().toString(),
                    Integer.parseInt(((TextView) row.findViewById(R.id.txt_lishelf_quantity)).getText().toString()));
        }
        return shelves;
    }

    private Dialog openDialog(int button) {
        click(screen.findViewById(button));
        // The dialog that the click showed, taken as the last dialog created.
        return latestDialog();
    }

    private void scanShelf(Dialog dialog, int button, String code, int shelfText, String expected) {
        click(dialog.findViewById(button));
        scan(main, code);
        // A shelf scan is looked up before the dialog shows it, so this waits until the expected
        // shelf text appears.
        waitUntil(() -> expected.equals(((TextView) dialog.findViewById(shelfText)).getText().toString()));
    }

    private void confirmRefused(Dialog dialog, int button, int message) {
        click(dialog.findViewById(button));
        // This reads the message without waiting, so the refusal must come from the dialog's own
        // checks and not from a server reply.
        assertEquals(main.getString(message), dialogMessage());
    }

    @Test
    public void scannedProductIsShownWithItsShelves() {
        lookup(CABLE, "Cavo USB-C 1 m");
        assertEquals("SKU: CAV-USBC-1M, USBC1", text(R.id.txt_search_sku));
        assertEquals("Barcode: " + CABLE, text(R.id.txt_search_barcode));
        assertEquals("Datacom UC-100", text(R.id.txt_search_makemodel));
        assertNotNull(((ImageView) screen.findViewById(R.id.img_search)).getDrawable());
        assertFalse(shelves().isEmpty());
        // The load action is offered only once a product has been found.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_search_load).getVisibility());
    }

    @Test
    public void unknownBarcodeShowsProductNotFound() {
        click(screen.findViewById(R.id.btn_search_scan));
        scan(main, "0000000000000");
        // An unknown barcode leaves no product, and the name field shows the not-found text.
        waitUntil(() -> main.getString(R.string.product_notfound).equals(text(R.id.txt_search_name)));
    }

    @Test
    public void scannerOpensAndItsCancellationReachesTheSearch() {
        click(screen.findViewById(R.id.btn_search_scan));
        Intent request = scannerRequest(main);
        // The scanner is started from the intent the search screen sent. Backing out of it
        // finishes it, and its result code and intent then go back to the search screen unchanged.
        Activity scanner = Robolectric.buildActivity(ActivityBarcodeScan.class, request).setup().get();
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(main.getString(R.string.retry), dialogMessage());
    }

    @Test
    public void loadAddsTheQuantityToTheScannedShelf() {
        lookup(KEYBOARD, "Tastiera italiana");
        // The shelf may not be listed before the load, so it counts as 0.
        int before = shelves().getOrDefault("B_02_01", 0);
        Dialog load = openDialog(R.id.btn_search_load);
        scanShelf(load, R.id.btn_pop_pload_scan, "B_02_01", R.id.txt_pop_pload_shelf, "B_02_01");
        click(load.findViewById(R.id.btn_pop_pload_more));
        click(load.findViewById(R.id.btn_pop_pload_more));
        click(load.findViewById(R.id.btn_pop_pload_less));
        click(load.findViewById(R.id.btn_pop_pload_confirm));
        // The quantity is expected to start at 1. Two increments and one decrement give 1 → 2 → 3
        // → 2, so the shelf must grow by 2.
        waitUntil(() -> shelves().getOrDefault("B_02_01", 0) == before + 2);
        assertEquals(main.getString(R.string.load_registered), dialogMessage());
        // After a successful load the dialog closes itself.
        assertFalse(load.isShowing());
    }

    @Test
    public void loadRefusesMissingShelfZeroQuantityAndUnknownShelf() {
        lookup(CABLE, "Cavo USB-C 1 m");
        Dialog load = openDialog(R.id.btn_search_load);
        // With no shelf scanned, the shelf message comes before any quantity message.
        confirmRefused(load, R.id.btn_pop_pload_confirm, R.string.please_scan_shelf);
        scanShelf(load, R.id.btn_pop_pload_scan, "A_01_01", R.id.txt_pop_pload_shelf, "A_01_01");
        ((EditText) load.findViewById(R.id.edtxt_pop_pload_qty)).setText("0");
        confirmRefused(load, R.id.btn_pop_pload_confirm, R.string.invalid_quantity);
        // An empty quantity is refused in the same way as 0.
        type(load, R.id.edtxt_pop_pload_qty, "");
        confirmRefused(load, R.id.btn_pop_pload_confirm, R.string.invalid_quantity);
        // An unknown shelf code shows the not-found text. The next confirm asks for a shelf again,
        // so the dialog did not keep the unknown code.
        scanShelf(load, R.id.btn_pop_pload_scan, "Z_99_99", R.id.txt_pop_pload_shelf, main.getString(R.string.shelf_notfound));
        confirmRefused(load, R.id.btn_pop_pload_confirm, R.string.please_scan_shelf);
    }

    @Test
    public void loadForgetsTheShelfOfAClosedDialogAndOfAFailedLookup() {
        lookup(CABLE, "Cavo USB-C 1 m");
        Dialog closed = openDialog(R.id.btn_search_load);
        scanShelf(closed, R.id.btn_pop_pload_scan, "A_01_01", R.id.txt_pop_pload_shelf, "A_01_01");
        // Closing the dialog drops its scanned shelf, and a newly opened dialog starts without
        // one.
        click(closed.findViewById(R.id.ic_pop_pload_close));
        Dialog load = openDialog(R.id.btn_search_load);
        confirmRefused(load, R.id.btn_pop_pload_confirm, R.string.please_scan_shelf);

        scanShelf(load, R.id.btn_pop_pload_scan, "A_01_01", R.id.txt_pop_pload_shelf, "A_01_01");
        ApiConfig.setBaseUrl("https://offline.portal.example/"); // the server can no longer be reached
        // The failed lookup clears the shelf text and shows an error. It also forgets A_01_01, so
        // the confirm that follows asks for a shelf.
        scanShelf(load, R.id.btn_pop_pload_scan, "B_02_01", R.id.txt_pop_pload_shelf, "");
        assertEquals(main.getString(R.string.error_retry), dialogMessage());
        confirmRefused(load, R.id.btn_pop_pload_confirm, R.string.please_scan_shelf);
    }

    @Test
    public void cancelledShelfScanInTheLoadDialogShowsTheError() {
        lookup(CABLE, "Cavo USB-C 1 m");
        Dialog load = openDialog(R.id.btn_search_load);
        click(load.findViewById(R.id.btn_pop_pload_scan));
        // The result of a cancelled scan comes back without data, and the load dialog shows its
        // error message.
        shadowOf(main).receiveResult(scannerRequest(main), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.error_retry), dialogMessage());
    }

    @Test
    public void moveTakesFromSourceAndPutsOnDestination() {
        lookup(CABLE, "Cavo USB-C 1 m");
        Map<String, Integer> before = shelves();
        // The first listed shelf is the source, so the product must have stock somewhere for this
        // test to work.
        String source = before.keySet().iterator().next();
        // The destination is one of two known shelves, chosen so that it never equals the source.
        String destination = source.equals("C_03_04") ? "B_02_01" : "C_03_04";
        Dialog move = openDialog(R.id.btn_search_move);
        // The source is scanned with dots in place of underscores and must show with underscores,
        // so the dialog turns dotted codes into underscored ones.
        scanShelf(move, R.id.btn_pop_pmove_scan_src, source.replace('_', '.'), R.id.txt_pop_pmove_shelf_src, source);
        scanShelf(move, R.id.btn_pop_pmove_scan_dst, destination, R.id.txt_pop_pmove_shelf_dst, destination);
        click(move.findViewById(R.id.btn_pop_pmove_confirm));
        waitUntil(() -> shelves().getOrDefault(destination, 0) == before.getOrDefault(destination, 0) + 1);
        // A source shelf that drops to zero may leave the list, and getOrDefault then counts it as
        // 0.
        assertEquals(before.get(source) - 1, (int) shelves().getOrDefault(source, 0));
        assertEquals(main.getString(R.string.move_registered), dialogMessage());
    }

    @Test
    public void moveRefusesZeroQuantityMissingShelvesAndSameShelf() {
        lookup(CABLE, "Cavo USB-C 1 m");
        Dialog move = openDialog(R.id.btn_search_move);
        confirmRefused(move, R.id.btn_pop_pmove_confirm, R.string.please_scan_srcshelf);
        ((EditText) move.findViewById(R.id.edtxt_pop_pmove_qty)).setText("0");
        // Both shelves are still missing here, yet 0 gives the quantity message. In the move
        // dialog the quantity is checked before the shelves.
        confirmRefused(move, R.id.btn_pop_pmove_confirm, R.string.invalid_quantity);
        type(move, R.id.edtxt_pop_pmove_qty, "");
        confirmRefused(move, R.id.btn_pop_pmove_confirm, R.string.invalid_quantity);
        ((EditText) move.findViewById(R.id.edtxt_pop_pmove_qty)).setText("1");
        scanShelf(move, R.id.btn_pop_pmove_scan_src, "A_01_02", R.id.txt_pop_pmove_shelf_src, "A_01_02");
        confirmRefused(move, R.id.btn_pop_pmove_confirm, R.string.please_scan_dstshelf);
        // "A.01.02" turns into "A_01_02", so the same-shelf check compares codes after that
        // conversion.
        scanShelf(move, R.id.btn_pop_pmove_scan_dst, "A.01.02", R.id.txt_pop_pmove_shelf_dst, "A_01_02");
        confirmRefused(move, R.id.btn_pop_pmove_confirm, R.string.error_src_eq_dst);
    }
}
