/*
 * Holds the reply to a master-options request. A top-level get_master_options_response object
 * holds an array of Options, each with an optionid and a phone String.
 */
package com.ixbenix.ctv.android.json;

public class MasterOptionsResponse {
	private Get_master_options_response get_master_options_response;

	public void setGet_master_options_response(
			Get_master_options_response get_master_options_response) {
		this.get_master_options_response = get_master_options_response;
	}

	public Get_master_options_response getGet_master_options_response() {
		return get_master_options_response;
	}

	/**
	 * Declared static, as is Options, so instances can be created without an outer object when a
	 * mapper builds them from JSON.
	 */
	public static class Get_master_options_response {

		/**
		 * Stays null when the reply has no options property.
		 */
		private Options[] options;

		public void setOptions(Options[] options) {
			this.options = options;
		}

		public Options[] getOptions() {
			return options;
		}

		public static class Options {

			private String optionid;
			private String phone;

			public void setOptionid(String optionid) {
				this.optionid = optionid;
			}

			public String getOptionid() {
				return optionid;
			}

			public void setPhone(String phone) {
				this.phone = phone;
			}

			public String getPhone() {
				return phone;
			}
		}
	}
}
