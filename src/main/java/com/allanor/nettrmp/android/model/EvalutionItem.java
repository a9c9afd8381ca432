/*
 * Satisfaction questionnaire for one training project: its title, project-wide rating items, and
 * teachers who each have their own rating items. Satisfaction and Teacher are non-static inner
 * classes, so each instance keeps a reference to an enclosing EvalutionItem, which is serialized
 * with it. Apart from position, the chosen score, the typed opinion text and a teacher's item
 * list, fields have getters only.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 培训满意度问卷的数据model
 * 
 *
 */
public class EvalutionItem implements Serializable {
	/**
	 * 培训项目ID
	 */
	private String evaluationid;
	/**
	 * 培训项目名称
	 */
	private String title;
	/**
	 * 关联老师信息列表
	 */
	private List<Teacher> teachers;
	/**
	 * 培训满意度分组内容
	 */
	private List<Satisfaction> satisfaction;

	/**
	 * 在列表中的位置
	 */
	private int position;

	/**
	 * Index of this questionnaire in a list, set by the caller; it is not part of the project
	 * data.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getEvaluationid() {
		return evaluationid;
	}

	public String getTitle() {
		return title;
	}

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public List<Satisfaction> getSatisfaction() {
		return satisfaction;
	}

	/**
	 * 培训满意度分组类
	 * 
	 *
	 */
	public class Satisfaction implements Serializable {

		/**
		 * 项目名称
		 */
		private String content;
		/**
		 * 最高分
		 */
		private int point;

		/**
		 * 选择的分数
		 */
		private float mypoint;
		/**
		 * 意见
		 */
		private String said;
		/**
		 * 类类型
		 */
		private int type;

		/**
		 * 意见输入框
		 */
		private String editText;

		/**
		 * editText has a setter and holds text entered for this item. said has only a getter, so
		 * the two are kept apart.
		 */
		public String getEditText() {
			return editText;
		}

		public void setEditText(String editText) {
			this.editText = editText;
		}

		/**
		 * point is the maximum score, and mypoint is the chosen score as a float. Nothing here
		 * keeps mypoint within 0..point.
		 */
		public int getPoint() {
			return point;
		}

		public float getMypoint() {
			return mypoint;
		}

		public void setMypoint(float mypoint) {
			this.mypoint = mypoint;
		}

		public String getSaid() {
			return said;
		}

		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * 老师信息
	 * 
	 *
	 */
	public class Teacher implements Serializable {
		/**
		 * 老师ID
		 */
		private String teacherid;
		/**
		 * 老师姓名
		 */
		private String name;
		/**
		 * 老师的评分信息项目
		 */
		private List<Satisfaction> satisfaction;

		public List<Satisfaction> getSatisfaction() {
			return satisfaction;
		}

		/**
		 * Replaces the teacher's rating items with the given list reference.
		 */
		public void setSatisfaction(List<Satisfaction> satisfaction) {
			this.satisfaction = satisfaction;
		}

		public String getTeacherid() {
			return teacherid;
		}

		public String getName() {
			return name;
		}
	}

}
