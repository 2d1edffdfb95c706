/*
 * Builds one Retrofit service for every HR endpoint and hands it out through get and post, which
 * return the same instance. The service is created lazily on the first call, with a Gson
 * converter. That converter serialises @Body JsonObject arguments to JSON, and every response
 * arrives as a raw JsonElement that callers parse themselves. @GET methods send their arguments as
 * @Query parameters in the URL, while @POST methods send a JSON body.
 */
package com.dordedor.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The HR server's API. The base URL is the setting "hr.server.url" (a system property),
 * which points at the HR server on this machine.
 */
public class RestClient {

    /**
     * Read once when the class loads, so changing the system property later has no effect.
     * Retrofit's baseUrl rejects a URL whose path does not end in "/", and the relative endpoint
     * paths below are resolved against it.
     */
    public static final String BASE_URL = System.getProperty("hr.server.url", "http://localhost:8089/");

    /**
     * Cached after the first get and never reset, so the base URL stays fixed from then on.
     */
    private static ApiService apiService;

    /**
     * The first call builds the service from BASE_URL, and later calls return the cached one.
     */
    public static ApiService get() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /** The JSON-body calls; the same service. */
    public static ApiService post() {
        return get();
    }

    /**
     * Each method returns an unexecuted Call; callers start it with enqueue, and on Android,
     * Retrofit delivers onResponse or onFailure on the main thread.
     */
    public interface ApiService {

        @POST("login")
        Call<JsonElement> login(@Body JsonObject body);

        @GET("checkClockIn")
        Call<JsonElement> checkClockIn(@Query("user_id") String userId);

        @POST("clockIn")
        Call<JsonElement> clockIn(@Body JsonObject body);

        @POST("getOfficeOrClient")
        Call<JsonElement> getOfficeOrClient(@Body JsonObject body);

        @GET("getAllOffices")
        Call<JsonElement> getAllOffices();

        @POST("updateOffice")
        Call<JsonElement> updateOffice(@Body JsonObject body);

        @POST("addClient")
        Call<JsonElement> addClient(@Body JsonObject body);

        @GET("getStates")
        Call<JsonElement> getStates();

        @POST("getCity")
        Call<JsonElement> getCity(@Body JsonObject body);

        @GET("getMonthlyAttendanceForMIS")
        Call<JsonElement> getMonthlyAttendanceForMIS(@Query("empl_id") String emplId, @Query("date") String date);

        @POST("getTeamAttendance")
        Call<JsonElement> getTeamAttendance(@Body JsonObject body);

        @POST("getUserAttendance")
        Call<JsonElement> getUserAttendance(@Body JsonObject body);

        @POST("getDashboardCount")
        Call<JsonElement> getDashboardCount(@Body JsonObject body);

        @POST("getDashboardMarketingCount")
        Call<JsonElement> getDashboardMarketingCount(@Body JsonObject body);

        @GET("getLeaveHistory")
        Call<JsonElement> getLeaveHistory(@Query("user_id") String userId);

        @POST("applyLeave")
        Call<JsonElement> applyLeave(@Body JsonObject body);

        @POST("editLeave")
        Call<JsonElement> editLeave(@Body JsonObject body);

        /**
         * The cancellation reason travels as a query parameter, so Retrofit URL-encodes it into
         * the request line instead of placing it in a body.
         */
        @GET("cancelLeave")
        Call<JsonElement> cancelLeave(@Query("leave_id") String leaveId, @Query("reason") String reason);

        @GET("getManagerLeaveHistory")
        Call<JsonElement> getManagerLeaveHistory(@Query("user_id") String userId);

        @GET("getManagerApproveLeave")
        Call<JsonElement> getManagerApproveLeave(@Query("user_id") String userId, @Query("leave_id") String leaveId,
                                                 @Query("leave_type_id") String leaveTypeId);

        /**
         * Reject sends the manager's comment as an extra query parameter; approve sends only the
         * user, leave and leave type ids.
         */
        @GET("getManagerRejectLeave")
        Call<JsonElement> getManagerRejectLeave(@Query("user_id") String userId, @Query("leave_id") String leaveId,
                                                @Query("leave_type_id") String leaveTypeId, @Query("comment") String comment);

        @GET("getLeaveBalance")
        Call<JsonElement> getLeaveBalance(@Query("user_id") String userId);

        @POST("compOffHistory")
        Call<JsonElement> compOffHistory(@Body JsonObject body);

        @POST("overtimeHistory")
        Call<JsonElement> overtimeHistory(@Body JsonObject body);

        @POST("getUserList")
        Call<JsonElement> getUserList(@Body JsonObject body);

        @GET("getProfileDetails")
        Call<JsonElement> getProfileDetails(@Query("user_id") String userId);

        @POST("updateProfile")
        Call<JsonElement> updateProfile(@Body JsonObject body);

        @POST("updateProfileImage")
        Call<JsonElement> updateProfileImage(@Body JsonObject body);
    }
}
