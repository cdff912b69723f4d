package com.ixbenix.ctv.android;

/**
 * Values passed between activities in intent extras.
 */
public class TAVolatileActivityParams {
	/**
	 * "target" of RegistrationSurveyActivity: the survey filled in on the way out of the app.
	 */
	public static final int SURVEY_EXIT_APP_QUESTIONS = 1;
}
