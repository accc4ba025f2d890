package it.drasadex.datatrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import it.drasadex.datatrack.api.http.ResponseCallback;

import portal.PortalServer;

/** What the tests share: the stand-in server, the host's part (looper, scanner results) and sign-in. */
final class TestSupport {

    static final String PASSWORD = "magazzino";
    static final String LOGO = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR4nGNgiFqAHQ0tCQBEMD6BqUweZQAAAABJRU5ErkJggg==";

    private TestSupport() {}

    /**
     * Wraps checked exceptions, so callers need no throws clause and a failure fails the test.
     */
    static void startServer() {
        try {
            PortalServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while requests run in the background. */
    static void waitUntil(BooleanSupplier condition) {
        // 400 rounds with a 25 ms sleep each wait about 10 s, plus idle time, before failing.
        for (int i = 0; i < 400; i++) {
            // Idles before each check, so callbacks that background requests post to the main
            // thread run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work posted while the activity started, such as its first requests.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the activity that the given one has started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the started intent off the queue. If nothing was started, it is null and the call
        // fails.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return open(expected, started);
    }

    /** Lays the list out so that its rows exist, as a screen would. */
    static RecyclerView layout(RecyclerView list) {
        // 1000 px wide exactly and at most 5000 px tall. Rows below that height are not created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the last message box shown (progress dialogs aside). */
    static String dialogMessage() {
        // Searches newest first. Only AlertDialogs with a non-empty message count, and a message
        // shown by an earlier step still matches if no newer dialog has one. Gives null when no
        // dialog qualifies.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i) instanceof AlertDialog && message != null && message.getText().length() > 0) {
                return message.getText().toString();
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void click(View view) {
        // Idles so that work posted by the click handler runs before the caller checks.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner that the activity started decodes the code; its result comes back to the activity. */
    static void scan(Activity asking, String code) {
        Intent request = scannerRequest(asking);
        // Builds the result intent as the scanner library does. The format is CODE_128 whatever
        // the code is.
        Intent result = CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null), null);
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent scannerRequest(Activity asking) {
        // Takes the request off the queue, so each scan needs the activity to have started the
        // scanner again.
        Intent request = shadowOf(asking).getNextStartedActivityForResult().intent;
        assertEquals(ActivityBarcodeScan.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /** Fills the login form of instance demo and sends it; on success, the set-PIN dialog it shows, else null. */
    static Dialog submitLogin(ActivityLogin login, String username, String password) {
        ((EditText) login.findViewById(R.id.edtxt_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.edtxt_login_password)).setText(password);
        ((EditText) login.findViewById(R.id.edtxt_login_base_url)).setText("demo");
        // Counts the dialogs already shown, so the wait below is for two new ones.
        int shown = ShadowDialog.getShownDialogs().size();
        login.doLogin(null);
        // its progress dialog, then the set-PIN dialog or the error message
        waitUntil(() -> ShadowDialog.getShownDialogs().size() >= shown + 2);
        // The set-PIN dialog is recognised by its btnSetPin button.
        return latestDialog().findViewById(R.id.btnSetPin) != null ? latestDialog() : null;
    }

    /** Logs in on the login screen as a user does, sets PIN 1234, and returns the main screen it opens. */
    static ActivityMain signIn(String username) {
        // The server is started before the login screen opens, so its first request finds it.
        startServer();
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        Dialog pinDialog = submitLogin(login, username, PASSWORD);
        type(pinDialog, R.id.edtxtNewPin, "1234");
        type(pinDialog, R.id.edtxtConfirmPin, "1234");
        click(pinDialog.findViewById(R.id.btnSetPin));
        return follow(login, ActivityMain.class);
    }

    /** One of the app's requests run to its end: what its callback was handed. */
    static final class Answer<T> implements ResponseCallback<T> {
        T result;
        Exception error;
        private boolean done;

        /**
         * Waits until either callback has run. The other field stays null.
         */
        static <T> Answer<T> of(Consumer<ResponseCallback<T>> request) {
            Answer<T> answer = new Answer<>();
            request.accept(answer);
            waitUntil(() -> answer.done);
            return answer;
        }

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(Exception exception) {
            error = exception;
            done = true;
        }
    }
}
