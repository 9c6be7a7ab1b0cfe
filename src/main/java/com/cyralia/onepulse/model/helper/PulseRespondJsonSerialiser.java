/*
 * Turns an enrolment's questions into the JSON string sent back as a response, holding two arrays,
 * "questions" and "pre_qualifying_questions". For a branch-format enrolment, the PulseBranch
 * decides which questions go in: those marked branch-format plus those whose branch equals the
 * selected branch. Otherwise every question is included.
 */
package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseQuestion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PulseRespondJsonSerialiser {
	
    public static final String serialize (PulseEnrol pulseEnrol, PulseBranch pulseBranch) throws JSONException {

        Map<String, String> params = new HashMap<String, String>();
        params.put("data_token", pulseEnrol.getQuestionsDataToken());

        JSONObject dataJson = new JSONObject();
        try {
            JSONArray questionsJsonArray = new JSONArray();
            if (null != pulseEnrol.getQuestions()) {
				// Reads the package-private isBranch field directly. While selectedBranch is still
				// -1, only the branch-format questions are written.
				if (pulseBranch.isBranch) {
					// Branch-format questions plus the questions of the selected branch
					for (PulseQuestion question : pulseEnrol.getQuestions()) {
						if (question.isBranchFormat()) {
							questionsJsonArray.put(question.toJSONObject());
						} else if (question.getBranch() == pulseBranch.getSelectedBranch()) {
							questionsJsonArray.put(question.toJSONObject());
						}
					}
				} else {
					for (PulseQuestion question : pulseEnrol.getQuestions()) {
						questionsJsonArray.put(question.toJSONObject());
					}
				}
            }

            // The key is written even when the enrolment has no questions, giving "questions": [].
            dataJson.put("questions", questionsJsonArray);

            JSONArray prequalifyingJsonArray = new JSONArray();
            if(!pulseEnrol.getPreQualifyingQuestions().isEmpty()){
	            for (PulseQuestion question : pulseEnrol.getPreQualifyingQuestions()) {
	            	prequalifyingJsonArray.put(question.toJSONObject());
	            }
            }

            // As with "questions", an empty list still produces an empty array under this key.
            dataJson.put("pre_qualifying_questions", prequalifyingJsonArray);

        } catch (JSONException e) {
            throw e;
        }

        return dataJson.toString();
    }
}
