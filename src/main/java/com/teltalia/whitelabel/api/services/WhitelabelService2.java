package com.teltalia.whitelabel.api.services;

import com.teltalia.whitelabel.api.models.AdMetadataResponse;
import com.teltalia.whitelabel.api.models.ChannelsResponse;
import com.teltalia.whitelabel.api.models.ClipsResponse;
import com.teltalia.whitelabel.api.models.Configuration;
import com.teltalia.whitelabel.api.models.DMAApiResponse;
import com.teltalia.whitelabel.api.models.InactiveChannelsResponse;
import com.teltalia.whitelabel.api.models.Schedule;
import com.teltalia.whitelabel.api.models.StreamsResponse;
import com.teltalia.whitelabel.api.models.VodsResponse;
import com.teltalia.whitelabel.api.models.internal.ControlEnvelope;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Defines the wl2 endpoints to use when communicating with wl2 to get generic wl2 related information.
 */
interface WhitelabelService2
{

    /**
     * Gets info that defines the white label environment being used.
     *
     * @return Call&lt;ControlEnvelope&gt;.
     */
    @GET("https://whitelabelservices.example/info")
    @Headers("Cache-Control: no-cache, no-store")
    Call<ControlEnvelope> getInfo();

    /**
     * Gets a list of streams and associated configuration details.
     *
     * @param stationId the id of the station
     * @param mediaId the media id
     * @param apsToken the aps token
     * @return Call&lt;StreamsResponse&gt;.
     */
    @GET("streams")
    @Headers("Cache-Control: no-cache, no-store")
    Call<StreamsResponse> getStreams(@Query("stationId") int stationId, @Query("mediaId") int mediaId, @Query("apsToken") String apsToken);

    /**
     * Gets a page of video on demand entries.
     *
     * @param id the station id
     * @param index the page index
     * @param pageSize the page size
     * @return Call&lt;VodsResponse&gt;.
     */
    @GET("vod")
    Call<VodsResponse> getVods(@Query("stationId") int id, @Query("pageIndex") int index, @Query("pageSize") int pageSize);

    /**
     * Gets a list of video clips.
     *
     * @param stationId the station id
     * @param hlsOnly whether or not to include HLS streams exclusively
     * @param brandOnly the brand flag
     * @return Call&lt;ClipsResponse&gt;.
     */
    @GET("clips")
    Call<ClipsResponse> getClips(@Query("stationId") int stationId, @Query("hlsOnly") boolean hlsOnly, @Query("teltaliaTv") boolean brandOnly);


    /**
     * Gets a schedule from the given url.
     *
     * @param url the schedule url
     * @return Call&lt;Schedule&gt;.
     */
    @GET
    Call<Schedule> getSchedule(@Url String url);


    /**
     * Gets the schedule for a specific time frame and channel.
     *
     * @param channelId the channel id
     * @param startTime the start time
     * @param duration the duration of the schedule
     * @return Call&lt;Schedule&gt;.
     */
    @GET("inactivechannelschedule")
    Call<Schedule> getInactiveChannelSchedule(@Query("channelId") int channelId, @Query("startTime") long startTime, @Query("duration") long duration);

    /**
     * Gets the list of inactive channels.
     *
     * @return Call&lt;InactiveChannelsResponse&gt;.
     */
    @GET("inactivechannels")
    Call<InactiveChannelsResponse> getInactiveChannels();


    /**
     * Gets the config.
     *
     * @return Call&lt;Configuration&gt;.
     */
    @GET("config")
    Call<Configuration> getConfig();


    /**
     * Gets all the DMA test points.
     *
     * @return Call&lt;DMAApiResponse&gt;.
     */
    @GET("https://whitelabelservices.example/utility/v2/gettestpoints")
    Call<DMAApiResponse> getTestPoints();


    /**
     * Gets a list of channels.
     *
     * @param filter the filter string, nullable
     * @param sort the sort string, nullable
     * @param pageSize the page size, nullable
     * @return Call&lt;ChannelsResponse&gt;.
     */
    @GET("channels")
    Call<ChannelsResponse> getChannels(@Query("filter") String filter, @Query("sort") String sort, @Query("pageSize") Integer pageSize);

    /**
     * Gets the ad metadata.
     * @param url the endpoint to call for the metadata
     * @return Call&lt;AdMetadataResponse&gt;.
     */
    @GET
    @Headers("Cache-Control: no-cache, no-store")
    Call<AdMetadataResponse> getAdMetadata(@Url String url);
}
