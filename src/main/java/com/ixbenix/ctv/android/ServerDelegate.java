/*
 * Builds each request the app sends to its servers, serializes it to JSON with JSONSerializer,
 * posts it through InternetUtilities and, where a reply is expected, parses it back into a
 * response type. Every method is static and stateless here; device ID, app version and route time
 * come from TAContext, endpoint URLs and retry counts from TAConfigurations, and position and
 * profile state from CurrentPosition and TARoutes. Many requests carry a route ID built as the
 * hashed device ID, a pipe and the route time. Some uploads run on a new background thread and
 * only log failures, while the traffic calls take played-ad IDs out of TAAlerts and put them back
 * if the post throws.
 */
package com.ixbenix.ctv.android;

import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.ixbenix.ctv.android.json.AddRouteProfileRequest;
import com.ixbenix.ctv.android.json.AddRouteProfileResponse;
import com.ixbenix.ctv.android.json.AddUserInfoRequest;
import com.ixbenix.ctv.android.json.AppConfigRequest;
import com.ixbenix.ctv.android.json.AppConfigResponse;
import com.ixbenix.ctv.android.json.DeleteRouteProfileRequest;
import com.ixbenix.ctv.android.json.EditRouteProfileRequest;
import com.ixbenix.ctv.android.json.EditRouteProfileResponse;
import com.ixbenix.ctv.android.json.FindRoutesRequest;
import com.ixbenix.ctv.android.json.FindRoutesResponse;
import com.ixbenix.ctv.android.json.GetPoisRequest;
import com.ixbenix.ctv.android.json.GetRouteProfilesResponse;
import com.ixbenix.ctv.android.json.JSONSerializer;
import com.ixbenix.ctv.android.json.MajorHwyTrafficRequest;
import com.ixbenix.ctv.android.json.MasterOptionsRequest;
import com.ixbenix.ctv.android.json.MasterOptionsResponse;
import com.ixbenix.ctv.android.json.NotificationData;
import com.ixbenix.ctv.android.json.NotificationsRequest;
import com.ixbenix.ctv.android.json.PlayedAdRequest;
import com.ixbenix.ctv.android.json.PoisRequest;
import com.ixbenix.ctv.android.json.PoisResponse;
import com.ixbenix.ctv.android.json.PostRouteDataRequest;
import com.ixbenix.ctv.android.json.PostTrackAdClick;
import com.ixbenix.ctv.android.json.PostVoiceRecordingRequest;
import com.ixbenix.ctv.android.json.ProfilePoints;
import com.ixbenix.ctv.android.json.SubmitUserAction;
import com.ixbenix.ctv.android.json.TrackEventRequest;
import com.ixbenix.ctv.android.json.TrafficRequest;
import com.ixbenix.ctv.android.json.UserCallRequest;
import com.ixbenix.ctv.android.json.UserRegisteredStatusRequest;
import com.ixbenix.ctv.android.json.UserRegisteredStatusResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ServerDelegate {
	private static final boolean LOG_REQUESTS = false;
	
	/**
	 * Sends app version, hashed device ID and the given position to the URL in
	 * "config_server_url", retrying as many times as "Re-entrys" allows. An empty reply raises
	 * TAException rather than being parsed.
	 */
	public static AppConfigResponse getParameterFromServer(double lat, double lon) throws TAException
	{	
		int tries = TAConfigurations.getConfigurations().getInt("Re-entrys");
		AppConfigRequest configRequest = new AppConfigRequest();
		AppConfigRequest.GetAppConfigRequest getRequest = configRequest.getGet_app_config_request();
		getRequest.setApp_version(TAContext.getAppVersion());
		getRequest.setPhone_id(TAContext.getHashedDeviceID());
		getRequest.setLatitude(lat);
		getRequest.setLongitude(lon);
		String requestString = JSONSerializer.writeObject(configRequest);
		Log.i(TAContext.LOG_TAG,"get_app_config: " + requestString);
		String responseString = InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("config_server_url"), requestString, tries);
		if (responseString.equals(""))
			throw new TAException("Configurations retrieved from server is Empty." );
		return (AppConfigResponse) JSONSerializer.readObject(responseString, AppConfigResponse.class);
	}
	
	public static UserRegisteredStatusResponse getUserRegisteredStatusFromServer() throws TAException
	{	
		int tries = TAConfigurations.getConfigurations().getInt("Re-entrys");
		UserRegisteredStatusRequest configRequest = new UserRegisteredStatusRequest();
		UserRegisteredStatusRequest.GetUserRegisteredStatusRequest getRequest = configRequest.getGet_user_registered_status_request();
		getRequest.setApp_version(TAContext.getAppVersion());
		getRequest.setPhone_id(TAContext.getHashedDeviceID());
		String requestString = JSONSerializer.writeObject(configRequest);
		// The JSON goes out as a form-style value under the USER_STATUS key, to a page name
		// appended to "surveyBaseURL".
		String responseString = InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("surveyBaseURL") + "GetUserRegisteredStatus.htm", "USER_STATUS=" + requestString, tries);
		if (responseString.equals(""))
			throw new TAException("UserRegisteredStatusResponse retrieved from server is Empty." );
		return (UserRegisteredStatusResponse) JSONSerializer.readObject(responseString, UserRegisteredStatusResponse.class);
	}
	
	/**
	 * Only one address side is swapped for coordinates, chosen by isReverse. Forward: a non-empty
	 * origin address is sent as is, otherwise the origin lat/log are sent; the destination is
	 * always sent as an address. Reverse: a non-empty destination address is sent, otherwise
	 * originLat/originLog fill the destination coordinates, and the origin address is always sent.
	 * For example, isReverse true with an empty destination sends d_lat/d_log equal to the passed
	 * origin values.
	 */
	public static FindRoutesResponse getRouteFinderResponseFromServer(String routeId, String originAddress,boolean isReverse, String originLat, String originLog, String destinationAddress, boolean supp_cands) throws TAException
	{	
		// The retry count here is fixed at two and does not come from "Re-entrys".
		int tries = 2;
		FindRoutesRequest request = new FindRoutesRequest();
		FindRoutesRequest.GetFindRoutesRequest getRequest = request.getFind_routes_request();
		// The current location is attached only when CurrentPosition has one; otherwise
		// cl_lat/cl_log stay unset.
		Point currentPoint=CurrentPosition.getCurrentPoint();
		
		getRequest.setApp_version(TAContext.getAppVersion());
		getRequest.setRoute_id(routeId);
		if(currentPoint!=null){
			getRequest.setCl_lat(currentPoint.getLat());
			getRequest.setCl_log(currentPoint.getLog());
		}
		if(isReverse)
		{
			if(!destinationAddress.equalsIgnoreCase(""))
				getRequest.setD_add(destinationAddress);
			else{
				getRequest.setD_lat(originLat);
				getRequest.setD_log(originLog);
			}
			getRequest.setO_add(originAddress);
			
		}else{
			
			if(!originAddress.equalsIgnoreCase(""))
				getRequest.setO_add(originAddress);
			else{
				getRequest.setO_lat(originLat);
				getRequest.setO_log(originLog);
			}
			getRequest.setD_add(destinationAddress);
		}
		getRequest.setSupp_cands(supp_cands);
		String requestString = JSONSerializer.writeObject(request);
		String responseString = InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("routeFinderURL"), "find_routes_request="+requestString, tries);
		if (responseString.equals(""))
			throw new TAException("FindRoutesResponse retrieved from server is Empty." );
		return (FindRoutesResponse) JSONSerializer.readObject(responseString, FindRoutesResponse.class);
	}
	
	/**
	 * Same request with supp_cands set to true.
	 */
	public static FindRoutesResponse getRouteFinderResponseFromServer(String routeId, String originAddress, boolean isReverse, String originLat, String originLog, String destinationAddress) throws TAException
	{
		return getRouteFinderResponseFromServer(routeId, originAddress, isReverse, originLat, originLog, destinationAddress, true);
	}
	
	/**
	 * Posts a button action under the USER_ACTION key. The server reply is not read, so this
	 * returns normally whatever the server answers, as long as postRequest does not throw.
	 */
	public static void submitUserActionToServer(String buttonname,String notinterestedreason) throws TAException
	{	
		int tries = TAConfigurations.getConfigurations().getInt("Re-entrys");
		SubmitUserAction configRequest = new SubmitUserAction();
		SubmitUserAction.SubmitUserActionRequest submitRequest = configRequest.getSubmit_user_action_request();
		submitRequest.setApp_version(TAContext.getAppVersion());
		submitRequest.setPhone_id(TAContext.getHashedDeviceID());
		submitRequest.setButtonname(buttonname);
		// A null reason leaves the field unset, so it is left out of the request instead of being
		// sent as null.
		if(notinterestedreason!=null)
			submitRequest.setNotinterestedreason(notinterestedreason);
		String requestString = JSONSerializer.writeObject(configRequest);
		InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("surveyBaseURL") + "PostUserActionRequest.htm", "USER_ACTION="+requestString , tries);
	}
	
	/**
	 * Sends the shared Utilities.ui_events list with a single try; how that list is filled or
	 * cleared happens outside this method.
	 */
	public static void sendClickStreamEventsToServer() throws TAException
	{
		TrackEventRequest request=new TrackEventRequest();
		request.setRoute_id(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		request.setApp_version(TAContext.getAppVersion());
		request.setUi_events(Utilities.ui_events);
		String requestString = JSONSerializer.writeObject(request);
		InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("ClickStreamURL"), requestString, 1);
	}

	public static MasterOptionsResponse getMasterOptionsResponseFromServer(String optiontype) throws TAException {
		int tries = TAConfigurations.getConfigurations().getInt("Re-entrys");
		MasterOptionsRequest configRequest = new MasterOptionsRequest();
		MasterOptionsRequest.GetMasterOptionsRequest getRequest = configRequest.getGet_master_options_request();
		getRequest.setApp_version(TAContext.getAppVersion());
		getRequest.setPhone_id(TAContext.getHashedDeviceID());
		getRequest.setOptiontype(optiontype);
		String requestString = JSONSerializer.writeObject(configRequest);
		String responseString = InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("surveyBaseURL") + "GetMasterOptionRequest.htm", "MASTER_OPTION=" + requestString, tries);
		if (responseString.equals(""))
			throw new TAException("MasterOptionsResponse retrieved from server is Empty." );
		return (MasterOptionsResponse) JSONSerializer.readObject(responseString, MasterOptionsResponse.class);
	}
	/********************* POST PLAYED AD **********************/
	public static void postPlayAdRequest(String mp3Name, String pngName) throws TAException
	{
		TAConfigurations configurations = TAConfigurations.getConfigurations();
		PlayedAdRequest request = new PlayedAdRequest();
		PlayedAdRequest.Inner inner = request.getPlayed_ad_request();
		
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		inner.setLatitude(configurations.getDouble("LastLat"));
		inner.setLongitude(configurations.getDouble("LastLon"));
		// Null or empty names are left out of the request.
		if(mp3Name!=null && ! mp3Name.equals(""))
			inner.setMp3(mp3Name);
		if(pngName!=null && ! pngName.equals(""))
			inner.setPng(pngName);
		
		final String jsonRequest = JSONSerializer.writeObject(request);
		new Thread(new Runnable(){
			public void run(){
				try{
					// The base "Url" is read when the thread runs, not when the request is built.
					InternetUtilities.postData(TAConfigurations.getConfigurations().getString("Url") + "played_ad", "played_ad_request="+jsonRequest
							);
				}catch(Throwable t){ 
					Log.e(TAContext.LOG_TAG, "Error sending played Ad", t);
				}
			}
		}).start();
	}	
	
	public static void addUserInfo(String email_or_twitter_username) throws TAException{
		AddUserInfoRequest req = new AddUserInfoRequest();
		AddUserInfoRequest.AUIR auir = req.getAdd_user_info_request();
		auir.setDevice_id(TAContext.getHashedDeviceID());		
		if(email_or_twitter_username.contains("@"))
			auir.setEmail(email_or_twitter_username);
		else
			auir.setTwitter_username(email_or_twitter_username);
		String requestString = "add_user_info_request="+JSONSerializer.writeObject(req);
		TAConfigurations configs = TAConfigurations.getConfigurations();
		InternetUtilities.postData(configs.getString("Url") + "add_user_info", requestString,configs.getInt("Re-entrys"));
		// Reached only when postData returns without throwing, so the stored registered flag is
		// set after a completed post.
		TAConfigurations.getConfigurations().setString("isRegistered", "true");
	}
