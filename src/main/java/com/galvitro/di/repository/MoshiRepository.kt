/*
 * Hands out Moshi JSON adapters for the library's request, response, option and account types, all
 * built from the one injected Moshi instance. Each getter asks that instance for an adapter on
 * every call and keeps nothing in this class. Most getters pass a plain Class. The list getters
 * first build a parameterized List type so the element class survives generic erasure. Callers
 * then use the returned adapter's fromJson and toJson, and which custom adapters or Kotlin support
 * apply depends entirely on how the injected Moshi was configured.
 */
package com.galvitro.di.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.PostRequest
import com.galvitro.thetalibrary.http.request.PostUserRequest
import com.galvitro.thetalibrary.http.request.StatusRequest
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.http.response.CommandsResponseOSC1
import com.galvitro.thetalibrary.http.response.CompleteSphericalPhotoResponse
import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.http.response.PostUserResponse
import com.galvitro.thetalibrary.http.response.SignInResponse
import com.galvitro.thetalibrary.http.response.SphericalPhotoResponse
import com.galvitro.thetalibrary.http.response.StateResponse
import com.galvitro.thetalibrary.http.response.StateResponseOSC1
import com.galvitro.thetalibrary.http.response.StateResponseOSC2
import com.galvitro.thetalibrary.objects.AutoBracketObject
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.objects.BurstOptionObject
import com.galvitro.thetalibrary.objects.ConnectInfo
import com.galvitro.thetalibrary.objects.FileFormatObject
import com.galvitro.thetalibrary.objects.FirmwareList
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.OptionsMigration
import com.galvitro.thetalibrary.objects.Theta360ComApiResult
import com.galvitro.thetalibrary.objects.ThreeObject
import com.galvitro.thetalibrary.objects.TimeShiftObject
import com.galvitro.thetalibrary.objects.TwitterItem
import com.galvitro.thetalibrary.objects.UserInfo
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.objects.WebSocketObject
import com.galvitro.thetalibrary.objects.WeiboAccessToken
import com.galvitro.thetalibrary.objects.WeiboItem
import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken
import com.galvitro.thetalibrary.values.CaptureMode

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton with an injectable constructor, so the dependency graph shares one
 * repository, and with it one Moshi, across its consumers.
 */
