package com.opentable.recommendations.ui;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.premium.PremiumAccessActivity;
import com.opentable.tastemaker.TastemakerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** A collection's tile opens the screen of its kind: premium access, or a tastemaker's list with its restaurants. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsSquareCollectionViewHolderTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        OpenTableApplication.getGlobalDTPState().postNewDateTime(nextWednesdayAt(19), true);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Shows the collection as the one tile of a list, taps it and answers the screen it started. */
    private static Intent tap(RestaurantCollection collection) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RestaurantCollection> items = Collections.singletonList(collection);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecommendationsSquareCollectionViewHolder>() {
            @NonNull
            @Override
            public RecommendationsSquareCollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout tile = new FrameLayout(parent.getContext());
                View cell = new View(parent.getContext());
                cell.setId(R.id.square_cell);
                tile.addView(cell);
                TextView title = new TextView(parent.getContext());
                title.setId(R.id.title);
                tile.addView(title);
                return new RecommendationsSquareCollectionViewHolder(tile, new PersonalizerQuery(), null);
            }

            @Override
            public void onBindViewHolder(@NonNull RecommendationsSquareCollectionViewHolder holder, int position) {
                holder.bind(items, position, 2);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View tile = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(collection.getTitle(), ((TextView) tile.findViewById(R.id.title)).getText().toString());
        tile.findViewById(R.id.square_cell).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RestaurantCollection collection(String token, String title, RestaurantCollection.RenderingType rendering) {
        RestaurantCollection collection = new RestaurantCollection();
        collection.setCollectionToken(token);
        collection.setTitle(title);
        collection.setDetailsRenderingStyle(rendering);
        return collection;
    }

    @Test
    public void aPremiumTileOpensPremiumAccessAndATastemakerTileItsList() throws InterruptedException {
        Intent premium = tap(collection("premium-sf", "Premium access in San Francisco", RestaurantCollection.RenderingType.PREMIUM));
        assertEquals(PremiumAccessActivity.class.getName(), premium.getComponent().getClassName());

        Intent tastemaker = tap(collection("tastemaker-pasta", "Pasta worth the trip", RestaurantCollection.RenderingType.TASTEMAKER));
        assertEquals(TastemakerActivity.class.getName(), tastemaker.getComponent().getClassName());
        TastemakerActivity screen = Robolectric.buildActivity(TastemakerActivity.class, tastemaker).setup().get();
        RecyclerView restaurants = screen.findViewById(R.id.tastemaker_restaurants);
        // the seed's tastemaker list: Trattoria Lanterna and Bistro Sauvage, both open Wednesday evening
        await(() -> restaurants.getAdapter().getItemCount() == 2);
    }
}
