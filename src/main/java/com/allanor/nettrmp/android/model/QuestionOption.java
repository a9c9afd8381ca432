package com.allanor.nettrmp.android.model;

import java.io.Serializable;

/**
 * One option of a Question. Gson reads and writes it with these field names, both from the server
 * and in the options column of the question table. With isimage 1 the option is the picture at
 * image, otherwise the text content.
 */
public class QuestionOption implements Serializable {
	private String label;
	private String content;
	private String image;
	private int isimage;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getIsimage() {
		return isimage;
	}

	public void setIsimage(int isimage) {
		this.isimage = isimage;
	}
}
