/*
 * Records which button the user pressed, along with the phone id and app version, in one
 * submit_user_action_request object; notinterestedreason holds a further text. The wrapper creates
 * its inner object up front.
 */
package com.ixbenix.ctv.android.json;

public class SubmitUserAction {
	private SubmitUserActionRequest submit_user_action_request = new SubmitUserActionRequest();

	public SubmitUserActionRequest getSubmit_user_action_request() {
		return submit_user_action_request;
	}

	public void setSubmit_user_action_request(SubmitUserActionRequest submit_user_action_request) {
		this.submit_user_action_request = submit_user_action_request;
	}

	/**
	 * Non-static, so a replacement is built as action.new SubmitUserActionRequest(); since the
	 * wrapper already holds one, callers usually just fill that.
	 */
	public class SubmitUserActionRequest {
		String app_version;
		String phone_id;
		String buttonname;
		/**
		 * Stays null unless it is set.
		 */
		String notinterestedreason;
		public String getApp_version() {
			return app_version;
		}
		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
		public String getPhone_id() {
			return phone_id;
		}
		public void setPhone_id(String phone_id) {
			this.phone_id = phone_id;
		}
		public String getButtonname() {
			return buttonname;
		}
		public void setButtonname(String buttonname) {
			this.buttonname = buttonname;
		}
		public String getNotinterestedreason() {
			return notinterestedreason;
		}
		public void setNotinterestedreason(String notinterestedreason) {
			this.notinterestedreason = notinterestedreason;
		}
	}
}
