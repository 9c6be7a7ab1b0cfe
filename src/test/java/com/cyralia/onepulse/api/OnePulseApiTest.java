/*
 * Drives OnePulseApi's static calls against a StandInServer backend whose API address is set
 * before each test. The tests cover list parsing, guest and member enrolment, token checks, pulse
 * answers and results, joining and leaving a group, and withdrawals. Each call takes a tag and one
 * or two callbacks; a single Answer serves as both, and the test reads it with get, or with error
 * for a failure message. Access tokens live in PreferencesHelper, so a test picks which seed user
 * a call acts as by saving that user's token first.
 */
package com.cyralia.onepulse.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyralia.onepulse.Answer;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.PulseBranch;
import com.cyralia.onepulse.model.helper.PulseRespondJsonSerialiser;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnePulseApiTest {
    private static final String TAG = "test";
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        OnePulseApi.setApiUrl(backend.api);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void parseItemsListGivesAnEmptyListForAMissingKey() throws Exception {
        // A key missing from the JSON yields an empty list, not null.
        assertTrue(OnePulseApi.parseItemsList(new JSONObject("{}"), "pulses", PulseFeedItem.class).isEmpty());
        // Option's own parseList answers null for no options; the list form still gives a list
        assertTrue(OnePulseApi.parseItemsList(new JSONObject("{}"), Option.class).isEmpty());
    }

    @Test
    public void aGuestIsEnrolledAndItsTokenHoldsUntilTheServerRejectsIt() {
        Answer<Feature> features = new Answer<>();
        // The same Answer takes both the success and the failure callback. The seeded features
        // must switch on both flags checked here.
        OnePulseApi.getFeatures(TAG, features, features);
        assertTrue(features.get().isShowGroups() && features.get().isShowPayPal());
        Answer<User> guest = new Answer<>();
        OnePulseApi.enrolGuestUser(TAG, guest, guest);
        assertTrue(guest.get().isGuest());
        // Enrolling a guest leaves the device authorised, and the saved token then passes the
        // server's check.
        assertTrue(PreferencesHelper.isUserAuthorized());

        Answer<Boolean> check = new Answer<>();
        OnePulseApi.checkAccessToken(TAG, check);
        assertTrue(check.get());

        // A token the server doesn't know must check as false rather than end in an error.
        PreferencesHelper.saveAccessToken("at-unknown");
        Answer<Boolean> rejected = new Answer<>();
        OnePulseApi.checkAccessToken(TAG, rejected);
        assertFalse(rejected.get());
    }

    @Test
    public void aGuestRegistersUnderAFreeUsernameAndLogsInAgain() {
        Answer<User> guest = new Answer<>();
        OnePulseApi.enrolGuestUser(TAG, guest, guest);
        String guestToken = guest.get().getDataToken();

        Answer<Boolean> taken = new Answer<>(), free = new Answer<>();
        OnePulseApi.checkUsername(TAG, "amina", taken, taken);
        OnePulseApi.checkUsername(TAG, "nadia", free, free);
        // An error text starts with the HTTP status, followed by the server's body; a username
        // that is already taken gives 422.
        assertTrue(taken.error(), taken.error().startsWith("422") && taken.error().contains("has already been taken"));
        assertTrue(free.get());
        Answer<User> refused = new Answer<>();
        // A username that differs from a taken one only in letter case is still refused, with the
        // error on the username field.
        OnePulseApi.enrolUser(TAG, "Amina", "nadia@example.com", "nadia-pass", true, refused, refused);
        assertTrue(refused.error(), refused.error().startsWith("422") && refused.error().contains("\"username\""));

        Answer<User> member = new Answer<>();
        OnePulseApi.enrolUser(TAG, "nadia", "nadia@example.com", "nadia-pass", true, member, member);
        assertFalse(member.get().isGuest());
        assertEquals(guestToken, member.get().getDataToken()); // the guest became the member

        // Registration saved a session token. A new login must replace that token while keeping
        // the same user data token.
        String registeredSession = PreferencesHelper.restoreAccessToken();
        Answer<User> login = new Answer<>();
        OnePulseApi.login(TAG, "nadia@example.com", "nadia-pass", login, login);
        assertEquals(guestToken, login.get().getDataToken());
        assertNotEquals(registeredSession, PreferencesHelper.restoreAccessToken());
    }

    @Test
    public void pulsesAreAnsweredAndResultsComeFromEveryonesAnswers() throws Exception {
        PreferencesHelper.saveAccessToken("token-amina");
        Answer<JSONObject> feed = new Answer<>();
        OnePulseApi.getPulsesFeed(TAG, 1, feed, feed);
        assertTrue(feed.get().toString().contains("\"p-cafe\""));

        // This is the pulse's first answer, so the chosen option holds 100 percent.
        List<PulseResult> results = answer("token-amina", 0);
        assertEquals(100, results.get(0).getAnswers().get(0).getPercent(), 0);
        Answer<User> amina = new Answer<>();
        OnePulseApi.getUser(TAG, amina, amina);
        assertEquals("470", amina.get().getExpPoints()); // 460 + the pulse's 10 points, credited once

        // A second user now picks option 2. Options 0 and 2 then have one answer each out of two,
        // which is 50 percent apiece, and this user's own response is the id of option 2.
        results = answer("token-karim", 2);
        assertEquals(50, results.get(0).getAnswers().get(0).getPercent(), 0);
        assertEquals(50, results.get(0).getAnswers().get(2).getPercent(), 0);
        assertEquals("o-c1c", results.get(0).getUserResponses().get(0).getId());
    }

    /** Enrols the user of token in the one-question café pulse, picks an option, sends it, reads the results. */
    private List<PulseResult> answer(String token, int option) throws Exception {
        PreferencesHelper.saveAccessToken(token);
        Answer<PulseEnrol> enrol = new Answer<>();
        OnePulseApi.enrolPulse(TAG, "p-cafe", enrol, enrol);
        PulseEnrol pulse = enrol.get();
        // The option is marked on the enrolled pulse itself, so that serialize sends it as the
        // selected answer.
        pulse.getQuestions().get(0).getAnswers().get(option).setSelected(true);
        Answer<JSONObject> sent = new Answer<>();
        OnePulseApi.respondToPulse(TAG, pulse, PulseRespondJsonSerialiser.serialize(pulse, new PulseBranch(pulse)), sent, sent);
        // The send's answer is read before results are requested, so the results include this
        // answer.
        sent.get();
        Answer<List<PulseResult>> results = new Answer<>();
        // Results are looked up by the pulse's questions data token, not by its id.
        OnePulseApi.requestPulseResults(TAG, pulse.getQuestionsDataToken(), results, results);
        return results.get();
    }

    @Test
    public void aGroupIsJoinedByItsCodeAndLeft() {
        PreferencesHelper.saveAccessToken("token-amina");
        Answer<JSONObject> joined = new Answer<>();
        OnePulseApi.joinGroup(TAG, "READ20", joined, joined);
        // The join answer is parsed as GroupsData, and group 2 must now show that the user is a
        // member.
        Group bookClub = new GroupsData().parse(joined.get()).findGroupById(2);
        assertTrue(bookClub.isMember());

        Answer<JSONObject> left = new Answer<>();
        // Leaving uses the group's data token, taken from the join answer.
        OnePulseApi.leaveGroup(TAG, bookClub.getDataToken(), left, left);
        assertFalse(new GroupsData().parse(left.get()).findGroupById(2).isMember());
    }

    @Test
    public void cashIsWithdrawnOnceAndTheRestIsBelowTheMinimum() throws Exception {
        PreferencesHelper.saveAccessToken("token-amina"); // 9.70 USD, minimum 5.00
        Answer<JSONObject> paid = new Answer<>();
        OnePulseApi.withDrawViaPayPal(TAG, "user-amina", paid, paid);
        assertEquals(202, paid.get().getInt("status_code"));
        // The amount paid is 9, the whole units of the 9.70 balance. That leaves 0.70, which is
        // below the 5.00 minimum, so the second attempt is refused.
        assertEquals(9, paid.get().getInt("amount"));

        Answer<String> again = new Answer<>();
        ((OnePulseApp) RuntimeEnvironment.getApplication()).onePulseApiClient().withdrawCash(TAG, "paypal", "user-amina", again);
        // The second attempt goes through the string client under its method name and gets 422,
        // and the server records only one withdrawal.
        assertEquals(422, new JSONObject(again.get()).getInt("status_code"));
        assertEquals(1, backend.withdrawals.size());
    }
}
