/*
 * Shows the subscription screen and runs in-app subscription purchase and restore through one of
 * three stores, chosen by the "market" extra. RevenueCat handles "Google", the Amazon purchasing
 * service handles "Amazon", and the Samsung IAP helper handles "SS". onCreate reads the launching
 * intent's extras, builds the whole view tree in code and starts a price lookup for that store.
 * onStart then shows active or not subscribed from the application-wide flag. Store callbacks,
 * whether methods of this activity or the two nested RevenueCat listeners, all end in the same
 * view change: active status, with the subscribe button and price hidden.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Registers itself as the listener for both the Amazon purchasing service and the Samsung helper,
 * so their responses arrive as methods of this activity and can update the view fields directly.
 */
public class SettingsSubscription extends AppCompatActivity implements PurchasingListener, OnGetOwnedListListener, OnGetProductsDetailsListener, OnPaymentListener {

    public ScrollView scrollView;
    public int spacing;
    public int baseTextSize;
    public SharedPreferences userPrefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Passed to getSharedPreferences; zero is the private mode value.
     */
    public int prefsMode = 0;
    /**
     * Set asynchronously by the offerings callback in onCreate. The Google subscribe tap buys
     * whatever package is held here, so it stays null until offerings have arrived.
     */
    public com.revenuecat.purchases.Package selectedPackage;
    /**
     * Display density from the launching intent. It converts dp values to pixels for spacing and
     * padding, and converts screen pixels back to dp.
     */
    public float scale;
    public String deviceType;
    /**
     * Compared against the literals "Google", "Amazon" and "SS" throughout. onCreate, onStart and
     * onResume call equals on it, so the extra must be present.
     */
    public String market;

    public boolean darkMode = false;
    /**
     * Number of days since the Unix epoch, stored under "nextLicenseCheckInDays"; the Amazon
     * refresh treats the subscription as active while today is before this day.
     */
    public int nextCheckDay;
    /**
     * Days from today until nextCheckDay; -1 means not computed yet.
     */
    public int remainingDays = -1;
    /**
     * Number of days added to today when an Amazon receipt is activated.
     */
    public int trialDays = 5;
    public TextView statusView;
    public TextView subscribeButton;
    public TextView priceView;
    public LinearLayout trialRow;
    public int screenWidth;
    public int screenWidthDp;

    /**
     * activateSubscription compares Amazon receipt SKUs against this value, and only a match
     * activates the screen.
     */
    public String premiumSku = "com.apps.ips.teacheraidepro3.premiumfeatures";

    // Amazon SKU
    public String amazonMonthlySku = "teacheraidepro3.premiumfeatures.monthly1";

    // Samsung SKU
    public IapHelper samsungIapHelper = null;
    /**
     * Used both for the price lookup and for starting a payment; onGetOwnedProducts also accepts
     * the alternative SKU below as owned.
     */
    public String samsungMonthlySku = "tapro3.monthly.subscription1";
    public String samsungAltSku = "tapro3.monthly.subscription2";
    /**
     * Sent with each Samsung payment and compared on owned items; only items carrying this same
     * value activate the screen. The payment path refuses a value longer than 255 bytes.
     */
    public String passThroughParam = "TEMP_PASS_THROUGH";

    /**
     * Copied from the application object in onCreate and read by onStart to pick the initial
     * status; the Amazon refresh can also set it.
     */
    public boolean isSubscribed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar globalVar = ((GlobalVar) getApplicationContext());
        // Read once here; onStart relies on this copy rather than asking the application object
        // again.
        isSubscribed = globalVar.getSubscriptionActive();

        TypedValue typedValue = new TypedValue();
        // Resolves the borderless ripple background, whose resource id is reused as the touch
        // background of the link texts.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);

        userPrefs = getSharedPreferences("UserDB",prefsMode);
        prefsEditor = userPrefs.edit();

        // Inherit Variables
        Bundle bundle = getIntent().getExtras();
        // These reads assume the caller supplied every key; a missing "deviceType" or "market"
        // string makes the equals calls below throw.
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        market = bundle.getString("market");

