/*
 * Login screen that turns the typed username, password and instance identifier into a User and a
 * base URL, then runs a LoginRequest whose LoginCallback handles the answer. On success,
 * LoginSuccessTask calls showSetPinDialog, whose button passes both typed PINs to savePin. savePin
 * checks them and stores the user and credentials through SessionStorage, then opens ActivityMain.
 * onCreate binds the views, shows the URL prefix and suffix around the instance field, and shows
 * the stored company picture as the logo when one exists.
 */
package it.drasadex.datatrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.drasadex.datatrack.api.LoginRequest;
import it.drasadex.datatrack.model.BusinessUser;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.Base64ImageDecoder;
import it.drasadex.datatrack.utils.DialogHelper;
import it.drasadex.datatrack.utils.SessionStorage;

public class ActivityLogin extends BaseActivity {


    /**
     * Length that savePin requires for a PIN; the comparison there unboxes this Integer, so it
     * must not be set to null.
     */
    public static Integer pinLength = 4;

    private EditText usernameField;
    private EditText passwordField;
    private EditText instanceField;
    private TextView prefixView;
    private TextView suffixView;
    private ImageView logoView;
    /**
     * Set to true in onCreate just before it is tested, so the instance field and URL labels are
     * shown there.
     */
    private boolean loaded;

    /**
     * Called by LoginSuccessTask once the login succeeds; the dialog is not dismissed by savePin,
     * so it stays open after a failed check and the user can retry.
     */
    public void showSetPinDialog(final User user) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // this is set the view from XML inside AlertDialog
        dialogBuilder.setCancelable(true);
        final LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_set_pin, null);
        dialogBuilder.setView(dialogView);

        dialogBuilder.create();
        // The builder's show() returns the live dialog, and the lookups below run on it so they
        // find views from the inflated layout.
        final AlertDialog pinAlertDialog = dialogBuilder.show();

        final EditText newPin = pinAlertDialog.findViewById(R.id.edtxtNewPin);
        final EditText confirmPin = pinAlertDialog.findViewById(R.id.edtxtConfirmPin);

        // to show the view of AlertDialog
        pinAlertDialog.show();

        // close alert dialog at "x" button
        ImageView ic_set_pin_close = pinAlertDialog.findViewById(R.id.ic_set_pin_close);
        ic_set_pin_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinAlertDialog.dismiss();
            }
        });

        Button setPinButton = pinAlertDialog.findViewById(R.id.btnSetPin);
        setPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin1 = newPin.getText().toString().trim();
                String pin2 = confirmPin.getText().toString().trim();
                savePin(user, pin1, pin2);
            }
        });

        newPin.requestFocus();
    }

    /**
     * Checks run in a fixed order: a mismatch is reported before the length, so "123" and "124"
     * get the mismatch text. Matching "123" and "123" get the text asking for a 4-digit PIN. Only
     * the character count of the trimmed text is compared with pinLength.
     */
    public void savePin(User user, String pin1, String pin2) {
        Context applicationContext = getApplicationContext();
        String text = "PIN memorizzato correttamente";

        if (!pin1.equals(pin2)) {
            text = "I due PIN non corrispondono";
        } else {
            if (!(pin1.length() == pinLength)) {
                text = "Scegliere un PIN di " + pinLength + " cifre";
            } else {
                // The PIN is set on the user before both saves, so the stored user and the stored
                // credentials both carry it.
                final SessionStorage sessionStorage = new SessionStorage(getApplicationContext());
                user.setPin(pin1);
                sessionStorage.saveUser(user);
                sessionStorage.saveCredentials(user);

                Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();

                Intent mainActivity = new Intent(this, ActivityMain.class);
                startActivity(mainActivity);

                // Returning here skips the shared toast at the end, so success shows exactly one
                // message.
                return;
            }
        }
        Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();
    }


    /**
     * The progress dialog is handed to LoginCallback, which dismisses it on both success and
     * error.
     */
    public void doLogin(final View v) {
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();
        final String instanceIdentifier = instanceField.getText().toString().trim();
        final String urlBase = "https://" + instanceIdentifier + ".portal.example/";

        final ProgressDialog dialog = DialogHelper.createProgressDialog(this);

        // LoginSuccessTask later copies the server's user into this same object, so it must be the
        // one passed to the callback.
        final User user = new User(username, password, urlBase, instanceIdentifier);

        LoginRequest req = new LoginRequest(getApplicationContext(), user, urlBase, new LoginCallback(this, dialog, user, urlBase, instanceIdentifier));

        req.execute();
    }


    /**
     * Opens the main screen directly, without the login request or PIN steps.
     */
    public void goToDashboard(View v){
        Intent registerActivity = new Intent(ActivityLogin.this,ActivityMain.class);
        startActivity(registerActivity);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        usernameField = findViewById(R.id.edtxt_login_username);
        passwordField = findViewById(R.id.edtxt_login_password);
        instanceField = findViewById(R.id.edtxt_login_base_url);
        prefixView = findViewById(R.id.txt_prefix_url);
        suffixView = findViewById(R.id.txt_suffix_url);
        logoView = findViewById(R.id.appLogo);

        loaded = true;

        if (loaded) {
            instanceField.setVisibility(View.VISIBLE);
            prefixView.setText("https://");
            prefixView.setVisibility(View.VISIBLE);
            suffixView.setText(".portal.example/");
            suffixView.setVisibility(View.VISIBLE);
        }


        // Retrieve session business & logo.
        BusinessUser business = storage.getCompany();
        if (business != null && business.getPicture() != null) {
            logoView.setImageBitmap(Base64ImageDecoder.decode(business.getPicture()));
        }
    }
}
