/*
 * Parses a pulse enrolment JSON through OnePulseApi.parseItem and checks its questions,
 * pre-qualifying questions and reward cards. The JSON uses single quotes, which org.json's parser
 * accepts. question builds each question entry.
 */
package com.cyralia.onepulse.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PulseEnrolTest {

    /**
     * Builds one question with text "Q " + token and two options whose tokens are the question
     * token plus a or b. For example, question("q1", 1, "Exclusive") gives q1a (Yes,
     * pre_qualified) and q1b (No).
     */
    private static String question(String token, int sequence, String format) {
        return "{'data_token':'" + token + "','data':{'text':'Q " + token + "','format':'" + format + "','sequence':"
                + sequence + ",'answers':[{'option_token':'" + token + "a','option':{'text':'Yes','sequence':1,"
                + "'pre_qualified':true}},{'option_token':'" + token + "b','option':{'text':'No','sequence':2}}]}}";
    }

    @Test
    public void parsesQuestionsPreQualifyingQuestionsAndCards() throws Exception {
        // Questions arrive with sequences 1, 3, 2 and cards with sequence 2 before 1, so any
        // reordering by the parser shows in the assertions.
        PulseEnrol enrol = (PulseEnrol) OnePulseApi.parseItem(PulseEnrol.class, new JSONObject("{"
                + "'queue_status':'enroled','ably_presence_channel':'presence-P1','timeout_seconds':600,"
                + "'questions':{'data_token':'QB1','data':[" + question("q1", 1, "Exclusive") + ","
                + question("q3", 3, "Yes/No") + "," + question("q2", 2, "Multiple") + "]},"
                + "'pre_qualifying_questions':[" + question("p1", 1, "Yes/No") + "],"
                + "'cards':[{'type':'thanks_card','sequence':2,'message':'Thanks','is_message':1},"
                + "{'type':'points_card','sequence':1,'points':10,'rating':{'data_token':'R1','max':5}}]}"));

        assertEquals("QB1", enrol.getQuestionsDataToken());
        List<PulseQuestion> questions = enrol.getQuestions();
        // descending sequence: shown bottom-up, so they display in ascending order
        assertEquals("q3", questions.get(0).getDataToken());
        assertEquals("q1", questions.get(2).getDataToken());
        // Each question keeps both entries of its answers array.
        assertEquals(2, questions.get(1).getAnswers().size());

        assertEquals("p1", enrol.getPreQualifyingQuestions().get(0).getDataToken());
        assertTrue(enrol.getPreQualifyingQuestions().get(0).getAnswers().get(0).isPrequalified());

        List<RewardCard> cards = enrol.getRewardCards();
        // The thanks card comes first even though its sequence (2) is higher than the points
        // card's (1).
        assertEquals("thanks_card", cards.get(0).getType());
        assertTrue(cards.get(0).isMessage());
        // the first rating found goes to every card
        assertSame(cards.get(1).getRating(), cards.get(0).getRating());
        // Only the points card had a rating (R1, max 5), yet the thanks card reports it too.
        assertEquals(5, cards.get(0).getRating().getMax());
    }
}
