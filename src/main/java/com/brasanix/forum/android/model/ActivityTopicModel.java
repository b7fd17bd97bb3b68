/*
 * Serializable data for the activity block of a topic: display texts, the button's action code in
 * type, and two optional application records of the same nested type, one as filled in by the user
 * and one as confirmed. It holds no logic, and every getter returns exactly what was last set,
 * null by default.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * The activity of an activity topic: its picture, summary and button, what the button does, and
 * the user's application.
 * type: what the button does: "none" nothing, "tips" shows actionDesc, "login" opens login,
 * "cancel" shows actionDesc under the summary, anything else opens the web view.
 */
public class ActivityTopicModel implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after fields are added; changing it makes older
	 * serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -340120871475328953L;

	/** picture address */
	private String image;

	/** summary text */
	private String summary;

	/** text of the button */
	private String title;

	/** what the button does, see above */
	private String type;

	/** text shown for tips and cancel */
	private String actionDesc;

	/** the user's application, null when none */
	private ApplyActivityModel applyActivityModel;

	/** the confirmed application, null when none */
	private ApplyActivityModel applyActivityVerifiedModel;

	/**
	 * What the user filled in when applying for the activity, or what the organiser confirmed: a
	 * title line and a summary line.
	 */
	public static class ApplyActivityModel implements Serializable {

		/**
		 * The nested class is serialized on its own and needs its own fixed id; being static, it
		 * holds no reference to an outer instance.
		 */
		private static final long serialVersionUID = 5120479327786470212L;

		/** title line */
		private String title;

		/** summary line */
		private String summary;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public ApplyActivityModel getApplyActivityModel() {
		return applyActivityModel;
	}

	public void setApplyActivityModel(ApplyActivityModel applyActivityModel) {
		this.applyActivityModel = applyActivityModel;
	}

	/**
	 * Uses the same nested type as getApplyActivityModel, but the two are separate fields, and
	 * setting one never touches the other.
	 */
	public ApplyActivityModel getApplyActivityVerifiedModel() {
		return applyActivityVerifiedModel;
	}

	public void setApplyActivityVerifiedModel(ApplyActivityModel applyActivityVerifiedModel) {
		this.applyActivityVerifiedModel = applyActivityVerifiedModel;
	}

}
