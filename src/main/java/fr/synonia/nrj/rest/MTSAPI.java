/*
 * Declares the Retrofit interface for the radio app's web service. Retrofit builds a client from
 * it and turns each method into an HTTP call, returned as an unstarted Call parsed into a model, a
 * Gson tree or a raw body. Most endpoints share the path /wr_api/live/{lang}, pick the action with
 * a fixed act query pair, and add ver, id_radio or device_id as query values. Account and form
 * calls POST form-encoded jform or jmarketing fields. Other calls read static JSON files under
 * /api or take a whole URL from the caller.
 */
package fr.synonia.nrj.rest;

import com.google.gson.JsonObject;

import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.EpisodesResponse;
import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.GeoWebRadios;
import fr.synonia.nrj.models.LiveVideos;
import fr.synonia.nrj.models.LocalizedResponse;
import fr.synonia.nrj.models.Mixtapes;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.Podcasts;
import fr.synonia.nrj.models.Questionnaire;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.UpdateResponse;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.Video;
import fr.synonia.nrj.models.VideoListResponse;
import fr.synonia.nrj.models.WazeGroup;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MTSAPI {

    /**
     * The constants below are parameter names. Annotation arguments must be compile-time
     * constants, so the annotations use them as Path, Query and Field names.
     */
    String PROGRAM_ID = "program_id";

    String VIDEO_END_PATH = "video_end_path";

    String RADIONAME = "radio_name";

    String VERSION_TYPE = "version_type";

    String ID_VIDEO = "video_id";

    String ID_RADIO = "id_radio";

    String DEVICE_ID = "device_id";

    String JFORM = "jform";

    String JMARKETING = "jmarketing";

    String LANG = "lang";

    String VER = "ver";

    /**
     * Latitude and longitude go out under the short query names lt and lg.
     */
    String LATITUDE = "lt";

    String LONGITUDE = "lg";

    String ID_WR = "id_wr";

    /**
     * The fixed query tail, appended after an act pair. Because it is a constant,
     * "?act=create_account" + FIX_END_POINT is joined at compile time and yields the same query
     * shape as the hand-written paths.
     */
    String FIX_END_POINT = "&cp=utf8&fmt=json&id_sysos=2";

    /**
     * The path starts with "/", so Retrofit resolves it against the host root and drops any path
     * in the base URL. {lang} is filled from the lang argument, and a null ver or idRadio leaves
     * that query pair out.
     */
    @GET("/wr_api/live/{lang}?act=get_mobile_layout&cp=utf8&fmt=json&id_sysos=2")
    Call<AppInfos> getAppInfos(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_RADIO) String idRadio
    );

    @GET("/wr_api/live/{lang}?act=get_setup&cp=utf8&fmt=json&id_sysos=2")
    Call<Setup> getSetup(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_RADIO) String idRadio
    );

    /**
     * The literal "id_radio" is the same name as ID_RADIO. lat and lon are primitive doubles, so
     * lt and lg are always sent, as 0.0 when no position is known.
     */
    @GET("/wr_api/live/{lang}?act=get_premium&cp=utf8&fmt=json&id_sysos=2")
    Call<GeoWebRadios> getPremium(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query("id_radio") String idRadio
            , @Query(LATITUDE) double lat
            , @Query(LONGITUDE) double lon
    );

    @GET
    Call<EpisodesResponse> getEpisodes(@Url String url
    );

    @GET
    Call<Video> getVideoById(@Url String url
    );

    @GET
    Call<VideoListResponse> getVideos(@Url String url
    );

    @GET("/wr_api/live/{lang}?act=get_frequencies&cp=utf8&fmt=json&id_sysos=2")
    Call<Frequencies> getFrequencies(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_RADIO) String idRadio
    );

    @GET("/wr_api/live/{lang}?act=get_video_replay&cp=utf8&fmt=json&id_sysos=2")
    Call<LiveVideos> getLiveVideo(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_RADIO) String idRadio
    );

    @GET("/wr_api/live/{lang}?act=get_mood&cp=utf8&fmt=json&id_sysos=2")
    Call<Mood> getMoods(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_RADIO) String idRadio
    );

    @GET("/wr_api/live/{lang}?act=get_mixtape&cp=utf8&fmt=json&id_sysos=2")
    Call<Mixtapes> getMixtapes(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_RADIO) String idRadio
    );

    /**
     * The path already ends with a bare sg_memory flag, so Retrofit adds id_wr and id_slot after
     * it. idWr is an int and always present, while a null idSlot leaves id_slot out.
     */
    @GET("/wr_api/live/{lang}?act=get_plist&cp=utf8&fmt=json&id_sysos=2&sg_memory")
    Call<Playlist> getPlaylist(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_WR) int idWr
            , @Query("id_slot") Integer idSlot
    );

    /**
     * Every radio id to look up travels in a single id_wr value, passed as one string by the
     * caller.
     */
    @GET("/wr_api/live/{lang}?act=get_cur&cp=utf8&fmt=json&id_sysos=2")
    Call<Playlist> getCurrentMetadataForRadios(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_WR) String widList
    );

    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=ask_reset_account_password&cp=utf8&fmt=json&id_sysos=2")
    Call<ResponseBody> postResetPassword(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JFORM) String jform
    );

    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=change_account_password&cp=utf8&fmt=json&id_sysos=2")
    Call<ResponseBody> postChangePassword(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JFORM) String jform
    );

    /**
     * Unlike the reset and change calls, this token request and the Facebook login below are
     * parsed into a UserAccountResponse.
     */
    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=get_account_token&cp=utf8&fmt=json&id_sysos=2")
    Call<UserAccountResponse> postGetToken(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JFORM) String jform
    );

    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=facebook_login&cp=utf8&fmt=json&id_sysos=2")
    Call<UserAccountResponse> postFacebookLogin(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JFORM) String jform
    );

    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=remove_account_by_token&cp=utf8&fmt=json&id_sysos=2")
    Call<ResponseBody> postRemoveAccount(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JFORM) String jform
    );

    /**
     * Account creation sends two form fields, jform and jmarketing, in one body. A null value
     * drops that field from the body.
     */
    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=create_account" + FIX_END_POINT)
    Call<UserAccountResponse> createAccount(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JFORM) String jform
            , @Field(JMARKETING) String jmarketting
    );

    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=update_account" + FIX_END_POINT)
    Call<UserAccountResponse> updateAccount(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JFORM) String jform
            , @Field(JMARKETING) String jmarketting
    );

    @GET("/wr_api/live/{lang}?act=get_mobile_market_form" + FIX_END_POINT)
    Call<Questionnaire> getQuestionnaire(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(ID_RADIO) String idRadio
    );

    /**
     * Every map entry becomes one form field. Retrofit rejects a null map or a null key or value
     * with an IllegalArgumentException when building the request.
     */
    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=put_mobile_market_form&cp=utf8&fmt=json&id_sysos=2")
    Call<ResponseBody> postQuestionnaire(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @FieldMap Map<String, String> fields
    );

    /**
     * Although it reads data, this is a POST whose jmarketing field is filled from the parameter
     * named jform. The result stays an untyped Gson JsonObject.
     */
    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=get_account_marketing" + FIX_END_POINT)
    Call<JsonObject> getAccountMarketing(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JMARKETING) String jform
    );

    @FormUrlEncoded
    @POST("/wr_api/live/{lang}?act=update_account_marketing" + FIX_END_POINT)
    Call<JsonObject> updateAccountMakerting(@Path(LANG) String lang
            , @Query(VER) Integer ver
            , @Query(DEVICE_ID) String deviceId
            , @Field(JMARKETING) String jform
    );

    /**
     * This reads a static file: lang and the radio id become path segments, for example
     * /api/fr/{id}/api_allprograms.json.
     */
    @GET("/api/{lang}/{id_radio}/api_allprograms.json")
    Call<Podcasts> getPodcasts(@Path(LANG) String lang
            , @Path(ID_RADIO) String idRadio
            , @Query(VER) Integer ver
    );

    /**
     * premuimId is put into the file name, so premuimId 12 requests apidl_12.json under the same
     * lang and radio folders.
     */
    @GET("/api/{lang}/{id_radio}/apidl_{premuim_id}.json")
    Call<Podcasts> getGeoPodcasts(@Path(LANG) String lang
            , @Path(ID_RADIO) String idRadio
            , @Path("premuim_id") Integer premuimId
            , @Query(VER) Integer ver
    );

    /**
     * Here lat and lon are boxed Doubles, so unlike getPremium a null leaves lt or lg out.
     */
    @GET("/wr_api/live/{lang}?act=get_pushgeoloc&cp=utf8&fmt=json&id_sysos=2")
    Call<LocalizedResponse> getLocalizedInfoFromLatLon(@Path(LANG) String lang
            , @Query(LATITUDE) Double lat
            , @Query(LONGITUDE) Double lon
            , @Query(ID_RADIO) String idRadio
    );

    /**
     * The file name is built from versionType. A differing ts value gives each request a distinct
     * URL for the same file.
     */
    @GET("/api/{lang}/{radio_name}/version_manager_{version_type}.json")
    Call<UpdateResponse> getUpdateInfo(@Path(LANG) String lang
            , @Path(RADIONAME) String radioName
            , @Path(VERSION_TYPE) String versionType
            , @Query("ts") Long timeStamp
    );

    /**
     * The language and radio segments are fixed in the path, and only versionType varies. The JSON
     * array is parsed into an ArrayList of WazeGroup.
     */
    @GET("/api/fr/synonia/waze_{version_type}.json")
    Call<ArrayList<WazeGroup>> getWazeGroups(@Path(VERSION_TYPE) String versionType
    );

    /**
     * The target URL comes from the caller, and every device detail goes as a separate form field.
     * The GPS values are primitive doubles, so device_gps_lat and device_gps_lon are always sent.
     * The String result needs a converter that can turn the body into a String.
     */
    @FormUrlEncoded
    @POST
    Call<String> SendPushData(@Url String url,
                              @Field("device_tokenid") String device_tokenid,
                              @Field("app_id") String app_id,
                              @Field("app_version") String app_version,
                              @Field("device_auth_geoloc") String device_auth_geoloc,
                              @Field("device_auth_notif") String device_auth_notif,
                              @Field("device_brand") String device_brand,
                              @Field("device_city") String device_city,
                              @Field("device_connection") String device_connection,
                              @Field("device_country") String device_country,
                              @Field("device_gps_lat") double device_gps_lat,
                              @Field("device_gps_lon") double device_gps_lon,
                              @Field("device_lang") String device_lang,
                              @Field("device_model") String device_model,
                              @Field("device_os_version_name") String device_os_version_name,
                              @Field("device_os_version_number") String device_os_version_number,
                              @Field("last_open") String last_open);
}
