/*
 * Declares the server endpoints for Retrofit; each method returns an unexecuted Call that the
 * caller must execute or enqueue, with paths resolved against the base URL of the Retrofit
 * instance that builds it. @FormUrlEncoded POSTs send each @Field as a form body pair, and GETs
 * append @Query values to the URL. Replies are converted into the model classes, some wrapped in
 * SimpleResponse and some returned bare, such as the home lists and premium plans.
 */
package com.android.audiobook.api;

import com.android.audiobook.apiclasses.AppConfigModelClass;
import com.android.audiobook.apiclasses.CategoriesModelClass;
import com.android.audiobook.apiclasses.EpisodeForUser;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.android.audiobook.apiclasses.HomeCategoryClass;
import com.android.audiobook.apiclasses.PlansModelClass;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.apiclasses.StreamingUrlResponse;
import com.android.audiobook.apiclasses.UserDetailModelClass;
import com.android.audiobook.apiclasses.UserModelClass;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitAPI {

    // ================= AUTH =================

    @FormUrlEncoded
    @POST("user/sync")
    Call<SimpleResponse<UserModelClass>> syncUser(
            @Field("email") String email,
            @Field("firebaseUid") String firebaseUid
    );


    /**
     * The form key here is "userid", while buyPremiumPlan sends "userId"; keys go out exactly as
     * written.
     */
    @FormUrlEncoded
    @POST("cancelpremiumuser")
    Call<SimpleResponse> cancelPremium(
            @Field("userid") String userid
    );

    /**
     * The passcode goes as text, so any leading zeros the caller passes reach the server
     * unchanged.
     */
    @FormUrlEncoded
    @POST("setadultpasscode")
    Call<SimpleResponse> setPasscode(
            @Field("firebaseUid") String firebaseUid,
            @Field("passcode") String passcode
    );


    /**
     * isenabled goes as text, not as a boolean.
     */
    @FormUrlEncoded
    @POST("toggleadultcontent")
    Call<SimpleResponse> setToggleContent(
            @Field("firebaseUid") String firebaseUid,
            @Field("isenabled") String isenabled
    );


    /**
     * Both ids go in the form body; the reply's data is a StreamingUrlResponse.
     */
    @FormUrlEncoded
    @POST("episode/play")
    Call<SimpleResponse<StreamingUrlResponse>> playEpisode(
            @Field("episodeId") String episodeId,
            @Field("firebaseUid") String firebaseUid
    );


    /**
     * The result comes back as a Boolean inside SimpleResponse.
     */
    @FormUrlEncoded
    @POST("buypremium")
    Call<SimpleResponse<Boolean>> buyPremiumPlan(
            @Field("userId") String userId,
            @Field("planId") String planId
    );


    // ================= USER =================

    @GET("getuserbyfirebaseuid")
    Call<UserDetailModelClass> getUserByFirebaseUid(
            @Query("firebaseUid") String firebaseUid
    );

    /**
     * The search text goes as the query parameter "query"; Retrofit URL-encodes it, so spaces and
     * symbols may be passed as they are.
     */
    @GET("searchbooks")
    Call<List<HomeBooksModelClass>> getSearchBook(
            @Query("query") String query
    );




    /**
     * Takes no arguments, so the request carries no book or user id.
     */
    @GET("episodes-user")
    Call<SimpleResponse<List<EpisodeForUser>>> getEpisodesForUser();


    /**
     * The Java parameter is bookId but the wire parameter is "id", as in the category lookups
     * below.
     */
    @GET("episodes-user-by-bookid")
    Call<SimpleResponse<List<EpisodeForUser>>> getEpisodesForUserByBookId(
            @Query("id") String bookId
    );




    @GET("books-by-categoryid")
    Call<SimpleResponse<List<HomeBooksModelClass>>> getBooksByCategoryId(
            @Query("id") String categoryId
    );


    // ================= fetch the books data =================

    @GET("getallhomebooks")
    Call<List<HomeBooksModelClass>> getHomeBooks();


    @GET("getsliderbooks")
    Call<List<HomeBooksModelClass>> getSliders();

    @GET("gethomecategory")
    Call<List<HomeCategoryClass>> getCenterItem();

    @GET("getbooksbyhomecategoryid")
    Call<List<HomeBooksModelClass>> getBooksByHomeId(@Query("id") String id);


    // ================= PREMIUM =================
    @GET("getpremiumplans")
    Call<List<PlansModelClass>> getPremiumPlans();

    @GET("getappconfig")
    Call<AppConfigModelClass> getAppConfig();

    @GET("getcategories")
    Call<List<CategoriesModelClass>> getCategories();




}
