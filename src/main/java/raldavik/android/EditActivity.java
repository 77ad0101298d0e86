/*
 * Shows the photo named by the "image" intent extra in a GPUImageView and lets the user lay one
 * badge over it. Badges come from a recommended tab or from an others tab whose first three
 * entries open search, QR scan and typed-code lookups. Badge data sits in parallel lists that must
 * stay index-aligned with the adapters and the filters list, with others-tab positions shifted by
 * two against filters. onCreate fills these lists in a fixed order, binds the beacon service and
 * reads a last known location, and location updates run only between onResume and onPause. The
 * share menu first renders the filtered bitmap into the media store, and the profile-picture and
 * share actions send that stored copy.
 */
package raldavik.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.profileexpression.FacebookProfileMediaUtils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Acts as its own GPUImage save listener, location listener and beacon consumer, so
 * onPictureSaved, onLocationChanged and onBeaconServiceConnect are called back on this instance.
 */
public class EditActivity extends ActionBarActivity implements GPUImageView.OnPictureSavedListener, LocationListener,
        BeaconConsumer {

    /**
     * Request code 1, sent by verifyStoragePermissions and requestPermission;
     * onRequestPermissionsResult has no case for it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The same object as this, set first in onCreate; dialog callbacks and bitmapToUriConverter
     * use it as their context.
     */
    private Activity activity;
    private Toolbar mToolbar;
    /**
     * image starts as the intent's source and is later replaced by the crop result or by the
     * media-store copy made in setImageURI, which is what sharing sends; originalImage keeps the
     * source for resets and cropping.
     */
    public Uri image, originalImage, filteredImage;

    // EDIT
    private final int REQUEST_QRCODE = 0;
    private RecyclerView recyclerView;
    /**
     * Adapter for the others tab: positions 0 to 2 are the search, QR and code entries, and 3 to
     * 11 are the badges.
     */
    private RecyclerViewAdapter oRecycleAdapter;
    private RecyclerViewAdapter fRecycleAdapter;
    /**
     * Preview surface; its current image and filter are what setImageURI renders and gallerySave
     * writes.
     */
    private GPUImageView mGPUImageView;
    private ImageButton cropButton, infoButton;
    private LinearLayout recommendedButton, othersButton;
    /**
     * loader is an indeterminate progress dialog built once in onCreate; share is rebuilt on every
     * tap of the share menu item.
     */
    private MaterialDialog done, loader, share;
    private ValueEventListener vFListener;
    /**
     * Every tracked action is logged here and also sent to Answers under the same event name.
     */
    private AppEventsLogger logger;

    // GEO LOCATION VARIABLES
    private double latitude, longitude;
    private LocationManager locationManager;
    private String provider, bestProvider;
    /**
     * Latest fix, taken from getLastKnownLocation in onCreate or from onLocationChanged.
     */
    private Location location;
    private Boolean canGetLocation;
    /**
     * Filled only by getAddress with the country code, admin area and locality; they stay empty
     * when there was no non-zero fix at start-up or geocoding found nothing.
     */
    private String currCountry = "", currZone = "", currState = "";

    // EDIT
    private GPUImageFilter mFilter;
    /**
     * Which tab is showing, "recommended" or "others"; infoAction chooses its list set from it.
     */
    private String tab = "recommended";
    /**
     * Recommended-tab data: index i of each list belongs to adapter position i and to
     * filters.get(i), with index 0 being the no-badge entry.
     */
    private List<String> titles = new ArrayList<>(), descriptions =
            new ArrayList<>(), links = new ArrayList<>(), buttons = new ArrayList<>(), code = new ArrayList<>
            (), tag = new ArrayList<String>();
    private List<Drawable> thumbs = new ArrayList<>();
    private List<Bitmap> badgeImage = new ArrayList<Bitmap>();
    private List<GPUImageFilter> filters = new ArrayList<>();
    private RecyclerViewAdapter recycleAdapter;

    // EDIT - OTHERS
    private List<String> o_titles = new ArrayList<>(), o_descriptions = new ArrayList<>(), o_links = new ArrayList<>
            (), o_buttons = new ArrayList<>(), o_code = new ArrayList<>(), o_tag = new ArrayList<String>();
    /**
     * In the o_ lists, indices 0 to 2 are the action entries set up by othersNoneInitializer, and
     * badges follow from index 3. o_filters holds only three plain filters, so badge positions
     * read filters at index minus two.
     */
    private List<Drawable> o_thumbs = new ArrayList<>();
    private List<Bitmap> o_badgeImage = new ArrayList<Bitmap>();
    private List<GPUImageFilter> o_filters = new ArrayList<>();

    private List<String> f_titles = new ArrayList<>(), f_descriptions = new ArrayList<>(), f_links = new ArrayList<>
            (), f_buttons = new ArrayList<>(), f_code = new ArrayList<>(), f_tag = new ArrayList<String>();
    private List<Drawable> f_thumbs = new ArrayList<>();
    private List<Bitmap> f_badgeImage = new ArrayList<Bitmap>();
    private List<GPUImageFilter> f_filters = new ArrayList<>();

    // FIREBASE
    private DatabaseReference mainRef = FirebaseDatabase.getInstance().getReference();
    /**
     * Both references are resolved when the activity object is constructed, before onCreate runs.
     */
    private DatabaseReference mRef = mainRef.child("AllBadges");

    /**
     * Adapter position last tapped in the current tab, read by infoAction and by its link button;
     * 0 covers both the no-badge entry and the search entry.
     */
    private int selectedIndex = 0;
    public BooVariable bv = new BooVariable();
    // BEACON
    private BeaconManager beaconManager;
    /**
     * Most recent non-empty set of ranged beacons; an empty callback leaves it unchanged, and it
     * stays null until a non-empty range arrives.
     */
    private Collection<Beacon> Beacons;

    //VERIFY PERMISSIONS
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write permission is checked, but when it is missing both read and write are
        // requested together under code 1. The answer arrives later through
        // onRequestPermissionsResult, so the caller carries on without it.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Order matters here: noneInitializer recreates the o_ lists with the three action entries, so
     * it must run before the badge data is appended, which then lands at index 3 onward. It also
     * creates both adapters that are filled further down. Permissions requested here are granted
     * asynchronously, so the location block only reads a fix when permission was already held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_edit_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        logger = AppEventsLogger.newLogger(this);
        logger.logEvent("Edit Screen");
        Answers.getInstance().logCustom(new CustomEvent("Edit Screen"));

        // Get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider -> use
        // default
        Criteria criteria = new Criteria();
        // An empty Criteria with enabledOnly false picks among all providers, enabled or not, and
        // null comes back when none exists.
        provider = locationManager.getBestProvider(criteria, false);
        if (provider != null) {//selecionando um provider
            locationManager.getLastKnownLocation(provider);
        }
        if (location != null) {//verificando a posição
            System.out.println("Provider " + provider + " has been selected.");
            onLocationChanged(location);
        }
        //verificação de permissões
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            // Asks for fine location under code 1337; the answer comes later, so the check just
            // below still sees the earlier state.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1337);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) {

            if (provider != null) {
                // Runs only when permission was already held; otherwise latitude and longitude
                // keep their default 0.0 here.
                location = locationManager.getLastKnownLocation(provider);
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        // Indeterminate progress dialog: built here, hidden by stopLoader at the end of setup and
        // dismissed before the share list shows.
        loader = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .titleColor(Color.parseColor("#000000"))
                .contentColor(Color.parseColor("#000000"))
                .progress(true, 0)
                .build();

        // 0.0 doubles as "no fix", so a position exactly on the equator or prime meridian also
        // skips geocoding. This is the only getAddress call, so the curr fields reflect the
        // start-up fix only.
        if (latitude != 0 && longitude != 0) {
            getAddress(latitude, longitude);
        }

        beaconManager = BeaconManager.getInstanceForApplication(this);
        // bind starts the beacon service connection; onBeaconServiceConnect runs once it is ready,
        // and onDestroy unbinds.
        beaconManager.bind(this);

        mGPUImageView = (GPUImageView) findViewById(R.id.view);
        // Both Uris come from the same extra, so the launching intent must supply "image" as a Uri
        // string.
        image = Uri.parse(getIntent().getStringExtra("image"));
        originalImage = Uri.parse(getIntent().getStringExtra("image"));

        handleImage(originalImage);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // A one-row horizontal grid, so the badges scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        verifyStoragePermissions(this);

        // Creates recycleAdapter and oRecycleAdapter and seeds the o_ lists with the action
        // entries; the adds below need both adapters to exist.
        noneInitializer(this);

        // Index order here must match titles, descriptions, links, buttons and the recycleAdapter
        // positions below; a createBlendFilter failure leaves null at its index.
        filters = new ArrayList<GPUImageFilter>();
        filters.add(new GPUImageFilter()); // NONE
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.euvouselo_badge));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.badgehappy2017));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.badgefeliz2017));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.badgerooster));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.badgekwanzaa));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.vem_doar));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.eu_doei));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.chimamanda_badge));
        filters.add(createBlendFilter(this, GPUImageNormalBlendFilter.class, R.drawable.steve_badge));

        Log.d("FIREBASE", "NOT CONNECTED 1");
        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.none));
        titles.add("#EuVou");
        titles.add("Happy 2017");
        titles.add("Feliz 2017");
        titles.add("Rooster Year");
        titles.add("Happy Kwanzaa");
        titles.add("#VemDoar");
        titles.add("#EuDoei");
        titles.add("Chimamanda");
        titles.add("Steve");

        Log.d("FIREBASE", "NOT CONNECTED 2");
        descriptions = new ArrayList<>();
        descriptions.add(getResources().getString(R.string.none));
        descriptions.add(getResources().getString(R.string.espirita_desc));
        descriptions.add(getResources().getString(R.string.happy_desc));
        descriptions.add(getResources().getString(R.string.feliz_desc));
        descriptions.add(getResources().getString(R.string.rooster_desc));
        descriptions.add(getResources().getString(R.string.kwanzaa_desc));
        descriptions.add(getResources().getString(R.string.hemorio_desc));
        descriptions.add(getResources().getString(R.string.hemorio_desc));
        descriptions.add(getResources().getString(R.string.chimamanda_desc));
        descriptions.add(getResources().getString(R.string.steve_desc));
        Log.d("FIREBASE", "NOT CONNECTED 2");
        // Index 0 is never opened, because the info button stays hidden for the no-badge entry.
        links = new ArrayList<>();
        links.add("None");
        links.add("https://facebook.com/espiritasanguebom/");
        links.add("http://eepurl.com/cu9P3z");
        links.add("http://eepurl.com/cu9P3z");
        links.add("http://eepurl.com/cu9P3z");
        links.add("http://eepurl.com/cu9P3z");
        links.add("http://www.facebook.com/hemoriodoesangue");
        links.add("http://www.facebook.com/hemoriodoesangue");
        links.add("https://www.youtube.com/watch?v=hg3umXU_qWc");
        links.add("https://www.youtube.com/watch?v=UF8uR6Z6KLc");
        Log.d("FIREBASE", "NOT CONNECTED 3");
        buttons = new ArrayList<>();
        buttons.add(getResources().getString(R.string.none));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));
        buttons.add(getResources().getString(R.string.more));

        Log.d("FIREBASE", "NOT CONNECTED 1");
        // Appended after the three action entries, so "#EuVou" lands at index 3. The order matches
        // the badge filters at indices 1 to 9.
        o_titles.add("#EuVou");
        o_titles.add("Happy 2017");
        o_titles.add("Feliz 2017");
        o_titles.add("Rooster Year");
        o_titles.add("Happy Kwanzaa");
        o_titles.add("#VemDoar");
        o_titles.add("#EuDoei");
        o_titles.add("Chimamanda");
        o_titles.add("Steve");

        Log.d("FIREBASE", "NOT CONNECTED 2");
        // o_descriptions, o_links and o_buttons follow the same index order as o_titles.
        o_descriptions.add(getResources().getString(R.string.espirita_desc));
        o_descriptions.add(getResources().getString(R.string.happy_desc));
        o_descriptions.add(getResources().getString(R.string.feliz_desc));
        o_descriptions.add(getResources().getString(R.string.rooster_desc));
        o_descriptions.add(getResources().getString(R.string.kwanzaa_desc));
        o_descriptions.add(getResources().getString(R.string.hemorio_desc));
        o_descriptions.add(getResources().getString(R.string.hemorio_desc));
        o_descriptions.add(getResources().getString(R.string.chimamanda_desc));
        o_descriptions.add(getResources().getString(R.string.steve_desc));
        Log.d("FIREBASE", "NOT CONNECTED 2");
        o_links.add("https://facebook.com/espiritasanguebom/");
        o_links.add("http://eepurl.com/cu9P3z");
        o_links.add("http://eepurl.com/cu9P3z");
        o_links.add("http://eepurl.com/cu9P3z");
        o_links.add("http://eepurl.com/cu9P3z");
        o_links.add("http://www.facebook.com/hemoriodoesangue");
        o_links.add("http://www.facebook.com/hemoriodoesangue");
        o_links.add("https://www.youtube.com/watch?v=hg3umXU_qWc");
        o_links.add("https://www.youtube.com/watch?v=UF8uR6Z6KLc");
        Log.d("FIREBASE", "NOT CONNECTED 3");
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        o_buttons.add(getResources().getString(R.string.more));
        // Codes are stored in upper case, because codeRequest and the QR result upper-case the
        // input before comparing.
        o_code.add("#EUVOU");
        o_code.add("HAPPY 2017");
        o_code.add("FELIZ 2017");
        o_code.add("ROOSTER YEAR");
        o_code.add("HAPPY KWANZAA");
        o_code.add("#VEMDOAR");
        o_code.add("#EUDOEI");
        o_code.add("CHIMAMANDA");
        o_code.add("STEVE");
        Log.d("FIREBASE", "NOT CONNECTED 4");

        // Position i here pairs with filters.get(i) and titles.get(i).
        recycleAdapter.add(0, getResources().getString(R.string.none), getResources().getDrawable(R.drawable.none),
                false);
        recycleAdapter.add(1, "#EuVou", getResources().getDrawable(R.drawable.espirita_thumb), false);
        recycleAdapter.add(2, "Happy 2017", getResources().getDrawable(R.drawable.thumbhappy), false);
        recycleAdapter.add(3, "Feliz 2017", getResources().getDrawable(R.drawable.thumbfeliz), false);
        recycleAdapter.add(4, "Rooster Year", getResources().getDrawable(R.drawable.thumbrooster), false);
        recycleAdapter.add(5, "Happy Kwanzaa", getResources().getDrawable(R.drawable.thumbkwanzaa), false);
        recycleAdapter.add(6, "#VemDoar", getResources().getDrawable(R.drawable.hemorio_thumb), false);
        recycleAdapter.add(7, "#EuDoei", getResources().getDrawable(R.drawable.hemorio_thumb), false);
        recycleAdapter.add(8, "Chimamanda", getResources().getDrawable(R.drawable.chima), false);
        recycleAdapter.add(9, "Steve", getResources().getDrawable(R.drawable.steve), false);

        // Positions 3 to 11 follow the three action entries added by othersNoneInitializer.
        // Position p applies filters.get(p - 2); for example, 11 gives index 9, the last badge.
        oRecycleAdapter.add(3, "#EuVou", getResources().getDrawable(R.drawable.espirita_thumb), false);
        oRecycleAdapter.add(4, "Happy 2017", getResources().getDrawable(R.drawable.thumbhappy), false);
        oRecycleAdapter.add(5, "Feliz 2017", getResources().getDrawable(R.drawable.thumbfeliz), false);
        oRecycleAdapter.add(6, "Rooster Year", getResources().getDrawable(R.drawable.thumbrooster), false);
        oRecycleAdapter.add(7, "Happy Kwanzaa", getResources().getDrawable(R.drawable.thumbkwanzaa), false);
        oRecycleAdapter.add(8, "#VemDoar", getResources().getDrawable(R.drawable.hemorio_thumb), false);
        oRecycleAdapter.add(9, "#EuDoei", getResources().getDrawable(R.drawable.hemorio_thumb), false);
        oRecycleAdapter.add(10, "Chimamanda", getResources().getDrawable(R.drawable.chima), false);
        oRecycleAdapter.add(11, "Steve", getResources().getDrawable(R.drawable.steve), false);

        // The recommended tab shows first, matching the initial value of tab and the dimmed others
        // button.
        recyclerView.setAdapter(recycleAdapter);
        setOnItemListener();
        stopLoader();

        // CENTER_CROP fills the view and trims whatever overflows on non-square photos.
        mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);

        cropButton = (ImageButton) findViewById(R.id.imageButton);
        infoButton = (ImageButton) findViewById(R.id.imageButton2);
        // Hidden until a badge other than the no-badge entry is chosen.
        infoButton.setVisibility(View.INVISIBLE);

        recommendedButton = (LinearLayout) findViewById(R.id.recommended_button);
        othersButton = (LinearLayout) findViewById(R.id.others_button);
        // Half opacity marks the inactive tab.
        othersButton.setAlpha(0.5f);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CROP", "CROP");
                cropAction();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoAction(selectedIndex);
            }
        });

        recommendedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs swaps the adapter and then auto-taps position 0, which clears the
                // badge on this tab.
                tab = "recommended";
                recommendedButton.setAlpha(1.0f);
                othersButton.setAlpha(0.5f);
                recyclerView.setAdapter(recycleAdapter);
                scrollToNone();
            }
        });

        othersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this tab position 0 is the search entry, so scrollToNone opens the search
                // dialog.
                tab = "others";
                recommendedButton.setAlpha(0.5f);
                othersButton.setAlpha(1.0f);
                recyclerView.setAdapter(oRecycleAdapter);
                scrollToNone();
            }
        });

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bind in onCreate.
        beaconManager.unbind(this);
    }

    @Override
    public void onBeaconServiceConnect() {

        // Keeps only non-empty batches in Beacons.
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                if (beacons.size() > 0) {
                    Beacons = beacons;
                }
            }
        });

        // The monitoring callbacks only log region entry, exit and state changes.
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i("", "I just saw an beacon for the first time!");

            }

            @Override
            public void didExitRegion(Region region) {
                Log.i("", "I no longer see an beacon");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i("", "I have just switched from seeing/not seeing beacons: " + state);

            }
        });

        try {
            // A Region whose three identifiers are all null matches every beacon.
            beaconManager.startMonitoringBeaconsInRegion(new Region("myMonitoringUniqueId", null, null, null));
        } catch (RemoteException e) {
        }
    }

    /**
     * Haversine great-circle distance in metres, from coordinates in degrees, on a sphere of
     * radius 6371000 m. Example: from (0,0) to (1,0), dLat is about 0.017453 rad, a is about
     * 7.615e-5 and c is about 0.017453, which gives about 111195 m. The result is narrowed to
     * float.
     */
    public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
        double earthRadius = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The atan2 form of the central angle stays defined even when a rounds to 1 for antipodal
        // points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        float dist = (float) (earthRadius * c);
        return dist;
    }

    /**
     * Reverse-geocodes a single result in the English locale and copies its country code, admin
     * area and locality into currCountry, currState and currZone; add only feeds the log line. Any
     * of those Address getters can return null, and that null is then stored in the curr fields.
     */
    public void getAddress(double lat, double lng) {

        String add = "";

        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            // no address known for this position
            if (addresses == null || addresses.isEmpty()) {
                return;
            }

            Address address = addresses.get(0);

            add = address.getAddressLine(0);

            currCountry = address.getCountryCode();
            currState = address.getAdminArea();
            currZone = address.getLocality();

            add = add + "\n" + address.getAdminArea();
            add = add + "\n" + address.getCountryCode();
            add = add + "\n" + address.getLocality();

            Log.v("IGA", "Address" + add);


        } catch (IOException e) {
            // An I/O failure from the geocoder leaves the curr fields as they were and shows the
            // message as a toast.
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    //			GEO RELATED EVENTS				//
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) {
            if (provider != null) {
                // Updates come at most every 400 ms and only after a move of at least 1 m; onPause
                // removes them, so they run only while the screen is in front.
                locationManager.requestLocationUpdates(provider, 400, 1, this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) {
            // removeUpdates sits behind the same permission check as the registration in onResume.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("LOCATION", location.toString());
        // Only the stored fix changes; getAddress is not called again, so the curr fields keep
        // their start-up values.
        this.location = location;
        latitude = this.location.getLatitude();
        longitude = this.location.getLongitude();

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    private void printProvider(String provider) {
        locationManager.getProvider(provider);
    }

    /**
     * Simulates a tap on adapter position 0 of whichever adapter is showing, so that tab's own
     * click listener resets the state. The Handler post defers the tap to a later main-thread
     * message, after setAdapter has returned.
     */
    private void scrollToNone() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        }, 1);
    }

    /**
     * Maps each tap to a filter: recommended positions index the lists directly, while others
     * positions 3 and up read filters shifted by two.
     */
    private void setOnItemListener() {
        recycleAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewAdapter.ItemHolder item, int position) {
                // Position 0 removes the badge with a plain GPUImageFilter and reloads
                // originalImage, so a crop result shown earlier is replaced by the uncropped
                // source.
                if (position == 0) {
                    logger.logEvent("Edit - " + titles.get(position) + " Tapped");
                    Answers.getInstance().logCustom(new CustomEvent("Edit - " + titles.get(position) + " Tapped"));
                    mGPUImageView.setFilter(filters.get(position));
                    handleImage(originalImage);
                    infoButton.setVisibility(View.INVISIBLE);
                    selectedIndex = 0;
                } else {
                    logger.logEvent("Edit - " + titles.get(position) + " Tapped");
                    Answers.getInstance().logCustom(new CustomEvent("Edit - " + titles.get(position) + " Tapped"));
                    mGPUImageView.setFilter(filters.get(position));
                    infoButton.setVisibility(View.VISIBLE);
                    // selectedIndex must follow the tapped position so that infoAction shows this
                    // badge's data.
                    selectedIndex = position;
                }
                Log.d("INDEX", Integer.toString(selectedIndex));
            }

        });

        oRecycleAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewAdapter.ItemHolder item, int position) {
                // Each action entry opens its lookup, which answers later through
                // applyBadgeWithCode. Meanwhile the badge is cleared and the info button hidden.
                // selectedIndex keeps the action position, which is also the slot
                // applyBadgeWithCode fills with the found badge's text, so the info dialog then
                // shows that badge.
                if (position >= 0 && position <= 2) {
                    if (position == 0){
                        searchRequest();
                    }
                    else if (position == 1){
                        recommendedButton.setAlpha(0.5f);
                        othersButton.setAlpha(1.0f);
                        qrRequest();
                    }
                    else {
                        recommendedButton.setAlpha(0.5f);
                        othersButton.setAlpha(1.0f);
                        codeRequest();
                    }
                    // The logged title can already be a badge title that an earlier lookup copied
                    // into this slot.
                    logger.logEvent("Edit - " + o_titles.get(position) + " Tapped");
                    Answers.getInstance().logCustom(new CustomEvent("Edit - " + o_titles.get(position) + " Tapped"));
                    mGPUImageView.setFilter(o_filters.get(position));
                    handleImage(originalImage);
                    infoButton.setVisibility(View.INVISIBLE);
                    selectedIndex = position;
                } else {
                    logger.logEvent("Edit - " + o_titles.get(position) + " Tapped");
                    Answers.getInstance().logCustom(new CustomEvent("Edit - " + o_titles.get(position) + " Tapped"));
                    // the first three entries (search, QR, code) have no badge in filters
                    mGPUImageView.setFilter(filters.get(position - 2));
                    infoButton.setVisibility(View.VISIBLE);
                    selectedIndex = position;
                }
            }

        });


    }

    /**
     * Passes 0 as the slot, so the search entry takes over the matched badge's title, description,
     * button and link.
     */
    public void searchRequest() {
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.search))
                .content(getResources().getString(R.string.search_desc))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText(getResources().getString(R.string.cancel))
                .input(getResources().getString(R.string.search_desc), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Both sides are lower-cased, so "ROOSTER" matches "Rooster Year" at index
                        // 6, which applies filters.get(4); "2017" stops at index 4, the first
                        // title that contains it.
                        String txt = input.toString().toLowerCase();
                        int n = o_titles.size();
                        // The first badge title containing the lower-cased input wins, and the
                        // match ignores case. The search starts at index 3, past the action entries
                        // that applyBadgeWithCode relabels, so empty input matches the first badge.
                        // If nothing matches, the not-found dialog is shown instead.
                        for (int i = 3; i < n; i++) {
                            if (o_titles.get(i).toLowerCase().contains(txt)) {
                                Log.d("CODE", "" + i);
                                applyBadgeWithCode(i, 0);
                                return;
                            }
                        }
                        new MaterialDialog.Builder(activity)
                                .title(activity.getResources().getString(R.string.search_not_found_title))
                                .content(activity.getResources().getString(R.string.search_not_found_desc))
                                .positiveText("OK")
                                .show();
                    }
                }).show();
    }

    /**
     * The scanner answers in onActivityResult under REQUEST_QRCODE with a "qr" string extra.
     */
    public void qrRequest() {
        Intent intent = new Intent(this, QrActivity.class);
        startActivityForResult(intent, REQUEST_QRCODE);
    }

    /**
     * Needs an exact match after upper-casing, unlike search. For example, "happy kwanzaa" becomes
     * "HAPPY KWANZAA" and matches index 7. Slots 0 to 2 hold "None", which no upper-cased input
     * can equal, so the action entries never match.
     */
    public void codeRequest() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.text_code))
                .content(getResources().getString(R.string.textbadge_desc))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText(getResources().getString(R.string.cancel))
                .input(getResources().getString(R.string.text_code), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String qr = input.toString().toUpperCase();
                        int n = o_code.size();
                        for (int i = 0; i < n; i++) {
                            if (o_code.get(i).equals(qr)) {
                                Log.d("CODE", "" + i);
                                // Slot 2 is the code entry, which takes over the badge's text.
                                applyBadgeWithCode(i, 2);
                                return;
                            }
                        }
                        new MaterialDialog.Builder(activity)
                                .title(activity.getResources().getString(R.string.qr_not_found_title))
                                .content(activity.getResources().getString(R.string.qr_not_found_desc))
                                .positiveText("OK")
                                .show();
                    }
                }).show();
    }


    /**
     * Recreates the recommended lists and adapter empty, then builds the others-tab base. onCreate
     * refills filters, titles, descriptions, links and buttons afterwards; calling this after
     * those fills would replace them with empty lists.
     */
    public void noneInitializer(Activity activity) {
        filters = new ArrayList<GPUImageFilter>();
        titles = new ArrayList<>();
        descriptions = new ArrayList<>();
        links = new ArrayList<>();
        buttons = new ArrayList<>();
        thumbs = new ArrayList<>();
        recycleAdapter = new RecyclerViewAdapter(activity);
        othersNoneInitializer(activity);
    }

    /**
     * Builds indices 0 to 2 of every o_ list for the search, QR and code entries and creates
     * oRecycleAdapter with those three items. Their codes are "None" and their filters are plain,
     * so choosing one shows the photo without a badge.
     */
    public void othersNoneInitializer(Activity activity) {
        o_badgeImage = new ArrayList<Bitmap>();
        // Three 1x1 bitmaps keep o_badgeImage aligned with the three action slots.
        o_badgeImage.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        o_badgeImage.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        o_badgeImage.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

        o_code = new ArrayList<>();
        o_code.add("None");
        o_code.add("None");
        o_code.add("None");

        o_filters = new ArrayList<GPUImageFilter>();
        o_filters.add(new GPUImageFilter()); // search
        o_filters.add(new GPUImageFilter()); // QR
        o_filters.add(new GPUImageFilter()); // Code

        o_titles = new ArrayList<>();
        o_titles.add(getResources().getString(R.string.search));
        o_titles.add(getResources().getString(R.string.QRCode));
        o_titles.add(getResources().getString(R.string.text_code));

        o_descriptions = new ArrayList<>();
        o_descriptions.add(getResources().getString(R.string.none));
        o_descriptions.add(getResources().getString(R.string.none));
        o_descriptions.add(getResources().getString(R.string.none));

        o_links = new ArrayList<>();
        // The o_links entries start as the entry labels; applyBadgeWithCode overwrites a slot with
        // a real link before the info button becomes visible for it.
        o_links.add(getResources().getString(R.string.search));
        o_links.add(getResources().getString(R.string.QRCode));
        o_links.add(getResources().getString(R.string.text_code));

        o_buttons = new ArrayList<>();
        o_buttons.add(getResources().getString(R.string.none));
        o_buttons.add(getResources().getString(R.string.none));
        o_buttons.add(getResources().getString(R.string.none));

        o_thumbs = new ArrayList<>();
        o_thumbs.add(getResources().getDrawable(R.drawable.search));
        o_thumbs.add(getResources().getDrawable(R.drawable.badge_qrcode));
        o_thumbs.add(getResources().getDrawable(R.drawable.badge_redeemcode));

        oRecycleAdapter = new RecyclerViewAdapter(activity);
        oRecycleAdapter.add(0, getResources().getString(R.string.search), o_thumbs.get(0),
                false);
        oRecycleAdapter.add(1, getResources().getString(R.string.QRCode), o_thumbs.get(1),
                false);
        oRecycleAdapter.add(2, getResources().getString(R.string.text_code), o_thumbs.get(2),
                false);
    }

    /**
     * Instantiates the blend class through its no-argument constructor and sets the drawable,
     * decoded from resources, as the second input that is blended over the photo. Any exception is
     * printed and yields null.
     */
    private static GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter>
            filterClass, int drawable) {
        GPUImageTwoInputFilter filter;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), drawable));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Same as the resource overload but takes a ready bitmap, with the same null result on
     * failure.
     */
    private static GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter>
            filterClass, Bitmap bitmap) {
        GPUImageTwoInputFilter filter;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Downloads and decodes in one blocking call, so it must run off the main thread, where
     * Android rejects network access. The finally block closes the stream and disconnects even
     * when decoding throws, and a body that cannot be decoded gives a null bitmap from
     * decodeStream.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        Bitmap x;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();

        try {
            x = BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
        return new BitmapDrawable(x);
    }

    /**
     * Uses request code 1, the same as verifyStoragePermissions, but asks for write permission
     * only, and only on API 23 and above.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager
                    .PERMISSION_GRANTED) {
                Log.v("permision", "Permission is granted");
            } else {

                Log.v("permision", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("permision", "Permission is granted");

        }
    }

    /**
     * When called from the info button, i equals selectedIndex: the dialog texts use i and the
     * link uses selectedIndex. On the others tab, slots 0 to 2 show whatever badge
     * applyBadgeWithCode last copied into them.
     */
    public void infoAction(final int i) {

        if (tab == "recommended") {
            logger.logEvent("Edit - Tapped Badge Info");
            Answers.getInstance().logCustom(new CustomEvent("Edit - Tapped Badge Info"));
            new MaterialDialog.Builder(this)
                    .title(titles.get(i))
                    .content(descriptions.get(i))
                    .positiveText(buttons.get(i))
                    .negativeText(getResources().getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get
                                    (selectedIndex)));
                            startActivity(browserIntent);
                        }
                    })
                    .show();
        } else {
            logger.logEvent("Edit - Tapped Badge Info");
            Answers.getInstance().logCustom(new CustomEvent("Edit - Tapped Badge Info"));
            new MaterialDialog.Builder(this)
                    .title(o_titles.get(i))
                    .content(o_descriptions.get(i))
                    .positiveText(o_buttons.get(i))
                    .negativeText(getResources().getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(o_links.get
                                    (selectedIndex)));
                            startActivity(browserIntent);
                        }
                    })
                    .show();
        }
    }

    //	Crop
    public void cropAction() {
        logger.logEvent("Edit - Crop Image");
        Answers.getInstance().logCustom(new CustomEvent("Edit - Crop Image"));
        UCrop.of(originalImage, Uri.fromFile(new File(getCacheDir(), "croppedImage.png")))
                .withAspectRatio(1, 1)
                .start(this);
    }

    /**
     * The crop and QR branches are checked independently by request code. A successful crop
     * updates image and the preview but leaves originalImage unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of the crop screen
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            image = resultUri;
            handleImage(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error is only logged.
            final Throwable cropError = UCrop.getError(data);
            Log.d("ERROR", cropError.toString());
        }

        // handle result of the QR scanner
        if (requestCode == REQUEST_QRCODE && resultCode == RESULT_OK) {
            // The scanned text is upper-cased and must equal a code exactly; a match fills slot 1,
            // the QR entry.
            String qr = data.getStringExtra("qr");
            qr = qr.toUpperCase();
            int n = o_code.size();
            for (int i = 0; i < n; i++) {
                if (o_code.get(i).equals(qr)) {
                    applyBadgeWithCode(i, 1);
                    return;
                }
            }
            new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.qr_not_found_title))
                    .content(getResources().getString(R.string.qr_not_found_desc))
                    .positiveText("OK")
                    .show();
            return;
        }
    }

    /**
     * pos indexes the o_ lists, and curr is the action slot (0 search, 1 QR, 2 code) that takes
     * over the badge's title, description, button and link so infoAction shows them. Example: pos
     * 6, "Rooster Year", applies filters.get(4) and, from the QR scanner, copies its text into
     * slot 1. Only the texts are copied; o_code and o_filters keep their values.
     */
    private void applyBadgeWithCode(int pos, int curr) {
        logger.logEvent("Edit - " + o_titles.get(pos) + " Tapped");
        Answers.getInstance().logCustom(new CustomEvent("Edit - " + o_titles.get(pos) + " Tapped"));
        // badges after the first three entries live in filters, shifted by two
        mGPUImageView.setFilter(pos <= 2 ? o_filters.get(pos) : filters.get(pos - 2));
        o_titles.set(curr, o_titles.get(pos));
        o_descriptions.set(curr, o_descriptions.get(pos));
        o_buttons.set(curr, o_buttons.get(pos));
        o_links.set(curr, o_links.get(pos));
        infoButton.setVisibility(View.VISIBLE);
    }


    private void handleImage(final Uri selectedImage) {
        mGPUImageView.setImage(selectedImage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    /**
     * Every menu selection is logged as a share-dialog tap before the id check. For the share item
     * with write permission, setImageURI first stores the filtered picture, and the dialog indexes
     * follow the adapter adds below. Without permission it asks for it and falls through to super,
     * so the user must tap again after granting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.logEvent("Save - Share Dialog Tapped");
        Answers.getInstance().logCustom(new CustomEvent("Save - Share Dialog Tapped"));

        int id = item.getItemId();

        if (id == R.id.action_search) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                // Each time the dialog opens, a new picture is inserted into the media store.
                setImageURI();
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter
                        .Callback() {
                    @Override
                    public void onMaterialListItemSelected(int index, MaterialSimpleListItem item) {
                        if (index == 0) {
                            logger.logEvent("Save - Profile Picture Tapped");
                            Answers.getInstance().logCustom(new CustomEvent("Save - Profile Picture Tapped"));
                            openFacebook();
                        } else if (index == 1) {
                            logger.logEvent("Save - Save on Gallery Tapped");
                            Answers.getInstance().logCustom(new CustomEvent("Save - Save on Gallery Tapped"));
                            gallerySave();
                        } else if (index == 2) {
                            logger.logEvent("Save - Share Image Tapped");
                            Answers.getInstance().logCustom(new CustomEvent("Save - Share Image Tapped"));
                            shareImage();
                        }
                    }
                });
                adapter.add(new MaterialSimpleListItem.Builder(this)
                        .content(R.string.profile_picture)
                        .icon(R.drawable.facebook)
                        .build());
                adapter.add(new MaterialSimpleListItem.Builder(this)
                        .content(R.string.save_gallery)
                        .icon(R.drawable.savephoto)
                        .build());
                adapter.add(new MaterialSimpleListItem.Builder(this)
                        .content(R.string.share_social)
                        .icon(R.drawable.share_button)
                        .build());
                share = new MaterialDialog.Builder(this)
                        .title(R.string.share)
                        .adapter(adapter, null)
                        .build();
                // Closes the loader before the share list shows.
                loader.dismiss();
                share.show();
                return true;
            } else {
                verifyStoragePermissions(this);
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 112 is the only request code with a case in onRequestPermissionsResult.
     */
    protected void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                112);
    }

    /**
     * Sends image, the media-store copy made by setImageURI, into the Facebook profile-picture
     * flow when that flow is available; otherwise offers to install the app.
     */
    public void openFacebook() {
        if (canDeepLinkIntoFacebookProfilePictureFlow(this)) {
            FacebookProfileMediaUtils.setProfilePicture(
                    this,
                    getResources().getString(R.string.facebook_app_id),
                    getPackageName(),
                    image);
        } else {
            facebookAlert();
        }
    }

    /**
     * Shares image, which setImageURI has just pointed at the filtered media-store copy, as a JPEG
     * stream with a hashtag as text; the chooser lets the user pick the target app.
     */
    public void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, image);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#FadeIt");

        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_social)));
    }

    /**
     * Renders the current filter onto the picture and stores the result, so image switches from
     * the source or crop Uri to the media-store Uri.
     */
    public void setImageURI() {
        Bitmap im = mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
        image = getImageUri(this, im);
        stopLoader();
    }

    /**
     * insertImage stores the bitmap in the media store under the title "imageTitle" and returns a
     * Uri string, which is parsed here.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "imageTitle", null);
        Log.d("PATH", path);
        return Uri.parse(path);
    }


    /**
     * Called after gallerySave's write finishes; it only shows a toast.
     */
    @Override
    public void onPictureSaved(Uri uri) {
        Context context = getApplicationContext();
        CharSequence text = getResources().getString(R.string.saved_gallery);
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Scales the bitmap to 200x200 regardless of its aspect ratio, writes it as JPEG into the app
     * files directory under a name built from a random int (which can be negative, e.g.
     * "Image-42.jpeg"), and returns a file Uri. Any exception is logged and null is returned.
     */
    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, 100, 100);
            options.inJustDecodeBounds = false;
            Bitmap newBitmap = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);
            File file = new File(activity.getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            FileOutputStream out = activity.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String realPath = file.getAbsolutePath();
            File f = new File(realPath);
            uri = Uri.fromFile(f);
        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }
        return uri;
    }

    /**
     * Writes the filtered preview under a name taken from the current time in milliseconds;
     * completion is reported to onPictureSaved on this activity.
     */
    private void gallerySave() {
        String fileName = System.currentTimeMillis() + ".jpg";
        mGPUImageView.saveToPictures("Fade It", fileName, this);
    }

    /**
     * The install button tries the store app's market Uri first and falls back to the web store
     * page when no activity can handle it.
     */
    public void facebookAlert() {
        new MaterialDialog.Builder(this)
                .title(R.string.get_facebook)
                .content(R.string.facebook_update)
                .positiveText(R.string.install)
                .negativeText(R.string.not_now)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Uri uri = Uri.parse("market://details?id=com.facebook.katana");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.katana")));
                        }

                    }
                }).show();
    }

    /**
     * Only code 112 has a case. Results for code 1 (storage) and 1337 (location) take no action
     * here, and location updates begin on the next onResume that finds permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }

    private void startLoader() {
        loader.show();
    }

    /**
     * hide keeps the dialog for reuse, unlike the dismiss in onOptionsItemSelected.
     */
    private void stopLoader() {
        loader.hide();
    }

    /**
     * True only for status 0 from canSetProfilePicture; any other status sends openFacebook to the
     * install prompt.
     */
    public boolean canDeepLinkIntoFacebookProfilePictureFlow(Context context) {
        int deepLinkStatus = FacebookProfileMediaUtils.canSetProfilePicture(context);

        return deepLinkStatus == 0;
    }
}
