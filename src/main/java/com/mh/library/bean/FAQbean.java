/*
 * Wraps the faqList array of an FAQ query answer; getFaqList returns the held list itself.
 */
package com.mh.library.bean;

import java.util.List;

/**
 * 常见问题查询结果
 */
public class FAQbean {
	private List<FaqList> faqList;

	public List<FaqList> getFaqList() {
		return faqList;
	}

	@Override
	public String toString() {
		return "FAQbean [faqList=" + faqList + "]";
	}
}
