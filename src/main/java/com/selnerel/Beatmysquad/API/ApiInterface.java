/*
 * Declares the Retrofit service for the app's backend, where each method is one GET request whose
 * path is relative to the Retrofit base URL. Every request carries a fixed Accept:
 * application/json header and an Authorization header taken verbatim from the token argument, so
 * callers must pass any scheme prefix the server expects. Calling a method sends nothing: the
 * returned Call must be executed or enqueued, and its body is converted into the named response
 * class.
 */
package com.selnerel.Beatmysquad.API;

import com.selnerel.Beatmysquad.Pojo.AllNotificationsGetSet;
import com.selnerel.Beatmysquad.Pojo.AllTransactionsGetSet;
import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
import com.selnerel.Beatmysquad.Pojo.LeaderboardGetSet;
import com.selnerel.Beatmysquad.Pojo.LiveLeaderboardGetSet;
import com.selnerel.Beatmysquad.Pojo.MatchListGetSet;
import com.selnerel.Beatmysquad.Pojo.OffersGetSet;
import com.selnerel.Beatmysquad.Pojo.PlayerDetailsGetSet;
import com.selnerel.Beatmysquad.Pojo.PlayerStatsGetSet;
import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
import com.selnerel.Beatmysquad.Pojo.ScorecardGetSet;
import com.selnerel.Beatmysquad.Pojo.SeriesGetSet;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Match-scoped endpoints take the match identifier as the matchkey query parameter, while list
 * endpoints filter by category through fantasy_type.
 */
public interface ApiInterface {

    /**
     * Sends the category string as fantasy_type, the same query name used by getAllSeries and
     * getJoinedMatches.
     */
    @Headers("Accept: application/json")
    @GET("getmatchlist")
    Call<MatchListGetSet> getMatches(
            @Header("Authorization") String token,
            @Query("fantasy_type") String category);

    @Headers("Accept: application/json")
    @GET("getallseries")
    Call<SeriesGetSet> getAllSeries(
            @Header("Authorization") String token,
            @Query("fantasy_type") String category);

    @Headers("Accept: application/json")
    @GET("matchscorecard")
    Call<ScorecardGetSet> getMatchScorecard(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey);

    @Headers("Accept: application/json")
    @GET("joinedmatches")
    Call<MatchListGetSet> getJoinedMatches(
            @Header("Authorization") String token,
            @Query("fantasy_type") String category);

    @Headers("Accept: application/json")
    @GET("getallcontest")
    Call<ChallengesGetSet> getContests(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null challengeid sends the
     * same request as the overload below.
     */
    @Headers("Accept: application/json")
    @GET("getmyteams")
    Call<TeamsGetSet> getMyTeams(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey,
            @Query("challengeid") String challengeid);

    @Headers("Accept: application/json")
    @GET("getmyteams")
    Call<TeamsGetSet> getMyTeams(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey);


    @Headers("Accept: application/json")
    @GET("getallplayers")
    Call<PlayersGetSet> getPlayers(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey);

    /**
     * Takes playerid before matchkey, unlike the other methods, and both are Strings, so swapped
     * arguments still compile but send the wrong values.
     */
    @Headers("Accept: application/json")
    @GET("playerinfo")
    Call<PlayerDetailsGetSet> getPlayerDetails(
            @Header("Authorization") String token,
            @Query("playerid") String playerid,
            @Query("matchkey") String matchkey);


    @Headers("Accept: application/json")
    @GET("playerstats")
    Call<PlayerStatsGetSet> getPlayerStats(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey);

    /**
     * Shares ChallengesGetSet with getContests and myjoinedcontests; the three differ only in the
     * request path.
     */
    @Headers("Accept: application/json")
    @GET("joinedlivecontest")
    Call<ChallengesGetSet> myLiveJoinedContests(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey);

    @Headers("Accept: application/json")
    @GET("joinedcontest")
    Call<ChallengesGetSet> myjoinedcontests(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey);

    /**
     * Primitive int paging values cannot be null, so Retrofit always sends them; for example,
     * offset 20 and limit 10 add offset=20&limit=10 after matchkey and challengeid.
     */
    @Headers("Accept: application/json")
    @GET("challengejoineduser")
    Call<LeaderboardGetSet> getLeaderboard_upcoming(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey,
            @Query("challengeid") String challengeid,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Has the same query parameters as getLeaderboard_upcoming but a different path, and its body
     * is read as LiveLeaderboardGetSet.
     */
    @Headers("Accept: application/json")
    @GET("challengeleaderboard")
    Call<LiveLeaderboardGetSet> getLeaderboard_live(
            @Header("Authorization") String token,
            @Query("matchkey") String matchkey,
            @Query("challengeid") String challengeid,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Sends only the two headers, so the token is the only input that changes the result.
     */
    @Headers("Accept: application/json")
    @GET("allofferlist")
    Call<OffersGetSet> getAllOffers(
            @Header("Authorization") String token);

    /**
     * Sends the series id as an int under the query name series, with the same offset and limit
     * paging as the challenge leaderboards, and reuses LiveLeaderboardGetSet for the body.
     */
    @Headers("Accept: application/json")
    @GET("seriesleaderboard")
    Call<LiveLeaderboardGetSet> getSeriesLeaderboard(
            @Header("Authorization") String token,
            @Query("series") int seriesId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Like getAllOffers and getTransactions, it takes only the token.
     */
    @Headers("Accept: application/json")
    @GET("allnotifications")
    Call<AllNotificationsGetSet> getNotifications(
            @Header("Authorization") String token);

    @Headers("Accept: application/json")
    @GET("alltransactions")
    Call<AllTransactionsGetSet> getTransactions(
            @Header("Authorization") String token);
}
