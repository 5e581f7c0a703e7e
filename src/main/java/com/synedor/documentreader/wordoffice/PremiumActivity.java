/*
 * Shows the subscription paywall and runs its purchase steps. onCreate reads the "free_trial" and
 * "placement" extras, switches the window to immersive full screen, logs the move from the
 * previous screen using AppSession's start time and AnalyticsLogger's count, binds the plan cards
 * and back button, and builds and connects a BillingConnector into billingClient. Each onResume
 * then asks that client for "subs" product details through a PremiumBillingListener.
 * launchBillingFlow buys with a product's first offer, and acknowledgePurchase acknowledges a
 * purchase token. Both use billingClient directly, so they need onCreate to have built it.
 */
package com.synedor.documentreader.wordoffice;

import ads2.ActivityTracker;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import app.analytics2.AnalyticsLogger;
import app.back.BackPressHandler;
import app.browse.PlanClickListener;
import app.browse.PremiumBillingListener;
import app.dispatch.CallbackDispatcher;
import app.pdf.storage.TaggedHolder;
import app.support.MultiTaskHelper;
import app.support2.MultiHolder;
import app.support2.TaskHandler;
import app.util3.AcknowledgeParams;
import app.util3.BillingClientBuilder;
import app.util3.BillingConnector;
import app.util3.BillingFlowParams;
import app.util3.BillingOffer;
import app.util3.BillingProduct;
import app.util3.ProductParams;
import app.util3.Purchase;

import com.synedor.documentreader.wordoffice.common.App;
import com.pelnobex.pdf.info.DisplayInfo;
import com.google.android.gms.internal.play_billing.zzbl;
import com.google.android.material.datepicker.n_2;

import session.AppSession;


import vision.text.OptionalModuleHelper;

import java.util.ArrayList;

public class PremiumActivity extends FragmentActivity {
    public CardView monthlyCard, yearlyCard;
    public LinearLayout monthlyLayout, yearlyLayout;
    public TextView monthPrice, yearPrice;
    public ImageView backImage;
    public MultiHolder paywallHelper;
    public String placement = "";
    public BillingConnector billingClient;
    public static final int DEFAULT_CODE = 0;
    public boolean purchaseReady = true;
    public boolean freeTrial;
    public ArrayList productIds;
    public CardView yearlyCardWrapper;
    public LinearLayout upgradeLayout;
    public TextView newPrice;
    public ProgressBar monthProgress, yearProgress, upgradeProgress;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // freeTrial depends only on whether the extra is present, not on its value, so an extra
        // set to false still turns it on.
        if (getIntent().hasExtra("free_trial")) {
            freeTrial = true;
        } else {
            freeTrial = false;
        }

        View decorView = getWindow().getDecorView();

