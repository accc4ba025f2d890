/*
 * Caches orders by id in process-wide static state, for list screens that read them back by
 * position. setOrders sets both the list order and which orders stay cached, while getOrderById
 * and replaceOrder work by id. For example, with ids 3 and 5 cached and a list of 5 then 7,
 * positions become 5 then 7, 7 is added and 3 is dropped.
 */
package it.drasadex.datatrack;

import android.util.SparseArray;

import it.drasadex.datatrack.model.Order;

import java.util.ArrayList;

public class OrderCache {

    private static SparseArray<Order> orders = new SparseArray<>();
    /**
     * Maps list positions to order ids. It starts empty, so getOrderAt throws for any position
     * until setOrders has run.
     */
    private static int[] orderIds = {};

    /**
     * Counts cached entries, not the entries of orderIds.
     */
    public static int getOrderCount() {
        return orders.size();
    }

    public static Order getOrderAt(int position) {
        int orderId = orderIds[position];
        return orders.get(orderId);
    }

    public static void addOrder(Order order) {
        // SparseArray.append is fast when the id is larger than every cached key. Otherwise it
        // behaves like put, replacing any entry with the same id.
        orders.append(order.getId(), order);
    }

    // Keeps already cached instances, records the list order and drops orders no longer in the list
    public static void setOrders(ArrayList<Order> orderList) {
        orderIds = new int[orderList.size()];
        for (int i = 0; i < orderList.size(); i++) {
            Order order = orderList.get(i);

            // An order already cached by id keeps its old instance, and the object from orderList
            // is not stored.
            addIfAbsent(order);
            orderIds[i] = order.getId();
        }
        // Removal is deferred to a second pass because removing inside the valueAt loop would
        // shift indices and skip entries.
        ArrayList<Order> oldOrders = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            Order oldOrder = orders.valueAt(i);
            boolean exists = false;
            for (Order order : orderList) {
                if (oldOrder.getId() == order.getId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                oldOrders.add(oldOrder);
            }
        }
        for (Order oldOrder : oldOrders) {
            orders.remove(oldOrder.getId());
        }
    }

    public static Order getOrderById(int id) {
        return orders.get(id);
    }

    public static void addIfAbsent(Order order) {
        if (!containsOrder(order)) {
            addOrder(order);
        }
    }

    public static boolean containsOrder(Order order) {
        return orders.get(order.getId()) != null;
    }

    /**
     * Only swaps in the new instance when its id is already cached, and does nothing for unknown
     * ids.
     */
    public static void replaceOrder(Order order) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.valueAt(i).getId() == order.getId()) {
                orders.setValueAt(i, order);
            }
        }
    }
}
