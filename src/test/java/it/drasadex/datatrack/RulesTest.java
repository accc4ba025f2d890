/*
 * Checks the model rules without any screen: orders parsed from JSON built here, kit scaling and
 * pick counters, shelf pick limits, OrderCache merging, SessionStorage user keys, sort parameters
 * and date formats. The JSON helpers build one fixed order whose lines cover a kit, a plain
 * product and a line without a product, and each test reads or mutates a fresh parse of it.
 */
package it.drasadex.datatrack;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import it.drasadex.datatrack.model.Order;
import it.drasadex.datatrack.model.OrderLine;
import it.drasadex.datatrack.model.ShelfItem;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.DateFormatter;
import it.drasadex.datatrack.utils.SessionStorage;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Every product sits on one shelf, A_01_01, with 5 units; only kits get a lines array.
     */
    private static JSONObject product(int id, boolean kit, JSONArray lines) throws Exception {
        JSONObject product = new JSONObject().put("id", id).put("kit", kit)
                .put("on_shelfs", new JSONArray().put(new JSONObject().put("name", "A_01_01").put("value", 5)));
        return lines == null ? product : product.put("lines", lines);
    }

    private static JSONObject line(int id, int quantity, JSONObject product) throws Exception {
        // A missing product is stored as JSONObject.NULL, since put with a Java null would remove
        // the key instead.
        return new JSONObject().put("id", id).put("quantity", quantity).put("product", product == null ? JSONObject.NULL : product);
    }

    private static Order order(int id) throws Exception {
        JSONArray kit = new JSONArray().put(line(11, 1, product(2, false, null))).put(line(12, 2, product(3, false, null)));
        JSONArray lines = new JSONArray().put(line(1, 2, product(1, true, kit))).put(line(2, 3, product(4, false, null))).put(line(3, 1, null));
        return new Order.OrderParser().parseObject(new JSONObject().put("id", id).put("lines", lines));
    }

    @Test
    public void kitComponentsAreScaledAndCountedAsLines() throws Exception {
        Order order = order(7);
        assertEquals(3, order.countUnits());
        ArrayList<OrderLine> components = order.getLines().get(0).getProduct().getLines();
        // Component totals are multiplied by the kit's quantity: 1 x 2 = 2 and 2 x 2 = 4.
        assertEquals(2, components.get(0).getTotalQuantity());
        assertEquals(4, components.get(1).getTotalQuantity());
        assertTrue(components.get(0).isHighlighted());

        OrderLine plain = order.getLines().get(1);
        for (int i = 0; i < 4; i++) {
            plain.incrementPicked();
        }
        // Four increments stop at the line's quantity of 3.
        assertEquals(3, plain.getPickedQuantity());
        // A fully picked line counts as picked only once it is also checked.
        assertEquals(0, order.countPickedLines());
        plain.setChecked(true);
        assertEquals(1, order.countPickedLines());
        components.get(0).incrementPicked();
        components.get(0).incrementPicked();
        components.get(0).setChecked(true);
        // The component, picked to its total of 2 and checked, counts like a plain line.
        assertEquals(2, order.countPickedLines());
        plain.decrementPicked();
        // Dropping below the quantity uncounts the line even though it stays checked.
        assertEquals(1, order.countPickedLines());
    }

    @Test
    public void shelfPickStaysWithinZeroAndItsQuantity() {
        ShelfItem item = new ShelfItem(null, "A_01_01", 1);
        // Decrementing at zero stays at zero, and the second increment cannot pass the shelf
        // quantity of 1.
        item.decrementPick();
        assertEquals(0, item.getQuantityPick());
        item.incrementPick();
        item.incrementPick();
        assertEquals(1, item.getQuantityPick());
        // With the pick equal to the quantity, nothing remains on the shelf.
        assertFalse(item.hasRemainingItems());
    }

    @Test
    public void orderCacheKeepsCachedOrdersInListOrderAndDropsTheRest() throws Exception {
        Order first = order(1);
        Order second = order(2);
        OrderCache.setOrders(new ArrayList<>(Arrays.asList(first, second)));
        // The second list keeps order 2's existing instance, adds order 3, drops order 1 and
        // follows the new list's order.
        OrderCache.setOrders(new ArrayList<>(Arrays.asList(order(3), order(2))));
        assertEquals(2, OrderCache.getOrderCount());
        assertEquals(3, OrderCache.getOrderAt(0).getId());
        assertSame(second, OrderCache.getOrderAt(1));
        assertNull(OrderCache.getOrderById(1));
        Order fresh = order(2);
        // replaceOrder swaps in the new instance under the same id.
        OrderCache.replaceOrder(fresh);
        assertSame(fresh, OrderCache.getOrderById(2));
    }

    @Test
    public void usersSavedUnderTheBareUsernameAreReKeyedAndRemovable() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("dataweb", Context.MODE_PRIVATE);
        User old = new User("anna", "pw", "https://demo.portal.example/", "demo");
        // Stores a user the old way, keyed by bare username and without an instance identifier.
        preferences.edit().putStringSet("USERS", new HashSet<>(Collections.singleton("anna")))
                .putString("USER_anna", new User("anna", "pw", null, null).toJson().toString()).commit();
        SessionStorage storage = new SessionStorage(context);
        assertNull(storage.getUsers().get(0).getInstanceIdentifier());

        storage.saveUser(old);
        // Saving the same user with instance demo re-keys it as demo_anna and removes the old
        // entry, leaving one user.
        assertEquals(Collections.singleton("demo_anna"), preferences.getStringSet("USERS", null));
        assertNull(preferences.getString("USER_anna", null));
        assertEquals("demo", storage.getUsers().get(0).getInstanceIdentifier());

        storage.saveUser(new User("bruno", "pw", null, null));
        // Removal works for users both with and without an instance identifier.
        storage.removeUser(new User("bruno", "pw", null, null));
        storage.removeUser(old);
        assertTrue(storage.getUsers().isEmpty());
    }

    @Test
    public void sortOptionsAndDates() {
        String[] options = {"Più recenti", "Meno recenti", "Nome piattaforma", "Nome piattaforma (decrescente)", "Tracking number", "Tracking number (decrescente)", "?"};
        String[] params = {"-creation_date", "creation_date", "platform__name", "-platform__name", "loc_tracking_number", "-loc_tracking_number", "-id"};
        // A leading minus means descending, and the unknown option ? falls back to -id.
        for (int i = 0; i < options.length; i++) {
            assertEquals(params[i], Order.toSortParam(options[i]));
        }
        assertEquals("01/12/2026 10:15:00", DateFormatter.formatDateTime("2026-12-01T10:15:00Z"));
        // formatDateTime takes a full timestamp with seconds and a trailing Z; without seconds it
        // returns an empty string.
        assertEquals("", DateFormatter.formatDateTime("2026-12-01T10:15"));
        assertEquals("01/12 10:15", DateFormatter.formatDateShort("2026-12-01T10:15:00"));
        // formatDateShort takes one without the Z but still needs the seconds; null also gives an
        // empty string.
        assertEquals("", DateFormatter.formatDateShort("2026-12-01T10:15"));
        assertEquals("", DateFormatter.formatDateShort(null));
    }
}