        // Each setSystemUiVisibility call replaces the whole flag set instead of adding to it. On
        // KITKAT and later, the call inside the branch below therefore wins, leaving only sticky
        // immersive, fullscreen and hidden navigation.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // Ẩn thanh điều hướng
                        | View.SYSTEM_UI_FLAG_FULLSCREEN  // Ẩn thanh trạng thái
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection ConstantConditions
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            // FLAG_FULLSCREEN hides the status bar at the window level as well as through the view
            // flags above.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen's normal bounds. The
            // resulting window attributes are then handed to DisplayInfo.setAttributes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            DisplayInfo.setAttributes(getWindow().getAttributes());
        }


        int color = getResources().getColor(R.color.color_excel_dark);

        Window window = getWindow();
        // The status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which is
        // why the flag is added before the color is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        setContentView(R.layout.activity_premium_testing);
        // The callback is tied to this activity's lifecycle, so it is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 4));
        if (getIntent().hasExtra("placement")) {
            // Without the extra, placement keeps its "" default.
            placement = getIntent().getStringExtra("placement");
        }
        paywallHelper = new MultiHolder(this);


        App.logEvent("SHOW_PREMIUM");


        // The previous screen and its start time must be read before the screen is overwritten
        // with "main_iap_premium" below; otherwise the transition would be logged from this
        // paywall to itself.
        String currentScreen = AppSession.getInstance().getCurrentScreen();
        long sessionStart = AppSession.getInstance().screenStartTime;
        long duration = System.currentTimeMillis() - sessionStart;
        // A start time of -1 means no start was recorded, so the duration becomes 0 instead of a
        // huge value measured from the epoch. For example, a start of 10_000 with the clock at
        // 13_500 gives 3_500 ms.
        if (sessionStart == -1) {
            duration = 0;
        }

        // The count is keyed by the previous screen's name. If that screen has no entry, 0 is
        // logged.
        Long timesShown = (Long) AnalyticsLogger.eventMap.get(currentScreen);
        if (timesShown == null) {
            timesShown = 0L;
        }

        AppSession.getInstance().setCurrentScreen("main_iap_premium");
        AnalyticsLogger.logScreenGo(currentScreen, "main_iap_premium", timesShown, duration);


        yearlyCard = findViewById(R.id.cv_yearly);
        yearlyLayout = findViewById(R.id.lnl_year);
        yearPrice = findViewById(R.id.tv_year_price);
        yearProgress = findViewById(R.id.progress2);

        monthlyCard = findViewById(R.id.cv_monthly);
        monthlyLayout = findViewById(R.id.lnl_month);
        monthPrice = findViewById(R.id.tv_month_price);
        monthProgress = findViewById(R.id.progress1);


        yearlyCardWrapper = findViewById(R.id.rll_yearly);

        upgradeLayout = findViewById(R.id.lnl_upgrade);
        TextView freeTrialTv = findViewById(R.id.tv_free_trial);
        newPrice = findViewById(R.id.tv_new_price2);
        upgradeProgress = findViewById(R.id.progress3);

        RelativeLayout rll_free_trial = findViewById(R.id.rll_lable);
        backImage = findViewById(R.id.img_back);

        // Both plan cards and the back image share PlanClickListener, told apart by the index 0, 1
        // or 2.
        yearlyCard.setOnClickListener(new PlanClickListener(this, 0));
        monthlyCard.setOnClickListener(new PlanClickListener(this, 1));

        yearlyCardWrapper.setOnClickListener(new n_2(this, 2));
        backImage.setOnClickListener(new PlanClickListener(this, 2));

        try {
            productIds = new ArrayList<>();

                // Initializing objects
                BillingClientBuilder builder = new BillingClientBuilder(this);
                builder.pendingPurchases = true;
                builder.helper = new OptionalModuleHelper(18);
                builder.listener = new PremiumBillingListener(this);
                BillingConnector connector = builder.build();
                // The field is assigned before startConnection, so it stays non-null for onResume
                // even if connecting throws.
                billingClient = connector;
                try {
                    // A connection failure is only printed, and the activity stays open with the
                    // client it already built.
                    connector.startConnection(new MultiTaskHelper(this, 13));
                } catch (Exception e) {
                    e.printStackTrace();
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public final void onResume() {
        super.onResume();
        try {
            // billingClient is null only when building it in onCreate threw, in which case no
            // products are queried.
            if (null != billingClient) {
                TaggedHolder params = new TaggedHolder(20);
                params.value = "subs"; // Đảm bảo rằng loại sản phẩm là subs

                // The query runs on every resume, including the return from the billing screen,
                // and its results go to a fresh PremiumBillingListener.
                billingClient.queryProductDetails(
                        params.buildPurchaseParams(),
                        new PremiumBillingListener(this)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void launchBillingFlow(BillingProduct productDetails) {

        try {
            MultiHolder holder = new MultiHolder();
            holder.setSource(productDetails);
            // Only the first offer is used. An empty offers list throws here and, like the
            // empty-token case, lands in the catch below, so no flow is launched.
            String offerToken = ((BillingOffer) productDetails.offers.get(0)).offerToken;
            if (TextUtils.isEmpty(offerToken)) {
                throw new IllegalArgumentException("offerToken can not be empty");
            } else {
                holder.secondary = offerToken;
                zzbl.zzc((BillingProduct) holder.primary, "ProductDetails is required for constructing ProductDetailsParams.");

                // The single product is copied into a mutable ArrayList before it is stored on the
                // builder.
                java.util.List<ProductParams> productList = java.util.Collections.singletonList(new ProductParams(holder));
                TaskHandler paramsBuilder = BillingFlowParams.newBuilder();
                paramsBuilder.primary = new ArrayList<>(productList);

                BillingFlowParams billingFlowParams = paramsBuilder.build();
                // The flag is raised only once every parameter has been built; if any step above
                // throws, it stays unchanged.
                ActivityTracker.skipNextStart = true;
                billingClient.launchFlow(this, billingFlowParams);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void acknowledgePurchase(Purchase purchase) {
        // A null token throws to the caller, because this method has no catch. The result of the
        // acknowledgement goes to a CallbackDispatcher that holds this activity and the purchase.
        String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        } else {
            AcknowledgeParams acknowledgePurchaseParams = new AcknowledgeParams();
            acknowledgePurchaseParams.purchaseToken = purchaseToken;
            billingClient.acknowledge(acknowledgePurchaseParams, new CallbackDispatcher(10, this, purchase));
        }
    }

}
