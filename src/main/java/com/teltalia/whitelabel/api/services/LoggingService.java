/*
 * Tracks one viewing session at a time and reports it as an analytics event when it ends.
 * startView moves ViewPhase from INITIAL to STARTED, recording the streamable and a start time
 * from the client's offset clock; for a channel it also loads the schedule and posts a refresh at
 * the program boundary. finishView, or that refresh, reports the span and returns to INITIAL, and
 * the refresh then starts a new span on the same streamable. Each report sends the whole pending
 * queue in one request.
 */
package com.teltalia.whitelabel.api.services;

import android.os.Handler;

import com.teltalia.whitelabel.api.ApiException;
import com.teltalia.whitelabel.api.Callback;
import com.teltalia.whitelabel.api.Result;
import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.api.models.Channel;
import com.teltalia.whitelabel.api.models.ChannelsResponse;
import com.teltalia.whitelabel.api.models.Schedule;
import com.teltalia.whitelabel.api.models.ScheduleItem;
import com.teltalia.whitelabel.api.models.Streamable;
import com.teltalia.whitelabel.api.models.Vod;
import com.teltalia.whitelabel.api.models.VodsResponse;
import com.teltalia.whitelabel.api.models.internal.AnalyticsEvent;
import com.teltalia.whitelabel.api.models.internal.EventQueue;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Generic logger for white label api clients.
 */
public final class LoggingService extends BaseService {

    private final LogService api;
    /**
     * Events waiting to be sent; each report drains them into a copy.
     */
    private final EventQueue events = new EventQueue();
    /**
     * Each send takes the queued events out of the queue. After a failure they go back to it and
     * go out again with the next report.
     */
    private Callback<Void> eventCallback(final EventQueue sent) {
        return new Callback<Void>() {

            @Override
            public void success(Result<Void> result) {
            }

            @Override
            public void failure(ApiException exception) {
                // Puts them back at the front, so these older events stay ahead of any queued
                // since and go out first next time.
                events.events.addAll(0, sent.events);
            }
        };
    }

    public static final int CONTENT_TYPE_LIVE = 1;
    public static final int CONTENT_TYPE_VOD = 2;

    private Streamable streamable;

    /**
     * Set only from a schedule reply; reportPlayback needs currentItem for a channel, and
     * scheduleRefresh needs it to post a refresh.
     */
    private ScheduleItem currentItem;
    private ScheduleItem nextItem;

    private long playbackStart;

    private static final Handler handler = new Handler();

    private ViewPhase phase = ViewPhase.INITIAL;

    /**
     * Splits a long channel view at a program boundary: the finished part is reported against the
     * old program, and a new view starts for the next one.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            finishView();
            startView(streamable);
        }

    };

    public LoggingService(final WhitelabelApiClient apiClient) {
        super(apiClient);

        api = new Retrofit.Builder()
                .baseUrl(Shared.getEnvironment().serviceEndpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(apiClient.getClient())
                .build()
                .create(LogService.class);
    }

    /**
     * Sets the playback start time.
     * NOTE: expects a value in seconds
     *
     * @param playbackStart playback start time
     */
    protected void setPlaybackStart(final long playbackStart) {
        this.playbackStart = playbackStart;
    }

    /**
     * Sets the current streamable object.
     *
     * @param streamable media object
     */
    protected void setStreamable(final Streamable streamable) {
        this.streamable = streamable;
    }

    /**
     * Sets the current, and next schedule items passed from a refresh call by the schedule.
     *
     * @param currentItem current media item
     * @param nextItem    next media item
     */
    protected void setScheduleItems(final ScheduleItem currentItem, final ScheduleItem nextItem) {
        this.currentItem = currentItem;
        this.nextItem = nextItem;
    }

    public void startView(final Streamable streamable) {
        if (streamable == null) {
            return;
        }

        // A second start while STARTED is ignored, even one with a different streamable;
        // finishView must run first.
        phase = phase.start(streamable, apiClient, this);
    }

    /**
     * Looks the item up by media ID before starting; if the lookup misses, or the content type
     * matches neither constant, no view starts. The stationId is used only for VOD lookups.
     */
    public void startView(final int mediaId, final int stationId, final int contentType) {
        if (contentType == CONTENT_TYPE_LIVE) {
            apiClient.getWhitelabelService().getChannels(new Callback<ChannelsResponse>() {

                @Override
                public void success(Result<ChannelsResponse> result) {
                    final Channel channel = result.data.find(mediaId);
                    if (channel != null) {
                        startView(channel);
                    }
                }
            });
        }

        if (contentType == CONTENT_TYPE_VOD) {
            apiClient.getWhitelabelService().getVods(stationId, new Callback<VodsResponse>() {

                @Override
                public void success(Result<VodsResponse> result) {
                    final Vod vod = result.data.find(mediaId);
                    if (vod != null) {
                        startView(vod);
                    }
                }
            });
        }
    }

