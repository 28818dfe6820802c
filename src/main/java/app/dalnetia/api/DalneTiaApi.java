/*
 * Declares the cloud-storage HTTP endpoints as a Retrofit interface, resolved against BASE_URL
 * when an implementation is created, as CloudTokenManager does through ApiClient. Most methods
 * return LiveData<ApiResponse<...>>, which Retrofit can build only when the creating instance has
 * a call adapter for LiveData. Call-returning methods are run by the caller with execute() or
 * enqueue(). Several endpoints appear more than once with different return types, HTTP methods or
 * parameter orders, so a caller picks the variant that matches how it consumes the result. Methods
 * taking @Url skip the fixed paths and use an address supplied by the caller, the kind UrlBuilder
 * formats.
 */
package app.dalnetia.api;

import android.arch.lifecycle.LiveData;

import app.common.network.ApiResponse;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateFolderResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateShareResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.CloudThirdDataResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.PPTClassResponseResult;
import com.elnoren.mobile.dalnetia.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.fanzhou.loader.Result;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import okhttp3.MultipartBody;

public interface DalneTiaApi {
    /**
     * Retrofit rejects a base URL that does not end in a slash, and relative paths below, such as
     * api/newfle, are resolved under it.
     */
    String BASE_URL = "https://storage.example/";

    @GET
    LiveData<ApiResponse<Result>> getResultByUrl(@Url String url);

