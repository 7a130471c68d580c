/*
 * Turns community actions (invitations, friend lists, messages, friend requests, user search and
 * profiles) into RequestManager calls, and routes each reply back to the listener that the caller
 * passed in. Each public request method stores its listener in the field for that reply type and
 * registers the singleton on the default EventBus if it is not yet registered. It then starts the
 * request. The reply comes back later as a typed response event and is handled by the matching
 * onEventMainThread method. That method picks success or error, parses the JSON message with Gson
 * where a payload is expected, calls the stored listener if one is set, and then clears it.
 * unregisterAndCancelRequests detaches from the bus, cancels the pending requests and drops every
 * listener.
 */
package com.galdano.sdk.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.FriendListener;
import com.galdano.sdk.interfaces.FriendsListListener;
import com.galdano.sdk.interfaces.FriendsListPrivateListener;
import com.galdano.sdk.interfaces.InviteXplayerListener;
import com.galdano.sdk.interfaces.SearchListener;
import com.galdano.sdk.interfaces.SendMessageListener;
import com.galdano.sdk.interfaces.GaldanoProfileListener;
import com.galdano.sdk.interfaces.GaldanoUserListener;
import com.galdano.sdk.interfaces.XplayersToInviteListener;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.GaldanoFriendsList;
import com.galdano.sdk.models.XplayerToInvite;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.ConfirmFriendRequestResponse;
import com.galdano.sdk.models.responses.FriendListPrivateResponse;
import com.galdano.sdk.models.responses.FriendListPublicResponse;
import com.galdano.sdk.models.responses.FriendRequestResponse;
import com.galdano.sdk.models.responses.InviteXplayerResponse;
import com.galdano.sdk.models.responses.RejectFriendRequestResponse;
import com.galdano.sdk.models.responses.SearchUserResponse;
import com.galdano.sdk.models.responses.SendMessageResponse;
import com.galdano.sdk.models.responses.UnfriendResponse;
import com.galdano.sdk.models.responses.UserOwnProfileResponse;
import com.galdano.sdk.models.responses.UserProfileResponse;
import com.galdano.sdk.models.responses.XplayersToInviteResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommunityManager {

	/**
	 * Stays null until createInstance runs, so getInstance returns null before that.
	 */
	public static CommunityManager instance;
	
	/**
	 * Used to reach RequestManager and to load error strings from resources.
	 */
	private Context mContext;
	
	/**
	 * One listener per reply type. Starting the same action again before its reply arrives
	 * replaces the stored listener, so only the latest caller is answered. Replies are matched by
	 * event type, not by request.
	 */
	private XplayersToInviteListener xplayersToInviteListener;
	private InviteXplayerListener inviteXplayerListener;
	private FriendsListListener friendsListListener;
	private FriendsListPrivateListener friendsListPrivateListener;
	private SendMessageListener sendMessageListener;
	/**
	 * The four friend actions share the FriendListener type but keep separate fields, so a confirm
	 * reply never reaches an unfriend caller.
	 */
	private FriendListener friendRequestListener;
	private FriendListener confirmRequestListener;
	private FriendListener rejectRequestListener;
	private FriendListener unfriendListener;
	private SearchListener searchListener;
	private GaldanoProfileListener galdanoProfileListener;
	private GaldanoUserListener galdanoUserListener;
	
	/**
	 * Builds the singleton only on the first call; later calls ignore the context they pass.
	 */
	public static void createInstance(Context context) {
		if (instance == null) {
			instance = new CommunityManager(context);
		}
	}
	
	public static CommunityManager getInstance() {
		return instance;
	}
	
	private CommunityManager(Context context) {
		mContext = context;
	}
	
	/**
	 * The listener is stored and the bus registration done before the request starts, so a
	 * subscriber exists when the reply event is posted.
	 */
	public void getXplayersToInvite(XplayersToInviteListener listener) {
		this.xplayersToInviteListener = listener;
		// The check is needed because greenrobot EventBus throws if the same subscriber registers
		// twice, and every request method repeats this step.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).getXplayersToInvite(RequestManager.ENDPOINT_GET_FRIENDS_TO_INVITE);
	}
	
	public void inviteXplayer(String galdanoNickname, InviteXplayerListener listener) {
		this.inviteXplayerListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).inviteXplayer(galdanoNickname, RequestManager.ENDPOINT_INVITE_FRIEND);
	}
	
	/**
	 * The public and private friend lists go through the same RequestManager call and differ only
	 * in the tag. The paging values are passed on unchanged.
	 */
	public void getFriendsPublic(String galdanoNickname, int itemsPerPage, int pageNumber, FriendsListListener listener) {
		this.friendsListListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).getFriendsList(galdanoNickname, itemsPerPage, pageNumber, 
						RequestManager.TAG_FRIENDS_PUBLIC);
	}
	
	public void getFriendsPrivate(String galdanoNickname, int itemsPerPage, int pageNumber, FriendsListPrivateListener listener) {
		this.friendsListPrivateListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).getFriendsList(galdanoNickname, itemsPerPage, pageNumber, 
						RequestManager.TAG_FRIENDS_PRIVATE);
	}
	
	public void sendMessage(String galdanoNickname, String title, String message, SendMessageListener listener) {
		this.sendMessageListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).sendMessage(galdanoNickname, title, message, RequestManager.ENDPOINT_SEND_MESSAGE);
	}
	
	public void sendFriendRequest(String galdanoNickname, FriendListener listener) {
		this.friendRequestListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).sendFriendRequest(galdanoNickname, RequestManager.ENDPOINT_COMMUNITY_SEND_REQUEST);
	}
	
	public void confirmFriendRequest(String galdanoNickname, FriendListener listener) {
		this.confirmRequestListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).confirmFriendRequest(galdanoNickname, RequestManager.ENDPOINT_COMMUNITY_CONFIRM_REQUEST);	
	}
	
	public void rejectFriendRequest(String galdanoNickname, FriendListener listener) {
		this.rejectRequestListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).rejectFriendRequest(galdanoNickname, RequestManager.ENDPOINT_COMMUNITY_REJECT_REQUEST);	
	}
	
	public void unfriend(String galdanoNickname, FriendListener listener) {
		this.unfriendListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).unfriend(galdanoNickname, RequestManager.ENDPOINT_COMMUNITY_UNFRIEND);
	}
	
	public void searchUser(String galdanoNickname, SearchListener listener) {
		this.searchListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).searchUser(galdanoNickname, RequestManager.ENDPOINT_COMMUNITY_SEARCH);
	}
	
	public void getOwnUser(GaldanoUserListener listener) {
		this.galdanoUserListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		// The own profile is requested with a null nickname. Its handler writes the result into
		// the current session.
		RequestManager.getInstance(mContext).getUser(null, RequestManager.TAG_OWN_PROFILE);
	}
	
	public void getGaldanoUser(String galdanoNickname, GaldanoProfileListener listener) {
		this.galdanoProfileListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		RequestManager.getInstance(mContext).getUser(galdanoNickname, RequestManager.TAG_PUBLIC_PROFILE);
	}
	
	/**
	 * Unregistering first stops any handler from running for replies still in flight. Cancelling
	 * each endpoint and clearing every listener makes sure no caller is called back later. Any
	 * later request method registers again.
	 */
	public void unregisterAndCancelRequests() {
		EventBus.getDefault().unregister(this);
		
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_GET_FRIENDS_TO_INVITE);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_INVITE_FRIEND);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_GET_FRIENDS_LIST);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_SEND_MESSAGE);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_COMMUNITY_SEND_REQUEST);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_COMMUNITY_CONFIRM_REQUEST);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_COMMUNITY_REJECT_REQUEST);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_COMMUNITY_UNFRIEND);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_COMMUNITY_SEARCH);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_GET_USER);
		
		this.xplayersToInviteListener = null;
		this.inviteXplayerListener = null;
		this.friendsListListener = null;
		this.friendsListPrivateListener = null;
		this.sendMessageListener = null;
		this.friendRequestListener = null;
		this.confirmRequestListener = null;
		this.rejectRequestListener = null;
		this.unfriendListener = null;
		this.searchListener = null;
		this.galdanoUserListener = null;
		this.galdanoProfileListener = null;
	}
	
	
	//Events
	public void onEventMainThread(XplayersToInviteResponse event) {
		// EventBus calls methods named onEventMainThread on the Android main thread for each
		// posted event of the parameter type, so listeners may update the UI directly.
		CLog.i("Axeso5", "onEvent callback received: XplayersToInviteResponse");
		String errorMessage = "";
		
		// Success needs both an ok status and a well-formed reply; anything else takes the error
		// branch.
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Xplayers to invite list: " + event.getMessage());
			// The TypeToken keeps the List<XplayerToInvite> element type that erasure would drop,
			// so Gson builds XplayerToInvite objects instead of generic maps.
			Type type = new TypeToken<List<XplayerToInvite>>() {}.getType();
			ArrayList<XplayerToInvite> xplayers = new Gson().fromJson(event.getMessage(), type);
			if (xplayersToInviteListener != null)
				xplayersToInviteListener.onSuccess(xplayers);
		} else {
			// A null event falls back to the generic request-failed string; otherwise the server's
			// message is passed on as it is.
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (xplayersToInviteListener != null)
				xplayersToInviteListener.onError(errorMessage);
		}
		// Cleared on both paths, so a later reply of this type is ignored until a new call sets a
		// listener.
		xplayersToInviteListener = null;
	}
	
	public void onEventMainThread(InviteXplayerResponse event) {
		CLog.i("Axeso5", "onEvent callback received: InviteXplayerResponse");
		String errorMessage = "";
		
		// Uses isOk rather than isOkAndWellFormed; the body is only logged here, not parsed.
		if (BaseResponse.isOk(event)) {
			CLog.i("Axeso5", "Xplayer invited response: " + event.getMessage());
			if (inviteXplayerListener != null)
				inviteXplayerListener.onSuccess();
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (inviteXplayerListener != null)
				inviteXplayerListener.onError(errorMessage);
		}
		inviteXplayerListener = null;
	}
	
	public void onEventMainThread(FriendListPublicResponse event) {
		CLog.i("Axeso5", "onEvent callback received: FriendPublicListResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Galdano friends list response: " + event.getMessage());
			// The public list is parsed as GaldanoFriendsList, while the private handler below
			// parses FriendsList.
			GaldanoFriendsList friendsList = new Gson().fromJson(event.getMessage(), GaldanoFriendsList.class);
			if (friendsListListener != null)
				friendsListListener.onSuccess(friendsList);
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (friendsListListener != null)
				friendsListListener.onError(errorMessage);
		}
		friendsListListener = null;
	}
	
	public void onEventMainThread(FriendListPrivateResponse event) {
		CLog.i("Axeso5", "onEvent callback received: FriendPrivateListResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Private friends list response: " + event.getMessage());
			FriendsList friendsList = new Gson().fromJson(event.getMessage(), FriendsList.class);
			if (friendsListPrivateListener != null)
				friendsListPrivateListener.onSuccess(friendsList);
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (friendsListPrivateListener != null)
				friendsListPrivateListener.onError(errorMessage);
		}
		friendsListPrivateListener = null;
	}
	
	public void onEventMainThread(SendMessageResponse event) {
		CLog.i("Axeso5", "onEvent callback received: SendMessageResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Send message response: " + event.getMessage());
			if (sendMessageListener != null)
				sendMessageListener.onSuccess();
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (sendMessageListener != null)
				sendMessageListener.onError(errorMessage);
		}
		sendMessageListener = null;
	}
	
	public void onEventMainThread(FriendRequestResponse event) {
		CLog.i("Axeso5", "onEvent callback received: FriendRequestResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Send friend request response: " + event.getMessage());
			if (friendRequestListener != null)
				friendRequestListener.onSuccess();
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (friendRequestListener != null)
				friendRequestListener.onError(errorMessage);
		}
		friendRequestListener = null;
	}
	
	public void onEventMainThread(ConfirmFriendRequestResponse event) {
		CLog.i("Axeso5", "onEvent callback received: ConfirmFriendRequestResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Confirm friend request response: " + event.getMessage());
			if (confirmRequestListener != null)
				confirmRequestListener.onSuccess();
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (confirmRequestListener != null)
				confirmRequestListener.onError(errorMessage);
		}
		confirmRequestListener = null;
	}
	
	public void onEventMainThread(RejectFriendRequestResponse event) {
		CLog.i("Axeso5", "onEvent callback received: RejectFriendRequestResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Reject friend request response: " + event.getMessage());
			if (rejectRequestListener != null)
				rejectRequestListener.onSuccess();
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (rejectRequestListener != null)
				rejectRequestListener.onError(errorMessage);
		}
		rejectRequestListener = null;
	}
	
	public void onEventMainThread(UnfriendResponse event) {
		CLog.i("Axeso5", "onEvent callback received: UnfriendResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Unfriend request response: " + event.getMessage());
			if (unfriendListener != null)
				unfriendListener.onSuccess();
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (unfriendListener != null)
				unfriendListener.onError(errorMessage);
		}
		unfriendListener = null;
	}
	
	public void onEventMainThread(SearchUserResponse event) {
		CLog.i("Axeso5", "onEvent callback received: SearchUserResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Search user response: " + event.getMessage());
			UserPrivate galdanoUser = new Gson().fromJson(event.getMessage(), UserPrivate.class);
			if (searchListener != null)
				searchListener.onSuccess(galdanoUser);
		} else {
			//special error treatment
			if (event != null && event.getStatus() == RequestManager.RESPONSE_ACCOUNT_NOT_EXISTS) {
				// A reply whose status is RESPONSE_ACCOUNT_NOT_EXISTS shows the localized
				// not-found text instead of the server message. Other failures follow the usual
				// null-or-message rule.
				errorMessage = mContext.getString(R.string.profile_dialog_search_user_not_found);
			} else {
				errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			}

			if (searchListener != null)
				searchListener.onError(errorMessage);
		}
		searchListener = null;
	}
	
	public void onEventMainThread(UserOwnProfileResponse event) {
		CLog.i("Axeso5", "onEvent callback received: UserOwnProfileResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			UserPrivate user = new Gson().fromJson(event.getMessage(), UserPrivate.class);
			
			// With no current session, the fetched user is discarded and the listener gets the
			// session-not-existing error.
			Session current = SessionManager.getInstance().getSession();
			if (current != null) {
				// The user is stored and the session saved before notifying, so the listener and
				// later session readers see the same data. The listener receives
				// current.getPublicUser(), not the parsed UserPrivate.
				current.setUser(user);
				SessionManager.getInstance().saveSession(current);
				if (galdanoUserListener != null)
					galdanoUserListener.onSuccess(current.getPublicUser());
			} else {
				if (galdanoUserListener != null) 
					galdanoUserListener.onError(mContext.getString(R.string.error_session_not_existing));
			}
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (galdanoUserListener != null)
				galdanoUserListener.onError(errorMessage);
		}
		galdanoUserListener = null;
	}
	
	public void onEventMainThread(UserProfileResponse event) {
		CLog.i("Axeso5", "onEvent callback received: UserPrivateResponse");
		String errorMessage = "";
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			// The public profile goes to the listener as the parsed UserPrivate, and the session
			// is left untouched.
			UserPrivate user = new Gson().fromJson(event.getMessage(), UserPrivate.class);
			
			if (galdanoProfileListener != null)
				galdanoProfileListener.onSuccess(user);
		} else {
			errorMessage = (event != null) ? event.getMessage() : mContext.getString(R.string.error_request_failed);
			if (galdanoProfileListener != null)
				galdanoProfileListener.onError(errorMessage);
		}
		// One-shot, like the other handlers. A later UserProfileResponse is dropped until
		// getGaldanoUser sets a new listener.
		galdanoProfileListener = null;
	}
}
