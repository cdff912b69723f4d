/*
 * Holds the reply to a find-routes call using camelCase property names. It has the matched origin
 * and destination addresses and points, candidate addresses with their distances, the routes, an
 * error message and code, and a trafficLoaded flag. Each value is filled only through its setter,
 * so any property missing from the reply stays null, or false for trafficLoaded. Callers must
 * check errorMessage or errorCode themselves, since the class has no helper for that.
 */
package com.ixbenix.ctv.android.json;

public class FindRoutesResponse {
	private String matchedOriginAddress;
	private MatchedOriginPoint matchedOriginPoint;
	private String matchedDestinationAddress;
	private MatchedDestinationPoint matchedDestinationPoint;
	/**
	 * The candidate address arrays and the candidate distance arrays are separate fields. The
	 * class does not compare their lengths or pair their entries.
	 */
	private String[] candidateOriginAddresses;
	private String[] candidateDestinationAddresses;
	private double[] candidateOriginDistances;
	private double[] candidateDestinationDistances;
	private Routes[] routes;
	private String errorMessage;
	/**
	 * A primitive, so it reads false both when the reply says false and when the property is
	 * missing.
	 */
	private boolean trafficLoaded;
	private String errorCode;
	
	public String[] getCandidateDestinationAddresses() {
		return candidateDestinationAddresses;
	}
	public void setCandidateDestinationAddresses(
			String[] candidateDestinationAddresses) {
		this.candidateDestinationAddresses = candidateDestinationAddresses;
	}
	public void setCandidateDestinationDistances(
			double[] candidateDestinationDistances) {
		this.candidateDestinationDistances = candidateDestinationDistances;
	}
	public double[] getCandidateDestinationDistances() {
		return candidateDestinationDistances;
	}
	public String[] getCandidateOriginAddresses() {
		return candidateOriginAddresses;
	}
	public void setCandidateOriginAddresses(String[] candidateOriginAddresses) {
		this.candidateOriginAddresses = candidateOriginAddresses;
	}
	public void setCandidateOriginDistances(double[] candidateOriginDistances) {
		this.candidateOriginDistances = candidateOriginDistances;
	}
	public double[] getCandidateOriginDistances() {
		return candidateOriginDistances;
	}

	/**
	 * The errorCode setter and getter use the name errorCode. The parameter is prefixed with an
	 * underscore only to avoid shadowing the field.
	 */
	public String getErrorCode () {
		return errorCode;
	}
	
	public void setErrorCode (String _errorCode) {
		errorCode = _errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getMatchedDestinationAddress() {
		return matchedDestinationAddress;
	}
	public void setMatchedDestinationAddress(String matchedDestinationAddress) {
		this.matchedDestinationAddress = matchedDestinationAddress;
	}
	public String getMatchedOriginAddress() {
		return matchedOriginAddress;
	}
	public void setMatchedOriginAddress(String matchedOriginAddress) {
		this.matchedOriginAddress = matchedOriginAddress;
	}
	public Routes[] getRoutes() {
		return routes;
	}
	public void setRoutes(Routes[] routes) {
		this.routes = routes;
	}
	
	/**
	 * A boolean getter with a get prefix rather than is. Bean-based mappers still read it as the
	 * trafficLoaded property.
	 */
	public boolean getTrafficLoaded() {
		return trafficLoaded;
	}
	
	public void setTrafficLoaded(boolean _trafficLoaded) {
		trafficLoaded = _trafficLoaded;
	}
	
	public void setMatchedDestinationPoint(
			MatchedDestinationPoint matchedDestinationPoint) {
		this.matchedDestinationPoint = matchedDestinationPoint;
	}
	public MatchedDestinationPoint getMatchedDestinationPoint() {
		return matchedDestinationPoint;
	}
	public void setMatchedOriginPoint(MatchedOriginPoint matchedOriginPoint) {
		this.matchedOriginPoint = matchedOriginPoint;
	}
	public MatchedOriginPoint getMatchedOriginPoint() {
		return matchedOriginPoint;
	}
	
}
