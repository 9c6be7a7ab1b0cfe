/*
 * Drives the cash-withdrawal screens end to end against the in-process backend. Each test signs in
 * a user, opens the profile, withdrawal, exchange-rate or account-choice screen, and clicks
 * through it. It then checks what the screen shows (dialogs, started activities, visibility) and
 * what the backend recorded in its withdrawals list. Backend state is read through server(...)
 * calls. The cases cover a missing payout feature, an amount below the minimum, an account already
 * paid, an account not set up, a server refusal and a lost connection.
 */
package com.cyralia.onepulse.jobs;

import static com.cyralia.onepulse.jobs.SignedInJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.activity.CashWithdrawActivity;
import com.cyralia.onepulse.activity.CashWithdrawalChooseAccountActivity;
import com.cyralia.onepulse.activity.CashWithdrawalExchangeRateActivity;
import com.cyralia.onepulse.activity.CashWithdrawalSuccessActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;
import com.cyralia.onepulse.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CashOutJobsTest extends AccountJobs {

    /**
     * Opens SectionsActivity on section 3 and polls until the withdraw button exists, so callers
     * can look it up without a null check.
     */
    private Activity profile() {
        Activity a = start(SectionsActivity.class, SectionsActivity.createIntent(app, 3));
        until("the profile", () -> a.findViewById(R.id.withdrawCashBtn) != null);
        return a;
    }

    @Test
    public void job52_withdrawCashFromTheProfile() throws Exception {
        signIn("amina");
        click(profile().findViewById(R.id.withdrawCashBtn));
        assertEquals(CashWithdrawActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void job52_withNeitherPayoutOnTheServerSaysItIsNotAvailable() throws Exception {
        signIn("amina");
        Activity a = profile();
        // The feature set is replaced only after the profile is open and carries only "groups", so
        // no payout feature is present when the button is clicked.
        app.setFeature(new Feature().parse(new JSONObject("{\"features\":{\"groups\":1}}")));
        click(a.findViewById(R.id.withdrawCashBtn));
        assertTrue(dialog().contains(a.getString(R.string.cash_withdraw_error)));
        // The error dialog takes the place of navigation: no activity may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Payout rows are found by their Integer tag inside optionsContainer, so index 0 is the first
     * option and 1 the second; an index with no matching tag gives null.
     */
    private static View row(Activity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.optionsContainer)).findViewWithTag(index);
    }

    @Test
    public void job53_withdrawViaPayPal() throws Exception {
        signIn("amina");
        CashWithdrawActivity a = start(CashWithdrawActivity.class, CashWithdrawActivity.createIntent(app));
        // Row order is fixed: row 0 holds the PayPal address and row 1 the phone number, which is
        // why later tests pick row 1 for mobile.
        assertEquals("amina.pay@example.com", ((TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("+213555010101", ((TextView) row(a, 1).findViewById(R.id.title)).getText().toString());
        click(row(a, 0));
        click(a.findViewById(R.id.confirmBtn));
        assertTrue(dialog().contains(a.getString(R.string.successful_withdrawal_amount, Utils.getFormattedCashValue(a, 9))));
        // Exactly one withdrawal is recorded: account "paypal" and 900 cents, the same 9 the
        // dialog shows, expressed in cents.
        assertEquals(1, (int) server(() -> backend.withdrawals.size()));
        assertEquals("paypal", server(() -> backend.withdrawals.get(0).account));
        assertEquals(900, (long) server(() -> backend.withdrawals.get(0).cents));
        // The signed-in user's balance is already updated from the reply when the dialog is up,
        // without a reload.
        assertEquals("0.70", app.getCurrentUser().getCashBalance());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne));
        assertTrue(a.isFinishing());
    }

    @Test
    public void job53_belowTheMinimumPayPalIsRefusedOnTheDevice() throws Exception {
        signIn("sofia");
        CashWithdrawActivity a = start(CashWithdrawActivity.class, CashWithdrawActivity.createIntent(app));
        click(row(a, 0));
        click(a.findViewById(R.id.confirmBtn));
        // The minimum of 5 is checked on the device: the dialog names it and the backend stays
        // untouched.
        assertTrue(dialog().contains(a.getString(R.string.not_enough_amount, Utils.getFormattedCashValue(a, 5))));
        assertTrue(server(() -> backend.withdrawals.isEmpty()));
    }

    @Test
    public void job53_mobileGoesToTheServerWhichSaysAlreadyPaid() throws Exception {
        Backend.User u = signIn("amina");
        server(() -> backend.withdraw(u, u.dataToken, "paypal")); // paid out from another device
        // The backend already holds one withdrawal when the screen opens.
        CashWithdrawActivity a = start(CashWithdrawActivity.class, CashWithdrawActivity.createIntent(app));
        // Row 1 (mobile) is not refused locally. The request reaches the server, whose answer
        // becomes the already-paid dialog, and the count stays at 1.
        click(row(a, 1));
        click(a.findViewById(R.id.confirmBtn));
        assertTrue(dialog().contains(a.getString(R.string.already_been_paid)));
        assertEquals(1, (int) server(() -> backend.withdrawals.size()));
    }

    @Test
    public void job53_anAccountNotSetUpIsConnectedFromTheAccountScreen() throws Exception {
        signIn("karim");
        CashWithdrawActivity a = start(CashWithdrawActivity.class, CashWithdrawActivity.createIntent(app));
        // With no payout account set up, the confirm button is gone. Tapping the row opens
        // AccountActivity with EDIT set to "paypal" and closes the withdrawal screen.
        assertEquals(View.GONE, a.findViewById(R.id.confirmBtn).getVisibility());
        click(row(a, 0));
        Intent next = started();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("paypal", next.getStringExtra("EDIT"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void job54_withdrawWithTheExchangeRate() throws Exception {
        signIn("amina");
        Activity rate = start(CashWithdrawalExchangeRateActivity.class, CashWithdrawalExchangeRateActivity.createIntent(app));
        TextView local = rate.findViewById(R.id.txt_local_currency_value);
        until("5 US dollars in dinars", () -> local.getText().toString().contains("672,50"));
        assertNotNull(((ImageView) rate.findViewById(R.id.img_local_currency_flag)).getDrawable()); // flag_dz, from the locale fr_DZ
        click(rate.findViewById(R.id.btn_confirm));
        Intent next = started();
        assertEquals(CashWithdrawalChooseAccountActivity.class.getName(), next.getComponent().getClassName());

        // Each step of the three-screen flow is started from the Intent the previous one produced,
        // so its extras carry through.
        Activity choose = start(CashWithdrawalChooseAccountActivity.class, next);
        click(choose.findViewById(R.id.btn_confirm));
        next = started();
        assertEquals(CashWithdrawalSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("paypal", server(() -> backend.withdrawals.get(0).account));
        TextView message = start(CashWithdrawalSuccessActivity.class, next).findViewById(R.id.txt_message);
        // The success text uses the USD formatter for the current user, not getFormattedCashValue
        // as the one-screen flow does.
        assertEquals(app.getString(R.string.successful_withdrawal_amount, Utils.getFormattedUSDCashValue(app.getCurrentUser(), 9)), message.getText().toString());
    }

    @Test
    public void job54_aLostConnectionShowsItsErrorWithoutThePleaseWait() throws Exception {
        signIn("amina");
        Activity choose = start(CashWithdrawalChooseAccountActivity.class, CashWithdrawalChooseAccountActivity.createIntent(app));
        StandInServer.stop(); // the server goes out of reach
        click(choose.findViewById(R.id.btn_confirm));
        // The connection error reaches a dialog and the fragment tagged "progress" has been
        // removed, so the please-wait does not cover it.
        assertTrue(dialog().contains("Failed to connect"));
        assertNull(choose.getFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void job54_theServersRefusalIsShown() throws Exception {
        signIn("sofia");
        Activity choose = start(CashWithdrawalChooseAccountActivity.class, CashWithdrawalChooseAccountActivity.createIntent(app));
        click(choose.findViewById(R.id.btn_confirm));
        // The server's refusal text is shown as sent, and no withdrawal is recorded.
        assertTrue(dialog().contains("Your balance of 1.50 is below the minimum of 5.00."));
        assertTrue(server(() -> backend.withdrawals.isEmpty()));
    }
}
