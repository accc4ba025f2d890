/*
 * Shows the product found by scanning a barcode and lets the user record stock loaded onto a shelf
 * or moved between shelves. A barcode from the listener set in startScan goes to lookupProduct,
 * whose request callback fills the views through showProduct and stores the product that the load
 * and move dialogs later read. Each dialog resets srcShelf and dstShelf, which shelf scans fill
 * through ShelfLookupCallback. Its confirm button checks them before sending a request, and on
 * success the product is fetched again so its shelf list is refreshed. setActivity must be called
 * before any scan, because scan listeners are registered on that activity.
 */
package it.drasadex.datatrack;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasadex.datatrack.adapter.ShelfAdapter;
import it.drasadex.datatrack.api.GetProductRequest;
import it.drasadex.datatrack.api.LoadWarehouseRequest;
import it.drasadex.datatrack.api.MoveWarehouseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.Dimensions;
import it.drasadex.datatrack.model.Product;
import it.drasadex.datatrack.model.StockInput;
import it.drasadex.datatrack.model.StockTransfer;
import it.drasadex.datatrack.model.listener.ResultListener;
import it.drasadex.datatrack.utils.Base64ImageDecoder;
import it.drasadex.datatrack.utils.DialogHelper;

import java.io.FileNotFoundException;

public class SearchFragment extends Fragment {

	/**
	 * Set through setActivity rather than by the fragment lifecycle; receives the scan listeners
	 * and serves as the dialogs' context.
	 */
	ActivityMain activity;

	private ShelfAdapter shelfAdapter;
	private RecyclerView shelfList;
	private TextView nameText;
	private TextView skuText;
	private TextView barcodeText;
	private TextView makeModelText;
	private ImageView imageView;
	private Button moveButton;
	private Button loadButton;
	private TextView shelfsLabel;

	/**
	 * Last product shown; the load and move confirm handlers read its id and barcode.
	 */
	private Product product;
	/**
	 * Shelves chosen by scanning in the open dialog, with null meaning not scanned yet;
	 * package-visible because ShelfLookupCallback writes them.
	 */
	Dimensions srcShelf;
	Dimensions dstShelf;	

	/**
	 * Returns 0 for empty or non-numeric text, so callers reject bad input with a single quantity
	 * <= 0 check; for example " 3 " gives 3 and "abc" gives 0.
	 */
	private static int quantityOf(EditText edtQty) {
		try {
			return Integer.parseInt(edtQty.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The flags tell ShelfLookupCallback which of srcShelf and dstShelf the found shelf fills, and
	 * shelfText receives its code or the not-found text.
	 */
	private void scanShelf(final TextView shelfText, boolean useSrc, boolean useDst) {
		activity.setShelfResultListener(new ShelfScanCallback(this, useSrc, useDst, shelfText));
	}

	private void showProduct(final Product product) {
		// Stored on the calling thread; the view work below is posted with runOnUiThread because
		// views may only be changed on the UI thread.
		this.product = product;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nameText.setVisibility(View.VISIBLE);
				skuText.setVisibility(View.VISIBLE);
				barcodeText.setVisibility(View.VISIBLE);
				makeModelText.setVisibility(View.VISIBLE);

				nameText.setText(product.getDescription());
				skuText.setText(getString(R.string.sku_placeholder, product.getSkuSummary()));
				barcodeText.setText(getString(R.string.barcode_placeholder, product.getBarcode()));
				makeModelText.setText(getString(R.string.makemodel_placeholder, product.getBrand(), product.getModel()));
				// Replaces the shelf rows with this product's shelves, so the reload after a load
				// or move shows the shelves the fresh lookup returned.
				shelfAdapter.setShelves(product.getShelves());

				try {
					imageView.setImageBitmap(Base64ImageDecoder.decode(product.getPicture()));
				} catch (Exception e) {
					// pictures that cannot be decoded are not shown
					imageView.setImageBitmap(null);
				}

				// The load and move buttons start invisible in onCreateView and first appear here,
				// so those dialogs open only after product has been set.
				loadButton.setVisibility(View.VISIBLE);
				moveButton.setVisibility(View.VISIBLE);
				shelfsLabel.setVisibility(View.VISIBLE);
			}
		});
	}

	private void lookupProduct(String barcode) {
		// Both callback paths dismiss this progress dialog.
		final ProgressDialog progressDialog = DialogHelper.createProgressDialog(getActivity());
		new GetProductRequest(getActivity().getApplicationContext(), barcode, new ResponseCallback<Product>() {

			@Override
			public void onSuccess(Product product) {
				// A null product means no match: the texts are cleared and the not-found message
				// shown, while the product field keeps its previous value.
				if (product != null) {
					showProduct(product);
				} else {
					clearProduct();
					nameText.setText(getString(R.string.product_notfound));
				}
				progressDialog.dismiss();
			}

			@Override
			public void onError(Exception e) {
				clearProduct();
				// Only FileNotFoundException produces the not-found message; any other error
				// leaves the fields blank with no message.
				if (e instanceof FileNotFoundException) {
					nameText.setText(getString(R.string.product_notfound));
				}
				progressDialog.dismiss();
			}
		}).execute();
	}

