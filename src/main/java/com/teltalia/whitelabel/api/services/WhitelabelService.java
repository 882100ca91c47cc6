package com.teltalia.whitelabel.api.services;

import com.teltalia.whitelabel.api.ApiException;
import com.teltalia.whitelabel.api.Callback;
import com.teltalia.whitelabel.api.Result;
import com.teltalia.whitelabel.api.WhitelabelApiClient;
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

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Service which supports all actions and endpoints for the white label api. This supports both
 * EPG and Main endpoints
 */
public final class WhitelabelService extends BaseService {

    /**
     * The base URL is fixed when this service is built. A later setEnvironment call does not
     * change it.
     */
    private final WhitelabelService2 api;

    // The last known server time.
    private long lastKnownServerTime;

    /**
     * Gets last known server time.
     * @return epoch time in seconds
     */
    public long getLastKnownServerTime() {
        return lastKnownServerTime;
    }

    /**
     * Stores the time and passes it to the settings' setDrift. The offset times used elsewhere
     * read those settings.
     */
    private void applyServerTime(long serverTime) {
        lastKnownServerTime = serverTime;
        apiClient.getSettings().setDrift(serverTime);
    }

    /**
     * Default constructor.
     *
     * @param apiClient the implementation of {@link WhitelabelApiClient} required by this service.
     */
    public WhitelabelService(final WhitelabelApiClient apiClient) {
        super(apiClient);
        this.api = new Retrofit.Builder()
                .baseUrl(Shared.getEnvironment().serviceEndpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(apiClient.getClient())
                .build()
                .create(WhitelabelService2.class);
    }

    /**
     * Gets the services date/time and syncs the client to the service time.
     *
     * @param callback reports success
     */
    public void syncServerTime(final Callback<Boolean> callback) {
        api.getInfo().enqueue(new Callback<ControlEnvelope>() {

            @Override
            public void success(Result<ControlEnvelope> result) {
                // Date.getTime() is in milliseconds, and dividing by 1000 truncates to whole
                // seconds, so 1500000123456 ms becomes 1500000123 s. Every level of the envelope
                // must be present.
                final long serverTime = result.data.supportServiceInfo.timestamps.currentServerTime.getTime() / 1000;
                applyServerTime(serverTime);

                // The reply carries only true and no underlying response.
                callback.success(new Result<>(true, null));
            }

            @Override
            public void failure(ApiException exception) {
                callback.failure(exception);
            }
        });
    }

    /**
     * This is query the service for the DMA (Designated Market Area) that this client application
     * is part of.
     *
     * @param callback Supports the response, all action methods use a Retrofit based DTO which
     *                 handles transport and marshalling if JSON, xml, etc is in use.
     */
    public void getDma(final Callback<DMAApiResponse> callback) {
        // The getDma name is not mirrored in the API method it calls.
        api.getTestPoints().enqueue(callback);
    }

    /**
     * Requests the configuration from the Api.
     *
     * @param callback Supports the response, all action methods use a Retrofit based DTO which
     *                 handles transport and marshalling if JSON, xml, etc is in use.
     */
    public void getConfiguration(final Callback<Configuration> callback) {
        api.getConfig().enqueue(callback);
    }

    /**
     * Requests all channels that are available to the user (guest or authenticated) for white label
     * branded site.
     *
     * @param callback Supports the response, all action methods use a Retrofit based DTO which
     *                 handles transport and marshalling if JSON, xml, etc is in use.
     */
    public void getChannels(final Callback<ChannelsResponse> callback) {
        // Each shorter overload passes null for the arguments it does not take and ends in the
        // four-argument form.
        getChannels(callback, null);
    }

    /**
     * Requests all channels that are available to the user (guest or authenticated) for white label
     * branded site by call sign.
     *
     * @param callback Supports the response, all action methods use a Retrofit based DTO which
     *                 handles transport and marshalling if JSON, xml, etc is in use.
     * @param callSign callSign of the requested channel
     */
    public void getChannels(final Callback<ChannelsResponse> callback, final String callSign) {
        getChannels(callback, callSign, null);
    }

    /**
     * Requests all channels that are available to the user (guest or authenticated) for white label
     * branded site by call sign and channel number.
     *
     * @param callback      Supports the response, all action methods use a Retrofit based DTO which
     *                      handles transport and marshalling if JSON, xml, etc is in use.
     * @param callSign      callSign of the requested channel
     * @param channelNumber channelNumber of the requested channel
     */
    public void getChannels(final Callback<ChannelsResponse> callback, final String callSign, final String channelNumber) {
        getChannels(callback, callSign, channelNumber, null);
    }

    /**
     * Requests all channels that are available to the user (guest or authenticated) for white label
     * branded site by the station id.
     *
     * @param callback      Supports the response, all action methods use a Retrofit based DTO which
     *                      handles transport and marshalling if JSON, xml, etc is in use.
     * @param callSign      callSign of the requested channel
     * @param channelNumber channelNumber of the requested channel
     * @param stationId     id of the specific station requested
     */
    public void getChannels(final Callback<ChannelsResponse> callback, final String callSign,
                            final String channelNumber, final Integer stationId) {
        // stationId is an Integer so that null can be passed through from the shorter overloads.
        api.getChannels(callSign, channelNumber, stationId).enqueue(callback);
    }

    /**
     * Requests all inactive channels.
     *
     * @param callback Supports the response, all action methods use a Retrofit based DTO which
     *                 handles transport and marshalling if JSON, xml, etc is in use.
     */
    public void getInactiveChannels(final Callback<InactiveChannelsResponse> callback) {
        api.getInactiveChannels().enqueue(callback);
    }

    /**
     * Requests the schedule for the player from service via its API endpoint.
     *
     * @param scheduleUrl - the full path and query portion of the schedule
     * @param callback Supports the response, all action methods use a Retrofit based DTO which
     *                 handles transport and marshalling if JSON, xml, etc is in use.
     */
    public void getSchedule(final String scheduleUrl, final Callback<Schedule> callback) {
        // scheduleUrl is passed through unchanged as the full path and query.
        api.getSchedule(scheduleUrl).enqueue(callback);
    }

    /**
     * Requests the schedule of an inactive channel from service via its API endpoint.
     *
     * @param stationId - station id
     * @param startTime - epoch time in seconds.
     * @param endTime - epoch time in seconds.
     * @param callback Supports the response, all action methods use a Retrofit based DTO which
     *                 handles transport and marshalling if JSON, xml, etc is in use.
     */
    public void getInactiveChannelScheduleFor(final int stationId, final long startTime, final long endTime, final Callback<Schedule> callback) {
        api.getInactiveChannelSchedule(stationId, startTime, endTime).enqueue(callback);
    }

    /**
     * Requests the ad metadata for the adSlot from service via its API endpoint.
     */
    public void getAdMetadata(final String adSlotUrl, final Callback<AdMetadataResponse> callback) {
        api.getAdMetadata(adSlotUrl).enqueue(callback);
    }

    /**
     * Requests the clips for a channel from service via its API endpoint.
     */
    public void getClips(final int stationId, final Callback<ClipsResponse> callback) {
        // Both boolean arguments are always true from this method.
        api.getClips(stationId, true, true).enqueue(callback);
    }

    /**
     * Requests the vods for a station from service via its API endpoint.
     */
    public void getVods(final int stationId, final Callback<VodsResponse> callback) {
        // The fixed arguments 0 and 100 are sent on every call, so find only sees the items this
        // request returns.
        api.getVods(stationId, 0, 100).enqueue(callback);
    }

    /**
     * Requests streams for a media item for the given media Id and station Id.
     * Various stream types are provided and are delivered via the given stream object.
     */
    public void getStreams(int stationId, int mediaId, final Callback<StreamsResponse> callback) {
        // A null token is passed when none is given.
        getStreams(stationId, mediaId, null, callback);
    }

    /**
     * Requests streams for a media item for the given media Id, station Id, and secure token.
     * Various stream types are provided and are delivered via the given stream object.
     */
    public void getStreams(int stationId, int mediaId, String token, final Callback<StreamsResponse> callback) {
        api.getStreams(stationId, mediaId, token).enqueue(callback);
    }

}
