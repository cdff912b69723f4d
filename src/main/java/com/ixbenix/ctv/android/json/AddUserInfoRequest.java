package com.ixbenix.ctv.android.json;

/**
 * Serializes as a single add_user_info_request object holding the fields below.
 */
public class AddUserInfoRequest {
	private AUIR add_user_info_request = new AUIR();

	public AUIR getAdd_user_info_request() {
		return add_user_info_request;
	}

	public void setAdd_user_info_request(AUIR add_user_info_request) {
		this.add_user_info_request = add_user_info_request;
	}
	
	/**
	 * Field names are the JSON keys Jackson uses through the getters.
	 */
	public class AUIR {
		private String device_id;
		private String email;
		private String facebook_id;
		private String facebook_name;
		private String facebook_first_name;
		private String facebook_last_name;
		private String facebook_link;
		private String facebook_username;
		private String facebook_gender;
		private String facebook_locale;
		private String twitter_username;
		private String facebook_email = facebook_username+"@facebook.com";
				
		/**
		 * @return the facebook_first_name
		 */
		public String getFacebook_first_name() {
			return facebook_first_name;
		}
		/**
		 * @param facebook_first_name the facebook_first_name to set
		 */
		public void setFacebook_first_name(String facebook_first_name) {
			this.facebook_first_name = facebook_first_name;
		}
		/**
		 * @return the facebook_link
		 */
		public String getFacebook_link() {
			return facebook_link;
		}
		/**
		 * @param facebook_link the facebook_link to set
		 */
		public void setFacebook_link(String facebook_link) {
			this.facebook_link = facebook_link;
		}
		/**
		 * @return the facebook_username
		 */
		public String getFacebook_username() {
			return facebook_username;
		}
		/**
		 * @param facebook_username the facebook_username to set
		 */
		public void setFacebook_username(String facebook_username) {
			this.facebook_username = facebook_username;
		}
		
		
		/**
		 * @return the facebook_gender
		 */
		public String getFacebook_gender() {
			return facebook_gender;
		}
		/**
		 * @param facebook_gender the facebook_gender to set
		 */
		public void setFacebook_gender(String facebook_gender) {
			this.facebook_gender = facebook_gender;
		}
		/**
		 * @return the facebook_locale
		 */
		public String getFacebook_locale() {
			return facebook_locale;
		}
		/**
		 * @param facebook_locale the facebook_locale to set
		 */
		public void setFacebook_locale(String facebook_locale) {
			this.facebook_locale = facebook_locale;
		}
		/**
		 * @return the facebook_email
		 */
		public String getFacebook_email() {
			return facebook_email;
		}
		/**
		 * @param facebook_email the facebook_email to set
		 */
		public void setFacebook_email(String facebook_email) {
			this.facebook_email = facebook_email;
		}
		/**
		 * @return the twitter_username
		 */
		public String getTwitter_username() {
			return twitter_username;
		}
		/**
		 * @param twitter_username the twitter_username to set
		 */
		public void setTwitter_username(String twitter_username) {
			this.twitter_username = twitter_username;
		}
		/**
		 * @return the device_id
		 */
		public String getDevice_id() {
			return device_id;
		}
		/**
		 * @param device_id the device_id to set
		 */
		public void setDevice_id(String device_id) {
			this.device_id = device_id;
		}
		/**
		 * @return the email
		 */
		public String getEmail() {
			return email;
		}
		/**
		 * @param email the email to set
		 */
		public void setEmail(String email) {
			this.email = email;
		}
		/**
		 * @param facebook_id the facebook_id to set
		 */
		public void setFacebook_id(String facebook_id) {
			this.facebook_id = facebook_id;
		}
		/**
		 * @return the facebook_id
		 */
		public String getFacebook_id() {
			return facebook_id;
		}
		/**
		 * @param facebook_name the facebook_name to set
		 */
		public void setFacebook_name(String facebook_name) {
			this.facebook_name = facebook_name;
		}
		/**
		 * @return the facebook_name
		 */
		public String getFacebook_name() {
			return facebook_name;
		}
		/**
		 * @param facebook_last_name the facebook_last_name to set
		 */
		public void setFacebook_last_name(String facebook_last_name) {
			this.facebook_last_name = facebook_last_name;
		}
		/**
		 * @return the facebook_last_name
		 */
		public String getFacebook_last_name() {
			return facebook_last_name;
		}
	}
}
