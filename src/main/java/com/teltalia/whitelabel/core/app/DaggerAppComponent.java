/*
 * Builds the application-wide object graph from an AppModule and uses it to fill the dependencies
 * of activities and fragments. Builder collects the module, the constructor wires the app-scoped
 * providers, and plusActivity and plusFragment create nested components that share those
 * providers. The api client, cache, channel repository and Picasso are each created once on first
 * use and then reused by every injection, while activity helpers and home presenters are built
 * anew for each injection. Callers must call setModule before build, then call plusActivity, then
 * call plusFragment on the returned activity component.
 */
package com.teltalia.whitelabel.core.app;

import android.app.Application;

import com.squareup.picasso.Picasso;
import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.cache.Cache;
import com.teltalia.whitelabel.channel.ChannelRepositoryFactory;
import com.teltalia.whitelabel.channel.ChannelRepository;
import com.teltalia.whitelabel.core.activity.ActivityComponent;
import com.teltalia.whitelabel.core.activity.ActivityHelperProvider;
import com.teltalia.whitelabel.core.activity.ActivityModule;
import com.teltalia.whitelabel.core.activity.ActivityProvider;
import com.teltalia.whitelabel.core.activity.ContextProvider;
import com.teltalia.whitelabel.core.fragment.FragmentComponent;
import com.teltalia.whitelabel.core.fragment.FragmentModule;
import com.teltalia.whitelabel.features.common.ActivityHelper;
import com.teltalia.whitelabel.features.common.ComponentBinder;
import com.teltalia.whitelabel.features.home.ChannelsFragment;
import com.teltalia.whitelabel.features.home.ChannelsFragmentInjector;
import com.teltalia.whitelabel.features.home.HomeActivity;
import com.teltalia.whitelabel.features.home.HomeActivityInjector;
import com.teltalia.whitelabel.features.home.HomePresenter;
import com.teltalia.whitelabel.features.home.OutOfMarketActivity;
import com.teltalia.whitelabel.features.home.OutOfMarketActivityInjector;
import com.teltalia.whitelabel.features.home.RssArticlesFragment;
import com.teltalia.whitelabel.features.home.ScheduleFragment;
import com.teltalia.whitelabel.features.home.ScheduleFragmentInjector;
import com.teltalia.whitelabel.features.home.VodsFragment;
import com.teltalia.whitelabel.features.home.VodsFragmentInjector;
import com.teltalia.whitelabel.features.login.LoginActivity;
import com.teltalia.whitelabel.features.login.LoginActivityInjector;
import com.teltalia.whitelabel.features.resolution.ResolutionActivity;
import com.teltalia.whitelabel.features.resolution.ResolutionActivityInjector;
import com.teltalia.whitelabel.features.splash.SplashActivity;
import com.teltalia.whitelabel.features.splash.SplashActivityInjector;

public final class DaggerAppComponent implements AppComponent
{
    /**
     * Supplies ChannelRepository instances and is fed by the api client and cache providers.
     */
    private javax.inject.Provider<ChannelRepository> channelRepositoryProvider;
    /**
     * Left unwrapped, so each get asks the module for the Application again, unlike the
     * DoubleCheck-wrapped providers that follow.
     */
    private ApplicationProvider applicationProvider;
    private javax.inject.Provider<WhitelabelApiClient> apiClientProvider;
    private javax.inject.Provider<Cache> cacheProvider;
    private javax.inject.Provider<Picasso> picassoProvider;