	private void startScan() {
		// A scanned barcode string goes straight to lookupProduct, and onComplete shows the
		// failed-scan dialog with a retry message.
		activity.setResultListener(new ResultListener<String>() {

			@Override
			public void onResult(String result) {
				lookupProduct(result);
			}

			@Override
			public void onComplete() {
				DialogHelper.showMessageDialog(activity, getString(R.string.failed_scan), getString(R.string.retry));
			}
		});
	}

	/**
	 * Blanks only the texts and image; visibility, the shelf list, the buttons and the product
	 * field keep their last values.
	 */
	private void clearProduct() {
		nameText.setText(null);
		makeModelText.setText(null);
		skuText.setText(null);
		barcodeText.setText(null);
		imageView.setImageBitmap(null);
	}

	private void showLoadDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setCancelable(true);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_product_load, null);
		b.setView(view);
		b.create();
		final AlertDialog alertDialog = b.show();
		final EditText edtQty = alertDialog.findViewById(R.id.edtxt_pop_pload_qty);
		final TextView textShelf = alertDialog.findViewById(R.id.txt_pop_pload_shelf);
		textShelf.setText(null);
		// Cleared so a shelf scanned in an earlier dialog is not reused; the confirm handler
		// treats null as not scanned.
		srcShelf = null;
		edtQty.setText("1");

		alertDialog.findViewById(R.id.btn_pop_pload_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Source-only scan: the found shelf fills srcShelf and its code is shown in
				// textShelf.
				scanShelf(textShelf, true, false);
			}
		});
		
		alertDialog.findViewById(R.id.ic_pop_pload_close).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.findViewById(R.id.btn_pop_pload_more).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text that does not parse is left unchanged by the empty catch; "4" becomes "5".
				try{
				int qty = Integer.parseInt(edtQty.getText().toString());
				qty += 1;
				edtQty.setText(Integer.toString(qty));
				}catch(Exception ex){
					
				}
			}
		});
		
		alertDialog.findViewById(R.id.btn_pop_pload_less).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				int qty = Integer.parseInt(edtQty.getText().toString());
				// Clamps at 1, so "1" stays "1" and "3" becomes "2".
				qty = Math.max(qty - 1, 1);
				edtQty.setText(Integer.toString(qty));
				}catch(Exception ex){
					
				}
			}
		});

		alertDialog.findViewById(R.id.btn_pop_pload_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shelf is checked before the quantity, so when neither is valid the shelf
				// message is shown.
				if (srcShelf == null) {
					DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.please_scan_shelf));
					return;
				}
				int quantity = quantityOf(edtQty);
				if (quantity <= 0) {
					DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.invalid_quantity));
					return;
				}
				final ProgressDialog progressDialog = DialogHelper.createProgressDialog(getActivity());
				// Quantity, product id and shelf code come from the dialog state; notes are always
				// sent as an empty string.
				StockInput stockInput = new StockInput();
				stockInput.setQuantity(quantity);
				stockInput.setProduct(product.getId());
				stockInput.setShelf(srcShelf.getCode());
				stockInput.setNotes("");
				LoadWarehouseRequest loadWarehouseRequest = new LoadWarehouseRequest(getActivity().getApplicationContext(), stockInput, new ResponseCallback<StockInput>() {
					@Override
					public void onSuccess(StockInput result) {
						// Cleared so the next load needs a new scan; the product is then fetched
						// again by barcode to refresh the shown shelves.
						srcShelf = null;
						progressDialog.dismiss();
						alertDialog.dismiss();
						DialogHelper.showMessageDialog(activity, getString(R.string.success), getString(R.string.load_registered));
						lookupProduct(product.getBarcode());
					}
					@Override
					public void onError(Exception e) {
						// Both dialogs close on error, so a retry starts from a fresh dialog with
						// reset fields.
						progressDialog.dismiss();
						alertDialog.dismiss();
						DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.error_retry));
					}
				});
				loadWarehouseRequest.execute();
			}
		});
	}
	
	/**
	 * Follows the load dialog's pattern with two shelf scans; both shelf fields and both texts are
	 * reset so nothing carries over from a previous dialog.
	 */
	private void showMoveDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setCancelable(true);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_product_move, null);
		b.setView(view);
		b.create();
		final AlertDialog alertDialog = b.show();
		final EditText edtQty = alertDialog.findViewById(R.id.edtxt_pop_pmove_qty);
		final TextView textShelfSrc = alertDialog.findViewById(R.id.txt_pop_pmove_shelf_src);
		final TextView textShelfDst = alertDialog.findViewById(R.id.txt_pop_pmove_shelf_dst);
		textShelfSrc.setText(null);
		textShelfDst.setText(null);
		srcShelf = null;
		dstShelf = null;
		edtQty.setText("1");

		alertDialog.findViewById(R.id.btn_pop_pmove_scan_src).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanShelf(textShelfSrc, true, false);
			}
		});
		// Destination-only scan, so rescanning one side never overwrites the other.
		alertDialog.findViewById(R.id.btn_pop_pmove_scan_dst).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanShelf(textShelfDst, false, true);
			}
		});

		alertDialog.findViewById(R.id.ic_pop_pmove_close).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.findViewById(R.id.btn_pop_pmove_more).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				int qty = Integer.parseInt(edtQty.getText().toString());
				qty += 1;
				edtQty.setText(Integer.toString(qty));
				}catch(Exception ex){
					
				}
			}
		});
		
		alertDialog.findViewById(R.id.btn_pop_pmove_less).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				int qty = Integer.parseInt(edtQty.getText().toString());
				qty = Math.max(qty - 1, 1);
				edtQty.setText(Integer.toString(qty));
				}catch(Exception ex){
					
				}
			}
		});

		alertDialog.findViewById(R.id.btn_pop_pmove_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: quantity, source, destination, then that the two shelf
				// codes differ, so scanning the same shelf twice is rejected before any request.
				int quantity = quantityOf(edtQty);
				if (quantity <= 0) {
					DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.invalid_quantity));
					return;
				}
				if (srcShelf == null) {
					DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.please_scan_srcshelf));
					return;
				}
				if (dstShelf == null) {
					DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.please_scan_dstshelf));
					return;
				}
				if (srcShelf.getCode().equals(dstShelf.getCode())) {
					DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.error_src_eq_dst));
					return;
				}
				final ProgressDialog progressDialog = DialogHelper.createProgressDialog(getActivity());
				StockTransfer stockTransfer = new StockTransfer();
				stockTransfer.setQuantity(quantity);
				stockTransfer.setProduct(product.getId());
				stockTransfer.setSourceShelf(srcShelf.getCode());
				stockTransfer.setDestShelf(dstShelf.getCode());
				stockTransfer.setNotes("");
				MoveWarehouseRequest moveWarehouseRequest = new MoveWarehouseRequest(getActivity().getApplicationContext(), stockTransfer, new ResponseCallback<StockTransfer>() {
					@Override
					public void onSuccess(StockTransfer result) {
						srcShelf = null;
						dstShelf = null;
						progressDialog.dismiss();
						alertDialog.dismiss();
						DialogHelper.showMessageDialog(activity, getString(R.string.success), getString(R.string.move_registered));
						lookupProduct(product.getBarcode());
					}
					@Override
					public void onError(Exception e) {
						progressDialog.dismiss();
						DialogHelper.showMessageDialog(activity, getString(R.string.error), getString(R.string.error_retry));
					}
				});
				moveWarehouseRequest.execute();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		nameText = view.findViewById(R.id.txt_search_name);
		makeModelText = view.findViewById(R.id.txt_search_makemodel);
		skuText = view.findViewById(R.id.txt_search_sku);
		barcodeText = view.findViewById(R.id.txt_search_barcode);
		imageView = view.findViewById(R.id.img_search);
		shelfList = view.findViewById(R.id.rv_search_shelfs);
		moveButton = view.findViewById(R.id.btn_search_move);
		loadButton = view.findViewById(R.id.btn_search_load);
		shelfsLabel = view.findViewById(R.id.txt_search_lbl_shelfs);

		shelfList.setHasFixedSize(false);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		shelfList.setLayoutManager(layoutManager);
		shelfAdapter = new ShelfAdapter();
		shelfList.setAdapter(shelfAdapter);

		view.findViewById(R.id.btn_search_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan();
			}
		});
		// Hidden until showProduct reveals them, which keeps the dialogs and their reads of
		// product from running before a product exists.
		loadButton.setVisibility(View.INVISIBLE);
		moveButton.setVisibility(View.INVISIBLE);
		loadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadDialog();
			}
		});
		moveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoveDialog();
			}
		});
		// The initial screen shows only the home message; the other product texts stay hidden
		// until a product is found.
		nameText.setText(getString(R.string.home_message));
		nameText.setVisibility(View.VISIBLE);
		barcodeText.setText(null);
		barcodeText.setVisibility(View.INVISIBLE);
		skuText.setText(null);
		skuText.setVisibility(View.INVISIBLE);
		makeModelText.setText(null);
		makeModelText.setVisibility(View.INVISIBLE);
		shelfsLabel.setVisibility(View.INVISIBLE);
		return view;
	}

	public void setActivity(ActivityMain activity) {
		this.activity = activity;
	}
}
