/*
 * Retrofit declarations for GET requests to player_api.php, each carrying username and password as
 * query parameters. All but authentication fix an action in the path's query string, and Gson
 * turns each response into the declared model type.
 */
package com.ralvitix.live.remote;

import com.ralvitix.live.models.CatchUpEpgResponse;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.UserResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The portal's player_api.php queries.
 */
public interface ApiService {

    @GET("player_api.php")
    Call<UserResponse> authentication(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_categories")
    Call<List<CategoryModel>> get_live_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_streams")
    Call<List<EPGChannel>> get_live_streams(@Query("username") String username, @Query("password") String password);

    /**
     * Sends action get_simple_data_table for one stream id, despite the method's name.
     */
    @GET("player_api.php?action=get_simple_data_table")
    Call<CatchUpEpgResponse> get_full_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") int stream_id);
}