    private DaggerAppComponent(Builder builder)
    {
        initialize(builder);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Order matters: the application provider must exist before the api client and Picasso
     * providers, and the api client and cache providers before the channel repository factory,
     * because each is passed into the next.
     */
    private void initialize(final Builder builder)
    {
        this.applicationProvider = ApplicationProvider.provideApplication(builder.module);
        // DoubleCheck makes the first get build the client and every later get return that same
        // instance, so all activities and fragments share one client.
        this.apiClientProvider = dagger.internal.DoubleCheck.provider(ApiClientProvider.provideApiClient(builder.module, applicationProvider));
        this.cacheProvider = dagger.internal.DoubleCheck.provider(CacheProvider.provideCache(builder.module));
        // The repository factory receives the wrapped providers, so the repository it builds uses
        // the same client and cache that activities receive.
        this.channelRepositoryProvider = dagger.internal.DoubleCheck.provider(ChannelRepositoryFactory.create(apiClientProvider, cacheProvider));
        this.picassoProvider = dagger.internal.DoubleCheck.provider(PicassoProvider.providePicasso(builder.module, applicationProvider));
    }

    @Override
    public ActivityComponent plusActivity(ActivityModule module)
    {
        // Each call makes a new activity component tied to the given module; the app-scoped
        // providers stay shared through the enclosing instance.
        return new ActivityComponentImpl(module);
    }

    @Override
    public void inject(Application app)
    {
    }

    public static final class Builder
    {
        private AppModule module;

        private Builder()
        {
        }

        public AppComponent build()
        {
            // Catches a build without setModule, since initialize reads builder.module for every
            // provider.
            if (module == null)
            {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder setModule(AppModule module)
        {
            // Rejects null at once with a NullPointerException, so the check in build only catches
            // the case where setModule was never called.
            this.module = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }
    }

    /**
     * Inner class of the app component, so its injections read the app-scoped providers directly;
     * the activity component creates one for each plusFragment call.
     */
    private final class FragmentComponentImpl implements FragmentComponent
    {
        private final FragmentModule fragmentModule;

        private FragmentComponentImpl(FragmentModule fragmentModule)
        {
            this.fragmentModule = dagger.internal.Preconditions.checkNotNull(fragmentModule);
        }

        @Override
        public void injectVods(VodsFragment fragment)
        {
            injectVodsFragment(fragment);
        }

        @Override
        public void injectChannels(ChannelsFragment fragment)
        {
            injectChannelsFragment(fragment);
        }

        @Override
        public void injectSchedule(ScheduleFragment fragment)
        {
            injectScheduleFragment(fragment);
        }

        @Override
        public void injectFeed(RssArticlesFragment fragment)
        {

        }

        private VodsFragment injectVodsFragment(VodsFragment instance)
        {
            // Both values come from DoubleCheck providers, so every VodsFragment receives the same
            // client and the same Picasso instance.
            VodsFragmentInjector.injectApiClient(instance, apiClientProvider.get());
            VodsFragmentInjector.injectPicasso(instance, picassoProvider.get());
            return instance;
        }

        private ChannelsFragment injectChannelsFragment(ChannelsFragment instance)
        {
            ChannelsFragmentInjector.injectApiClient(instance, apiClientProvider.get());
            // The repository is the single shared instance, so it is the same one SplashActivity
            // receives.
            ChannelsFragmentInjector.injectChannelRepository(instance, channelRepositoryProvider.get());
            return instance;
        }

        private ScheduleFragment injectScheduleFragment(ScheduleFragment instance)
        {
            ScheduleFragmentInjector.injectApiClient(instance, apiClientProvider.get());

            return instance;
        }
    }

    /**
     * Per-activity component; the activityModule it holds is the source of the Activity and
     * Context used for helpers and presenters.
     */
    private final class ActivityComponentImpl implements ActivityComponent
    {

        private final ActivityModule activityModule;

        private ActivityComponentImpl(ActivityModule activityModule)
        {
            this.activityModule = dagger.internal.Preconditions.checkNotNull(activityModule);
        }

        @Override
        public void injectSplash(SplashActivity splashActivity)
        {
            injectSplashActivity(splashActivity);
        }

        @Override
        public void injectHome(HomeActivity homeActivity)
        {
            injectHomeActivity(homeActivity);
        }

        @Override
        public void injectResolution(ResolutionActivity resolutionActivity)
        {
            injectResolutionActivity(resolutionActivity);
        }

        @Override
        public void injectOutOfMarket(OutOfMarketActivity outOfMarketActivity)
        {
            injectOutOfMarketActivity(outOfMarketActivity);
        }

        @Override
        public void injectLogin(LoginActivity loginActivity)
        {
            injectLoginActivity(loginActivity);
        }

        @Override
        public FragmentComponent plusFragment(FragmentModule fragment)
        {
            // The fragment component belongs to the outer app component rather than to this one,
            // so it sees the app-scoped providers but not this activityModule.
            return new FragmentComponentImpl(fragment);
        }

        private ActivityHelper activityHelper()
        {
            // Unscoped: a new ActivityHelper is built from the module's Activity on every call, so
            // each injected activity gets its own helper.
            return ActivityHelperProvider.provideActivityHelper(ActivityProvider.provideActivity(activityModule));
        }

        private HomePresenter homePresenter()
        {
            // Builds a new presenter on each call, holding this activity's Context and the shared
            // api client.
            return new HomePresenter(ContextProvider.provideContext(activityModule), apiClientProvider.get());
        }

        private SplashActivity injectSplashActivity(SplashActivity instance)
        {
            // In every activity method here, binding runs before field injection, using a helper
            // made afresh by activityHelper().
            ComponentBinder.bind(instance, activityHelper());
            SplashActivityInjector.injectChannelRepository(instance, channelRepositoryProvider.get());
            SplashActivityInjector.injectApiClient(instance, apiClientProvider.get());

            return instance;
        }

        private HomeActivity injectHomeActivity(HomeActivity instance)
        {
            ComponentBinder.bind(instance, activityHelper());
            HomeActivityInjector.injectApiClient(instance, apiClientProvider.get());
            HomeActivityInjector.injectPresenter(instance, homePresenter());

            return instance;
        }

        private ResolutionActivity injectResolutionActivity(ResolutionActivity instance)
        {
            ComponentBinder.bind(instance, activityHelper());
            ResolutionActivityInjector.injectApiClient(instance, apiClientProvider.get());
            // This cache is the same instance given to the channel repository factory, because
            // both come from the DoubleCheck-wrapped cacheProvider.
            ResolutionActivityInjector.injectCache(instance, cacheProvider.get());
            return instance;
        }

        private OutOfMarketActivity injectOutOfMarketActivity(OutOfMarketActivity instance)
        {
            ComponentBinder.bind(instance, activityHelper());
            OutOfMarketActivityInjector.injectApiClient(instance, apiClientProvider.get());
            OutOfMarketActivityInjector.injectCache(instance, cacheProvider.get());

            return instance;
        }

        private LoginActivity injectLoginActivity(LoginActivity instance)
        {
            ComponentBinder.bind(instance, activityHelper());
            LoginActivityInjector.injectApiClient(instance, apiClientProvider.get());
            LoginActivityInjector.injectCache(instance, cacheProvider.get());
            return instance;
        }
    }
}
