package com.pelneno.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 注册引导的问题：内容里的 {BLOOD} {AGE} {PROVINCE} {MARRIAGE} 换成对方的资料
 */
public class RegGuide implements Serializable {

	private int questionId;
	private String content;
	private List<String> answersList;

	public int getQuestionId() {
		return questionId;
	}

	public String getContent() {
		return content;
	}

	public List<String> getAnswersList() {
		return answersList;
	}
}