    public void finishView() {
        // A pending schedule refresh would otherwise restart the finished view.
        handler.removeCallbacks(refreshTask);
        // Reports only if a view was STARTED; stopping from INITIAL does nothing.
        phase = phase.stop(this);
    }

    /**
     * Only channels have a schedule; for VOD no items are set and no refresh is posted.
     */
    protected void loadSchedule() {
        if (streamable instanceof Channel) {
            final Channel channel = (Channel)streamable;
            apiClient.getWhitelabelService().getSchedule(channel.scheduleUrl, new Callback<Schedule>() {

                @Override
                public void success(Result<Schedule> result) {
                    // A reply for a view already finished would restart it through the refresh.
                    if (result.data != null && streamable == channel && phase == ViewPhase.STARTED) {
                        // Marks the schedule as looped to match its channel before the current and
                        // next items are picked from it.
                        result.data.setIsLoopedSchedule(channel.isLooped());

                        setScheduleItems(result.data.getCurrentScheduleItem(), result.data.getNextLiveScheduleItem());
                        scheduleRefresh();
                    }
                }
            });
        }
    }

    // Restarts the view when the current schedule item ends (or the next one starts on looped channels).
    protected void scheduleRefresh() {
        if (currentItem == null) {
            return;
        }

        if (streamable instanceof Channel) {
            // Milliseconds until the current item ends; for example, an end of 1000 at a time of
            // 940 gives 60000.
            long delay = (currentItem.getEndTime() - apiClient.getSettings().getOffsetTimeInSeconds()) * 1000;

            final Channel channel = (Channel)streamable;
            // On a looped channel, an item already past its end uses the next item's start
            // instead; for example, a next start of 1030 at a time of 1010 gives 20000.
            if (delay < 0 && channel.isLooped()) {
                delay = (nextItem.startTime - apiClient.getSettings().getOffsetTimeInSeconds()) * 1000;
            }

            // The same Runnable is posted each time, so the removeCallbacks in finishView cancels
            // it.
            handler.postDelayed(refreshTask, delay);
        }
    }

    protected void reportPlayback() {

        long playbackStart = this.playbackStart;
        // A clock behind the start time is clamped, so the span is zero rather than negative.
        long playbackEnd = apiClient.getSettings().getOffsetTimeInSeconds();
        if (playbackEnd < playbackStart) {
            playbackEnd = playbackStart;
        }

        // Views shorter than 15 seconds are not reported.
        if (playbackEnd - playbackStart < 15) {
            return;
        }

        // 110 is used for any non-channel item, with program ID 0; channels use 100 with the
        // current program's ID.
        int eventTypeId = 110;
        long programId = 0;

        if (streamable instanceof Channel) {
            eventTypeId = 100;

            // A channel view is reported only when there is a current item that is not blacked out
            // and has already started.
            if (currentItem == null) {
                return;
            }

            if (currentItem.isBlackedOut) {
                return;
            }

            if (currentItem.startTime > apiClient.getSettings().getOffsetTimeInSeconds()) {
                return;
            }

            programId = currentItem.programId;
        }

        AnalyticsEvent.EventPayload payload = new AnalyticsEvent.EventPayload(streamable.mediaId, programId, playbackStart, playbackEnd);
        AnalyticsEvent event = new AnalyticsEvent(eventTypeId);
        event.setEventTimestamp(apiClient.getSettings().getOffsetTimeInSeconds());
        event.setPayload(payload);

        // The whole queue is sent, including events left over from earlier failed sends; events
        // already in flight are not sent again.
        events.enqueue(event);
        // Copied and emptied before sending, so events queued during the request stay out of this
        // batch; the copy is what a failure puts back.
        EventQueue sent = new EventQueue();
        sent.events.addAll(events.events);
        events.clear();

        Call<Void> request = api.sendLog(sent);
        request.enqueue(eventCallback(sent));
    }

    interface ViewTransition {

        ViewPhase start(Streamable streamable, WhitelabelApiClient apiClient, LoggingService service);

        ViewPhase stop(LoggingService service);

    }

    /**
     * Two-state machine: INITIAL.start begins a view and STARTED.stop ends it with a report; the
     * other two transitions keep their state.
     */
    private enum ViewPhase implements ViewTransition {

        INITIAL {

            @Override
            public ViewPhase start(final Streamable streamable, final WhitelabelApiClient apiClient, final LoggingService service) {

                long playbackStart = apiClient.getSettings().getOffsetTimeInSeconds();

                service.setStreamable(streamable);
                service.setPlaybackStart(playbackStart);
                service.loadSchedule();

                return ViewPhase.STARTED;
            }

            @Override
            public ViewPhase stop(LoggingService service) {
                return INITIAL;
            }
        },

        STARTED {

            @Override
            public ViewPhase start(final Streamable streamable, final WhitelabelApiClient apiClient, final LoggingService service) {
                return ViewPhase.STARTED;
            }

            @Override
            public ViewPhase stop(final LoggingService service) {
                service.reportPlayback();
                return INITIAL;
            }
        }
    }
}
