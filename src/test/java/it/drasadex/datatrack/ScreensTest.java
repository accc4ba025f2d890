/*
 * Drives the sign-in screens and the main screen under Robolectric: the splash, the saved users
 * with their PIN dialog, login with PIN setup, and tab navigation. Tests set up state through
 * TestSupport helpers such as signIn, or by writing SessionStorage directly. They then act on
 * views and check toasts, dialogs, started activities and what SessionStorage holds afterwards.
 * Looper idling and waitUntil cover the work the screens post or run in the background.
 */
package it.drasadex.datatrack;

import static it.drasadex.datatrack.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.view.animation.AlphaAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import it.drasadex.datatrack.model.BusinessUser;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.SessionStorage;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashFadesInThenOpensUsers() {
        // The activity is only created, so the logo's fade-in animation can be inspected before
        // the screen starts.
        ActivityController<ActivitySplashScreen> controller = Robolectric.buildActivity(ActivitySplashScreen.class).create();
        ActivitySplashScreen splash = controller.get();
        assertTrue(splash.findViewById(R.id.logo_splash).getAnimation() instanceof AlphaAnimation);
        controller.start().resume().visible();
        // Two seconds of main-looper time cover the delayed switch to the users screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityUsers.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInSavesUserAndOpensMain() {
        ActivityMain main = signIn("mario");
        SessionStorage storage = new SessionStorage(main);
        // After signIn the session holds the username and the demo base URL, with one saved user.
        assertEquals("mario", storage.getUsername());
        assertEquals("https://demo.portal.example/", storage.getUrlBase());
        assertEquals(1, storage.getUsers().size());
        assertEquals("PIN memorizzato correttamente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usersScreenWithoutSavedUserOpensLogin() {
        ActivityUsers users = open(ActivityUsers.class, new Intent());
        // With no saved users, the users screen goes straight to login and finishes itself.
        follow(users, ActivityLogin.class);
        assertTrue(users.isFinishing());
    }

    @Test
    public void usersScreenShowsCompanyCopyrightAndSavedUsers() {
        signIn("mario");
        ActivityUsers users = open(ActivityUsers.class, new Intent());
        // Company details arrive in the background, so the test waits until they are in storage
        // before reading the screen.
        waitUntil(() -> new SessionStorage(users).getCompany() != null);
        assertEquals("Drasadex Demo S.r.l.", text(users, R.id.companyName));
        assertNotNull(((ImageView) users.findViewById(R.id.companyLogo)).getDrawable());
        // The year comes from the clock, so the expected text follows the current year.
        assertEquals("\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " Drasadex | v1.9", text(users, R.id.copyright));
        assertEquals(1, grid(users).getAdapter().getItemCount());
        // Calls the click handler directly with a null view.
        users.doLoginClicked(null);
        follow(users, ActivityLogin.class);
    }

    @Test
    public void unlockChecksPinThenOpensMain() {
        signIn("mario");
        SessionStorage storage = new SessionStorage(RuntimeEnvironment.getApplication());
        // Replaces the signed-in credentials with an empty User while the saved user stays, so the
        // username reads null until a correct PIN signs in again.
        storage.saveCredentials(new User());
        ActivityUsers users = open(ActivityUsers.class, new Intent());
        click(grid(users).findViewHolderForAdapterPosition(0).itemView);
        Dialog pinDialog = latestDialog();
        type(pinDialog, R.id.edtxt_insertpin_pin, "4321");
        click(pinDialog.findViewById(R.id.btn_insertpin_confirm));
        // A wrong PIN only shows a toast, and no sign-in happens.
        assertEquals("PIN errato", ShadowToast.getTextOfLatestToast());
        assertNull(storage.getUsername());
        type(pinDialog, R.id.edtxt_insertpin_pin, "1234");
        click(pinDialog.findViewById(R.id.btn_insertpin_confirm));
        follow(users, ActivityMain.class);
        assertEquals("mario", storage.getUsername());
        // The right PIN restores the username and token and opens the main screen.
        assertNotNull(storage.getToken());
    }

    @Test
    public void userWithoutInstanceGetsExpiredSessionMessage() {
        new SessionStorage(RuntimeEnvironment.getApplication()).saveUser(new User("luigi", "x", null, null));
        ActivityUsers users = open(ActivityUsers.class, new Intent());
        click(grid(users).findViewHolderForAdapterPosition(0).itemView);
        // A saved user without an instance identifier cannot sign in: the dialog message contains
        // scaduta, and no activity is started.
        assertTrue(dialogMessage().contains("scaduta"));
        assertNull(shadowOf(users).getNextStartedActivity());
    }

    @Test
    public void deleteButtonRemovesSavedUser() {
        signIn("mario");
        ActivityUsers users = open(ActivityUsers.class, new Intent());
        click(grid(users).findViewHolderForAdapterPosition(0).itemView);
        // The PIN dialog's delete button removes the user both from the grid and from storage.
        click(latestDialog().findViewById(R.id.btn_insertpin_delete));
        assertEquals(0, grid(users).getAdapter().getItemCount());
        assertTrue(new SessionStorage(users).getUsers().isEmpty());
    }

    @Test
    public void loginRefusesBadCredentialsAndBadPins() {
        // Starts the test server that the login request talks to.
        startServer();
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        // submitLogin gives null when bad credentials bring no PIN dialog, only an error message.
        assertNull(submitLogin(login, "mario", "sbagliata"));
        assertEquals("Credenziali non valide", dialogMessage());

        Dialog pinDialog = submitLogin(login, "mario", PASSWORD);
        type(pinDialog, R.id.edtxtNewPin, "1234");
        // Mismatched PINs are refused before their length is checked.
        type(pinDialog, R.id.edtxtConfirmPin, "1243");
        click(pinDialog.findViewById(R.id.btnSetPin));
        assertEquals("I due PIN non corrispondono", ShadowToast.getTextOfLatestToast());
        // Five digits are refused, because the PIN must have four.
        type(pinDialog, R.id.edtxtNewPin, "12345");
        type(pinDialog, R.id.edtxtConfirmPin, "12345");
        click(pinDialog.findViewById(R.id.btnSetPin));
        assertEquals("Scegliere un PIN di 4 cifre", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither refusal saves a user or leaves the screen.
        assertTrue(new SessionStorage(login).getUsers().isEmpty());
    }

    @Test
    public void loginScreenShowsStoredLogoAndGoesToDashboard() {
        new SessionStorage(RuntimeEnvironment.getApplication()).saveCompany(new BusinessUser("Demo", LOGO));
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        // The logo shows from a company stored before the screen opened.
        assertNotNull(((ImageView) login.findViewById(R.id.appLogo)).getDrawable());
        assertEquals("https://", text(login, R.id.txt_prefix_url));
        login.goToDashboard(null);
        follow(login, ActivityMain.class);
    }

    @Test
    public void mainScreenNavigatesLocksAndIgnoresBack() {
        ActivityMain main = signIn("mario");
        assertTrue(currentFragment(main) instanceof SearchFragment);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_ship);
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab switch replaces the fragment in fragment_container once the looper has run.
        assertTrue(currentFragment(main) instanceof ShipOrdersFragment);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_search);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentFragment(main) instanceof SearchFragment);

        main.onBackPressed();
        // Back is ignored on the main screen.
        assertFalse(main.isFinishing());
        click(main.findViewById(R.id.img_toolbar_lock));
        // The lock icon returns to the users screen.
        assertEquals(ActivityUsers.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment currentFragment(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView grid(ActivityUsers users) {
        return layout(users.findViewById(R.id.rv_users));
    }
}