@Singleton
class MoshiRepository @Inject constructor(
    private val moshi: Moshi,
) {
    /**
     * Moshi.adapter throws IllegalArgumentException when it cannot build an adapter for the class,
     * so a type Moshi cannot handle fails when its getter is called, not when the repository is
     * created.
     */
    fun getOptionsAdapter(): JsonAdapter<Options> = moshi.adapter(Options::class.java)

    fun getCaptureModeAdapter(): JsonAdapter<CaptureMode> = moshi.adapter(CaptureMode::class.java)
    fun getTimeShiftObjectAdapter(): JsonAdapter<TimeShiftObject> = moshi.adapter(TimeShiftObject::class.java)
    fun getWaterHousingObjectAdapter(): JsonAdapter<WaterHousingObject> = moshi.adapter(WaterHousingObject::class.java)

    fun getFileFormatObjectAdapter(): JsonAdapter<FileFormatObject> = moshi.adapter(FileFormatObject::class.java)

    /**
     * Passing List::class.java alone would erase the element type, and Moshi would then decode
     * each element as a generic map instead of a BracketParametersObject.
     */
    fun getBracketParametersObjectListAdapter(): JsonAdapter<List<BracketParametersObject>> {
        // For example, a JSON array of two objects read through this type becomes a List of two
        // BracketParametersObject values.
        val type = Types.newParameterizedType(
            List::class.java,
            BracketParametersObject::class.java
        )
        // The adapter(Type) overload takes its result type from the declared return type without
        // checking it, so that type and the built type must be kept in step by hand.
        return moshi.adapter(type)
    }

    fun getInfoResponseAdapter(): JsonAdapter<InfoResponse> = moshi.adapter(InfoResponse::class.java)
    /**
     * The OSC1, OSC2 and plain state responses are separate classes with their own adapters, and
     * nothing here chooses among them; the caller must pick the adapter that matches the response
     * it received.
     */
    fun getStateResponseOSC1Adapter(): JsonAdapter<StateResponseOSC1> = moshi.adapter(StateResponseOSC1::class.java)
    fun getStateResponseOSC2Adapter(): JsonAdapter<StateResponseOSC2> = moshi.adapter(StateResponseOSC2::class.java)
    fun getStateResponseAdapter(): JsonAdapter<StateResponse> = moshi.adapter(StateResponse::class.java)
    fun getStatusRequestAdapter(): JsonAdapter<StatusRequest> = moshi.adapter(StatusRequest::class.java)
    /**
     * The OSC1 command response has its own adapter below, and the same rule applies: the caller
     * decides which shape to parse.
     */
    fun getCommandsResponseAdapter(): JsonAdapter<CommandsResponse> = moshi.adapter(CommandsResponse::class.java)
    fun getCommandsResponseOSC1Adapter(): JsonAdapter<CommandsResponseOSC1> = moshi.adapter(CommandsResponseOSC1::class.java)
    fun getCommandsRequestAdapter(): JsonAdapter<CommandsRequest> = moshi.adapter(CommandsRequest::class.java)

    fun getTheta360ComApiResultAdapter(): JsonAdapter<Theta360ComApiResult> = moshi.adapter(Theta360ComApiResult::class.java)
    fun getSignInResponseAdapter(): JsonAdapter<SignInResponse> = moshi.adapter(SignInResponse::class.java)
    fun getSphericalPhotoResponseAdapter(): JsonAdapter<SphericalPhotoResponse> = moshi.adapter(SphericalPhotoResponse::class.java)
    fun getCompleteSphericalPhotoResponseAdapter(): JsonAdapter<CompleteSphericalPhotoResponse> = moshi.adapter(CompleteSphericalPhotoResponse::class.java)
    fun getCreatePostResponseAdapter(): JsonAdapter<CreatePostResponse> = moshi.adapter(CreatePostResponse::class.java)
    fun getPostRequestAdapter(): JsonAdapter<PostRequest> = moshi.adapter(PostRequest::class.java)
    fun getPostUserRequestAdapter(): JsonAdapter<PostUserRequest> = moshi.adapter(PostUserRequest::class.java)
    fun getPostUserResponseAdapter(): JsonAdapter<PostUserResponse> = moshi.adapter(PostUserResponse::class.java)

    fun getWeiboAccessTokenAdapter(): JsonAdapter<WeiboAccessToken> = moshi.adapter(WeiboAccessToken::class.java)
    fun getUserInfoAdapter(): JsonAdapter<UserInfo> = moshi.adapter(UserInfo::class.java)
    fun getTwitterItemAdapter(): JsonAdapter<TwitterItem> = moshi.adapter(TwitterItem::class.java)
    fun getWeiboItemAdapter(): JsonAdapter<WeiboItem> = moshi.adapter(WeiboItem::class.java)
    fun getTheta360AccessTokenAdapter(): JsonAdapter<Theta360AccessToken> = moshi.adapter(Theta360AccessToken::class.java)
    fun getFirmwareListAdapter(): JsonAdapter<FirmwareList> = moshi.adapter(FirmwareList::class.java)
    fun getOptionsMigrationAdapter(): JsonAdapter<OptionsMigration> = moshi.adapter(OptionsMigration::class.java)
    fun getAutoBracketObjectAdapter(): JsonAdapter<AutoBracketObject> = moshi.adapter(AutoBracketObject::class.java)

    /**
     * Built the same way as the bracket-parameter list, so each array element is decoded as a
     * ConnectInfo rather than a map.
     */
    fun getConnectInfoListAdapter(): JsonAdapter<List<ConnectInfo>> {
        val type = Types.newParameterizedType(List::class.java, ConnectInfo::class.java)
        return moshi.adapter(type)
    }
    /**
     * Decodes a JSON array of strings. For example, ["a","b"] becomes a two-element List<String>,
     * and an empty array becomes an empty list.
     */
    fun getStringListAdapter(): JsonAdapter<List<String>> {
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        return moshi.adapter(type)
    }

    /**
     * These three getter names leave out the Object suffix, but they still return adapters for the
     * full class names shown in their types.
     */
    fun getWebSocketAdapter(): JsonAdapter<WebSocketObject> = moshi.adapter(WebSocketObject::class.java)
    fun getThreeAdapter(): JsonAdapter<ThreeObject> = moshi.adapter(ThreeObject::class.java)
    fun getBurstOptionAdapter(): JsonAdapter<BurstOptionObject> = moshi.adapter(BurstOptionObject::class.java)
}
