/*
 * Builds the JSON request bodies for the app's server calls. Each public static factory creates a
 * new RequestJson, puts its arguments under fixed key names and returns it, so the methods share
 * no state and need no call order. Optional fields are left out when a string is blank by
 * StringUtil.isBlank, when an int equals a sentinel such as -1 or 0, or when an object is null. A
 * JSONException is caught and printed rather than thrown, so the caller still gets an object
 * holding only the keys put before the failure.
 */
package com.fensano.zainar.net;

import com.fensano.zainar.net.pojo.IntId;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds no fields or constructors of its own, so each instance behaves as a plain JSONObject. The
 * factories return it typed as JSONObject, so callers see nothing beyond what JSONObject provides.
 */
public class RequestJson extends JSONObject {

	/**
	 * 搜索好友
	 */
	public static JSONObject getSearchUserJson(String userNameOrUsercellPhone) {
		// Every factory follows this pattern: new object, puts in order, catch-and-print, return.
		// The put order matters because a failing put stops the remaining ones.
		RequestJson json = new RequestJson();
		try {
			// The same "username" key carries either a user name or a phone number; the value is
			// passed through unchanged.
			json.put("username", userNameOrUsercellPhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 获取Token
	 */
	public static JSONObject getTokenJson(String MID,String V,String mType,int W,int H) {
		RequestJson json = new RequestJson();
		try {
			// JSON keys are case-sensitive, so "MID", "V", "Mtype", "W" and "H" must keep this
			// exact spelling. W and H go in as ints.
			json.put("MID", MID);
			json.put("V", V);
			json.put("Mtype",mType);
			json.put("W",W);
			json.put("H",H);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	

	/**
	 * 获取社群二维码
	 */
	
	public static JSONObject getGroupNumberJson(String groupNumber) {
		// Unlike most group requests, this key is "groupNumber", not "groupId".
		RequestJson json = new RequestJson();
		try {
			json.put("groupNumber", groupNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	
	/**
	 * 密码登录
	 * @param username 手机号
	 * @param pwd 密码
	 */
	public static JSONObject getLoginJson(String username,String pwd) {
		RequestJson json = new RequestJson();
		try {
			// The password goes in unchanged under "password"; nothing here hashes or alters it.
			json.put("username", username);
			json.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 退出社群
	 */
	 public static JSONObject getQuitGroupJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
				json.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//接受联系人请求
	 public static JSONObject getAcceptActivityContactAssignment( int IsAccepted ,int RequestId) {
			RequestJson json = new RequestJson();
			try {
					// RequestId is put before IsAccepted; both are plain ints with no sentinel, so
					// every value, including 0 or -1, is sent.
					json.put("RequestId", RequestId);
					json.put("IsAccepted", IsAccepted);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	
	 
	 //处理不同类型ValidationMessage
	 public static JSONObject getDealValidationMSG(int MsgType,int Id,int Option) {
			RequestJson json = new RequestJson();
			try {
					// All three ints are always sent. The meaning of MsgType and Option values is
					// defined by the caller and the server, not here.
					json.put("MsgType", MsgType);
					json.put("Id", Id);
					json.put("Option", Option);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	
	/**
	 * 邀请好友
	 */
	 public static JSONObject getInvitedFriendJson(String cellphone) {
		RequestJson json = new RequestJson();
		try {
				json.put("cellphone", cellphone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	 
	 /**
	 * 删除我的好友
	 */
	 public static JSONObject getDeleteMyFriendJson(int userId) {
		RequestJson json = new RequestJson();
		try {
			json.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	 
	 /**
	 * 接受group邀请
	 */
	 public static JSONObject getAcceptGroupInvitationJson(String groupId,int requestUserId) {
		RequestJson json = new RequestJson();
		try {
			// The group id is a String while requestUserId is an int, so they serialize as a JSON
			// string and a JSON number respectively.
			json.put("groupId", groupId);
			json.put("requestUserId", requestUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	 
	/**
	 * 获取验证码
	 */
	 public static JSONObject getVerificationCodeJson(String cellphone,int bussinessCode) {
		RequestJson json = new RequestJson();
		 try {
			 	json.put("cellphone", cellphone);
				// The key is sent exactly as spelled, "bussinessCode", because the server matches
				// keys literally.
				json.put("bussinessCode", bussinessCode);
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 return json;
	}

	 /**
	 * 认证手机号是否有效
	 */
	 public static JSONObject getVerifyCellPhoneJson(String cellphone) {
		RequestJson json = new RequestJson();
		try {
			json.put("cellphone", cellphone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	 
	 /**
	 * admin分页显示变化
	 */
	 public static JSONObject getAdminPagingRequestRecordsJson(String groupId,String startTime, String endTime, int pageCount) {
		RequestJson json = new RequestJson();
		try {
			json.put("groupId", groupId);
			// When StringUtil.isBlank reports a time blank, its key is omitted rather than sent
			// empty. With both times blank and pageCount 20, the body holds only groupId and
			// pageCount 20.
			if (!StringUtil.isBlank(startTime)) {
				json.put("startTime", startTime);
			}
			if (!StringUtil.isBlank(endTime)) {
				json.put("endTime", endTime);
			}
			json.put("pageCount", pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
		 
	}
	 
	 
	 //拉取对某个RequestID的响应
	public static JSONObject getResponsePagingJson(String RequestId ) {
			RequestJson json = new RequestJson();
			try {
				json.put("RequestId", RequestId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
	}

	/**
	 * Builds a body with the single key "groupId", lower-case g; compare the "GroupId" spelling
	 * used by the member-list requests below.
	 */
	public static JSONObject getStatusJson(String groupId ) {
			RequestJson json = new RequestJson();
			try {
				json.put("groupId", groupId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
	}
	
	/**
	 * 后台获取群名单
	 */
	public static JSONObject getPagingGroupMemberJson(String GroupId,int UserId ) {
		RequestJson json = new RequestJson();
		try {
			// This request uses capitalized "GroupId" and "UserId"; changing the case would
			// produce different keys.
			json.put("GroupId", GroupId);
			json.put("UserId", UserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;	
	}
	/**
	 * 查询全部公开及在线的群成员
	 */
	public static JSONObject getPagingAllOnpenedAndOnlineMemberJson(String GroupId ) {
			RequestJson json = new RequestJson();
			try {
				json.put("GroupId", GroupId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
	}
	/**
	 * 分页显示状态请求
	 */
	public static JSONObject getPagingHistoryJson(String groupId,String startTime, String endTime, int pageCount) {
			RequestJson json = new RequestJson();
			try {
				json.put("groupId", groupId);
				// Same optional-time rule as the admin paging request: blank times are left out
				// and pageCount is always present.
				if (!StringUtil.isBlank(startTime)) {
					json.put("startTime", startTime);
				}
				if (!StringUtil.isBlank(endTime)) {
					json.put("endTime", endTime);
				}
				json.put("pageCount", pageCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
			 
	}
	 
	 
	 /**
	 * 用户设置查询请求
	 */
	public static JSONObject getUserStatusOnlineSettingsJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
			json.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	 
	 /**
	 * 获取社群详细信息
	 */
	public static JSONObject getGroupDetailsJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
			json.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	 /**
	 * 申请加入社群
	 */
	public static JSONObject getApplyAddingAsGroupJson(String groupId,String reason) {
		RequestJson json = new RequestJson();
		try {
			json.put("groupId", groupId);
			// The reason is optional. A blank reason gives a body holding only groupId.
			if(!StringUtil.isBlank(reason)){
				json.put("reason", reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	 /**
	 * 获取未读消息记录数量
	 */
	public static JSONObject getUnreadGroupMessageCountJson(String groupId,int messagetype) {
		RequestJson json = new RequestJson();
		try {
			json.put("groupId", groupId);
			// The int parameter is sent under the camel-case key "messageType".
			json.put("messageType", messagetype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	

	
	
	 
	/**
	 * 注册
	 */
	public static JSONObject getRegistJson(String username ,String nickname ,String cellphone,String passwword,String photo) {
		RequestJson json = new RequestJson();
		try {
			json.put("username", username);
			json.put("nickname", nickname);
			json.put("cellphone", cellphone);
			// The password parameter is sent under the "password" key.
			json.put("password", passwword);
			// The photo is added only when not blank; the other four fields are always put, in
			// order, before it.
			if(!StringUtil.isBlank(photo))
			{
				json.put("photo", photo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	 }
	
	/***
	 * 
	 * 更新我的位置
	 */
	 public static JSONObject getUpdateMyLocationJson(int ActivityId,double Latitude,double Longitude,double Altitude,int ETA,double Distance ) {
			RequestJson json = new RequestJson();
			try {
				json.put("ActivityId",ActivityId);
				// org.json rejects NaN and infinite doubles with a JSONException. A NaN Latitude
				// would leave only ActivityId in the returned body, because the catch below
				// swallows the error.
				json.put("Latitude",Latitude);
				json.put("Longitude",Longitude);
				json.put("Altitude",Altitude);
				// -1 means "no ETA" and drops the key; any other value, including 0, is sent. With
				// ETA -1 the body holds ActivityId, Latitude, Longitude, Altitude and Distance.
				if(ETA!=-1)
				json.put("ETA", ETA);
				json.put("Distance",Distance);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	 
	 /**
	  * 获取用户活动
	  */
	public static JSONObject getActivitiesOfGroupJson(String groupId,int activityState,String startTime, String endTime, int pageCount) {
		RequestJson json = new RequestJson();
		try {
			// A blank groupId omits the key entirely, while activityState and pageCount are always
			// sent.
			if(!StringUtil.isBlank(groupId))
				json.put("groupId", groupId);
			json.put("activityState", activityState);
			if (!StringUtil.isBlank(startTime)) {
				json.put("startTime", startTime);
			}
			if (!StringUtil.isBlank(endTime)) {
				json.put("endTime", endTime);
			}
			json.put("pageCount", pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	 /**
	  *  通知消息列表
	  */
	public static JSONObject getNotificationJson(String startTime, String endTime, int pageCount) {
		RequestJson json = new RequestJson();
		try {
			// No group or user id is sent. With both times blank, the body holds only pageCount.
			if (!StringUtil.isBlank(startTime)) {
				json.put("startTime", startTime);
			}
			if (!StringUtil.isBlank(endTime)) {
				json.put("endTime", endTime);
			}
			json.put("pageCount", pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	 /**
	  * 应用反馈 -发送请求到服务器
	  */
	public static JSONObject postFeedback(String manufacturer, String model, String os,String osVersion,String appVersion,String feedbackContent) {
		RequestJson json = new RequestJson();
		try {
			// The device and app details go under capitalized keys, in this order, and each value
			// is passed through unchanged.
			json.put("Manufacturer", manufacturer);
			json.put("Model", model);
			json.put("OS", os);
			json.put("OSVersion", osVersion);
			json.put("AppVersion", appVersion);
			json.put("Content", feedbackContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	



	
	 /**
	  * 获取活动合影
	  */
	public static JSONObject getActivityAlbumJson(int ActivityId, int PageNum, int PageCount)
	{
		RequestJson json = new RequestJson();
		try {
			json.put("ActivityId", ActivityId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	 /**
	  * 上传照片
	  */
	public static JSONObject getUploadActivityPhotoJson(int ActivityId, String Photo)
	{
		RequestJson json = new RequestJson();
		try {
			json.put("ActivityId", ActivityId);
			json.put("Photo", Photo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	 /**
	  * 删除照片
	  */
	public static JSONObject getDeleteActivityPhotoJson(int ActivityId, List<Integer> PhotoIds)
	{
		RequestJson json = new RequestJson();
		try {
			json.put("ActivityId", ActivityId);
			// The id list is stored as the value of "PhotoIds" as given; this method does not
			// build a JSONArray from it.
			json.put("PhotoIds", PhotoIds);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	 /**
	  * 更新活动
	  */
	public static JSONObject getUpdateActivityJson(int activityId,String ActivityName,Integer AllDayEvent, String startTime, String endTime,String LocationDesc,double Latitude, double Longitude,double Altitude,int TolerantDistance,
			List<IntId> Contacts,String Poster)
	{
		RequestJson json = new RequestJson();
		try {
			json.put("ActivityId", activityId);
			// Only the fields a caller supplies are sent, so the same request can change one
			// field. The activity id is always present.
			if(!StringUtil.isBlank(ActivityName))
				json.put("ActivityName", ActivityName);
			// 0 means "unchanged" here, so a TolerantDistance of 0 can never be sent explicitly.
			if(TolerantDistance!=0)
				json.put("TolerantDistance", TolerantDistance);
			// AllDayEvent is a boxed Integer so that null can mean "not set". Any non-null value,
			// including 0, is sent.
			if(AllDayEvent!=null)
				json.put("AllDayEvent", AllDayEvent);
			if (!StringUtil.isBlank(startTime)) {
				json.put("StartTime", startTime);
			}
			if (!StringUtil.isBlank(endTime)) {
				json.put("EndTime", endTime);
			}
			// The three coordinates travel only together with a non-blank LocationDesc. With
			// LocationDesc blank, any Latitude, Longitude or Altitude passed in is dropped. With a
			// description, coordinates of 0.0 are still sent.
			if(!StringUtil.isBlank(LocationDesc))
			{
				json.put("Latitude", Latitude);
				json.put("Longitude",Longitude);
				json.put("Altitude",Altitude);
				json.put("LocationDesc",LocationDesc);
			}
			// A non-null list is always sent, even when empty; only null omits Contacts.
			if(Contacts!=null)
				json.put("Contacts",Contacts);
			if(!StringUtil.isBlank(Poster))
				json.put("Poster", Poster);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	

	 
	/**
	 * 更新用户信息
	 */
	public static JSONObject getUpdateUserInfoJson(String nickname,String photo) {
		RequestJson json = new RequestJson();
		try {
			// Both fields are optional. If both are blank, the returned object is empty.
			if(!StringUtil.isBlank(nickname)){
			json.put("nickname", nickname);}
			if(!StringUtil.isBlank(photo)){
				json.put("photo", photo);}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}
	


	 /**
	  * 拉取活动所有参与者状态updates
	  */
	public static JSONObject getAllParticipantStatusJson(int activityId) {
		RequestJson json = new RequestJson();
		try {
			json.put("ActivityId", activityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}
	/**
	  * 拉取活动所有未到达用户的更新
	  */
	public static JSONObject getAllNotArrivedUpdateJson(int activityId) {
		RequestJson json = new RequestJson();
		try {
			json.put("ActivityId", activityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}
	

	 /**
	  * 拉取活动所关联的社群详情
	  */
	public static JSONObject getActivityGroupDetailJson(String groupId,int activityId) {
		RequestJson json = new RequestJson();
		try {
			// Capitalized "GroupId" and "ActivityId" are used here, unlike "groupId" in the group
			// requests.
			json.put("GroupId", groupId);
			json.put("ActivityId", activityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}
	
	 /**
	  * 解散已经加入的群
	  */
	public static JSONObject getDismissGroupJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
				json.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}
	

	 /**
	  * 查询是否可以退出群
	  */
	public static JSONObject getCheckForQuitGroupJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
				json.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}
	
	

	 /**
	  * 转移群组拥有人权限 
	  */
	public static JSONObject getTransferGroupJson(String groupId,int userId) {
		RequestJson json = new RequestJson();
		try {
				json.put("groupId", groupId);
				json.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * 公开群的详情
	 */
	public static JSONObject getPartyGroupDetailJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
			json.put("GroupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}
	
	public static JSONObject postPublishPhonenoJson(String groupId,boolean PublishPhoneNo) {
		RequestJson json = new RequestJson();
		try {
				// A blank groupId omits the key; the boolean is always sent as a JSON true or
				// false.
				if(!StringUtil.isBlank(groupId))
				json.put("groupId", groupId);
				json.put("PublishPhoneNo", PublishPhoneNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}
	/**
	 * 编辑群信息
	 */
	public static JSONObject   getGroupInfoJson(String groupId,String groupName,int AllowGetStatus, String photo){
		RequestJson json = new RequestJson();
		try {
				// The group id is sent under the key "Id", not "groupId". AllowGetStatus is always
				// sent, while name and photo are sent only when not blank.
				json.put("Id", groupId);
				if(!StringUtil.isBlank(groupName))
				json.put("GroupName", groupName);
				if(!StringUtil.isBlank(photo))
				json.put("photo", photo);
				 json.put("AllowGetStatus", AllowGetStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
		
	}
	
	
	
	/*发送更新状态的包*/
	/* 后台更新用户状态 */
	public static JSONObject getUpdateUserCurrentStatusJson(String groupid, int currentstatus) {
		RequestJson json = new RequestJson();
		try {
			// This request uses all-lower-case "groupid" and "currentstatus".
			json.put("groupid", groupid);
			json.put("currentstatus", currentstatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static JSONObject getApplyAddFriendJson(int id) {
		RequestJson json = new RequestJson();
		try {
			// The lower-case key "id" holds the target's int id.
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/* APP分享----查询用户信息 */
	public static JSONObject getUserInfoJson(int SearchType,String Condition) {
		RequestJson json = new RequestJson();
		try {
			// SearchType selects how Condition is interpreted; both are always sent.
			json.put("SearchType",SearchType);
			json.put("Condition",Condition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/* 同意加入群组  */
	public static JSONObject getAcceptGroupJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
			// The key here is lower-case "groupid", although the parameter is named groupId.
			json.put("groupid", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//拉取所关联的IM群ID
	public static JSONObject getIMGroupIdJson(String groupId) {
		RequestJson json = new RequestJson();
		try {
			json.put("GroupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//获取活动细节
	public static JSONObject getActivityDetailJson(int activityId) {
		RequestJson json = new RequestJson();
		try {
			json.put("activityId", activityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	//更新活动设置
	public static JSONObject updateActivityDetailJson(int activityId,int IsParticipated,int ShowDistance ) {
		RequestJson json = new RequestJson();
		try {
			json.put("ActivityId",activityId);
			// -1 means "leave unchanged" for both settings, so the body can hold only ActivityId.
			// For example, IsParticipated 1 with ShowDistance -1 sends ActivityId and
			// IsParticipated only.
			if(IsParticipated!=-1)
			json.put("IsParticipated",IsParticipated);
			if(ShowDistance!=-1)
			json.put("ShowDistance",ShowDistance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static JSONObject getSendStatusToServerJson(String groupid, int currentstatus, int userid,double expirationofcurrentstatus) {
		RequestJson json = new RequestJson();
		try {
			json.put("groupid", groupid);
			json.put("currentstatus", currentstatus);
			json.put("userid", userid);
			// The expiration is a double, so a NaN or infinite value throws in put. The body then
			// keeps groupid, currentstatus and userid only.
			json.put("expirationofcurrentstatus",expirationofcurrentstatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	public static JSONObject getStatusRequestHistoryJson(String groupId, String startTime, String endTime, int pageCount) {
		RequestJson json = new RequestJson();
		try {
			json.put("groupid",groupId);
			// Uses isNotBlank, with the same effect as the negated isBlank checks elsewhere: a
			// blank time drops its key. The group key is lower-case "groupid".
			if (StringUtil.isNotBlank(startTime)) {
				json.put("startTime", startTime);
			}
			if (StringUtil.isNotBlank(endTime)) {
				json.put("endTime", endTime);
			}
			json.put("pageCount", pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	// 更改登录密码
	public static JSONObject getChangePwdJson(String oldPwd, String newPwd, String resetPwsUserId) {
		RequestJson json = new RequestJson();
		try {
			// Old password, new password and the target user id are sent as strings under
			// capitalized keys. The user id is a String here, unlike the int user ids in other
			// requests.
			json.put("OldPassword", oldPwd);
			json.put("NewPassword", newPwd);
			json.put("ResetPasswordUserId", resetPwsUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	
	// 根据用户ID获取其名片信息
	public static JSONObject getUserIdJson(int UserId) {
		RequestJson json = new RequestJson();
		try {
			json.put("UserId", UserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
		

	// 拉取与你相关的名片交换信息
	public static JSONObject getCardExchangeRequestJson(int PageNum,int PageCount) {
		RequestJson json = new RequestJson();
		try{
			// Both paging values are sent as given; this method does not check their range.
			json.put("PageNum", PageNum);
			json.put("PageCount", PageCount);
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json;
	}

	// 确认收到名片交换信息
	public static JSONObject getRequestIdJson(int RequestId) {
		RequestJson json = new RequestJson();
		try{
			json.put("RequestId", RequestId);
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json;
	}
	
	// 发送/接收名片
	public static JSONObject getAcceptCardJson(int RequestId,int CardId) {
		RequestJson json = new RequestJson();
		try{
			// RequestId is put before CardId; both are always sent.
			json.put("RequestId", RequestId);
			json.put("CardId", CardId);
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 设置分享范围
	 * @param type
	 * @param activityId
	 * @param visibility
	 */
	public static JSONObject getVisibilityJson(int type,int activityId,int visibility){
			RequestJson json = new RequestJson();
			try {
				// The keys are generic ObjectType and ObjectId, so the activityId parameter is
				// sent as ObjectId alongside its type.
				json.put("ObjectType",type);
				json.put("ObjectId",activityId);
				json.put("VisibilityScope",visibility);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	
	/**
	 * 查看可分享的key
	 * @param type
	 * @param id
	 */
	public static JSONObject getShareKeyJson(int type,long id){
			RequestJson json = new RequestJson();
			try {
				json.put("ObjectType",type);
				// The id is a long here, so values beyond the int range are kept as a JSON number
				// under ObjectId.
				json.put("ObjectId",id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
}
