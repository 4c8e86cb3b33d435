/*
 * Covers small helpers one per test under Robolectric: transition presets, pager adapters, the
 * cached view factory, the colour chooser, a once flag, hourly ids, connectivity checks, wind
 * directions and the forecast parcel. Each test builds its helper directly against the application
 * context or a bare FragmentActivity rather than through a screen. The main looper is idled
 * wherever a fragment transaction or async task must finish before asserting.
 */
package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.torvovel.lib.intro.IntroEndPage;
import com.torvovel.lib.intro.IntroPage;
import com.torvovel.lwp.timeofday.adapter.ItemAdapter;
import com.torvovel.lwp.timeofday.adapters.ColorChooserAdapter;
import com.torvovel.lwp.timeofday.adapters.FragmentCachingPagerAdapter;
import com.torvovel.lwp.timeofday.adapters.StableIdHourlyAdapter;
import com.torvovel.lwp.timeofday.decoration.LinearOrientationResolver;
import com.torvovel.lwp.timeofday.models.ColorItem;
import com.torvovel.lwp.timeofday.models.HourlyItem;
import com.torvovel.lwp.timeofday.models.WeatherDataCurrent;
import com.torvovel.lwp.timeofday.models.WeatherDataForecast;
import com.torvovel.lwp.timeofday.pager.PageAdapter;
import com.torvovel.lwp.timeofday.preset.FadePreset;
import com.torvovel.lwp.timeofday.preset.ShakePreset;
import com.torvovel.lwp.timeofday.preset.SlideInOutPreset;
import com.torvovel.lwp.timeofday.transition.TransitionHolder;
import com.torvovel.lwp.timeofday.util.ConnectivityChecker;
import com.torvovel.lwp.timeofday.util.OnceFlag;
import com.torvovel.lwp.timeofday.util.WeatherUtils;
import com.torvovel.lwp.timeofday.views.CachedViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoosePartsTest {
    /**
     * Robolectric's application is the context for views and services in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void presetsSlideFadeAndShakeTheirView() {
        View view = new View(context);
        TransitionHolder slide = new SlideInOutPreset(view);
        // The from transformer at 0.5 moves the view down 24 pixels and the to transformer at 0.25
        // moves it 12; the base transformer puts it back at 0.
        slide.fromTransformer.transformPage(view, 0.5f);
        assertEquals(24f, view.getTranslationY(), 0);
        slide.toTransformer.transformPage(view, 0.25f);
        assertEquals(12f, view.getTranslationY(), 0);
        slide.baseTransformer.transformPage(view, 0.25f);
        assertEquals(0f, view.getTranslationY(), 0);

        TransitionHolder fade = new FadePreset(view);
        // The to call runs first, so the from call at 1 is checked right after it; the base
        // transformer then restores full opacity.
        fade.toTransformer.transformPage(view, 0.25f);
        fade.fromTransformer.transformPage(view, 1f);
        assertEquals(0.75f, view.getAlpha(), 0);
        fade.baseTransformer.transformPage(view, 0.25f);
        assertEquals(1f, view.getAlpha(), 0);

        // Fade plays no animation, while the shake preset after setAnimation(0) starts one on the
        // view.
        fade.playAnimation();
        assertNull(view.getAnimation());
        new ShakePreset(view).setAnimation(0).playAnimation();
        assertNotNull(view.getAnimation());
    }

    @Test
    public void pagersShowTheirPagesAndKnowTheLastAndLiveOnes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs an id because the fragment manager adds pages to a container by its view
        // id.
        pager.setId(1);
        activity.setContentView(pager);
        PageAdapter intro = new PageAdapter(activity.getSupportFragmentManager());
        intro.pages.addAll(Arrays.asList(new IntroPage(), new IntroPage(), new IntroPage(), new IntroEndPage()));
        pager.setAdapter(intro);
        // Idling runs the pager's pending fragment commits so that isAdded can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.getPage(1).isAdded());
        // There are four pages but a visible count of 3, because the trailing IntroEndPage is not
        // counted; index 2, the last counted page, is the last page.
        assertEquals(3, intro.getVisibleCount());
        assertTrue(intro.isLastPage(2));
        assertFalse(intro.isLastPage(3));

        FragmentCachingPagerAdapter caching = new FragmentCachingPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new IntroPage();
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
        pager.setAdapter(caching);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(caching.getFragment(0).isAdded());
        // Only pages the pager has created are cached, and page 3 is out of reach before the jump.
        assertNull(caching.getFragment(3));
        // Jumping to 3 without a smooth scroll leaves page 0 outside the default offscreen limit
        // of one, so the pager destroys it and the cache drops it.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(caching.getFragment(0));
        assertTrue(caching.getFragment(3).isAdded());
    }

    @Test
    public void cachedViewFactoryLaysOutEachKeyOnceAlongTheListsAxis() {
        final int[] created = {0};
        // getItemKey maps positions 0 and 1 to key 0, and 2 and 3 to key 1, so one view serves
        // each pair.
        ItemAdapter adapter = new ItemAdapter() {
            @Override
            public long getItemKey(int position) {
                return position / 2;
            }

            @Override
            public RecyclerView.ViewHolder createItemViewHolder(RecyclerView parent) {
                created[0]++;
                View view = new View(parent.getContext());
                // The minimum size gives the extent across the list's axis, 30.
                view.setMinimumWidth(30);
                view.setMinimumHeight(30);
                return new RecyclerView.ViewHolder(view) {};
            }

            @Override
            public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                viewHolder.itemView.setTag(position);
            }
        };
        RecyclerView list = new RecyclerView(context);
        // Horizontal padding of 16 on a list 1080 wide leaves 1048 for the measured width.
        list.setPadding(16, 0, 16, 0);
        list.layout(0, 0, 1080, 1920);
        list.setLayoutManager(new LinearLayoutManager(context));
        CachedViewFactory factory = new CachedViewFactory(adapter, new LinearOrientationResolver());
        View view = factory.createView(list, 0);
        // Position 1 shares key 0, so the same view comes back and createItemViewHolder ran only
        // once; the tag is 0, the position the view was bound with.
        assertSame(view, factory.createView(list, 1));
        assertEquals(1, created[0]);
        assertEquals(Arrays.asList(0, 1048, 30), Arrays.asList(view.getTag(), view.getWidth(), view.getHeight()));

        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // In a horizontal list the view takes the list's full height, 1920, and its own minimum
        // width, 30.
        view = new CachedViewFactory(adapter, new LinearOrientationResolver()).createView(list, 2);
        assertEquals(Arrays.asList(30, 1920), Arrays.asList(view.getWidth(), view.getHeight()));

        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        try {
            // A staggered grid has no linear orientation, so resolving it must throw
            // IllegalStateException.
            factory.createView(list, 4);
            throw new AssertionError("a non-linear list was measured");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void colorSwatchShowsItsColourAndItsClickReachesTheCallback() {
        final int[] chosen = {-1};
        // The callback records the position it receives.
        ColorChooserAdapter adapter = new ColorChooserAdapter(context, Arrays.asList("#FF0000", "#00FF00"),
                position -> chosen[0] = position);
        View red = adapter.getView(0, null, new FrameLayout(context));
        View swatch = adapter.getView(1, null, new FrameLayout(context));
        // Each swatch's icon background is a GradientDrawable whose colour is parsed from the hex
        // string at that position.
        assertEquals(Color.GREEN, ((GradientDrawable) swatch.findViewById(R.id.icon).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.RED, ((GradientDrawable) red.findViewById(R.id.icon).getBackground()).getColor().getDefaultColor());
        swatch.performClick();
        assertEquals(1, chosen[0]);

        // A swatch made without a palette, as a layout makes it, checks itself when clicked.
        ColorItem alone = new ColorItem(context);
        alone.performClick();
        assertEquals(View.VISIBLE, alone.findViewById(R.id.selected_checkmark).getVisibility());
    }

    @Test
    public void onceFlagHourlyIdsAndOnlineCheckFollowTheirRules() {
        OnceFlag flag = new OnceFlag();
        // OnceFlag grants only the first acquire.
        assertTrue(flag.tryAcquire());
        assertFalse(flag.tryAcquire());

        StableIdHourlyAdapter<RecyclerView.ViewHolder> hourly = new StableIdHourlyAdapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        hourly.items.add(new HourlyItem());
        assertTrue(hourly.hasStableIds());
        // The stable id is the item's hashCode, so equal items share an id.
        assertEquals(hourly.items.get(0).hashCode(), hourly.getItemId(0));

        // Robolectric starts with a connected active network; clearing it makes isOnline return
        // false.
        assertTrue(ConnectivityChecker.isOnline(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ConnectivityChecker.isOnline(context));
    }

    @Test
    public void connectivityCheckAnswersForHostsOnThisMachineAndForNone() throws Exception {
        StubServers.forecast();
        // A host with a port does not resolve and is asked over HTTP; a connected network gives 64.
        assertEquals(64, check(System.getProperty("forecast.url")));
        assertNotNull(check("127.0.0.1"));
        // An empty host gives a null result.
        assertNull(check(""));
    }

    /** Runs a connectivity check of the host and lets its end reach the main thread. */
    private Object check(String host) throws Exception {
        // The listener overrides nothing, so only the task's returned value is checked; get waits
        // up to five seconds for the background work.
        Object result = new ConnectivityChecker(context, host, new ConnectivityChecker.ResultListener() {})
                .execute().get(5, TimeUnit.SECONDS);
        // Idling lets the task's completion reach the main thread before the result is compared.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void windBearingsGetTheSixteenCompassPoints() {
        StringBuilder labels = new StringBuilder();
        // Each bearing is the middle of a 22.5 degree sector: i = 0 gives 11.25 (N), i = 1 gives
        // 33.75 (NNE), and so on up to 348.75 (NNW).
        for (int i = 0; i < 16; i++) labels.append(WeatherUtils.getWindDirection(i * 22.5f + 11.25f)).append(' ');
        assertEquals("N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW ", labels.toString());
    }

    @Test
    public void forecastWithItsCurrentAndListsComesBackWholeFromAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        // Every field holds a distinct non-default value, so a field skipped or swapped in the
        // parcel changes the bytes.
        filled(new WeatherDataForecast()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Parcel copy = Parcel.obtain();
        // Reading back and writing again must reproduce exactly the same bytes.
        WeatherDataForecast.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
        // The read must have consumed the whole first parcel, not just a prefix.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        assertArrayEquals(parcel.marshall(), copy.marshall());
    }

    /** Gives every field its own value, and each list one such element. */
    @SuppressWarnings("unchecked")
    private static <T> T filled(T model) throws Exception {
        int i = 0;
        // Only declared fields are filled, so inherited fields keep their defaults.
        for (Field f : model.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Class<?> type = f.getType();
            // The counter advances for every instance field, including ones whose type is left
            // unset, so each filled field gets a different number.
            i++;
            // int gets i. long gets i with bit 40 set, so a value cut to int would differ: field 3
            // gives 1099511627779. double gets i + 0.5 and float gets i + 0.25, so fractions must
            // survive, and String gets "v" + i. A List field must already hold a list; one element
            // of its declared type is added, built with its no-argument constructor and filled the
            // same way.
            if (type == int.class) f.setInt(model, i);
            else if (type == long.class) f.setLong(model, 1L << 40 | i);
            else if (type == double.class) f.setDouble(model, i + 0.5);
            else if (type == float.class) f.setFloat(model, i + 0.25f);
            else if (type == String.class) f.set(model, "v" + i);
            else if (type == WeatherDataCurrent.class) f.set(model, filled(new WeatherDataCurrent()));
            else if (type == List.class) ((List<Object>) f.get(model)).add(filled(((Class<?>) ((ParameterizedType)
                    f.getGenericType()).getActualTypeArguments()[0]).getDeclaredConstructor().newInstance()));
        }
        return model;
    }
}
