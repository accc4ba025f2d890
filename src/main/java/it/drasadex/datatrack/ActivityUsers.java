/*
 * Lists the users kept in storage in a three-column grid and unlocks one of them by PIN. On
 * creation it sends the app to the login screen when storage holds no users. It shows the company
 * name and logo from storage, or fetches them once through a warehouse info request and caches
 * them. Picking a user opens a PIN dialog: a matching PIN saves that user's credentials and opens
 * the main screen, while delete removes the user and refreshes the grid. The inherited storage
 * object is shared by these methods and the adapter.
 */
package it.drasadex.datatrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.drasadex.datatrack.api.WarehouseInfoRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.adapter.UserGridAdapter;
import it.drasadex.datatrack.model.BusinessUser;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.Base64ImageDecoder;

import java.util.Calendar;

public class ActivityUsers extends BaseActivity {

    /**
     * Set in onCreate; removeUser refreshes it so the grid matches storage after a deletion.
     */
    private UserGridAdapter adapter;

    TextView companyNameView;
    ImageView companyLogoView;

    /**
     * Each part is applied only when non-null, so a missing name or picture leaves the layout's
     * default in place; the picture is a Base64 string decoded to a bitmap.
     */
    private void showCompany(BusinessUser company) {
        if (company.getBusinessName() != null)
            companyNameView.setText(company.getBusinessName());

        if (company.getPicture() != null)
            companyLogoView.setImageBitmap(Base64ImageDecoder.decode(company.getPicture()));
    }
    
    private void removeUser(User user) {
        storage.removeUser(user);
        adapter.refresh();
    }
    
    /**
     * A null or empty instance identifier is treated as an expired session and only shows a
     * message; otherwise the PIN dialog is built and its buttons wired below.
     */
    public void requestPin(final User user) {
        String identifier = user.getInstanceIdentifier();
        if (identifier == null || "".equals(identifier)) {
            showMessage("Sessione scaduta", "La sessione dell'utente é scaduta, è necessario effettuare nuovamente il login.");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            View v = getLayoutInflater().inflate(R.layout.dialog_insert_pin, null);
            builder.setView(v);
            builder.create();
            final AlertDialog dialog = builder.show();
            // The user and dialog are captured as finals so the click listeners can reach them.
            final EditText pinInput = dialog.findViewById(R.id.edtxt_insertpin_pin);
            dialog.show();
            dialog.findViewById(R.id.ic_insert_pin_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            // Delete removes the user from storage without asking for the PIN.
            dialog.findViewById(R.id.btn_insertpin_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeUser(user);
                            dialog.dismiss();
                        }
                    });
            dialog.findViewById(R.id.btn_insertpin_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Trimmed so surrounding spaces don't cause a mismatch; the dialog
                            // stays open, so a wrong PIN can be retried.
                            String pin = pinInput.getText().toString().trim();
                            checkPin(user, pin);
                        }
                    });
            pinInput.requestFocus();
        }
    }
    
    /**
     * Exact string match against the stored PIN: stored "1234" with input "1234" saves credentials
     * then opens the main screen, while input "123" only shows a toast.
     */
    public void checkPin(User user, String pin) {
        if (!user.getPin().equals(pin)) {
            Toast.makeText(getApplicationContext(), "PIN errato", Toast.LENGTH_LONG).show();
        } else {
            storage.saveCredentials(user);
            startActivity(new Intent(this, ActivityMain.class));
        }
    }
    
    public void doLoginClicked(View v) {
        startActivity(new Intent(this, ActivityLogin.class));
    }

    /**
     * The empty body swallows the back press, so back does nothing on this screen.
     */
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users);

        companyNameView = findViewById(R.id.companyName);
        companyLogoView = findViewById(R.id.companyLogo);
        // With no stored users, login is opened with REQUEST_URL_CONFIG set to true and this
        // screen is finished.
        if (storage.getUsers().size() == 0) {
            startActivity(new Intent(this, ActivityLogin.class).putExtra("REQUEST_URL_CONFIG", true));
            finish();
        }

        final BusinessUser company = storage.getCompany();
        // Fetched only when nothing is cached; on success a fresh BusinessUser with name and
        // picture is saved, and the view update is posted to the UI thread, while errors are only
        // logged.
        if (company == null) {
            new WarehouseInfoRequest(getApplicationContext(), new ResponseCallback<BusinessUser>() {
                @Override
                public void onSuccess(BusinessUser response) {
                    if (response != null) {
                        final BusinessUser storedCompany = new BusinessUser(response.getBusinessName(), response.getPicture());
                        storage.saveCompany(storedCompany);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showCompany(storedCompany);
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception exception) {
                    Log.i("exception", String.valueOf(exception));
                }
            }).execute();
        } else {
            showCompany(company);
        }

        adapter = new UserGridAdapter(getApplicationContext(), storage);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String version = "1.9";
        ((TextView)findViewById(R.id.copyright)).setText("© " + year + " " + getResources().getString(R.string.app_copyright) + " | v" + version);
        RecyclerView users = findViewById(R.id.rv_users);
        users.setLayoutManager(new GridLayoutManager(this, 3));
        // Tapping a grid item opens the PIN dialog for that user.
        adapter.setSelectListener(new UserGridAdapter.UserSelectListener() {
            @Override
            public void onUserSelected(User user) {
                requestPin(user);
            }
        });
        users.setAdapter(adapter);
    }
}
