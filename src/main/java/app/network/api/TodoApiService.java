package app.network.api;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The todo server. Every answer is JSON text: {"result":1,"data":"<JSON text>"} or {"result":0,"errorMsg":...}.
 */
public interface TodoApiService {

    /**
     * All fields go as form text, so isFinished and clientSource are strings here.
     */
    @FormUrlEncoded
    @POST("interface/synchrodata/addtodo")
    Call<String> addTodo(@Field("cId") String cId, @Field("content") String content, @Field("isFinished") String isFinished,
                         @Field("account") String account, @Field("clientSource") String clientSource);

    @FormUrlEncoded
    @POST("interface/synchrodata/addlabel")
    Call<String> addLabel(@Field("cId") String cId, @Field("content") String content, @Field("labelName") String labelName,
                          @Field("account") String account, @Field("clientSource") String clientSource);

    /**
     * The caller builds and encodes the body; ScheduleActionParm describes the batch shape.
     */
    @POST("interface/synchrodata/updatetodos")
    Call<String> updateTodos(@Body RequestBody body);

    @POST("interface/synchrodata/deletetodos")
    Call<String> deleteTodos(@Body RequestBody body);

    @POST("interface/synchrodata/deletelabel")
    Call<String> deleteLabel(@Body RequestBody body);

    @POST("interface/synchrodata/pushlabels")
    Call<String> pushLabels(@Body RequestBody body);

    @POST("interface/synchrodata/pushtodos")
    Call<String> pushTodos(@Body RequestBody body);

    @GET
    Call<String> pullData(@Url String url);
}
