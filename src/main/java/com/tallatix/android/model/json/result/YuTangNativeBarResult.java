/*
 * Carries configuration for a native bar: a domain, a preference link, a list of button models,
 * and for each of five sections (carefully chosen, answer, question, message, my) a URL string and
 * a boolean screen flag. Every accessor reads or writes its field directly, with no defaults or
 * checks, so an unset string or button list is null, an unset flag is false and an unset
 * isHadMessage is 0.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.common.database.ormlite.table.YuTangNativeButtonModel;

import java.util.List;

public class YuTangNativeBarResult {

	private String bookbarDomain;

	private String preferenceUrl;

	/**
	 * Uses the same YuTangNativeButtonModel type that ChoiceHobbyResult uses for its label lists.
	 */
	private List<YuTangNativeButtonModel> buttons;

	private String carefullyChoseUrl;

	private String answerUrl;

	private String questionUrl;

	private String messageUrl;

	private String myUrl;

	/**
	 * Stored as an int, not a boolean, so callers test it against numeric values rather than
	 * reading it as a flag.
	 */
	private int isHadMessage;

	/**
	 * This and the four flags below each stay false until their setter is called.
	 */
	private boolean answerScreen;

	private boolean questionScreen;

	private boolean messageScreen;

	private boolean myScreen;

	private boolean carefullyChoseScreen;

	public String getBookbarDomain() {
		return bookbarDomain;
	}

	public void setBookbarDomain(String bookbarDomain) {
		this.bookbarDomain = bookbarDomain;
	}

	public String getPreferenceUrl() {
		return preferenceUrl;
	}

	public void setPreferenceUrl(String preferenceUrl) {
		this.preferenceUrl = preferenceUrl;
	}

	public List<YuTangNativeButtonModel> getButtons() {
		return buttons;
	}

	public void setButtons(List<YuTangNativeButtonModel> buttons) {
		this.buttons = buttons;
	}

	public String getCarefullyChoseUrl() {
		return carefullyChoseUrl;
	}

	public void setCarefullyChoseUrl(String carefullyChoseUrl) {
		this.carefullyChoseUrl = carefullyChoseUrl;
	}

	public String getAnswerUrl() {
		return answerUrl;
	}

	public void setAnswerUrl(String answerUrl) {
		this.answerUrl = answerUrl;
	}

	public String getQuestionUrl() {
		return questionUrl;
	}

	public void setQuestionUrl(String questionUrl) {
		this.questionUrl = questionUrl;
	}

	public String getMessageUrl() {
		return messageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}

	public String getMyUrl() {
		return myUrl;
	}

	public void setMyUrl(String myUrl) {
		this.myUrl = myUrl;
	}

	public int getIsHadMessage() {
		return isHadMessage;
	}

	public void setIsHadMessage(int isHadMessage) {
		this.isHadMessage = isHadMessage;
	}

	public boolean isAnswerScreen() {
		return answerScreen;
	}

	public void setAnswerScreen(boolean answerScreen) {
		this.answerScreen = answerScreen;
	}

	public boolean isQuestionScreen() {
		return questionScreen;
	}

	public void setQuestionScreen(boolean questionScreen) {
		this.questionScreen = questionScreen;
	}

	public boolean isMessageScreen() {
		return messageScreen;
	}

	public void setMessageScreen(boolean messageScreen) {
		this.messageScreen = messageScreen;
	}

	public boolean isMyScreen() {
		return myScreen;
	}

	public void setMyScreen(boolean myScreen) {
		this.myScreen = myScreen;
	}

	public boolean isCarefullyChoseScreen() {
		return carefullyChoseScreen;
	}

	public void setCarefullyChoseScreen(boolean carefullyChoseScreen) {
		this.carefullyChoseScreen = carefullyChoseScreen;
	}
}
