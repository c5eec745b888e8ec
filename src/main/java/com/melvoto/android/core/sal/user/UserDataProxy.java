package com.melvoto.android.core.sal.user;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * User service (Config 111) calls for the user's data items (user_feed kinds) of the signed-in
 * user.
 */
public interface UserDataProxy {
    @GET("/userdata/{type}")
    UserDataResponse getUserData(@Path("type") int type);

    @POST("/userdata/{type}")
    UserDataResponse saveUserData(@Path("type") int type, @Body List<Integer> itemIds);
}
