/*
 * Creates analytics adapters, each wrapping a service object, for one Context. The constructor
 * prepares an AnalyticsSupportingData that every OmnitureAnalyticsAdapter from this factory
 * shares. getOmnitureAnalyticsAdapter picks the adapter subclass from the exact runtime class of
 * the context. The HasOffers and MixPanel adapters are created fresh on every call. The internal
 * adapter is one instance per process, created lazily and shared by all factories.
 */
package com.opentable.analytics.factories;

import android.content.Context;

import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.activities.ConfirmReservation;
import com.opentable.activities.Login;
import com.opentable.activities.profile.UserProfile;
import com.opentable.activities.reservation.ReservationDetails;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.activities.restaurant.info.NextAvailableActivity;
import com.opentable.activities.restaurant.info.tags.TagActivity;
import com.opentable.activities.search.SearchCriteriaActivity;
import com.opentable.activities.search.SearchResultsActivity;
import com.opentable.analytics.adapters.hasoffers.DefaultHasOffersAnalyticsAdapter;
import com.opentable.analytics.adapters.hasoffers.HasOffersAnalyticsAdapter;
import com.opentable.analytics.adapters.mixpanel.MixPanelAdapter;
import com.opentable.analytics.adapters.omniture.BaseOmnitureAnalyticsAdapter;
import com.opentable.analytics.adapters.omniture.ConfirmOmnitureAnalyticsAdapter;
import com.opentable.analytics.adapters.omniture.LoginOmnitureAnalyticsAdapter;
import com.opentable.analytics.adapters.omniture.OmnitureAnalyticsAdapter;
import com.opentable.analytics.adapters.omniture.ProfileOmnitureAnalyticsAdapter;
import com.opentable.analytics.adapters.omniture.ReservationDetailsOmnitureAnalyticsAdapter;
import com.opentable.analytics.adapters.omniture.RestaurantOmnitureAnalyticsAdapter;
import com.opentable.analytics.adapters.omniture.SearchOmnitureAnalyticsAdapter;
import com.opentable.analytics.services.DefaultHasOffersAnalyticsService;
import com.opentable.analytics.services.HasOffersAnalyticsService;
import com.opentable.analytics.services.IMixPanelService;
import com.opentable.analytics.services.InternalAnalyticsService;
import com.opentable.analytics.services.MixPanelService;
import com.opentable.analytics.services.OmnitureAnalyticsService;
import com.opentable.analytics.services.OmnitureAnalyticsServiceImpl;
import com.opentable.analytics.util.AnalyticsSupportingData;
import com.opentable.helpers.CountryHelper;
import com.opentable.models.providers.UserProvider;
import com.opentable.utils.Log;

public class OpenTableAnalyticsFactory {
    /**
     * Static, so it is shared by every factory instance. It stays null until
     * getInternalAnalyticsAdapter first runs.
     */
    private static InternalAnalyticsAdapter internalAnalyticsAdapterSingleton;

    private Context context;
    private AnalyticsSupportingData supportingData;

    public OpenTableAnalyticsFactory(Context context, AnalyticsSupportingData supportingData) {
        this.context = context;

        // A null argument is replaced with an empty AnalyticsSupportingData so the setters below
        // always have a target.
        if(supportingData == null){
            supportingData = new AnalyticsSupportingData();
        }

        // Version and user are set on the caller's own object, which is changed in place. The user
        // is whatever UserProvider.get() returns at construction time.
        supportingData.setVersion(OpenTableApplication.versionName);
        supportingData.setUser(UserProvider.get());

        this.supportingData = supportingData;
    }

    private static String getOmnitureSuiteId() {
        // Constants.DEBUG chooses between the dev and prod suite ids held by CountryHelper, read
        // at the moment of the call.
        return Constants.DEBUG ? CountryHelper.getInstance().getOmnitureSuiteDev() : CountryHelper.getInstance().getOmnitureSuiteProd();
    }

    private static String getOmnitureTrackingServer() {
        return Constants.DEBUG ? CountryHelper.getInstance().getOmnitureHostDev() : CountryHelper.getInstance().getOmnitureHostProd();
    }