    //添加文件
    @FormUrlEncoded
    @POST("api/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> addFile(@Field("puid") String puid, @Field("fs") long fs, @Field("fndest") String fndest, @Field("fnorigin") String fnorigin, @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid);

    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> addShareFile(@Field("puid") String puid, @Field("fs") long fs, @Field("fn") String fn, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fldid") String fldid);

    @GET("api/objectid2DownloadUrl")
    LiveData<ApiResponse<DalneTiaFile1>> getDownloadUrlByObjectId(@Query("puid") String puid, @Query("objectid") String objectid);

    /**
     * page and size are ints, so they are always sent, even when zero.
     */
    @GET("api/sarepan/dirlist")
    LiveData<ApiResponse<CloudListResponse>> listSarepanDir(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size);

    /**
     * addrec is an int but showShare is a String, so only showShare can be left out, by passing
     * null.
     */
    @GET("api/getDirAndFiles")
    LiveData<ApiResponse<CloudListResponse>> listDirAndFiles(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size, @Query("addrec") int addrec, @Query("showShare") String showShare);

    /**
     * The Java names differ from the wire keys: parentId goes out as fldid and onePageSize as
     * size.
     */
    @GET("api/getDirs")
    LiveData<ApiResponse<CloudListResponse>> listDirs(@Query("puid") String puid, @Query("fldid") String parentId, @Query("page") int page, @Query("size") int onePageSize, @Query("showShare") String showShare);

    // 上传文件
    @FormUrlEncoded
    @POST("api/sarepan/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> addSarepanFile(@Field("puid") String puid, @Field("type") String type, @Field("fs") long size, @Field("name") String name, @Field("date") long time, @Field("crc") String crc, @Field("fldid") String myFolder);

    /**
     * The same endpoint is declared three times: here with a Result body, in getExtFilesDetail as
     * DalneTiaFile1, and in getExtFilesInfoCall as a synchronous Call.
     */
    @GET("api/extfilesInfo")
    LiveData<ApiResponse<Result>> getExtFilesInfo(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    /**
     * Same path and keys as listShareContentPaged. Only the parameter order (size before page
     * here) and the Java names differ, so positional arguments must follow this signature.
     */
    @GET("api/share/content")
    LiveData<ApiResponse<CloudListResponse>> listShareContent(@Query("puid") String myUid, @Query("shareid") String shareid, @Query("fldid") String cloudFolderFileId, @Query("size") int onePageSize, @Query("page") int page);

    /**
     * Posts to the same api/share/newfle path as addShareFile with the same six keys in a
     * different order. The annotations, not argument positions, decide which value goes under
     * which key, so callers must match arguments to this signature.
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> addShareFileByShareId(@Field("puid") String puid, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fs") long fs, @Field("fn") String fn, @Field("fldid") String fldid);

    /**
     * fldid is sent under the key target and fileIds under resids.
     */
    @FormUrlEncoded
    @POST("api/share/save")
    LiveData<ApiResponse<CloudBaseResponse>> saveToShare(@Field("puid") String myUid, @Field("shareid") String shareid, @Field("target") String fldid, @Field("resids") String fileIds);

    /**
     * Takes two share ids as separate form keys, shareid and fromshareid. Swapping the two String
     * arguments compiles but sends each id under the other key.
     */
    @FormUrlEncoded
    @POST("api/share/saveShare2Share")
    LiveData<ApiResponse<CloudBaseResponse>> saveShareToShare(@Field("puid") String myUid, @Field("fldid") String myFolder, @Field("shareid") String shareid, @Field("fromshareid") String fromshareid, @Field("resids") String fileIds);

    /**
     * The path starts with apis/ rather than api/, and the ApiResponse is wrapped in a Call, so
     * the caller runs the request itself and unwraps two layers.
     */
    @GET("apis/toScreen/toScreenSwitchStatus")
    Call<ApiResponse<ScreenCastStatusResponseResult>> getScreenCastStatus();


    /**
     * Returns a bare CloudBaseResponse without the ApiResponse wrapper, so HTTP errors show up
     * through the Call's Response object.
     */
    @FormUrlEncoded
    @POST("upload/saveUrlResource")
    Call<CloudBaseResponse> saveUrlResource(@Field("puid") String puid, @Field("resourcePath") String resourcePath, @Field("resourceName") String resourceName, @Field("resourcetype") String resourcetype, @Field("fldid") String myFolder, @Field("topuid") String toPuid);

    @POST("upload/uploadfile")
    Call<String> uploadFile(@Body MultipartBody requestBody);

    @GET("api/sarepan/getUserAuth")
    LiveData<ApiResponse<CloudUserAuthResponse>> getUserAuth(@Query("puid") String puid);

    // 删除文件
    @GET("api/sarepan/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteSarepanFiles(@Query("puid") String puid, @Query("resids") String fileIds);

    /**
     * Reads api/sarepan/list, a different path from the api/sarepan/dirlist of listSarepanDir,
     * though both take the same four parameters in the same order.
     */
    @GET("api/sarepan/list")
    LiveData<ApiResponse<CloudListResponse>> listSarepan(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size);

    /**
     * The key here is objectId with a capital I, while most other endpoints send objectid; query
     * keys go out exactly as written.
     */
    @GET("api/extfilesInfo")
    LiveData<ApiResponse<DalneTiaFile1>> getExtFilesDetail(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    @GET("api/share/content")
    LiveData<ApiResponse<CloudListResponse>> listShareContentPaged(@Query("puid") String puid, @Query("shareid") String shareid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size);

    /**
     * As a GET, all four arguments travel in the URL query string, percent-encoded by Retrofit.
     */
    @GET("api/share/copyUserRes2Share")
    LiveData<ApiResponse<CloudListResponse>> copyToShare(@Query("puid") String puid, @Query("fldid") String fldid, @Query("shareid") String shareid, @Query("resids") String resids);

    /**
     * GET form of api/share/create with an extra pantype key. createShareLink posts the other four
     * values as a form body to the same path and parses a different response type.
     */
    @GET("api/share/create")
    LiveData<ApiResponse<CloudFolderShareResponse>> createShare(@Query("puid") String puid, @Query("resids") String resids, @Query("type") String type, @Query("vt") String vt, @Query("pantype") String pantype);

    /**
     * Wire keys differ from the Java names: fileOwner goes out as sarepuid, shareid as objectid
     * and fileId as fleid.
     */
    @FormUrlEncoded
    @POST("api/share/savefrom")
    LiveData<ApiResponse<CloudBaseResponse>> saveFromShare(@Field("puid") String puid, @Field("fldid") String fldid, @Field("sarepuid") String fileOwner, @Field("objectid") String shareid, @Field("fleid") String fileId, @Field("fn") String fileName);

    /**
     * CloudTokenManager.fetchToken runs this variant with execute() and reads the body directly.
     * getUserTokenLive calls the same endpoint wrapped in LiveData.
     */
    @GET("api/token/uservalid")
    Call<UserToken> getUserToken();

    /**
     * Same multipart-as-body pattern as uploadFile, posted to upload/share.
     */
    @POST("upload/share")
    Call<String> uploadShare(@Body MultipartBody requestBody);

    @GET("api/token/uservalid")
    LiveData<ApiResponse<UserToken>> getUserTokenLive();

    @GET("api/belonger")
    LiveData<ApiResponse<CloudCopyRightResponse>> getBelonger(@Query("objectid") String objectId);

    /**
     * Paired with getCrcStatusCall, which calls the same path but returns a bare
     * Call<FileCrcResponse> for synchronous use.
     */
    @GET("api/crcstatus")
    LiveData<ApiResponse<FileCrcResponse>> getCrcStatus(@Query("puid") String puid, @Query("crc") String crc);

    @GET("api/share/userslist")
    LiveData<ApiResponse<SharePersonListResponse>> listShareUsers(@Query("puid") String puid, @Query("shareid") String shareid, @Query("page") int page, @Query("size") int size);

    // 获取音视频信息
    @GET("api/media/info")
    LiveData<ApiResponse<CloudMediaResponse>> getMediaInfo(@Query("puid") String puid, @Query("fleid") String fleid, @Query("objectid") String objectId);

    // 获取文件夹里面的内容
    @GET("api/share/getDirs")
    LiveData<ApiResponse<CloudListResponse>> listShareDirs(@Query("puid") String puid, @Query("shareid") String shareid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size);

    // 创建分享
    @FormUrlEncoded
    @POST("api/share/create")
    LiveData<ApiResponse<CloudCreateShareResponse>> createShareLink(@Field("puid") String puid, @Field("resids") String resids, @Field("type") String type, @Field("vt") String vt);

    // 创建分享文件夹
    @FormUrlEncoded
    @POST("api/newShareFld")
    LiveData<ApiResponse<CloudCreateFolderResponse>> createShareFolder(@Field("puid") String puid, @Field("name") String name, @Field("pntid") String pntid, @Field("shareType") String shareType, @Field("vt") String vt);

    @GET("api/share/save2share")
    LiveData<ApiResponse<CloudBaseResponse>> saveToShareFromFile(@Query("puid") String puid, @Query("fldid") String fldid, @Query("shareid") String shareid, @Query("fleid") String fleid, @Query("frompuid") String frompuid, @Query("objectid") String objectid);

    /**
     * 上传资源文件
     */
    @POST("upload")
    Call<String> uploadFileGeneric(@Body MultipartBody requestBody);

    /* 获取云盘文件详细信息 */
    @GET("")
    LiveData<ApiResponse<DalneTiaFile1>> getDiskFileByUrl(@Url String url);

    /**
     * 添加第三方空间数据资源
     */
    @FormUrlEncoded
    @POST
    LiveData<ApiResponse<CloudThirdDataResponse>> addThirdDataResource(@Url String addUrl, @Field("name") String resourceId);

    /* 移动云空间文件 */
    @GET("api/sarepan/move")
    LiveData<ApiResponse<CloudListResponse>> moveSarepanFiles(@Query("puid") String myUid, @Query("fldid") String toFolderId, @Query("resids") String fileIds);

    // 在分享中创建文件夹
    @FormUrlEncoded
    @POST("api/share/newfld")
    LiveData<ApiResponse<CloudCreateFolderResponse>> createShareFolderIn(@Field("puid") String myUid, @Field("name") String folderName, @Field("fldid") String fldId, @Field("shareid") String shareId);

    /**
     * One of four multipart uploads with identical signatures (uploadFile, uploadShare,
     * uploadFileGeneric and this one); only the path differs.
     */
    @POST("upload/sarepan")
    Call<String> uploadSarepan(@Body MultipartBody requestBody);

    @GET
    LiveData<ApiResponse<CloudListResponse>> getDirListByUrl(@Url String url);

    @GET("api/share/updateincode")
    LiveData<ApiResponse<DalneTiaFile1>> updateShareInCode(@Query("puid") String puid, @Query("shareid") String shareid);

    /**
     * Unlike moveSarepanFiles, this path has no sarepan segment; both send fldid and resids.
     */
    @GET("api/move")
    LiveData<ApiResponse<CloudListResponse>> moveFiles(@Query("puid") String puid, @Query("fldid") String fldid, @Query("resids") String resids);

    //获取分享文件下载地址
    @GET("api/share/downloadUrl")
    LiveData<ApiResponse<DalneTiaFile1>> getShareDownloadUrl(@Query("puid") String puid, @Query("sarepuid") String sarepuid, @Query("objectid") String objectid, @Query("fleid") String fleid);

    @GET
    LiveData<ApiResponse<CloudListResponse>> getFileListByUrl(@Url String url);

    /* 移除已加入的分享 */
    @GET("api/share/removeJoinedShares")
    LiveData<ApiResponse<CloudBaseResponse>> removeJoinedShares(@Query("puid") String myUid, @Query("shareids") String shareIds);

    // 云盘重命名
    @FormUrlEncoded
    @POST("api/sarepan/rename")
    LiveData<ApiResponse<CloudCreateFolderResponse>> renameSarepanFile(@Field("puid") String puid, @Field("name") String name, @Field("resid") String resid);

    //分享重命名
    @FormUrlEncoded
    @POST("api/share/rename")
    LiveData<ApiResponse<CloudCreateFolderResponse>> renameShareFile(@Field("puid") String puid, @Field("name") String name, @Field("resid") String resid, @Field("shareid") String shareid);


    /**
     * Like getScreenCastStatus, this lives under apis/, and its body is parsed as the same
     * SharePersonListResponse that listShareUsers uses.
     */
    @GET("apis/user/getUserByPuid")
    LiveData<ApiResponse<SharePersonListResponse>> getUserByPuid(@Query("puid") String puid);

    // 删除文件
    @GET("api/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteFiles(@Query("puid") String puid, @Query("resids") String fileIds);

    /**
     * Same three form keys as renameSarepanFile, without the sarepan segment in the path.
     */
    @FormUrlEncoded
    @POST("api/rename")
    LiveData<ApiResponse<CloudCreateFolderResponse>> renameFile(@Field("puid") String puid, @Field("name") String name, @Field("resid") String resid);

    /**
     * fileIds, fromPuid and myfolder go out as resids, frompuid and fldid.
     */
    @GET("api/sarepan/save")
    LiveData<ApiResponse<UnitCloudSaveResponse>> saveSarepanFiles(@Query("puid") String myUid, @Query("resids") String fileIds, @Query("frompuid") String fromPuid, @Query("fldid") String myfolder);

    /**
     * The whole payload travels as one String form field, so the caller serializes it beforehand;
     * form encoding then percent-encodes it.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/cloudPptBeginClass")
    LiveData<ApiResponse<PPTClassResponseResult>> beginPptClass(@Field("pptData") String pptData);

    // 获取文件下载地址
    @GET("api/getDownloadUrl")
    LiveData<ApiResponse<DalneTiaFile1>> getDownloadUrl(@Query("puid") String puid, @Query("fleid") String resId);

    // 创建文件夹
    @FormUrlEncoded
    @POST("api/sarepan/newfld")
    LiveData<ApiResponse<CloudCreateFolderResponse>> createSarepanFolder(@Field("puid") String puid, @Field("name") String name, @Field("fldid") String folderId);

    /**
     * Several share ids travel in the single shareids String, so the caller joins them before the
     * call.
     */
    @FormUrlEncoded
    @POST("api/share/cancel")
    LiveData<ApiResponse<CloudBaseResponse>> cancelShare(@Field("puid") String puid, @Field("shareids") String shareIds);

    /**
     * The address comes from the argument, and the body is parsed as ApiResponse<String> inside a
     * Call that the caller runs.
     */
    @GET
    Call<ApiResponse<String>> getStringByUrl(@Url String url);

    @GET("api/extfilesInfo")
    Call<DalneTiaFile1> getExtFilesInfoCall(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    /**
     * Sends the parent under pntid, whereas createSarepanFolder and createShareFolderIn send
     * fldid.
     */
    @FormUrlEncoded
    @POST("api/newfld")
    LiveData<ApiResponse<CloudCreateFolderResponse>> createFolder(@Field("puid") String puid, @Field("name") String name, @Field("pntid") String pntid);

    @GET("api/crcstatus")
    Call<FileCrcResponse> getCrcStatusCall(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * Call counterpart of getMediaInfo, with the same path and keys.
     */
    @GET("api/media/info")
    Call<CloudMediaResponse> getMediaInfoCall(@Query("puid") String puid, @Query("fleid") String fleid, @Query("objectid") String objectId);

    // 删除文件
    @GET("api/share/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteShareFiles(@Query("puid") String puid, @Query("shareid") String shareid, @Query("resids") String fileIds);

    /**
     * A POST form with objectid, puid and intro, whereas getBelonger reads the api/belonger path
     * with only objectid.
     */
    @FormUrlEncoded
    @POST("api/belonger/updateSelf")
    LiveData<ApiResponse<CloudBaseResponse>> updateBelonger(@Field("objectid") String objectId, @Field("puid") String puid, @Field("intro") String intro);

    // 删除分享用户
    @GET("api/share/delusers")
    LiveData<ApiResponse<CloudBaseResponse>> deleteShareUsers(@Query("puid") String puid, @Query("shareid") String shareid, @Query("users") String userIds);
}
