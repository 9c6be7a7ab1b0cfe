package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseQuestion;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the branch choices of a branch-format questionnaire and the highest question sequence in
 * each branch.
 */
public class PulseBranch {

	Map<Integer, Integer> maxSeqForBranch = new HashMap<Integer, Integer>();
	
	//whether it is a branch type of questionnaires
	boolean isBranch = false;
	
	/**
	 * -1 until setSelectedBranch is called.
	 */
	private int selectedBranch = -1;
	
	PulseEnrol pulseEnrol;
	
	public PulseBranch(PulseEnrol pulseEnrol){
		this.pulseEnrol = pulseEnrol;
		if(pulseEnrol != null && pulseEnrol.getQuestions() != null && pulseEnrol.getQuestions().size() > 0){
			// The last entry in the list decides whether the questionnaire is branch format, and
			// its answers supply the branch keys.
			PulseQuestion firstQues = pulseEnrol.getQuestions().get(pulseEnrol.getQuestions().size()-1);
			isBranch = firstQues.isBranchFormat();
			if(isBranch){
				//initialise the max sequence for each branch (question-choice)
				for(int i = 0; i < firstQues.getAnswers().size(); i ++){
					PulseAnswer pulseAnswer = firstQues.getAnswers().get(i);
					// Each answer's sequence becomes a branch key, starting with max sequence 1.
					maxSeqForBranch.put(pulseAnswer.getSequence(), 1);
				}
			}
		}
		if(isBranch){
			for(int i = 0; i < pulseEnrol.getQuestions().size(); i ++){
				PulseQuestion pulseQuestion = pulseEnrol.getQuestions().get(i);
				int branch = pulseQuestion.getBranch();
				int sequence = pulseQuestion.getSequence();
				// Questions with branch 0 or below belong to no branch and are skipped.
				if(branch > 0){
					if(maxSeqForBranch.containsKey(branch)){
						//if the branch exists, update the max sequence if this sequence is even larger
						int maxSeqExisting = maxSeqForBranch.get(branch);
						maxSeqForBranch.put(branch, Math.max(maxSeqExisting, sequence));
					}else{
						//if the branch doesn't exist, take this sequence as the max sequence
						maxSeqForBranch.put(branch, sequence);
					}
				}
			}
		}
	}
	
	public boolean isBranch(){
		return this.isBranch;
	}
	
	/**
	 * Max sequence for each branch (for each question-choice)
	 */
	public int maxSequenceForBranch(int branch){
		// Integer.MIN_VALUE means not branch format or unknown branch.
		return isBranch && maxSeqForBranch.containsKey(branch) ? maxSeqForBranch.get(branch) : Integer.MIN_VALUE;
	}
	
	/**
	 * If pulseQuestion is the question whose sequence is the last one for its branch
	 */
	public boolean isMaxSequenceForBranch(PulseQuestion pulseQuestion){
		int maxSequenceForBranch = this.maxSequenceForBranch(pulseQuestion.getBranch());
		return isBranch && maxSequenceForBranch == pulseQuestion.getSequence();
	}
	
	public boolean isMaxSequenceForBranch(int branch, int sequence){
		int maxSequenceForBranch = this.maxSequenceForBranch(branch);
		return isBranch && maxSequenceForBranch == sequence;
	}
	
	/**
	 * The branch selected by the user's answer
	 */
	public int getSelectedBranch(){
		return this.selectedBranch;
	}
	
	/**
	 * Given a pulse question, get the next sequence for its branch
	 */
	public int getNextSequenceForBranch(PulseQuestion pulseQuestion){
		// The last question of a branch returns its own sequence rather than sequence+1; e.g.
		// branch max 5: sequence 3 gives 4, sequence 5 gives 5.
		return isBranch ? (isMaxSequenceForBranch(pulseQuestion)? maxSequenceForBranch(pulseQuestion.getBranch()) : pulseQuestion.getSequence()+1) : Integer.MIN_VALUE;
	}
	
	public void setSelectedBranch(int branch){
		selectedBranch = branch;
	}
}
