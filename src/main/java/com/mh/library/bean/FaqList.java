/*
 * Read-only, Serializable FAQ entry: the question, a short summary and the answer text, all filled
 * by reflective deserialization.
 */
package com.mh.library.bean;

import java.io.Serializable;

/**
 * 一条常见问题；answer 为 HTML
 */
public class FaqList implements Serializable {
	private String problem;
	private String briefing;
	private String answer;

	public String getProblem() {
		return problem;
	}

	public String getBriefing() {
		return briefing;
	}

	public String getAnswer() {
		return answer;
	}
}
