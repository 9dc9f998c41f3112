/*
 * Declares the server's HTTP endpoints for Retrofit. Methods that return Call are run blocking by
 * FlapClient's execute, and those that return Observable are subscribed by FlapClient or its
 * callers. Posts marked FormUrlEncoded send their arguments as form fields, and GETs send them as
 * query parameters. Retrofit leaves out any null Field or Query argument.
 */
package flipboard.service;

import java.util.List;
import java.util.Map;

import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.SectionPage;
import flipboard.model.UserState;
import flipboard.model.flapresponse.BlockedUsersResponse;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server's endpoints, as Retrofit calls them.
 */
public interface FlapApi {
    @GET("v1/userState")
    Call<UserState> userState();

    /**
     * FormUrlEncoded is required for Field parameters; without it Retrofit rejects the method when
     * it builds the proxy.
     */
    @FormUrlEncoded
    @POST("v1/signIn")
    Observable<UserState> signIn(@Field("name") String accountName);

    @POST("v1/logOut")
    Call<FlapObjectResult> logOut();

    @GET("v1/section")
    Call<SectionPage> section(@Query("sectionId") String sectionId, @Query("pageKey") String pageKey);

    @FormUrlEncoded
    @POST("v1/items/read")
    Observable<Map<String, Object>> read(@Field("sectionId") String sectionId, @Field("itemId") List<String> itemIds,
                                         @Field("read") boolean read);

    @GET("v1/users/blocks")
    Observable<BlockedUsersResponse> blocks(@Query("service") String service);

    @FormUrlEncoded
    @POST("v1/users/unblock")
    Observable<FlapObjectResult> unblock(@Field("userid") List<String> userIds, @Field("service") String service);

    @FormUrlEncoded
    @POST("v1/flip")
    Observable<FlapObjectResult> flip(@Field("magazineId") String magazineId, @Field("url") String url,
                                      @Field("comment") String comment, @Field("itemId") String itemId);

    @FormUrlEncoded
    @POST("v1/items/like")
    Observable<FlapObjectResult> like(@Field("sectionId") String sectionId, @Field("itemId") String itemId,
                                      @Field("like") boolean like);

    @GET("v1/items/comments")
    Observable<List<FeedItem>> comments(@Query("itemId") String itemId);

    @FormUrlEncoded
    @POST("v1/items/save")
    Observable<FlapObjectResult> save(@Field("sectionId") String sectionId, @Field("itemId") String itemId);

    @FormUrlEncoded
    @POST("v1/items/showLess")
    Observable<FlapObjectResult> showLess(@Field("sectionId") String sectionId, @Field("itemId") String itemId,
                                          @Field("reason") String reason);

    @FormUrlEncoded
    @POST("v1/sections/follow")
    Observable<FlapObjectResult> follow(@Field("sectionId") String sectionId, @Field("follow") boolean follow);

    /**
     * Emits a single item rather than a list.
     */
    @GET("v1/items/related")
    Observable<FeedItem> related(@Query("itemId") String itemId);

    @GET("v1/ads")
    Observable<List<Ad>> ads(@Query("sectionId") String sectionId, @Query("itemId") String itemId);

    @POST("v1/usage")
    Call<FlapObjectResult> usage(@Body Map<String, Object> event);

    @GET("v1/config/services")
    Call<List<ConfigService>> configServices();
}
