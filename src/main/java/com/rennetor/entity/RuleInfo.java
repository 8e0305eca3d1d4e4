/*
 * Pairs a question with its answer text.
 */
package com.rennetor.entity;

public class RuleInfo {

	public String question;
	public String answerStr;
}
