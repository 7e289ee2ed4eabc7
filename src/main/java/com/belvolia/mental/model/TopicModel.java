/*
 * Holds one test result: the result id, one analyte with a name and a description, and a list of
 * scored topics. The two nested static classes are the types of those last two fields and can be
 * built and filled on their own.
 */
package com.belvolia.mental.model;

import java.util.List;

public class TopicModel {

	int resultId;

	Analytes scaleAnalytes;

	/**
	 * Null until setScaleTopics runs; the setter stores the caller's list itself, so later changes
	 * to that list show through here.
	 */
	List<Options> scaleTopics;

	public int getResultId() {
		return resultId;
	}

	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	public Analytes getScaleAnalytes() {
		return scaleAnalytes;
	}

	public void setScaleAnalytes(Analytes scaleAnalytes) {
		this.scaleAnalytes = scaleAnalytes;
	}

	public List<Options> getScaleTopics() {
		return scaleTopics;
	}

	public void setScaleTopics(List<Options> scaleTopics) {
		this.scaleTopics = scaleTopics;
	}

	public static class Analytes {

		String analyteName;

		String analyteDesc;

		public String getAnalyteName() {
			return analyteName;
		}

		public void setAnalyteName(String analyteName) {
			this.analyteName = analyteName;
		}

		public String getAnalyteDesc() {
			return analyteDesc;
		}

		public void setAnalyteDesc(String analyteDesc) {
			this.analyteDesc = analyteDesc;
		}

	}

	/**
	 * One element of scaleTopics: a topic id, its name and an int score that is 0 until set.
	 */
	public static class Options {

		int topicId;

		String topicName;

		int score;

		public int getTopicId() {
			return topicId;
		}

		public void setTopicId(int topicId) {
			this.topicId = topicId;
		}

		public String getTopicName() {
			return topicName;
		}

		public void setTopicName(String topicName) {
			this.topicName = topicName;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

	}

}
