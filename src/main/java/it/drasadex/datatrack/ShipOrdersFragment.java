/*
 * Lists shipping orders of one of two kinds, to load or to pick up, sorted by the option chosen in
 * a spinner, and opens an order's detail screen. View creation, resume, the mode buttons and the
 * sort spinner all call loadOrders, which sends the request for the current mode. On success the
 * result goes into OrderCache and the list adapter is refreshed. setActivity must be called before
 * onCreateView, which uses that activity's context.
 */
package it.drasadex.datatrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import it.drasadex.datatrack.adapter.ShipOrderAdapter;
import it.drasadex.datatrack.api.OrdersToLoadRequest;
import it.drasadex.datatrack.api.OrdersToPickupRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.Order;
import it.drasadex.datatrack.utils.DialogHelper;

import java.util.ArrayList;

public class ShipOrdersFragment extends Fragment {
	/**
	 * These labels are shown in the spinner and are also the text passed to Order.toSortParam, so
	 * renaming an entry changes the input that method maps.
	 */
	private static final String[] sortOptions = { "Più recenti", "Meno recenti", "Nome piattaforma", "Nome piattaforma (decrescente)", "Tracking number", "Tracking number (decrescente)" };

	private ActivityMain activity;
	private ListView ordersList;
	private Button toLoadButton;
	private Button toPickupButton;
	private ShipOrderAdapter ordersAdapter;
	private Spinner sortSpinner;

	/**
	 * True from the start of a request until one of its callbacks runs; calls arriving meanwhile
	 * are dropped, so a mode or sort change made during a load is applied only by a later call.
	 */
	private boolean loading = false;
	/**
	 * "TO-LOAD" or "TO-PICKUP"; selects the request that loadOrders sends.
	 */
	private String mode = "TO-LOAD";

	@Override
	public void onResume() {
		super.onResume();
		loadOrders();
	}

	private synchronized void loadOrders() {
		if (loading)
			return;
		loading = true;
		final ProgressDialog progressDialog = DialogHelper.createProgressDialog(activity);
		// Spinner positions match sortOptions indexes because the spinner adapter is built from
		// the same array.
		String sort = Order.toSortParam(sortOptions[sortSpinner.getSelectedItemPosition()]);
		if ("TO-LOAD".equals(mode)) {
			// The current mode's button is disabled to mark which list is shown.
			toLoadButton.setEnabled(false);
			toPickupButton.setEnabled(true);
			OrdersToLoadRequest ordersToLoadRequest = new OrdersToLoadRequest(getActivity().getApplicationContext(), sort, new ResponseCallback<ArrayList<Order>>() {

				@Override
				public void onError(Exception e) {
					progressDialog.dismiss();
					DialogHelper.showMessageDialog(getActivity(), "Errore", "Errore durante il download ordini");
					loading = false;
				}

				@Override
				public void onSuccess(ArrayList<Order> result) {
					onOrdersLoaded(result, progressDialog);
				}
			});
			ordersToLoadRequest.execute();
		} else if ("TO-PICKUP".equals(mode)) {
			toLoadButton.setEnabled(true);
			toPickupButton.setEnabled(false);
			OrdersToPickupRequest ordersToPickupRequest = new OrdersToPickupRequest(getActivity().getApplicationContext(), sort, new ResponseCallback<ArrayList<Order>>() {

				@Override
				public void onError(Exception e) {
					progressDialog.dismiss();
					DialogHelper.showMessageDialog(getActivity(), "Errore", "Errore durante il download ordini");
					loading = false;
				}

				@Override
				public void onSuccess(ArrayList<Order> result) {
					onOrdersLoaded(result, progressDialog);
				}
			});
			ordersToPickupRequest.execute();
		}
	}

	/**
	 * Orders go to the shared OrderCache, and the adapter is only told its data changed; loading
	 * is reset last so another load can start.
	 */
	private void onOrdersLoaded(ArrayList<Order> orders, ProgressDialog progressDialog) {
		OrderCache.setOrders(orders);
		ordersAdapter.notifyDataSetChanged();
		progressDialog.dismiss();
		loading = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ship, container, false);

		ordersList = view.findViewById(R.id.lv_ship_orders);
		toLoadButton = view.findViewById(R.id.btn_orders_toload);
		toPickupButton = view.findViewById(R.id.btn_orders_topickup);
		sortSpinner = view.findViewById(R.id.spn_orders_sort);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.simple_spinner_item_padded, sortOptions);
		sortSpinner.setAdapter(adapter);

		ordersAdapter = new ShipOrderAdapter(this, getActivity().getApplicationContext());
		ordersList.setAdapter(ordersAdapter);

		toPickupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mode = "TO-PICKUP";
				loadOrders();
			}
		});

		toLoadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mode = "TO-LOAD";
				loadOrders();
			}
		});

		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadOrders();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// onResume and the spinner's selection listener can also call loadOrders as the fragment
		// appears; the loading flag drops any call that overlaps a running request.
		loadOrders();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setActivity(ActivityMain activity) {
		this.activity = activity;
	}

	/**
	 * Passes only the order id, under the "EK_ORDERID" extra.
	 */
	public void openOrder(Order order) {
		Intent intent = new Intent(getActivity(), ActivityOrder.class);
		intent.putExtra("EK_ORDERID", order.getId());
		startActivity(intent);
	}
}
