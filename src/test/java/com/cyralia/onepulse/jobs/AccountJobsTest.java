/*
 * Runs account-screen jobs end to end. Each test signs a seed user in through AccountJobs, starts
 * AccountActivity or SectionsActivity with the app's own intent, acts on their views and menu,
 * then checks both the server's record and the app's current user. The server's record is read
 * under its lock through server. The screens change only after the server has answered, so the
 * tests wait with until and a description, and dialog and started wait for the next dialog text or
 * started intent. The jobs cover changing email and password, the payout email, mobile
 * verification by SMS code, the push setting, log-out, account deletion, and the region's legal
 * and help pages.
 */
package com.cyralia.onepulse.jobs;

import static com.cyralia.onepulse.jobs.SignedInJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.fragment.CodeConfirmationFragment;
import com.cyralia.onepulse.fragment.OptionsFragment;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.view.VerificationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AccountJobs {

    private AccountActivity account(Intent intent) {
        return start(AccountActivity.class, intent);
    }

    /**
     * Returns the fragment now shown in the account screen's container, which tells the tests
     * which page is up.
     */
    private static Fragment top(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void job46_changeLoginEmail() throws Exception {
        Backend.User u = signIn("amina");
        AccountActivity a = account(AccountActivity.createIntent(app));
        ((EditText) a.findViewById(R.id.emailInput)).setText("amina.new@example.com");
        // The done menu item saves the form.
        shadowOf(a).clickMenuItem(R.id.done);
        // The save is complete once the app shows its confirmation toast. After that, both the
        // server and the cached user must hold the new email.
        until("the changed toast", () -> a.getString(R.string.email_has_been_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("amina.new@example.com", server(() -> u.email));
        assertEquals("amina.new@example.com", app.getCurrentUser().getEmail());
    }

    @Test
    public void job47_changePassword() throws Exception {
        Backend.User u = signIn("amina");
        String before = server(() -> u.pwHash);
        AccountActivity a = account(AccountActivity.createIntent(app));
        EditText password = a.findViewById(R.id.passwordInput);
        password.setText("a-new-secret");
        shadowOf(a).clickMenuItem(R.id.done);
        // The toast text expected here is a literal string, not one of the app's resources.
        until("the server's message", () -> "Your password was changed.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save clears the password field, and the stored hash must differ from the
        // one read before.
        assertEquals("", password.getText().toString());
        assertNotEquals(before, server(() -> u.pwHash));
    }

    @Test
    public void job46_47_aTakenEmailStopsTheSaveBeforeThePassword() throws Exception {
        Backend.User u = signIn("amina");
        String before = server(() -> u.pwHash);
        AccountActivity a = account(AccountActivity.createIntent(app));
        ((EditText) a.findViewById(R.id.emailInput)).setText("karim@example.com");
        ((EditText) a.findViewById(R.id.passwordInput)).setText("a-new-secret");
        shadowOf(a).clickMenuItem(R.id.done);
        // The email is saved before the password, so a taken address stops with the server's error
        // dialog. Neither the email nor the password hash changes on the server.
        assertTrue(dialog().contains("has already been taken"));
        assertEquals("amina@example.com", server(() -> u.email));
        assertEquals(before, server(() -> u.pwHash));
    }

    @Test
    public void job48_setPayPalEmail() throws Exception {
        Backend.User u = signIn("karim");
        AccountActivity a = account(AccountActivity.createIntentEditPayPal(app));
        EditText input = a.findViewById(R.id.payPalEmailInput);
        VerificationView view = a.findViewById(R.id.payPalVerificationView);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("karim.pay@example.com");
        // The keyboard's done action on the field starts verification. The status reads as in
        // progress right after the action and turns to verified once the server accepts the
        // address.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(VerificationView.VERIFICATION_IN_PROGRESS, view.getStatus());
        until("verified", () -> view.getStatus() == VerificationView.VERIFIED);
        assertEquals("karim.pay@example.com", server(() -> u.paypal_email));
        assertEquals("karim.pay@example.com", app.getCurrentUser().getPayPalEmail());
    }

    @Test
    public void job48_aRejectedPayPalEmailShowsFailed() throws Exception {
        Backend.User u = signIn("karim");
        AccountActivity a = account(AccountActivity.createIntentEditPayPal(app));
        EditText input = a.findViewById(R.id.payPalEmailInput);
        input.setText("not-an-address");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An invalid address brings up the server's validation dialog and a failed status, and the
        // server's payout email stays empty.
        assertTrue(dialog().contains("is not a valid email address"));
        assertEquals(VerificationView.VERIFICATION_FAILED, ((VerificationView) a.findViewById(R.id.payPalVerificationView)).getStatus());
        assertEquals("", server(() -> u.paypal_email));
    }

    @Test
    public void job49_verifyMobileNumberWithTheSmsCode() throws Exception {
        Backend.User u = signIn("karim");
        AccountActivity a = account(AccountActivity.createIntent(app));
        click(a.findViewById(R.id.mobilePhoneBtn));
        until("the phone page", () -> a.findViewById(R.id.mobileNumberInput) != null);
        TextView country = a.findViewById(R.id.countryCodeInput);
        assertEquals("+1", country.getText().toString()); // the locale's country: en_US here
        country.setText("+213");
        ((EditText) a.findViewById(R.id.mobileNumberInput)).setText("555020202");
        // Done sends the number, and the code page opens once the server has issued a code.
        shadowOf(a).clickMenuItem(R.id.done);
        until("the code page", () -> top(a) instanceof CodeConfirmationFragment);
        VerificationView status = a.findViewById(R.id.mobileVerificationView);
        assertEquals(VerificationView.VERIFICATION_IN_PROGRESS, status.getStatus());
        // The correct code is read from this user's pending state on the server.
        typeCode(a, server(() -> u.pendingCode));
        shadowOf(a).clickMenuItem(R.id.done);
        until("back on the account page", () -> a.getFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(VerificationView.VERIFIED, status.getStatus());
        // The code page is popped, leaving an empty back stack. The number is stored joined to its
        // country code, so +213 and 555020202 give +213555020202.
        assertTrue(server(() -> u.mobile_verified && u.mobile.equals("+213555020202")));
        assertEquals("+213555020202", app.getCurrentUser().getPrimaryMobile());
    }

    @Test
    public void job49_aWrongCodeFailsAndChangeSendsANewOne() throws Exception {
        Backend.User u = signIn("karim");
        // This intent opens the phone page directly, without tapping the mobile row.
        AccountActivity a = account(AccountActivity.createIntentEditMobile(app));
        until("the phone page", () -> a.findViewById(R.id.mobileNumberInput) != null);
        EditText number = a.findViewById(R.id.mobileNumberInput);
        number.setText("555020202");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until("the code page", () -> top(a) instanceof CodeConfirmationFragment);
        String first = server(() -> u.pendingCode);
        // Picks a four-digit code that differs from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        typeCode(a, first.equals("0000") ? "1111" : "0000");
        shadowOf(a).clickMenuItem(R.id.done);
        assertTrue(dialog().contains("is not correct"));
        VerificationView status = a.findViewById(R.id.mobileVerificationView);
        assertEquals(VerificationView.VERIFICATION_FAILED, status.getStatus());

        String token = server(() -> u.pendingToken);
        TextView hint = a.findViewById(R.id.hint);
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        // A changed pending token on the server shows that a fresh code was issued.
        until("a new code", () -> !token.equals(server(() -> u.pendingToken)));
        until("the app to hold its token", () -> !ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        typeCode(a, server(() -> u.pendingCode));
        shadowOf(a).clickMenuItem(R.id.done);
        until("verified", () -> status.getStatus() == VerificationView.VERIFIED);
        assertTrue(server(() -> u.mobile_verified));
    }

    /**
     * Puts one digit into each of the first four boxes of the confirmation view; digits must have
     * at least four characters.
     */
    private static void typeCode(Activity a, String digits) {
        ViewGroup boxes = a.findViewById(R.id.confirmationView);
        for (int i = 0; i < 4; i++) ((EditText) boxes.getChildAt(i)).setText(digits.substring(i, i + 1));
    }

    @Test
    public void job50_pushSettingFromTheAccountRows() throws Exception {
        Backend.User u = signIn("amina");
        AccountActivity a = account(AccountActivity.createIntent(app));
        click(a.findViewById(R.id.pushNotificationsBtn));
        until("the options page", () -> top(a) instanceof OptionsFragment);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand at 480 by 800 so that its view holders exist
        // when looked up by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        click(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.container)); // "None"
        shadowOf(a).clickMenuItem(R.id.done);
        until("back on the account page", () -> a.getFragmentManager().getBackStackEntryCount() == 0);
        // The server stores the choice as push-none, and the account row shows its label.
        assertEquals("push-none", server(() -> u.settings.get("push_setting")));
        assertEquals("None", ((TextView) a.findViewById(R.id.pushSetting)).getText().toString());
    }

    @Test
    public void job50_logOut() throws Exception {
        Backend.User u = signIn("amina");
        AccountActivity a = account(AccountActivity.createIntent(app));
        click(a.findViewById(R.id.logoutBtn));
        // Logging out opens the explanation screen, revokes the session on the server and clears
        // the current user.
        assertEquals(ExplanationActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(server(() -> backend.sessions.get(u.token).revoked));
        assertNull(app.getCurrentUser());
    }

    @Test
    public void job50_deleteAccount() throws Exception {
        Backend.User u = signIn("sofia");
        AccountActivity a = account(AccountActivity.createIntent(app));
        click(a.findViewById(R.id.deleteAccountBtn));
        // Deletion asks for confirmation first, and buttonOne in that dialog confirms it.
        assertTrue(dialog().contains(a.getString(R.string.delete_account_question)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne));
        assertEquals(ExplanationActivity.class.getName(), started().getComponent().getClassName());
        // The user object itself must be gone from the server's user map.
        assertFalse(server(() -> backend.users.containsValue(u)));
    }

    @Test
    public void job50_termsAndPrivacyOpenTheRegionsPages() throws Exception {
        signIn("amina");
        AccountActivity a = account(AccountActivity.createIntent(app));
        click(a.findViewById(R.id.termsBtn));
        // Each button opens the page whose address the region gives: the terms value for the terms
        // button and privacy_policy_url for the privacy button.
        assertEquals(server(() -> backend.region().get("terms").getAsString()), started().getDataString());
        click(a.findViewById(R.id.privacyPolicyBtn));
        assertEquals(server(() -> backend.region().get("privacy_policy_url").getAsString()), started().getDataString());
    }

    @Test
    public void job51_faqFromTheProfile() throws Exception {
        signIn("amina");
        // Section index 3 opens the profile, where the FAQ button is.
        Activity a = start(SectionsActivity.class, SectionsActivity.createIntent(app, 3));
        until("the profile", () -> a.findViewById(R.id.faqBtn) != null);
        click(a.findViewById(R.id.faqBtn));
        Intent browser = started();
        // The FAQ opens as a view intent, so it goes to a browser rather than to one of the app's
        // screens.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://cms.polls.example/index.php?p=faqs-dz", browser.getDataString());
    }
}
