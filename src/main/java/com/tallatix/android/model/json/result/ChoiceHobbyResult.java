/*
 * Holds preference label lists split into girl, boy and genre groups, plus a domain string. The
 * girl and boy lists are stored and returned as set, while the genre list is rebuilt by its getter
 * on every call.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.common.database.ormlite.table.YuTangNativeButtonModel;

import java.util.ArrayList;
import java.util.List;

public class ChoiceHobbyResult {
	private String bookbarDomain;
	private List<YuTangNativeButtonModel> girlLabels;
	private List<YuTangNativeButtonModel> boyLabels;
	private List<YuTangNativeButtonModel> genreLabels;

	public String getBookbarDomain() {
		return bookbarDomain;
	}

	public void setBookbarDomain(String bookbarDomain) {
		this.bookbarDomain = bookbarDomain;
	}

	public List<YuTangNativeButtonModel> getGirlLabels() {
		return girlLabels;
	}

	public void setGirlLabels(List<YuTangNativeButtonModel> girlLabels) {
		this.girlLabels = girlLabels;
	}

	public List<YuTangNativeButtonModel> getBoyLabels() {
		return boyLabels;
	}

	public void setBoyLabels(List<YuTangNativeButtonModel> boyLabels) {
		this.boyLabels = boyLabels;
	}

	/**
	 * Each call discards whatever genreLabels held, including a list passed to setGenreLabels, and
	 * returns a new list of ten models. For i = 3 the id is "3" + "" + 36, giving "336", with type
	 * "0" and a name ending in 3.
	 */
	public List<YuTangNativeButtonModel> getGenreLabels() {
		genreLabels = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			YuTangNativeButtonModel model = new YuTangNativeButtonModel();
			model.setId(i + "" + +36);
			model.setType("0");
			model.setName("流派" + i);
			genreLabels.add(model);
		}
		return genreLabels;
	}

	public void setGenreLabels(List<YuTangNativeButtonModel> genreLabels) {
		this.genreLabels = genreLabels;
	}
}
