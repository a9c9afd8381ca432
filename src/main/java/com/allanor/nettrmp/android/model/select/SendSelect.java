package com.allanor.nettrmp.android.model.select;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids chosen under one filter category; the list of these goes to the server as
 * [{"type":..,"list":[..]}].
 */
public class SendSelect {
	private String type;
	private ArrayList<String> list;

	public SendSelect(String type, ArrayList<String> list) {
		this.type = type;
		this.list = list;
	}

	public String getType() {
		return type;
	}

	public List<String> getList() {
		return list;
	}
}