    public OmnitureAnalyticsAdapter getOmnitureAnalyticsAdapter() {
        // Stays null if anything in the try block throws. The caller then receives null, and the
        // exception is only logged through Log.d.
        OmnitureAnalyticsAdapter omnitureAdapter = null;

        try{

            String suiteId = getOmnitureSuiteId();
            String trackingServer = getOmnitureTrackingServer();

            // Each call makes a new service and initialises it with the suite id and tracking
            // server before any adapter receives it.
            OmnitureAnalyticsService omnitureService = new OmnitureAnalyticsServiceImpl();
            omnitureService.init(suiteId, trackingServer);

            // Branches compare the exact class with ==. A subclass of a listed activity therefore
            // falls through to BaseOmnitureAnalyticsAdapter, unless it sits in the restaurant
            // package tested below.
            Class<? extends Context> aClass = context.getClass();

            // Both search activities share SearchOmnitureAnalyticsAdapter.
            if(aClass == SearchResultsActivity.class){
                omnitureAdapter = new SearchOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }
            else if(aClass == SearchCriteriaActivity.class){
                omnitureAdapter = new SearchOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }
            else if(aClass == Login.class){
                omnitureAdapter = new LoginOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }
            else if(aClass == UserProfile.class){
                omnitureAdapter = new ProfileOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }
            //all activities in com.opentable.activities.restaurant
            else if(aClass.getPackage() == RestaurantProfileActivity.class.getPackage() || 
                    aClass == NextAvailableActivity.class || 
                    aClass == TagActivity.class) {
                // getPackage matches only the exact package of RestaurantProfileActivity, not its
                // sub-packages. NextAvailableActivity and TagActivity are imported from the deeper
                // info and info.tags packages, so they are listed by class.
                omnitureAdapter = new RestaurantOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }
            else if (aClass == ConfirmReservation.class) {
                omnitureAdapter = new ConfirmOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }
            else if (aClass == ReservationDetails.class) {
                omnitureAdapter = new ReservationDetailsOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }
            else {
                // Fallback for any other context, such as an unlisted activity or the Application
                // itself.
                omnitureAdapter = new BaseOmnitureAnalyticsAdapter(omnitureService, supportingData);
            }

        }
        catch(Exception ex){
            Log.d(ex);
        }

        return  omnitureAdapter;
    }

    public HasOffersAnalyticsAdapter getHasOffersAdapter(){
        // Every call builds a new service and adapter tied to this factory's context. Nothing is
        // cached.
        HasOffersAnalyticsService hasOffersService = new DefaultHasOffersAnalyticsService(context);
        HasOffersAnalyticsAdapter hasOffersAdapter = new DefaultHasOffersAnalyticsAdapter(hasOffersService);

        return hasOffersAdapter;
    }

    public MixPanelAdapter getMixPanelAdapter(){

        // Also built fresh on each call, with no context passed in.
        IMixPanelService service = new MixPanelService();
        MixPanelAdapter mixPanelAdapter = new MixPanelAdapter(service);

        return mixPanelAdapter;
    }

    public InternalAnalyticsAdapter getInternalAnalyticsAdapter(){
        // Double-checked creation. The outer check skips the lock once the instance exists. The
        // inner check, made while holding the lock on InternalAnalyticsAdapter.class, stops two
        // threads that both saw null from each creating an instance.
        if (internalAnalyticsAdapterSingleton == null) {
            synchronized (InternalAnalyticsAdapter.class) {
                if (internalAnalyticsAdapterSingleton == null) {
                    internalAnalyticsAdapterSingleton = createInternalAnalyticsAdapter();
                }
            }
        }
        return internalAnalyticsAdapterSingleton;
    }

    /**
     * Static and given no Context, so the shared instance holds no reference to any factory's
     * context.
     */
    private static InternalAnalyticsAdapter createInternalAnalyticsAdapter() {
        InternalAnalyticsService internalService = new InternalAnalyticsService();
        return new InternalAnalyticsAdapter(internalService);
    }

}