        darkMode = bundle.getBoolean("darkMode");

        // Chosen before any view below is constructed, since each view takes its styling from this
        // activity's theme when created.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Base gap in pixels, 5 dp times density; at scale 2.0 it is 10 px. Most paddings below
        // are multiples of it.
        spacing = (int) (5 * scale);
        baseTextSize = 16;

        // Phones are locked to portrait; only the two tablet device types may rotate.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created before the store requests below because their callbacks write the price into
        // this view.
        priceView = new TextView(this);
        priceView.setPadding(spacing * 2, spacing, spacing * 2, spacing);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (darkMode) {
            priceView.setTextColor(Color.rgb(180, 180, 180));
        } else {
            priceView.setTextColor(Color.rgb(80, 80, 80));
        }

        // Google path: fetches the current RevenueCat offering asynchronously. The callback keeps
        // its first package for the subscribe button and shows that package's price.
        if (market.equals("Google")) {
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
                @Override
                public void onReceived(Offerings offerings) {
                    if (offerings.getCurrent() != null) {
                        List<com.revenuecat.purchases.Package> availablePackages = offerings.getCurrent().getAvailablePackages();

                        // Assumes the current offering has at least one package; get(0) throws on
                        // an empty list.
                        selectedPackage = availablePackages.get(0);

                        // The currency code is placed directly before the price with no separator,
                        // followed by "/" and the localized month word.
                        String price = selectedPackage.getProduct().getPriceCurrencyCode() + selectedPackage.getProduct().getPrice() + "/" + getString(R.string.Month);

                        priceView.setText(price);
                    }
                }

                @Override
                public void onError(PurchasesError error) {
                    Log.e("TAPRO33", error.toString());
                }
            });


        } else if (market.equals("Amazon")) {
            // Registers for Amazon callbacks only; the product-data, user-data and purchase-update
            // requests are issued later from onStart and onResume.
            PurchasingService.registerListener(this, this);

        } else if (market.equals("SS")) {
            // Samsung path: sets the helper to its production operation mode and queues a product
            // details request, which is answered in onGetProducts.
            samsungIapHelper = IapHelper.getInstance(SettingsSubscription.this);
            samsungIapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);

            // queue a product details request for the monthly subscription
            try {
                // Any exception while queuing is only printed, and the price view stays empty.
                samsungIapHelper.getProductsDetails(samsungMonthlySku, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Width in dp; for example, 1600 px at scale 2.0 gives 800 dp, which selects the
        // wide-screen padding below.
        screenWidthDp = (int)((float)screenWidth/scale);

        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            baseLayout.setBackgroundColor(Color.BLACK);
        } else {
            baseLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        scrollView = new ScrollView(this);


        LinearLayout workArea = new LinearLayout(this);
        workArea.setOrientation(LinearLayout.VERTICAL);
        workArea.setGravity(Gravity.CENTER);
        workArea.setClipToPadding(false);

        // Above 600 dp the content is kept to a centred column about 450 dp wide. With 1600 px at
        // scale 2.0, 900 px are reserved and each side gets (1600 - 900) / 2 = 350 px.
        if (screenWidthDp > 600) {
            int horizontalPadding = (int)((float)450 * scale);
            int horizontalPadding2 = (screenWidth - horizontalPadding)/2;
            workArea.setPadding(horizontalPadding2, spacing, horizontalPadding2, spacing);

        } else {
            workArea.setPadding(spacing * 4, 0, spacing * 4, 0);
        }


        // Toolbar (Action bar)
        Toolbar toolbar = new Toolbar(this);
        // The getSupportActionBar calls below depend on this toolbar being installed first.
        setSupportActionBar(toolbar);
        // The multiply filter tints the arrow to match the toolbar title colour of each theme.
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setTitle(getString(R.string.Subscription));

        baseLayout.addView(toolbar);


        // status bar color for M+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkMode) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        TextView textBox1 = new TextView(this);
        textBox1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        if (darkMode) {
            textBox1.setTextColor(Color.rgb(220, 220, 220));
        } else {
            textBox1.setTextColor(Color.rgb(60, 60, 60));
        }
        textBox1.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // The explanation text depends on the store; an unrecognized market leaves it blank.
        if (market.equals("Google") || market.equals("SS")) {
            textBox1.setText(getString(R.string.SubscriptionExplanation));
        } else if (market.equals("Amazon")) {
            textBox1.setText(getString(R.string.SubscriptionExplanationAmazon));
        }
        textBox1.setPadding(spacing * 3, spacing * 2, spacing * 3, spacing * 4);


        // The free-trial badge built here is added to the page only for Amazon and Samsung.
        trialRow = new LinearLayout(this);
        trialRow.setOrientation(LinearLayout.HORIZONTAL);
        trialRow.setGravity(Gravity.CENTER);

        TextView trialTextView = new TextView(this);
        trialTextView.setText("   " + getString(R.string.FreeTrial) + "   ");
        trialTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        trialTextView.setTextColor(Color.WHITE);
        trialTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
        trialTextView.setBackgroundResource(R.drawable.background_with_corners);
        if (darkMode) {
            // Masks off the alpha byte and formats the RGB as "#RRGGBB", so parseColor returns the
            // same colour fully opaque for the multiply filter.
            String hexColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.ToolBarColorDark)));
            trialTextView.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
        } else {
            String hexColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.ToolBarColor)));
            trialTextView.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
        }

        trialRow.addView(trialTextView);


        // Sets the width behind the button column: full width minus margins on phones, 80% on
        // screens of 600 to 900 dp, and half width above 900 dp. At 1600 px, 800 dp and 10 px
        // spacing this gives 1280 - 40 = 1240 px, so the column is 620 px.
        int trialRowWidth = screenWidth - spacing * 4;
        if (screenWidthDp > 900) {
            trialRowWidth = screenWidth/2;
            trialRowWidth = trialRowWidth - spacing * 4;
        } else if (screenWidthDp > 600) {
            trialRowWidth = (screenWidth * 8)/10;
            trialRowWidth = trialRowWidth - spacing * 4;
        }

        // subscription report
        LinearLayout manageAndActiveStatus = new LinearLayout(this);
        manageAndActiveStatus.setOrientation(LinearLayout.HORIZONTAL);
        manageAndActiveStatus.setGravity(Gravity.CENTER);

        LinearLayout activeStatus = new LinearLayout(this);
        activeStatus.setOrientation(LinearLayout.VERTICAL);
        activeStatus.setGravity(Gravity.CENTER_VERTICAL);

        statusView = new TextView(this);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        statusView.setPadding(spacing * 4, 0, 0, 0);

        // The price sits above the status line on the left, and the subscribe button column sits
        // to its right.
        activeStatus.addView(priceView);
        activeStatus.addView(statusView);

        LinearLayout buttonLinearLayout = new LinearLayout(this);
        buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLinearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(trialRowWidth/2, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLinearLayout.setLayoutParams(buttonParams);


        subscribeButton = new TextView(this);
        subscribeButton.setText("   " + getString(R.string.Subscribe) + "   ");
        subscribeButton.setTextSize((TypedValue.COMPLEX_UNIT_DIP), 17);
        subscribeButton.setGravity(Gravity.CENTER_HORIZONTAL);
        subscribeButton.setTypeface(null, Typeface.BOLD);
        subscribeButton.setTextColor(Color.WHITE);
        subscribeButton.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        subscribeButton.setBackgroundResource(typedValue.resourceId);
        subscribeButton.setBackgroundResource(R.drawable.background_with_corners);
        String hexColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.PColor)));
        subscribeButton.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked first, so an offline device gets an alert and no store
                // call is made.
                if (isNetworkAvailable()) {

                    if (market.equals("Google")) {

                        // Billing support is checked asynchronously before buying. The purchase
                        // uses selectedPackage, which is filled only after the offerings have
                        // arrived.
                        Purchases.isBillingSupported(SettingsSubscription.this, new Callback() {
                            @Override
                            public void onReceived(Object o) {
                                boolean billingSupported = (boolean) o;
                                if (billingSupported) {

                                    // The result arrives in PurchaseResultListener, which updates
                                    // this activity's views.
                                    Purchases.getSharedInstance().purchasePackage(SettingsSubscription.this, selectedPackage, new PurchaseResultListener(SettingsSubscription.this));
                                } else {
                                    showAlert(getString(R.string.Alert), getString(R.string.GoogleAccountPurchaseNotAvailable));
                                }

                            }
                        });
                    } else if (market.equals("Amazon")) {

                        // The result arrives later in onPurchaseResponse; nothing on screen
                        // changes here.
                        PurchasingService.purchase(amazonMonthlySku);
                        Log.e("TAPRO33", "purchase Amazon");
                    } else {
                        // start the Samsung payment screen
                        try {
                            // The payment is refused locally when the pass-through value exceeds
                            // 255 bytes in the default charset; the thrown exception is caught
                            // below and only printed.
                            if (passThroughParam != null && passThroughParam.getBytes().length > 255) {
                                throw new Exception("PassThroughParam length exceeded (MAX 255)");
                            }
                            // The result arrives in onPayment, which confirms ownership through
                            // onGetOwnedProducts.
                            samsungIapHelper.startPayment(samsungMonthlySku, passThroughParam, true, SettingsSubscription.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.DeviceNeedsInternet));
                }
            }
        });

        TextView invisibleSpace = new TextView(this);
        invisibleSpace.setText("");

        buttonLinearLayout.addView(invisibleSpace);   // centering
        buttonLinearLayout.addView(subscribeButton);  // button


        manageAndActiveStatus.addView(activeStatus);
        manageAndActiveStatus.addView(buttonLinearLayout);

        // Added to the page only for Google, and the click acts only for Google, opening the
        // store's subscription management page.
        TextView linkToPlayStore = new TextView(this);
        linkToPlayStore.setText(getString(R.string.Manage).toUpperCase(Locale.getDefault()));
        linkToPlayStore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        linkToPlayStore.setTypeface(null, Typeface.BOLD);
        if (darkMode) {
            linkToPlayStore.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            linkToPlayStore.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        linkToPlayStore.setPadding(spacing * 3, spacing * 2, spacing * 3, spacing * 2);
        linkToPlayStore.setBackgroundResource(typedValue.resourceId);
        linkToPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (market.equals("Google")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=com.apps.ips.teacheraidpro3"));
                    startActivity(intent);
                }
            }
        });

        // explanation of how to restore a subscription
        LinearLayout linkToStoreExplanation = new LinearLayout(this);
        linkToStoreExplanation.setOrientation(LinearLayout.VERTICAL);
        linkToStoreExplanation.setPadding(spacing, spacing * 2, spacing, spacing * 2);

        TextView linkToStoreExplanation2 = new TextView(this);
        linkToStoreExplanation2.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        linkToStoreExplanation2.setText(getString(R.string.RestoreSubscriptionExplanation));
        linkToStoreExplanation2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        if (darkMode) {
            linkToStoreExplanation2.setTextColor(Color.rgb(230, 230, 230));
        } else {
            linkToStoreExplanation2.setTextColor(Color.rgb(30, 30, 30));
        }
        linkToStoreExplanation2.setPadding(spacing * 3, spacing * 2, spacing * 3, spacing * 4);

        TextView linkToPlayStore2 = new TextView(this);
        linkToPlayStore2.setText(getString(R.string.Refresh));
        linkToPlayStore2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        linkToPlayStore2.setTypeface(null, Typeface.BOLD);
        if (darkMode) {
            linkToPlayStore2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            linkToPlayStore2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        linkToPlayStore2.setPadding(spacing * 3, spacing * 2, spacing * 3, spacing * 2);
        linkToPlayStore2.setBackgroundResource(typedValue.resourceId);
        linkToPlayStore2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Refresh link re-reads ownership from the selected store, or shows the
                // offline alert.
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {

                        Purchases.isBillingSupported(SettingsSubscription.this, new Callback() {
                            @Override
                            public void onReceived(Object o) {
                                boolean billingSupported = (boolean) o;
                                if (billingSupported) {
                                    // A restore result goes through the same listener logic as a
                                    // purchase, so a successful restore marks the screen active.
                                    Purchases.getSharedInstance().restorePurchases(new RestoreResultListener(SettingsSubscription.this));
                                } else {
                                    showAlert(getString(R.string.Alert), getString(R.string.GoogleAccountPurchaseNotAvailable));
                                }

                            }
                        });
                    } else if (market.equals("Amazon")) {
                        // Passing true asks for the full purchase history rather than only changes
                        // since the last request. Receipts arrive in onPurchaseUpdatesResponse,
                        // which may store a new check day.
                        PurchasingService.getPurchaseUpdates(true);

                        // After a fixed 500 ms the stored day is read back, so only a value
                        // written by then counts; -1000 means no value was ever stored.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                nextCheckDay = userPrefs.getInt("nextLicenseCheckInDays",-1000);
                                if (nextCheckDay != -1000) {
                                    // Days since the epoch are milliseconds divided by 86,400,000.
                                    // A stored day of 19680 with today at 19677 leaves 3, so the
                                    // screen turns active; a stored day equal to or before today
                                    // changes nothing.
                                    remainingDays = nextCheckDay - (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
                                    if (remainingDays > 0) {
                                        statusView.setText(getString(R.string.ActiveText));
                                        statusView.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.PColor));
                                        subscribeButton.setVisibility(View.INVISIBLE);
                                        priceView.setVisibility(View.INVISIBLE);
                                        // Unlike the other activation paths in this class, this
                                        // one also sets the application-wide flag.
                                        globalVar.setSubscriptionActive(true);
                                        isSubscribed = true;
                                    }
                                }
                            }
                        }, 500);
                    }
                    else if (market.equals("SS")) {
                        // Samsung answers in onGetOwnedProducts, which decides whether to show the
                        // subscription as active.
                        samsungIapHelper.getOwnedList("all", SettingsSubscription.this);
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.DeviceNeedsInternet));
                }
            }
        });


        linkToStoreExplanation.addView(linkToStoreExplanation2);


        LinearLayout subscriptionRow = new LinearLayout(this);
        subscriptionRow.setGravity(Gravity.CENTER);
        subscriptionRow.setOrientation(LinearLayout.VERTICAL);
        subscriptionRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subscriptionRow.setBackgroundResource(R.drawable.rounded_rectangle);
        if (darkMode) {
            subscriptionRow.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
        }
        subscriptionRow.setElevation(10);

        subscriptionRow.addView(manageAndActiveStatus);

        LinearLayout manageRemoveLinearLayout = new LinearLayout(this);
        manageRemoveLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Manage is offered only for Google, while Refresh is added for every store.
        if (market.equals("Google")) {
            manageRemoveLinearLayout.addView(linkToPlayStore);
        }
        manageRemoveLinearLayout.addView(linkToPlayStore2);
        subscriptionRow.addView(manageRemoveLinearLayout);

        workArea.addView(textBox1);

        if (market.equals("Amazon") || market.equals("SS")) {
            workArea.addView(trialRow);
        }

        workArea.addView(subscriptionRow);
        workArea.addView(linkToStoreExplanation);


        scrollView.addView(workArea);

        baseLayout.addView(scrollView);

        setContentView(baseLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // After finish the switch falls through to super, whose result is returned.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedList) {

        // Each owned item with either Samsung SKU and this screen's pass-through value activates
        // the screen and stores a check day five days ahead; other items are skipped. Assumes a
        // non-null list.
        for (OwnedProductVo result: ownedList) {
            if (result.getItemId().equals(samsungMonthlySku) || result.getItemId().equals(samsungAltSku)) {
                if (result.getPassThroughParam().equals(passThroughParam)) {
                    // With today at 19677 days since the epoch, nextCheckDay becomes 19682.
                    remainingDays = 5;
                    long currentMilliSeconds = System.currentTimeMillis();
                    int currentDaysSinceUnixEpoch = (int) (currentMilliSeconds / (1000 * 60 * 60 * 24));
                    nextCheckDay = currentDaysSinceUnixEpoch + remainingDays;

                    statusView.setText(getString(R.string.ActiveText));
                    statusView.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                    subscribeButton.setVisibility(View.INVISIBLE);
                    priceView.setVisibility(View.INVISIBLE);

                    prefsEditor.putInt("nextLicenseCheckInDays", nextCheckDay);
                    // commit writes synchronously, so the value is saved before this callback
                    // returns.
                    prefsEditor.commit();
                }
            }
        }
    }

    public void handleReceipt(Receipt receipt, UserData userData) {

        // Only receipts whose product type sits at ordinal 2 of its enum are passed on; all others
        // are ignored.
        if(receipt.getProductType().ordinal() == 2) {
            Log.d("TeacherAideAmazon", "handle subscription receipt: ");
            activateSubscription(receipt);
        }
    }

    public void activateSubscription(Receipt receipt) {

        // Any throwable inside is swallowed, so a failure leaves the screen unchanged and logs
        // nothing.
        try {
            // A cancelled receipt is only logged and does not change the screen or the stored day.
            if (receipt.isCanceled()) {
                Log.d("TeacherAideAmazon", "receipt is cancelled" + receipt.getCancelDate());
            } else {
                String sku = receipt.getSku();
                String amazonRecieptId = receipt.getReceiptId();
                if (sku.equals(premiumSku)) {
                    long currentMilliSeconds = System.currentTimeMillis();
                    int currentDaysSinceUnixEpoch = (int) (currentMilliSeconds / (1000 * 60 * 60 * 24));
                    // Stores today plus trialDays; today 19677 gives 19682, the day that the
                    // Amazon refresh check compares against.
                    nextCheckDay = currentDaysSinceUnixEpoch + trialDays;
                    prefsEditor.putInt("nextLicenseCheckInDays", nextCheckDay);
                    prefsEditor.commit();
                    remainingDays = trialDays;

                    Log.d("TeacherAideAmazon", "Subscription is valid");

                    // Amazon is told the receipt is fulfilled only after the check day has been
                    // saved.
                    PurchasingService.notifyFulfillment(amazonRecieptId, FulfillmentResult.FULFILLED);

                    statusView.setText(getString(R.string.ActiveText));
                    statusView.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.PColor));
                    subscribeButton.setVisibility(View.INVISIBLE);
                    priceView.setVisibility(View.INVISIBLE);

                }
            }
        } catch (Throwable throwable) {

        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        Log.d("TeacherAideAmazon", "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:

                // Unavailable SKUs are only counted in the log.
                final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();

                Log.d("TeacherAideAmazon", "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                // The price is shown only if the monthly SKU came back, as the store's price
                // string plus "/" and the month word.
                if (productDataResponse.getProductData().containsKey(amazonMonthlySku)) {
                    String price = productDataResponse.getProductData().get(amazonMonthlySku).getPrice() + "/" + getString(R.string.Month);
                    priceView.setText(price);
                }

                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAideAmazon", "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        // The request id and user data are dereferenced unconditionally for this log line.
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

        Log.d("TeacherAideAmazon", "onPurchaseResponse: requestId (" + requestId + ") userId ("
                + userId + ") purchaseRequestStatus (" + status + ")");

        final Receipt receipt = purchaseResponse.getReceipt();

        // A new purchase and an already-owned one both go to handleReceipt; any other status is
        // only logged above.
        switch (status) {
            case SUCCESSFUL:
                purchaseResponse.getRequestId().toString();
                handleReceipt(receipt, purchaseResponse.getUserData());

                break;

            case ALREADY_PURCHASED:
                purchaseResponse.getRequestId().toString();
                handleReceipt(receipt, purchaseResponse.getUserData());

                break;
        }
    }


    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:

                Log.d("TeacherAideAmazon", "successful purchase updates");

                // Receipts are handled in order. When hasMore is set, a follow-up request with
                // false continues the paging, and its answer comes back through this same method.
                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                    purchaseUpdatesResponse.getRequestId().toString();
                    handleReceipt(receipt, purchaseUpdatesResponse.getUserData());
                }

                // check for further updates
                if (purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAideAmazon", "not supported purchase updates");

                break;
        }

    }
    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {

        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                break;

            case FAILED:
            case NOT_SUPPORTED:

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume on Amazon requests user data and the purchase updates since the last
        // request, so returning from the purchase UI re-checks receipts.
        if (market.equals("Amazon")) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Product data for the monthly SKU is requested on every start, and the price arrives in
        // onProductDataResponse.
        if (market.equals("Amazon")) {
            final Set<String> productSkus = new HashSet<String>();

            productSkus.add(amazonMonthlySku);

            PurchasingService.getProductData(productSkus);
            Log.v("TeacherAideAmazon", "Validating SKUs with Amazon");
        }


        // Runs after onCreate, so statusView exists; the status follows the isSubscribed copy,
        // which the Amazon refresh may have changed since creation.
        if (isSubscribed) {
            statusView.setText(getString(R.string.ActiveText));
            statusView.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.PColor));
            subscribeButton.setVisibility(View.INVISIBLE);
            priceView.setVisibility(View.INVISIBLE);

        } else {

            statusView.setText(getString(R.string.NotSubscribed));
            statusView.setTextColor(ContextCompat.getColor(SettingsSubscription.this , R.color.UAColor));
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // receives the Samsung product details and shows the monthly price
    @Override
    public void onGetProducts(ErrorVo error, ArrayList<ProductVo> itemGroupList) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(SettingsSubscription.this);
        alt_bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The price is set only when an error object is present with code zero; if several
        // products come back, the last price written stays.
        if (error != null && error.getErrorCode() == 0) {
            for (ProductVo item : itemGroupList) {
                priceView.setText(item.getItemPriceString() + "/" + getString(R.string.Month));
            }
        }
    }

    // receives the Samsung payment result; a finished payment is confirmed through the owned list
    @Override
    public void onPayment(ErrorVo error, PurchaseVo purchase) {
        // A successful payment does not change the screen directly: the owned list is fetched and
        // onGetOwnedProducts applies the change if an item matches. A null error does nothing.
        if (error != null && error.getErrorCode() == 0 && purchase != null) {
            samsungIapHelper.getOwnedList("all", SettingsSubscription.this);
        } else if (error != null) {
            showAlert(getString(R.string.Alert), error.getErrorString());
        }
    }

    /**
     * The button handler is empty; the dialog's default dismissal closes it.
     */
    public void showAlert(String title, String alertMessage) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(SettingsSubscription.this);
        alt_bld.setTitle(title);
        alt_bld.setMessage(alertMessage);
        alt_bld.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alt_bld.show();
    }

    // answers a Google Play purchase: the subscription shows active, or the store's error is shown
    static class PurchaseResultListener implements PurchaseCallback {

        /**
         * The activity that started the request, kept so the callbacks can update its views.
         */
        public SettingsSubscription subscription;

        PurchaseResultListener(SettingsSubscription subscription) {
            this.subscription = subscription;
        }

        /**
         * Makes the same four view changes as the other activation paths; neither the global flag
         * nor the stored check day is touched.
         */
        @Override
        public void onCompleted() {
            subscription.statusView.setText(subscription.getString(R.string.ActiveText));
            subscription.statusView.setTextColor(ContextCompat.getColor(subscription, R.color.PColor));
            subscription.subscribeButton.setVisibility(View.INVISIBLE);
            subscription.priceView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError(PurchasesError error) {
            // The store's error message is shown as received.
            subscription.showAlert(subscription.getString(R.string.Alert), error.getMessage());
        }
    }

    // answers a Google Play restore the same way
    static class RestoreResultListener extends PurchaseResultListener {

        /**
         * Adds nothing, so both outcomes behave exactly as for a purchase.
         */
        RestoreResultListener(SettingsSubscription subscription) {
            super(subscription);
        }
    }
}
