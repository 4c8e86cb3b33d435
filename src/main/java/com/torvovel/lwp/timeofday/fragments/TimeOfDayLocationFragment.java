/*
 * Shows the stored current location and the list of favourite locations on a screen hosted by
 * LocationActivity, and lets the user pick the current location or open a place autocomplete
 * search to add a favourite. initViews reads the current location and the favourites from
 * TimeDataStore, colours the current-location row by whether the activity reports it picked, and
 * fills FavoritesAdapter. The floating button, or an argument flag checked when the view is
 * created, opens the place search unless the activity reports the favourite limit reached; in that
 * case LimitReachedDialog has the user delete one favourite first. The static mInstance is set in
 * onCreate, and the static icon helpers and both nested dialogs reach the fragment's resources,
 * activity and adapter only through it, so onCreate must have run before any of them.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.LocationActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.adapters.FavoritesAdapter;
import com.torvovel.lwp.timeofday.models.FavoriteData;
import com.torvovel.lwp.timeofday.models.LocationData;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;
import com.torvovel.lwp.timeofday.views2.RecyclerDividerDecoration;
import com.torvovel.lwp.timeofday.views2.RippleView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeOfDayLocationFragment extends BaseFragment
{
    private static final String TAG             = TimeOfDayLocationFragment.class.getSimpleName();
    /**
     * The most recently created fragment, assigned in onCreate; each newer instance replaces it,
     * and the static helpers and dialogs below read through it.
     */
    private static TimeOfDayLocationFragment mInstance;

    /**
     * Copied from the "action-open-location-maps" argument; only the value 1 makes onViewCreated
     * open the place search or the limit dialog straight away.
     */
    private int         actionOpenLocationMaps;
    /**
     * The stored current location, or null when the database has none; its state field picks the
     * row look, 1 drawn active and 2 drawn inactive.
     */
    private LocationData currentLocation;

    private RecyclerView      favoritesRecyclerView;
    /**
     * Its favorites list is edited in place by addFavorite and by both dialogs, each of which then
     * calls notifyDataSetChanged.
     */
    private FavoritesAdapter  favoritesAdapter;

    public View               rootView;
    private RippleView        rippleContentHolder;
    private FrameLayout       contentHolder;
    private LinearLayout      currentHolder;
    private TextView          titleView;
    private AppCompatImageView   currentIcon;

    /**
     * Set by the private constructor and set again in onCreate, so both creation paths end with
     * the host activity here.
     */
    public LocationActivity mActivity;

    /**
     * A public no-arg constructor is needed so the framework can recreate the fragment after a
     * configuration change or process restart.
     */
    public TimeOfDayLocationFragment() { }

    /**
     * An instance made with the no-arg constructor, as the system recreates it, gets mActivity in
     * onCreate.
     */
    @SuppressLint("ValidFragment")
    private TimeOfDayLocationFragment(LocationActivity activity)
    {
        this.mActivity = activity;
    }

    /**
     * The bundle becomes the fragment arguments and should carry the int keys read in onCreate; a
     * missing key reads as 0 from Bundle.getInt, so with no action key no search is opened.
     */
    public static TimeOfDayLocationFragment newInstance(LocationActivity activity, Bundle args)
    {
        TimeOfDayLocationFragment fragment = new TimeOfDayLocationFragment(activity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken from getActivity so a fragment recreated through the no-arg constructor also has
        // the activity; the host must be a LocationActivity or this cast throws
        // ClassCastException.
        mActivity = (LocationActivity) getActivity();

        App.trackScreen("Fragment~" + TimeOfDayLocationFragment.class.getSimpleName());

        /* Get bundle arguments */
        position                = getArguments().getInt("fragment-position");
        // position and titleId are not declared in this class and so are fields inherited from
        // BaseFragment.
        titleId                 = getArguments().getInt("fragment-title");
        actionOpenLocationMaps  = getArguments().getInt("action-open-location-maps");

        // Assigned only after the arguments are read, so code reached through mInstance sees a
        // fully set-up fragment.
        mInstance = this;
    }

    /**
     * Wraps the location drawable and tints it with the sub-header colour; it pairs with the
     * transparent background used for state 2.
     */
    private static Drawable getInactiveIcon()
    {
        Drawable mIcon = DrawableCompat.wrap(mInstance.getResources().getDrawable(R.drawable.ic_my_location_white_24dp));
        DrawableCompat.setTint(mIcon, mInstance.getResources().getColor(R.color.sub_header_light));

        return mIcon;
    }

    /**
     * Same drawable as the inactive icon but tinted with the accent colour, used with the grey
     * background for state 1.
     */
    private static Drawable getActiveIcon()
    {
        Drawable mIcon = DrawableCompat.wrap(mInstance.getResources().getDrawable(R.drawable.ic_my_location_white_24dp));
        DrawableCompat.setTint(mIcon, mInstance.getResources().getColor(R.color.app_colorAccent));

        return mIcon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_location_position, container, false);

        // The database reads inside initViews run here, on the calling thread, before the view is
        // returned.
        initViews(rootView);
        
        return rootView;
    }

    /**
     * Started through the activity rather than the fragment, so the result for request code 123 is
     * delivered to LocationActivity's onActivityResult. When Play Services is missing or needs
     * repair, the exception is printed and no screen opens.
     */
    public final void startPlaceSearch()
    {
        try
        {
            /* Open the place autocomplete screen, filtered by type 1007 */
            AutocompleteFilter.Builder filterBuilder = new AutocompleteFilter.Builder();
            filterBuilder.setTypeFilter(1007);
            AutocompleteFilter filter = filterBuilder.build();
            mActivity.startActivityForResult(new PlaceAutocomplete.IntentBuilder().setFilter(filter).build(mActivity), 123);
        }
        catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e)
        {
            e.printStackTrace();
        }
    }

    public final void initViews(View rootView)
    {
        // Below Lollipop the same view id is cast to RippleView, from Lollipop on to FrameLayout;
        // only one of the two fields is filled, and the listener set-up further down repeats the
        // same version test so it uses the filled one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            rippleContentHolder = (RippleView) rootView.findViewById(R.id.current_content_holder);
        else
            contentHolder = (FrameLayout) rootView.findViewById(R.id.current_content_holder);
        currentHolder = (LinearLayout) rootView.findViewById(R.id.current_holder);
        titleView = (TextView) rootView.findViewById(R.id.current_location_title);
        currentIcon = (AppCompatImageView) rootView.findViewById(R.id.image_current_icon);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab_button);
        fab.setOnClickListener(clickListener);

        /* Get Location From DB */
        TimeDataStore locationDS = new TimeDataStore(getActivity());
        LocationData mLocation = locationDS.getCurrentLocation();
        locationDS.database.close();

        currentLocation = mLocation;

        // With no stored location the row keeps the look from the layout, and the click handler
        // ignores taps on it.
        if (currentLocation != null)
        {
            // The type is forced to 1 here and later passed unchanged to pickLocation when the row
            // is clicked.
            currentLocation.type = 1;
            titleView.setText(currentLocation.name);
            // State 1 when the activity reports the current location as already picked, otherwise
            // 2; the branch below draws the matching colours and icon.
            currentLocation.state = mActivity.isCurrentLocationPicked() ? 1 : 2;

            if (currentLocation.state == 1)
            {
                currentHolder.setBackgroundColor(getResources().getColor(R.color.grey_100));
                titleView.setTextColor(getResources().getColor(R.color.app_colorPrimary));
                currentIcon.setImageDrawable(getActiveIcon());
            }
            else
            {
                currentHolder.setBackgroundColor(getResources().getColor(R.color.transparent));
                titleView.setTextColor(getResources().getColor(R.color.sub_header_light));
                currentIcon.setImageDrawable(getInactiveIcon());
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            rippleContentHolder.setOnClickListener(clickListener);
        else
            contentHolder.setOnClickListener(clickListener);

        /* Get Shared Preference Editor */
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        if (App.preferences == null)
        {
            pref = getActivity().getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
            editor = pref.edit();
        }
        else
        {
            pref = App.preferences;
            editor = App.editor;
        }

        // The favourites list is set up after the current-location row, with a vertical,
        // non-reversed LinearLayoutManager.
        favoritesRecyclerView  = (RecyclerView) rootView.findViewById(R.id.location_favorites_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        favoritesRecyclerView.setLayoutManager(layoutManager);

        //Add Decorator
        Drawable mDivider = ContextCompat.getDrawable(getActivity(), R.drawable.recycler_view_divider);
        RecyclerView.ItemDecoration mDecoration = new RecyclerDividerDecoration(mDivider);
        favoritesRecyclerView.addItemDecoration(mDecoration);

        /* Get ALL Favorite Locations */
        TimeDataStore favoriteDS = new TimeDataStore(getActivity());
        // Every favourite is given type 3 before the adapter sees it, the same value addFavorite
        // sets, so rows from both paths carry the same type.
        List<FavoriteData> favList = favoriteDS.getFavorites();
        favoriteDS.database.close();
        for (FavoriteData data : favList)
            data.type = 3;

        // The adapter receives the fragment itself together with the list it will show.
        favoritesAdapter = new FavoritesAdapter(this, favList);
        favoritesRecyclerView.setAdapter(favoritesAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so initViews has already built the adapter. The flag comes from
        // the arguments, so each time the view is created again with the same arguments the search
        // or dialog opens again.
        if (actionOpenLocationMaps == 1)
        {
            if (!mActivity.isFavoriteLimitReached())
                startPlaceSearch();
            else
                showLimitReachedDialog();
        }
    }

    /**
     * One listener serves both the current-location holder and the floating button, dispatching on
     * the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.current_content_holder:
                    // The click only changes colours and, when inactive, selects the location in
                    // the activity. currentLocation.state is set only in initViews, so repeated
                    // clicks take the same branch until the views are rebuilt. With no position
                    // stored yet there is no location to pick.
                    if (currentLocation == null)
                        break;
                    if (currentLocation.state == 2)
                    {
                        currentHolder.setBackgroundColor(getResources().getColor(R.color.grey_100));
                        titleView.setTextColor(getResources().getColor(R.color.app_colorPrimary));
                        currentIcon.setImageDrawable(getActiveIcon());
						mActivity.pickLocation(currentLocation.type, currentLocation.id,
								currentLocation.name, currentLocation.latitude,
								currentLocation.longitude);
                    } else {
                        currentHolder.setBackgroundColor(getResources().getColor(R.color.transparent));
                        titleView.setTextColor(getResources().getColor(R.color.sub_header_light));
                        currentIcon.setImageDrawable(getInactiveIcon());
                    }
                    break;
                // The same limit check as in onViewCreated: search when there is room, otherwise
                // ask the user to delete a favourite first.
                case R.id.fab_button:
                    if (!mActivity.isFavoriteLimitReached())
                    {
                        startPlaceSearch();
                    } else  {
                        showLimitReachedDialog();
                    }
            }
        }
    };

    /**
     * Finds the favourite by exact name in the database rather than taking the object as a
     * parameter; when nothing stored has that name, or the count is 0, the adapter is left
     * unchanged. Every stored row with that name goes through the same check.
     */
    public final void addFavorite(String locationName)
    {
        /* Get ALL Favorite Locations */
        TimeDataStore mDataStore = new TimeDataStore(getActivity());
        int count = mDataStore.getFavoriteCount();
        if (count > 0)
        {
            List<FavoriteData> favList = mDataStore.getFavorites();
            for (int i = 0; i < favList.size(); i++)
            {
                if (favList.get(i).name.equals(locationName))
                {
                    FavoriteData favorite = favList.get(i);
                    favorite.type = 3;
                    // The duplicate check relies on how FavoriteData defines equality, since the
                    // list entries and the database rows are separate objects.
                    if (!favoritesAdapter.favorites.contains(favorite))
                    {
                        favoritesAdapter.favorites.add(favorite);
                        favoritesAdapter.notifyDataSetChanged();
                    }
                    favoritesAdapter.notifyDataSetChanged();
                }
            }
        }

        // Closed only after the loop, so the count and the list read share one database handle.
        mDataStore.database.close();
    }

    /**
     * Shown through getFragmentManager under the tag "limit_reached_dialog".
     */
    public final void showLimitReachedDialog()
    {
        FragmentManager fragmentManager = getFragmentManager();
        LimitReachedDialog mDialog = new LimitReachedDialog();

        mDialog.show(fragmentManager, "limit_reached_dialog");
    }

    /**
     * Offers the first three stored favourites as radio choices; OK deletes the chosen one from
     * the database and from the fragment's adapter, then opens the place search, so the new place
     * can take its slot. Cancel only dismisses.
     */
    public static final class LimitReachedDialog extends DialogFragment
    {
        /**
         * Holds the text of the checked radio button, which is a favourite's name; it stays null
         * until a button is checked.
         */
        private String selectedFavorite;

        private AppCompatRadioButton favorite1Button;
        private AppCompatRadioButton favorite2Button;
        private AppCompatRadioButton favorite3Button;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View mDialogView = inflater.inflate(R.layout.dialog_limit_fav_location, container, false);

            RadioGroup favoritesGroup = (RadioGroup) mDialogView.findViewById(R.id.location_fav_radio_group);
            favoritesGroup.setOnCheckedChangeListener(radioCheckListener);

            favorite1Button = (AppCompatRadioButton) mDialogView.findViewById(R.id.fav_1_radio_button);
            favorite2Button = (AppCompatRadioButton) mDialogView.findViewById(R.id.fav_2_radio_button);
            favorite3Button = (AppCompatRadioButton) mDialogView.findViewById(R.id.fav_3_radio_button);

            TimeDataStore locationFavoritesDS = new TimeDataStore(getActivity());
            List<FavoriteData> favoriteLocations = locationFavoritesDS.getFavorites();
            locationFavoritesDS.database.close();

            // Reads indices 0, 1 and 2, so the dialog expects at least three stored favourites;
            // any beyond the third are not offered.
            String firstFavorite = favoriteLocations.get(0).name;
            String secondFavorite = favoriteLocations.get(1).name;
            String thirdFavorite = favoriteLocations.get(2).name;

            favorite1Button.setText(firstFavorite);
            favorite2Button.setText(secondFavorite);
            favorite3Button.setText(thirdFavorite);

            Button mOkButton = (Button) mDialogView.findViewById(R.id.btnOk);
            Button mCancelButton = (Button) mDialogView.findViewById(R.id.btnCancel);
            mOkButton.setOnClickListener(buttonClickListener);
            mCancelButton.setOnClickListener(buttonClickListener);

            return mDialogView;
        }

        /**
         * Each checked radio id maps to the name shown on that button; ids not listed leave the
         * previous selection in place.
         */
        RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.fav_1_radio_button:
                        selectedFavorite = favorite1Button.getText().toString();
                        break;
                    case R.id.fav_2_radio_button:
                        selectedFavorite = favorite2Button.getText().toString();
                        break;
                    case R.id.fav_3_radio_button:
                        selectedFavorite = favorite3Button.getText().toString();
                        break;
                }
            }
        };

        public View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    // deleteFavorite goes by name, so every stored favourite with the selected
                    // name is affected in the database as well as in the list below.
                    case R.id.btnOk:
                        TimeDataStore tableDS = new TimeDataStore(mInstance.getActivity());
                        tableDS.deleteFavorite(selectedFavorite);
                        tableDS.database.close();

                        FavoritesAdapter mAdapter = mInstance.favoritesAdapter;

                        for (int i = 0; i < mAdapter.favorites.size(); i++)
                        {
                            // Every entry with the selected name is removed, and i is decremented
                            // so the element shifted into slot i is tested too. With [A, B, B, C]
                            // and B selected, i=1 removes the first B, i goes back to 0 then 1,
                            // the second B is removed, and the pass ends with [A, C].
                            if (mAdapter.favorites.get(i).name.equals(selectedFavorite))
                            {
                                // Delete the favorite from the list
                                mAdapter.favorites.remove(i--);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        // The search is opened before the dialog is dismissed; falling through to
                        // the cancel case does the dismissal.
                        mInstance.startPlaceSearch();
                        // falls through to dismiss the dialog
                    case R.id.btnCancel:
                        getDialog().dismiss();
                        break;
                }
            }
        };

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Done in onResume because the dialog window exists by then; it widens the window to
            // full width, while the height follows the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onPause()
        {
            super.onPause();
        }
    }

    /**
     * Confirms removing one favourite whose name comes from the "location-name-key" argument; OK
     * deletes it from the database and the fragment's adapter without opening a search.
     */
    public static final class RemoveLocationDialog extends DialogFragment
    {
        private String locationName;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The name must be present in the arguments, because it is upper-cased below.
            locationName = getArguments().getString("location-name-key");

            View mDialogView = inflater.inflate(R.layout.dialog_remove_location, container, false);

            TextView mSpanText = (TextView) mDialogView.findViewById(R.id.delete_favorite_sub_text);
            // BufferType.SPANNABLE makes getText return a Spannable, which is what allows the cast
            // when the colour span is set below.
            mSpanText.setText(String.format(getString(R.string.DIALOG_location_delete_subtitle), locationName.toUpperCase()), TextView.BufferType.SPANNABLE);

            // The upper-cased name is quoted into a regular expression, so characters such as '.'
            // or '(' in it match as literal text. The loop keeps only the last
            // match. With matches at 7–12 and 30–35, only 30–35 is coloured. With no match, start
            // and end stay 0 and the span covers nothing.
            Matcher matcher = Pattern.compile(Pattern.quote(locationName.toUpperCase())).matcher(mSpanText.getText());
            int start = 0, end = 0;
            while (matcher.find())
            {
                start = matcher.start();
                end = matcher.end();
            }

            ((Spannable) mSpanText.getText()).setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.app_colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Button mOkButton = (Button) mDialogView.findViewById(R.id.btnOk);
            Button mCancelButton = (Button) mDialogView.findViewById(R.id.btnCancel);
            mOkButton.setOnClickListener(buttonClickListener);
            mCancelButton.setOnClickListener(buttonClickListener);

            return mDialogView;
        }

        public View.OnClickListener buttonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.btnOk:
                        // Same deletion as in LimitReachedDialog, but with the name from the
                        // arguments and no search afterwards.
                        TimeDataStore tableDS = new TimeDataStore(mInstance.getActivity());
                        tableDS.deleteFavorite(locationName);
                        tableDS.database.close();

                        FavoritesAdapter mAdapter = mInstance.favoritesAdapter;

                        // The i-- after each removal keeps the next element from being skipped, so
                        // every entry with this name leaves the list.
                        for (int i = 0; i < mAdapter.favorites.size(); i++)
                        {
                            if (mAdapter.favorites.get(i).name.equals(locationName))
                            {
                                //Delete the favorite from the list
                                mAdapter.favorites.remove(i--);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // falls through to dismiss the dialog
                    case R.id.btnCancel:
                        getDialog().dismiss();
                        break;
                }
            }
        };

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Same window sizing as the limit dialog: full width, with the height following the
            // content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onPause()
        {
            super.onPause();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
}
