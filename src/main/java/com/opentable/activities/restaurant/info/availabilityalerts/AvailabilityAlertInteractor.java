package com.opentable.activities.restaurant.info.availabilityalerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto;
import com.opentable.dataservices.mobilerest.api.RestaurantApi;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import retrofit2.Retrofit;

/**
 * The signed-in diner's availability alerts: creating, changing and deleting them on the server.
 * Every change is told to the screens that show alerts (the profile, the reservations list).
 */
public class AvailabilityAlertInteractor {

    public enum EventType {
        CREATE,
        UPDATE,
        DELETE
    }

    /** An alert that was created, changed or deleted. */
    public static class AvailabilityAlertEvent {
        private final EventType type;
        private final AvailabilityAlertDto alert;

        public AvailabilityAlertEvent(EventType type, AvailabilityAlertDto alert) {
            this.type = type;
            this.alert = alert;
        }

        @NonNull
        public EventType getType() {
            return type;
        }

        @Nullable
        public AvailabilityAlertDto getAlert() {
            return alert;
        }
    }

    private final RestaurantApi api;
    private final BehaviorSubject<AvailabilityAlertEvent> availabilityAlertBehaviorSubject = BehaviorSubject.create();

    public AvailabilityAlertInteractor(Retrofit retrofit) {
        api = retrofit.create(RestaurantApi.class);
    }

    @NonNull
    public BehaviorSubject<AvailabilityAlertEvent> getAvailabilityAlertBehaviorSubject() {
        return availabilityAlertBehaviorSubject;
    }

    /** Creates the alert, or changes it when it has an id already. */
    public Single<AvailabilityAlertDto> saveAlert(AvailabilityAlertDto alert) {
        boolean isNew = alert.getAlertId() == null;
        Single<AvailabilityAlertDto> call = isNew
                ? api.createAvailabilityAlert(alert)
                : api.updateAvailabilityAlert(alert.getAlertId(), alert);
        return call.doOnSuccess(saved -> availabilityAlertBehaviorSubject.onNext(
                new AvailabilityAlertEvent(isNew ? EventType.CREATE : EventType.UPDATE, saved)));
    }

    public Completable deleteAlert(AvailabilityAlertDto alert) {
        return api.deleteAvailabilityAlert(alert.getAlertId()).doOnComplete(() ->
                availabilityAlertBehaviorSubject.onNext(new AvailabilityAlertEvent(EventType.DELETE, alert)));
    }
}