/**
 * Sends the given Facebook profile fields with the hashed device ID and, like the other overload,
 * marks the user as registered once the post returns.
 */
public static void addUserInfo(	String facebook_id, String facebook_email, String facebook_name, String facebook_first_name, String facebook_last_name,
								String facebook_link, String facebook_username, String facebook_gender, String facebook_locale) throws TAException
	{
		AddUserInfoRequest req = new AddUserInfoRequest();
		AddUserInfoRequest.AUIR auir = req.getAdd_user_info_request();
		
		auir.setDevice_id(TAContext.getHashedDeviceID());		
		auir.setFacebook_email(facebook_email);
		auir.setFacebook_first_name(facebook_first_name);
		auir.setFacebook_gender(facebook_gender);
		auir.setFacebook_id(facebook_id);
		auir.setFacebook_last_name(facebook_last_name);
		auir.setFacebook_link(facebook_link);
		auir.setFacebook_locale(facebook_locale);
		auir.setFacebook_name(facebook_name);
		auir.setFacebook_username(facebook_username);
		String requestString = "add_user_info_request="+JSONSerializer.writeObject(req);
		TAConfigurations configs = TAConfigurations.getConfigurations();
		InternetUtilities.postData(configs.getString("Url") + "add_user_info", requestString,configs.getInt("Re-entrys"));
		TAConfigurations.getConfigurations().setString("isRegistered", "true");
	}
	/*********************Gps Points************************/
	public static void postRouteData(GPSPoint [] _gpsBuffer) throws TAException{
		PostRouteDataRequest routeData = new PostRouteDataRequest();
		PostRouteDataRequest.Inner inner  = routeData.getRoute_data();
		inner.setRoute_id(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		inner.setApp_version(TAContext.getAppVersion());
		
		PostRouteDataRequest.Point[] points = new PostRouteDataRequest.Point [_gpsBuffer.length];
		inner.setPoints(points);
		for(int i=0;i<points.length;i++){
			points[i]= new PostRouteDataRequest.Point();
			points[i].setLat(_gpsBuffer[i].getPoint().getLat());
			points[i].setLog(_gpsBuffer[i].getPoint().getLog());
			points[i].setTimestamp(_gpsBuffer[i].getTimeStamp());
			points[i].setAccuracy(_gpsBuffer[i].getAccuracy());
			points[i].setSpeed(_gpsBuffer[i].getSpeed());
		}
			final String gpsString = JSONSerializer.writeObject(routeData);
			// A null serialization result skips the upload entirely.
			if(gpsString!=null){
				Thread uploadGPSDataThread=new Thread( ){
				@Override
				public void run(){
					try{
						InternetUtilities.postData(TAConfigurations.getConfigurations().getString("Url") + "post_route_data", "route_data="+gpsString);
					}catch(Throwable t){ 
						Log.e(TAContext.LOG_TAG, "post_route_data failed", t);
					}	
				}
			};
			uploadGPSDataThread.start();
			}
	}
	/**
	 * Builds a get_traffic request from the position, optional gas-price option, running profile
	 * and alert IDs, and returns the raw reply string from one try. Played-ad IDs are taken out of
	 * TAAlerts before sending. If the post throws, each ID is added back to both the played-ad and
	 * played lists before the exception is rethrown, so it can be reported again on a later call.
	 */
	public static String getTraffic(double lat,double log) throws Throwable
	{
		TrafficRequest request = new TrafficRequest();
		TrafficRequest.Inner inner = request.getGet_traffic_request();
		inner.setRoute_id(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		inner.setApp_version(TAContext.getAppVersion());
		inner.setLat(lat);
		inner.setLog(log);
		// The options array is added only when "EnableGasPrice" is set; its single entry then
		// carries the separate "isGasPriceEnabled" value.
		if(TAConfigurations.getConfigurations().getBoolean("EnableGasPrice")){
			TrafficRequest.Options options[] = new TrafficRequest.Options[]{request.new Options()};
			options[0].setGas_prices(TAConfigurations.getConfigurations().getBoolean("isGasPriceEnabled"));
			inner.setOptions(options);
		}
		if(TARoutes.isProfileRunning()){
			inner.setProfile_id(TARoutes.getRunningProfileID());
			try{
				// Any exception while reading the route points is caught below and replaced by a
				// single (-1,-1) point, so the request is still sent with a profile_points value.
				if(!TARoutes._isFavoriteRouteRunning && TARoutes.isRunningProfileNeedPoints()){  //only a profile that needs its points, not a favorite route
						GeoPoint[] gp = TARoutes.getCurrentRoute().getPointsAsGeoPoints();
						ProfilePoints[] pp = new ProfilePoints [gp.length];
						for(int i =0;i<pp.length;i++){
							// Coordinates are converted from microdegrees, e.g. 40712800 becomes
							// 40.7128. A point with a zero latitude or longitude is skipped and
							// its slot stays null, so the array keeps its full length.
							if(gp[i].getLatitudeE6()/1E6!=0 && gp[i].getLongitudeE6()/1E6!=0)
								pp[i] = new ProfilePoints(gp[i].getLatitudeE6()/1E6,gp[i].getLongitudeE6()/1E6);
						}
					inner.setProfile_points(pp);
				}
			}catch(Exception e){
				ProfilePoints[] pp= {new ProfilePoints(-1,-1)};
				inner.setProfile_points(pp);
			}		
		}
		ArrayList<String> playedAdsIds =TAAlerts.getAndClearPlayedAdIdentifiers() ;
		if(playedAdsIds!=null){
			TrafficRequest.Alert[] alerts = new TrafficRequest.Alert[playedAdsIds.size()]; 
			for(int i =0;i<alerts.length;i++){
				alerts[i]=request.new Alert();
				alerts[i].setAlert_identifier(playedAdsIds.get(i));
			}
			inner.setPlayed_alerts(alerts);
		}
		
		// All played alerts are sent as well, as plain IDs in a separate field from the played-ad
		// identifiers.
		ArrayList<String> playedIds =TAAlerts.getAllPlayedAlerts() ;
		if(playedIds!=null){
			TrafficRequest.PlayedAlert[] alerts = new TrafficRequest.PlayedAlert[playedIds.size()]; 
			for(int i =0;i<alerts.length;i++){
				alerts[i]=request.new PlayedAlert();
				alerts[i].setId(playedIds.get(i));
			}
			inner.setAll_played_alerts(alerts);
		}
		String requestString = JSONSerializer.writeObject(request);
		try{
			return InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("Url") + "get_traffic", requestString,1);
		}catch(Throwable tae){
			if(playedAdsIds!=null){
				for(String id:playedAdsIds){
					TAAlerts.addPlayedAdIdentifier(id);
					TAAlerts.addPlayedId(id);
				}
			}
			throw(tae); //reissue the exception
		}
		
	}
	
	/**
	 * Same flow as getTraffic, posted to get_voice_traffic, but with no gas-price options or
	 * profile points. It adds the recognized search phrases as ordered queries.
	 */
	public static String getTrafficFromSearch(double lat, double log,ArrayList<String> results) throws Throwable{
		TrafficRequest request = new TrafficRequest();
		TrafficRequest.Inner inner= request.getGet_traffic_request();
		inner.setRoute_id(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		inner.setApp_version(TAContext.getAppVersion());
		inner.setLat(lat);
		inner.setLog(log);
		if(TARoutes.isProfileRunning()){
			inner.setProfile_id(TARoutes.getRunningProfileID());
		}
		ArrayList<String> playedAdsIds =TAAlerts.getAndClearPlayedAdIdentifiers() ;
		if(playedAdsIds!=null){
			TrafficRequest.Alert[] alerts = new TrafficRequest.Alert[playedAdsIds.size()]; 
			for(int i =0;i<alerts.length;i++){
				alerts[i]=request.new Alert();
				alerts[i].setAlert_identifier(playedAdsIds.get(i));
			}
			inner.setPlayed_alerts(alerts);
		}
		ArrayList<String> playedIds =TAAlerts.getAllPlayedAlerts() ;
		if(playedIds!=null){
			TrafficRequest.PlayedAlert[] alerts = new TrafficRequest.PlayedAlert[playedIds.size()]; 
			for(int i =0;i<alerts.length;i++){
				alerts[i]=request.new PlayedAlert();
				alerts[i].setId(playedIds.get(i));
			}
			inner.setAll_played_alerts(alerts);
		}
		if(results!=null){
			int size;
			// Caps the queries at "VoiceSearchMaxResults" and keeps the first results in their
			// given order. For example, seven results with a cap of five send five queries,
			// numbered 0 to 4.
			if(results.size()>=TAConfigurations.getConfigurations().getInt("VoiceSearchMaxResults"))
				size = 	TAConfigurations.getConfigurations().getInt("VoiceSearchMaxResults");	
			else
				size = results.size();
				TrafficRequest.Query[] querys = new TrafficRequest.Query[size];
				for(int i =0;i<querys.length;i++){
					querys[i]=request.new Query();
					querys[i].setText(results.get(i));
					querys[i].setOrder(i);
				}
			inner.setQ(querys);
		}
		
		String requestString = JSONSerializer.writeObject(request);
		try{
			return InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("Url") + "get_voice_traffic", requestString,1);
		}catch(Throwable tae){
			if(playedAdsIds!=null){
				for(String id:playedAdsIds){
					TAAlerts.addPlayedAdIdentifier(id);
					TAAlerts.addPlayedId(id);
				}
			}
			throw(tae); //reissue the exception
		}
	}
	
	/**
	 * An alternative route keeps its given ID and hidden flag. Any other route gets the hashed
	 * device ID and a pipe prefixed to its ID and is never hidden.
	 */
	public static AddRouteProfileResponse addProfile(String name, String routeID,boolean isAltRoute, boolean hidden) throws TAException{
		AddRouteProfileRequest request = new AddRouteProfileRequest();
		AddRouteProfileRequest.Inner inner = request.getAdd_route_profile_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		inner.setName(name);
		if(isAltRoute){
			inner.setRoute_id(routeID);
			inner.setHidden(hidden);
		}else{
			inner.setRoute_id(TAContext.getHashedDeviceID()+"|"+routeID);
			inner.setHidden(false);
		}
		String requestString = "add_route_profile_request="+JSONSerializer.writeObject(request);
		
		TAConfigurations configs = TAConfigurations.getConfigurations();
		
		// The replacements run over the whole serialized body, so every "%" or "&" anywhere in it
		// is changed. For example, a name "Home & Work" is sent as "Home and Work".
		requestString = requestString.replaceAll("%", "-");
		requestString = requestString.replaceAll("&", "and");
		
		String responseString = InternetUtilities.postRequest(configs.getString("Url") + "add_profile", requestString,configs.getInt("Re-entrys"));
		// Only a null reply is rejected here; an empty one goes on to the parser.
		if(responseString==null)
			throw new TAException("Null ResponseString: " + requestString+"  |  "+ responseString);
		AddRouteProfileResponse response=(AddRouteProfileResponse) JSONSerializer.readObject(responseString, AddRouteProfileResponse.class);
		Date d= new Date();
		// Stores the creation time in milliseconds under the new profile's ID, and flags the route
		// list so it is refreshed.
		TAConfigurations.getConfigurations().setString(response.getProfile_Id(), Long.toString(d.getTime()));
		TARoutes._needUpdateRouteList = true;
		return response;
	}
	
	/**
	 * Asks for all profiles, since only_favorites is sent as the string "false". It throws on a
	 * null or empty reply and otherwise returns the parsed profile array.
	 */
	public static RouteProfile[] getRoutesProfiles() throws TAException{
		GetPoisRequest request = new GetPoisRequest();
		GetPoisRequest.Inner inner = request.getGet_route_profiles_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		inner.setOnly_favorites("false");
		String requestString = "get_route_profiles_request="+JSONSerializer.writeObject(request);
		TAConfigurations configs = TAConfigurations.getConfigurations();
		String responseString = InternetUtilities.postRequest(configs.getString("Url") + "get_profiles", requestString,configs.getInt("Re-entrys"));
		if(responseString==null || "".equals(responseString)){
			throw new TAException("Error getting profiles!");
		}
		GetRouteProfilesResponse response=(GetRouteProfilesResponse) JSONSerializer.readObject(responseString, GetRouteProfilesResponse.class);
		return response.getProfiles();
	}
	
	/**
	 * Fire-and-check delete: the reply is ignored, so only an exception from postRequest signals
	 * failure.
	 */
	public static void removeProfile(String profile_id) throws TAException{
		DeleteRouteProfileRequest request = new DeleteRouteProfileRequest();
		DeleteRouteProfileRequest.Inner inner = request.getDelete_route_profiles_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		inner.setProfile_id(profile_id);
		String requestString = "delete_route_profiles_request="+JSONSerializer.writeObject(request);
		TAConfigurations configs = TAConfigurations.getConfigurations();
		InternetUtilities.postRequest(configs.getString("Url") + "delete_profile", requestString,configs.getInt("Re-entrys"));
	}
	
	/**
	 * Sends the new name for the given profile ID and returns the parsed reply. A null reply
	 * raises TAException.
	 */
	public static EditRouteProfileResponse renameProfile(String _newName, String _profileID) throws TAException{
		EditRouteProfileRequest request = new EditRouteProfileRequest();
		EditRouteProfileRequest.Inner inner = request.getEdit_route_profile_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		inner.setNew_name(_newName);
		inner.setProfile_id(_profileID);
		String requestString = "edit_route_profile_request="+JSONSerializer.writeObject(request);
		TAConfigurations configs = TAConfigurations.getConfigurations();
		String responseString = InternetUtilities.postRequest(configs.getString("Url") + "edit_profile", requestString,configs.getInt("Re-entrys"));
		if(responseString==null)
			throw new TAException("Null ResponseString: " + requestString+"  |  "+ responseString);
		return (EditRouteProfileResponse) JSONSerializer.readObject(responseString, EditRouteProfileResponse.class);
	}
	
	public static void postUserCallRequest(int reportId, String extraInfo) throws TAException {
		UserCallRequest request = new UserCallRequest();
		UserCallRequest.Inner inner = request.getUser_call_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		Point currentPoint=CurrentPosition.getCurrentPoint();
		// Without a current point, both coordinates are sent as -1.
		inner.setLat((currentPoint==null)?-1:currentPoint.getLat());
		inner.setLog((currentPoint==null)?-1:currentPoint.getLog());
		
		String userEmail = TAConfigurations.getConfigurations().getString("UserEmail");
		// An empty stored email is left out of the report.
		if (!userEmail.equals("")) {
			inner.setEmail(userEmail);
		}
		inner.setRoute_id(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());

		
		inner.setRep_id(reportId);
		
		// Played-ad IDs are taken out of TAAlerts here and are not restored if the background post
		// later fails.
		ArrayList<String> playedAdsIds =TAAlerts.getAndClearPlayedAdIdentifiers() ;
		if(playedAdsIds!=null){
			UserCallRequest.Alert[] alerts = new UserCallRequest.Alert[playedAdsIds.size()]; 
			for(int i =0;i<alerts.length;i++){
				alerts[i]=request.new Alert();
				alerts[i].setAlert_identifier(playedAdsIds.get(i));
			}
			inner.setPlayed_alerts(alerts);
		}
		
		// The body is built on the caller's thread; the post runs on a new thread, and its errors
		// are only logged.
		final String jsonRequest = "user_call_request="+JSONSerializer.writeObject(request);
		new Thread(new Runnable(){
			public void run(){
				try{
					InternetUtilities.postData(TAConfigurations.getConfigurations().getString("Url") + "report_from_user", jsonRequest
							);
				}catch(Throwable t){ 
					Log.e(TAContext.LOG_TAG, "Error sending user call request", t);
				}
			}
		}).start();
	}
	
	/**
	 * Reads notification schedules through the shared data_api endpoint. A null or empty reply
	 * returns null instead of an empty array, so callers must check for null.
	 */
	public static NotificationData[] readNotificationsResponse() throws TAException{
		NotificationsRequest request = new NotificationsRequest();			
		request.setAction("read");		
		request.setType("NotificationSchedule");
		request.setAppVersion(TAContext.getAppVersion());
		request.setRouteId(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		request.setDeviceId(TAContext.getHashedDeviceID());
		String jsonRequest = JSONSerializer.writeObject(request);
		String responseString = InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("Url") + "data_api", jsonRequest);
		NotificationData[] res = null;
		if(responseString !=null && !responseString.equals(""))
			res = (NotificationData[]) JSONSerializer.readObject(responseString, NotificationData[].class);
		return res;
	}
	
	public static void createNotificationsRequest(NotificationData notification) throws TAException{
		NotificationsRequest request = new NotificationsRequest();			
		request.setAction("create");		
		request.setType("NotificationSchedule");
		request.setAppVersion(TAContext.getAppVersion());
		request.setRouteId(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		request.setDeviceId(TAContext.getHashedDeviceID());
		request.setData(notification);
		// The same data_api endpoint is used for create, update and delete; only the action string
		// differs.
		final String jsonRequest = JSONSerializer.writeObject(request);
		// Network errors are logged and rethrown, so callers learn that the create failed.
		try{
			InternetUtilities.postData(TAConfigurations.getConfigurations().getString("Url") + "data_api", jsonRequest
			);
		}catch(Throwable t){ 
			Log.e(TAContext.LOG_TAG, "Error notification request", t);
			throw new TAException("Error creating notification!", t);
		}
	}
	
	public static void updateNotificationRequest(NotificationData notification) throws TAException{
		NotificationsRequest request = new NotificationsRequest();			
		request.setAction("update");		
		request.setType("NotificationSchedule");
		request.setAppVersion(TAContext.getAppVersion());
		request.setRouteId(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		request.setDeviceId(TAContext.getHashedDeviceID());
		request.setData(notification);
		final String jsonRequest = JSONSerializer.writeObject(request);
		// Errors are logged and rethrown, so callers learn that the update failed.
		try{
			InternetUtilities.postData(TAConfigurations.getConfigurations().getString("Url") + "data_api", jsonRequest
			);
		}catch(Throwable t){ 
			Log.e(TAContext.LOG_TAG, "Error notification request", t);
			throw new TAException("Error updating notification!", t);
		}
	}
	
	/**
	 * Unlike create and update, a failed delete is only logged and the caller is not told.
	 */
	public static void deleteNotificationRequest(NotificationData notification) throws TAException{
		NotificationsRequest request = new NotificationsRequest();			
		request.setAction("delete");		
		request.setType("NotificationSchedule");
		request.setAppVersion(TAContext.getAppVersion());
		request.setRouteId(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		request.setDeviceId(TAContext.getHashedDeviceID());
		request.setData(notification);
		final String jsonRequest = JSONSerializer.writeObject(request);
		try{
			InternetUtilities.postData(TAConfigurations.getConfigurations().getString("Url") + "data_api", jsonRequest
		);
		}catch(Throwable t){ 
			Log.e(TAContext.LOG_TAG, "Error notification request", t);
		}
	}
	
	/**
	 * Sends the current position, or -1 for both coordinates when there is none, plus the running
	 * profile if any. Throws on a null or empty reply and otherwise parses it into PoisResponse.
	 */
	public static PoisResponse getPoisResponse() throws TAException {
		PoisRequest request = new PoisRequest();
		PoisRequest.GetPoisRequest inner = request.getGet_poi_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setDevice_id(TAContext.getHashedDeviceID());
		Point currentPoint=CurrentPosition.getCurrentPoint();
		inner.setLat((currentPoint==null)?-1:currentPoint.getLat());
		inner.setLog((currentPoint==null)?-1:currentPoint.getLog());
		inner.setRoute_id(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		if (TARoutes.isProfileRunning()) {
			inner.setProfile_id(TARoutes.getRunningProfileID());
		}
		String requestString = "get_poi_request=" + JSONSerializer.writeObject(request);
		String responseString = InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("Url") + "get_pois", requestString);
		if(responseString==null || "".equals(responseString)){
			throw new TAException("Error getting profiles!");
		}
		return (PoisResponse) JSONSerializer.readObject(responseString, PoisResponse.class);
	}
	
	/**
	 * Uploads the recording file as a multipart request whose fields come from the inner request.
	 * The position is the current GPS fix when CurrentPosition is valid and -1/-1 otherwise.
	 */
	public static void postVoiceRecording(String fileName) throws TAException {
		PostVoiceRecordingRequest request = new PostVoiceRecordingRequest();
		PostVoiceRecordingRequest.Inner inner = request.getRequest();
		
		inner.setFilename(fileName);
		inner.setDeviceId(TAContext.getHashedDeviceID());
		inner.setType("VoiceReport");
				
		if (CurrentPosition.isValid()) {
			inner.setLatitude(CurrentPosition.getCurrentGPSPoint().getPoint().getLat());
			inner.setLongitude(CurrentPosition.getCurrentGPSPoint().getPoint().getLog());
		} else {
			inner.setLatitude(-1);
			inner.setLongitude(-1);
		}
		
		inner.setApp_version(TAContext.getAppVersion());
		inner.setRouteid(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
		
		//TO-DO get real id
		inner.setReportid(1);

		JSONSerializer.writeObject(request);
		
		// An IOException from the upload is printed and rethrown, so callers learn of it.
		try {
			File file = new File(fileName);
			InternetUtilities.sendMultipartViaHttp(TAConfigurations.getConfigurations().getString("Url")+"uploadReportTrafficAudio", file, inner);
		} catch (IOException e) {
			e.printStackTrace();
			throw new TAException("Error posting voice recording!", e);
		}
	}

    /**
     * Reports an ad click with route, optional running profile, device, icon and position, using
     * -1/-1 when the position is invalid. The reply is ignored.
     */
    public static void postTrackAdClick(String id, String icon, String url) throws TAException{
        PostTrackAdClick request = new PostTrackAdClick();
        PostTrackAdClick.Inner inner = request.getTrack_ad_click_request();
        inner.setId(id);
        inner.setRoute_id(TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime());
        if (TARoutes.isProfileRunning()) {
            inner.setProfile_id(TARoutes.getRunningProfileID());
        }
        inner.setDevice_id(TAContext.getHashedDeviceID());
        inner.setApp_version(TAContext.getAppVersion());
        inner.setIcon(icon);
        if (CurrentPosition.isValid()) {
            inner.setLat(CurrentPosition.getCurrentGPSPoint().getPoint().getLat());
            inner.setLog(CurrentPosition.getCurrentGPSPoint().getPoint().getLog());
        } else {
            inner.setLat(-1);
            inner.setLog(-1);
        }

        // Ampersands in the target URL are sent percent-encoded, so they stay part of this value
        // inside the form-style body.
        inner.setUrl((url.replaceAll("&","%26")));

        String requestString = "track_ad_click_request="+JSONSerializer.writeObject(request);
        InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("Url") + "track_ad_click", requestString);
      }

    /**
     * Sends only the app version and returns the raw reply string unparsed, with retries from
     * "Re-entrys" and no check for an empty reply.
     */
    public static String getMajorHwyTraffic() throws TAException
    {
        int tries = TAConfigurations.getConfigurations().getInt("Re-entrys");
        MajorHwyTrafficRequest request = new MajorHwyTrafficRequest();
        request.getGet_major_hwy_traffic_request().setApp_version(TAContext.getAppVersion());

        String requestString = JSONSerializer.writeObject(request);
        return InternetUtilities.postRequest(TAConfigurations.getConfigurations().getString("Url")+"get_major_hwy_traffic", requestString, tries);
    }
}
