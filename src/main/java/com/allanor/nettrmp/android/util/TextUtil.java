/*
 * Builds question titles with an HTML type label and compares a given answer with a standard one.
 */
package com.allanor.nettrmp.android.util;

import android.util.Log;

import java.util.Arrays;

public class TextUtil {
	
	/**
	 * Types 1 to 6 get a colored HTML label naming the question type before the title; any other
	 * type returns an empty string and drops the title as well.
	 */
	public static String getQuestionTitle(int questionType, String questionTitle) {
		String str="";
		switch (questionType) {
		case 1:
			str="<font color='#32CCCC'> （单选题）</font>" + questionTitle;
			break;
		case 2:
			str="<font color='#32CCCC'> （多选题）</font>" + questionTitle;
			break;
		case 3:
			str="<font color='#32CCCC'> （判断题）</font>" + questionTitle;
			break;
		case 4:
			str="<font color='#32CCCC'> （填空题）</font>" + questionTitle;
			break;
		case 5:
			str="<font color='#32CCCC'> （问答题）</font>" + questionTitle;
			break;
		case 6:
			str="<font color='#32CCCC'> （组合题母题）</font>" + questionTitle;
			break;
		}
		return str;
	}

	// 判断回答是否正确
	public static boolean isRight(String standardAnswer, String answer) {
		char[] cha = answer.toCharArray(); 
	    Arrays.sort(cha); 
	    answer = String.valueOf(cha); 
	    standardAnswer=standardAnswer.replace(",", "");
	    Log.e("hxl", answer); 
		if (answer.equals(standardAnswer)) {
			return true;
		} else {
			return false;
		}
	}

}
