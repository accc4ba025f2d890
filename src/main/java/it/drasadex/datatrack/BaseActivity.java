/*
 * Shared base for the app's activities. On creation it loads session storage and points the API
 * client at the stored base URL. On start it shows or hides the toolbar lock icon and makes it
 * open the users screen. It also wraps ZXing barcode scanning: starting a scan installs a
 * listener, the scanner's result comes back through onActivityResult, and the listener turns it
 * into a text result or a completion call. Helpers show a one-button dialog and open a file in
 * another app.
 */
package it.drasadex.datatrack;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.drasadex.datatrack.api.ApiConfig;
import it.drasadex.datatrack.model.listener.ResultListener;
import it.drasadex.datatrack.utils.SessionStorage;

import java.io.File;
import java.util.Collection;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so it is null before that runs.
     */
    protected SessionStorage storage;

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Receives every activity result and stays set until replaced, so the listener from the latest
     * scan also gets later results.
     */
    protected ActivityResultListener resultListener;

    /**
     * The listener is installed before initiateScan so the result arriving in onActivityResult
     * reaches it; camera 0 is used, orientation is unlocked and a beep sounds on success.
     */
    private void startScan(Collection<String> types, final ResultListener<String> listener) {
        forwardScanResult(listener);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(types);
        integrator.setPrompt("Scan Code");
        integrator.setCameraId(0);
        integrator.setCaptureActivity(ActivityBarcodeScan.class);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    public void setResultListener(ActivityResultListener listener) {
        resultListener = listener;
    }

    // Passes the scanner's activity result on to the given listener
    private void forwardScanResult(final ResultListener<String> listener) {
        setResultListener(new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // This is null for results that did not come from the scanner, which are then
                // ignored; null contents means the scan ended without a code, for example when it
                // was cancelled, and is reported as completion.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null){
                    if(result.getContents() != null) {
                        listener.onResult(result.getContents());
                    } else {
                        listener.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Despite its name, this starts a scan limited to one-dimensional barcode formats.
     */
    protected void setResultListener(final ResultListener<String> listener) {
        startScan(IntentIntegrator.ONE_D_CODE_TYPES, listener);
    }

    protected void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        // The button needs no action because a dialog button dismisses the dialog by default.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void openFile(String filePath, String mimeType, String fileDescription) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            // The authority must match the app's FileProvider declaration, and the read grant lets
            // the receiving app open the content URI; only a missing viewer app is caught, which
            // shows a dialog naming the file description.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "it.drasadex.datatrack.provider", file);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            showMessage("App non trovata", "Nessuna app trovata per aprire i file " + fileDescription);
        }
    }

    protected void setShelfResultListener(final ResultListener<String> listener) {
        // Unlike the method above, this accepts every code format, including 2D codes.
        startScan(IntentIntegrator.ALL_CODE_TYPES, new ResultListener<String>() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onResult(String fileName) {
                // For example, a scanned "A1.2\r\n" reaches the listener as "A1_2".
                if (fileName == null) {
                    listener.onResult(null);
                } else {
                    // Drops line breaks and replaces dots so the text can be used as a file name
                    fileName = fileName.replace("\r", "").replace("\n", "").replace(".", "_");
                    listener.onResult(fileName);
                }
            }
        });
    }

    /**
     * Subclasses return true to show the toolbar lock icon; by default it stays invisible.
     */
    protected boolean isLockVisible() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any installed listener sees every result regardless of request code.
        if (resultListener != null)
            resultListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storage = new SessionStorage(getApplicationContext());
        // The base URL is reloaded each time an activity is created, so a changed URL applies to
        // activities created afterwards.
        ApiConfig.setBaseUrl(storage.getUrlBase());
    }

    private void openUsers() {
        startActivity(new Intent(this, ActivityUsers.class));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Layouts without the lock view are skipped; INVISIBLE keeps the icon's space in the
        // toolbar.
        ImageView unlockButton = findViewById(R.id.img_toolbar_lock);
        if (unlockButton != null) {
            unlockButton.setVisibility(isLockVisible() ? View.VISIBLE : View.INVISIBLE);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUsers();
                }
            });
        }
    }
}
