/*
 * Bridges the Unity player and the Android billing client library: Unity calls requestInfoInapp,
 * purchaseProducts and queryPurchase, and results go back through UnityPlayer.UnitySendMessage to
 * the "MyApp" object as delimited strings. One shared instance, made by getInstance, owns the
 * billing client, a cache of product details and the id of the last purchase request. Every store
 * call is wrapped in a Runnable and passed to executeServiceRequest, which runs it at once when
 * connected, or else starts a connection and runs it after setup succeeds. Product details must be
 * loaded before purchaseProducts can find a product. Purchase updates and the owned-purchase query
 * both end by consuming each purchased item.
 */
package com.games.helper.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.games.helper.game.GameHelper;
import com.google.common.collect.m0_2;
import com.unity3d.player.UnityPlayer;

import j1.c_2;
import j1.d_2;
import j1.h_2;
import j1.i_2;
import j1.j_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance passes itself to the client builder, and its onPurchasesUpdated override is where
 * purchase outcomes arrive.
 */
public class BillingHelper
    implements i_2 {

    /**
     * Empties the product cache and builds the client from the static mActivity. No connection is
     * started here; the first executeServiceRequest call starts it.
     */
    public BillingHelper() {
        mListSkuDetailInapp.clear();
        mBillingClient = b_2.f(mActivity).c(this).b().a();
    }

    /**
     * Builds consume parameters from the purchase token and sends them through
     * executeServiceRequest, so a consume waits for a connection when there is none. A consume
     * that answers 0 is reported to Unity as a success with its token and product; a failed one
     * sends nothing.
     */
    private void consumeAsync(String productId, String purchaseToken) {
        d_2 listener = new d_2() {
            @Override
            public void a(e_2 billingResult, String purchaseToken) {
                if (billingResult.b() == 0)
                    javaOnResultProducts(1, purchaseToken, productId);
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                c_2 consumeParams =
                    c_2.b()
                        .b(purchaseToken)
                        .a();
                mBillingClient.a(consumeParams, listener);
            }
        });
    }

    /**
     * When connected, the request runs at once on the caller's thread. Otherwise it runs only
     * inside a later setup callback that returns a zero code; a nonzero setup code means the
     * runnable is never run.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static BillingHelper getInstance() {
        if (mInstance == null)
            mInstance = new BillingHelper();
        return mInstance;
    }

    /**
     * Splits a dash-separated id string and skips empty pieces. For example, "a--b-" gives [a, b],
     * and an empty string gives an empty list.
     */
    private List<String> getListSku(String pid) {
        List<String> listId = new ArrayList<>(0);
        for (String item : pid.split("-")) {
            if (item.length() == 0)
                continue;
            listId.add(item);
        }
        return listId;
    }

    /**
     * Matches the id, ignoring case, against fixed price bands in ascending order, and the first
     * match wins. For example, "COM.PACK.CHAPTER.1" returns 3.99.
     */
    private double getPricePack(String id) {
        // $0.99
        if (id.equalsIgnoreCase("com.skysurvival.ruby1")
            || id.equalsIgnoreCase("com.skysurvival.eventsummer.p1")
            || id.equalsIgnoreCase("com.herosurvival.lo.ns1")
            || id.equalsIgnoreCase("com.herosurvival.lo.nstier45.p1")) {
            return .99;
        }
        // $1.99
        if (id.equalsIgnoreCase("com.skysurvival.limitedoffer.hero")
            || id.equalsIgnoreCase("com.skysurvival.eventlucky.p1")
            || id.equalsIgnoreCase("com.herosurvival.lo.ns2")
            || id.equalsIgnoreCase("com.herosurvival.lo.nstier45.p2")
        || id.equalsIgnoreCase("com.herosurvival.lo.mn2")
            || id.equalsIgnoreCase("com.herosurvival.lo.mntier.p2") ) {
            return 1.99;
        }
        // $2.99
        if (id.equalsIgnoreCase("com.skysurvival.rune1time")
            || id.equalsIgnoreCase("com.herosurvival.lo.nstier45.p3")
            || id.equalsIgnoreCase("com.herosurvival.lo.mn3")
            || id.equalsIgnoreCase("com.herosurvival.lo.mntier.p3")) {
            return 2.99;
        }
        // $3.99
        if (id.equalsIgnoreCase("com.pack.chapter.1")) {
            return 3.99;
        }
        // $4.99
        if (id.equalsIgnoreCase("com.skysurvival.ruby5")
            || id.equalsIgnoreCase("com.skysurvival.eventsummer.p2")
            || id.equalsIgnoreCase("com.skysurvival.eventlucky.p2")
            || id.equalsIgnoreCase("com.skysuvival.newpiggybank")
            || id.equalsIgnoreCase("com.skysurvival.starterpack.small")
            || id.equalsIgnoreCase("com.herosurvival.lo.ns5")
            || id.equalsIgnoreCase("com.herosurvival.lo.mn5")
            || id.equalsIgnoreCase("com.herosurvival.lo.mntier.5")
            || id.equalsIgnoreCase("com.herosurvival.lo.dptier.p5")) {
            return 4.99;
        }
        // $5.99
        if (id.equalsIgnoreCase("com.pack.chapter.2")
            || id.equalsIgnoreCase("com.skysurvival.runesupper")
            || id.equalsIgnoreCase("com.herosurvival.lo.dp6")
            || id.equalsIgnoreCase("com.herosurvival.lo.dptier.p6")) {
            return 5.99;
        }
        // $6.99
        if (id.equalsIgnoreCase("com.skysuvival.minigrowth")
            || id.equalsIgnoreCase("com.skysurvival.removeads")) {
            return 6.99;
        }
        // $7.99
        if (id.equalsIgnoreCase("com.pack.chapter.3")
            || id.equalsIgnoreCase("com.herosurvival.lo.mntier.p8")
            || id.equalsIgnoreCase("com.herosurvival.lo.dptier.p8")) {
            return 7.99;
        }
        // $9.99
        if (id.equalsIgnoreCase("com.skysurvival.ruby10")
            || id.equalsIgnoreCase("com.skysuvival.battlepass.ss1")
            || id.equalsIgnoreCase("com.skysurvival.eventsummer.p3")
            || id.equalsIgnoreCase("com.skysurvival.comborune")
            || id.equalsIgnoreCase("com.skysuvival.assistant.alpha")
            || id.equalsIgnoreCase("com.skysurvival.starterpack.medium")
            || id.equalsIgnoreCase("com.herosurvival.lo.mn10")
            || id.equalsIgnoreCase("com.skysurvival.silvercard")
            || id.equalsIgnoreCase("com.herosurvival.lo.dp10")
            || id.equalsIgnoreCase("com.herosurvival.lo.dptier.p10")
            || id.equalsIgnoreCase("com.herosurvival.lo.wltier.afkp10")
            || id.equalsIgnoreCase("com.herosurvival.lo.wltier.p10")) {
            return 9.99;
        }
        // $11.99
        if (id.equalsIgnoreCase("com.pack.chapter.4")) {
            return 11.99;
        }
        // $13.99
        if (id.equalsIgnoreCase("com.herosurvival.lo.dptier.p14")) {
            return 13.99;
        }
        // $14.99
        if (id.equalsIgnoreCase("com.skysuvival.assistant.beta")
            || id.equalsIgnoreCase("com.herosurvival.lo.dptier.p15")
            || id.equalsIgnoreCase("com.herosurvival.lo.wltier.p15")) {
            return 14.99;
        }
        // $17.99
        if (id.equalsIgnoreCase("com.herosurvival.lo.dp18")
            || id.equalsIgnoreCase("com.herosurvival.lo.dptier.p18")) {
            return 17.99;
        }
        // $19.99
        if (id.equalsIgnoreCase("com.skysurvival.ruby20")
            || id.equalsIgnoreCase("com.skysuvival.biggrowth")
            || id.equalsIgnoreCase("com.pack.chapter.5")
            || id.equalsIgnoreCase("com.skysurvival.eventsummer.p4")
            || id.equalsIgnoreCase("com.skysurvival.eventlucky.p3")
            || id.equalsIgnoreCase("com.skysurvival.runeepic")
            || id.equalsIgnoreCase("com.skysurvival.removeads.permonth")
            || id.equalsIgnoreCase("com.skysuvival.assistant.delta")
            || id.equalsIgnoreCase("com.skysurvival.starterpack.big")
            || id.equalsIgnoreCase("com.herosurvival.lo.dp20")
            || id.equalsIgnoreCase("com.herosurvival.lo.dpuplv20")
            || id.equalsIgnoreCase("com.herosurvival.lo.wltier.p20")) {
            return 19.99;
        }
        // $29.99
        if (id.equalsIgnoreCase("com.herosurvival.lo.dptier.p30")
            || id.equalsIgnoreCase("com.herosurvival.lo.wl30")
            || id.equalsIgnoreCase("com.herosurvival.lo.wltier.p30")){
            return 29.99;
        }
        // $39.99
        if (id.equalsIgnoreCase("com.herosurvival.lo.dp40")
            || id.equalsIgnoreCase("com.herosurvival.lo.dp50")
            || id.equalsIgnoreCase("com.herosurvival.lo.dptier.p40")
            || id.equalsIgnoreCase("com.herosurvival.lo.wltier.p40")) {
            return 39.99;
        }
        // $49.99
        if (id.equalsIgnoreCase("com.skysurvival.ruby50")
            || id.equalsIgnoreCase("com.skysurvival.eventsummer.p5")
            || id.equalsIgnoreCase("com.skysurvival.eventlucky.p4")
            || id.equalsIgnoreCase("com.herosurvival.lo.wl50")
            || id.equalsIgnoreCase("com.herosurvival.lo.wltier.p50")) {
            return 49.99;
        }
        // $79.99
        if (id.equalsIgnoreCase("com.herosurvival.lo.wl80")) {
            return 79.99;
        }
        // $99.99
        if (id.equalsIgnoreCase("com.skysurvival.ruby100")
            || id.equalsIgnoreCase("com.herosurvival.lo.wllose100")
            || id.equalsIgnoreCase("com.herosurvival.lo.wl100")
            || id.equalsIgnoreCase("com.skysurvival.eventhalloween.p100")) {
            return 99.99;
        }

        // An id that appears in no band returns -1, and logFirIAP logs that value unchanged.
        return -1;
    }

    /**
     * Always empties the cache. Only when d() returns true does it call b() and drop the client.
     * After that, any store call on this same instance would hit a null client, so this must be
     * the last call made on it.
     */
    public void destroy() {
        mListSkuDetailInapp.clear();
        if (mBillingClient != null && mBillingClient.d()) {
            mBillingClient.b();
            mBillingClient = null;
        }
    }

    /**
     * Returns the id recorded by the last purchase attempt that found its product, or an empty
     * string if there has been none.
     */
    public String getPkRq() {
        return mPkRq.toString();
    }

    private void handlePurchase(Purchase purchase) {
        // Only purchased items (state 1) are consumed
        if (purchase.d() == 1) {
            // Purchases in any other state are not consumed and are not reported to Unity. A
            // consumed one is reported by consumeAsync once the consume succeeds.
            consumeAsync(purchase.c().get(0),
                purchase.f());

        }

    }

    /**
     * Launches the purchase screen for one product, using the details cached by
     * querySkuDetailInapp.
     */
    private void initiatePurchaseFlow(String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                f_2 productDetails = null;
                // Case-insensitive match on each cached entry's b() value against the requested
                // id.
                for (int i = 0; i < mListSkuDetailInapp.size(); i++) {
                    if (mListSkuDetailInapp.get(i).b().equalsIgnoreCase(skuId)) {
                        productDetails = mListSkuDetailInapp.get(i);
                        break;
                    }
                }

                // If the id was never loaded by requestInfoInapp, the method returns here without
                // sending anything to Unity.
                if (productDetails == null) {
                    return;
                }
                // The requested id is recorded before launching, so getPkRq can report it while
                // the flow is open. It is overwritten by the next request and never cleared.
                mPkRq.delete(0, mPkRq.length());
                mPkRq.append(skuId);

                // The flow parameters carry a single product entry, built from the matched cached
                // details.
                m0_2 productDetailsParamsList =
                    m0_2.r(
                        com.android.billingclient.api.d_2.b_2.a()
                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                            .b(productDetails)
                            .a()
                    );
                com.android.billingclient.api.d_2 billingFlowParams =
                    com.android.billingclient.api.d_2.a()
                        .b(productDetailsParamsList)
                        .a();
                // A nonzero launch code is reported to Unity at once as -1. The actual purchase
                // outcome arrives later, in onPurchasesUpdated.
                e_2 billingResult = mBillingClient.e(mActivity, billingFlowParams);
                if (billingResult.b() != 0)
                    javaOnResultProducts(-1, "","");
            }
        });
    }

    /**
     * Returns true only when the "subscriptions" check gives a result whose b() is zero. A null
     * result counts as unsupported.
     */
    private boolean isSuportSubcription() {
        e_2 result =
            mBillingClient.c("subscriptions");
        if (result == null) {
            return false;
        }

        return result.b() == 0;
    }

    public void javaOnResultProducts(int responseCode, String purchaseTokenIAP, String productId) {
        // The message format is "code=;=token=;=product=;=0". For example, a failed launch sends
        // "-1=;==;==;=0".
        String message = responseCode + "=;=" + purchaseTokenIAP + "=;=" + productId + "=;=0";
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnResultProduct", message);
    }

    private void javaOnGetInfoSubscription(int responseCode, String infoProducts) {
    }

    private void javaOnGetInfoInapp(int responseCode, String infoProducts) {
        // Sends "code;info". On success this is "1;" plus the joined product string; on failure it
        // is "-1;".
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetInfoInapp", responseCode + ";" + infoProducts);
    }

    public void logFirIAP(String packID) {
        // Logs an "in_app_purchase" event with the price from getPricePack, which is -1 for
        // unlisted ids.
        GameHelper.logFirInApp("in_app_purchase", packID, getPricePack(packID));
    }

    @Override
    public void onPurchasesUpdated(@NonNull e_2 billingResult, @Nullable List<Purchase> purchases) {
        // Every purchase in a zero-coded update goes to handlePurchase. Any other outcome,
        // including a zero code with a null list, is sent to Unity as -3. Each purchased item of
        // a successful update is reported by consumeAsync after it is consumed.
        if (billingResult.b() == 0
            && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            javaOnResultProducts(-3, "", "");
        }
    }

    public void purchaseProducts(String skuId) {
        initiatePurchaseFlow(skuId);
    }

    /**
     * Builds one "inapp" entry for each id from getListSku and requests details for all of them in
     * a single query.
     */
    private void querySkuDetailInapp(String inapps) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final List<String> listSkuIapps = getListSku(inapps);
                List<g_2.b_2> productList = new ArrayList<>();
                for (int i = 0; i < listSkuIapps.size(); i++) {
                    productList.add(
                        g_2.b_2.a()
                            .b(listSkuIapps.get(i))
                            .c("inapp")
                            .a()
                    );
                }
                g_2 queryProductDetailsParams =
                    g_2.a()
                        .b(
                            m0_2.m(productList)
                        )
                        .a();

                mBillingClient.g(queryProductDetailsParams, new j1.f_2() {
                    @Override
                    public void onProductDetailsResponse(@NonNull e_2 billingResult, @NonNull List<f_2> list) {
                        // The cache is replaced only by a nonempty, zero-coded response. An empty
                        // or failed response sends -1 and leaves the old cache as it was.
                        if (billingResult.b() == 0
                            && list != null
                            && list.size() > 0) {
                            // mSizeInfo records the size of the last response.
                            // sendSkuDetailInappSuccess stops reporting at this count.
                            mSizeInfo = list.size();
                            mListSkuDetailInapp.clear();
                            mListSkuDetailInapp.addAll(list);
                            sendSkuDetailInappSuccess();
                        } else {
                            javaOnGetInfoInapp(-1, "");
                        }
                    }
                });

                productList.clear();
            }
        });
    }

    /**
     * Joins "b()=a().a()" for each cached entry with dashes. For example, two products give
     * "idA=x-idB=y". Entries with a null b() or a null a() are skipped, and no dash is written
     * before the first entry kept.
     */
    private void sendSkuDetailInappSuccess() {
        StringBuilder infoPack = new StringBuilder("");
        for (int i = 0; i < mListSkuDetailInapp.size(); i++) {
            if (i < mListSkuDetailInapp.size()
                && i < mSizeInfo) {

                f_2 skuDetail = mListSkuDetailInapp.get(i);
                if (skuDetail == null
                    || skuDetail.b() == null
                    || skuDetail.a() == null)
                    continue;

                String json = String.format("%s=%s",
                    skuDetail.b(),
                    skuDetail.a().a());
                if (infoPack.length() > 0)
                    infoPack.append("-");
                infoPack.append(json);
            }
        }
        // Always reports code 1, even if every entry was skipped and the string is empty.
        javaOnGetInfoInapp(1, infoPack.toString());
    }

    public void queryPurchase() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consume every in-app purchase the store still reports as owned
                mBillingClient.h(
                    j_2.a()
                        .b("inapp")
                        .a(),
                    new h_2() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull e_2 billingResult, @NonNull List<Purchase> list) {
                            // A nonzero response is ignored. Owned items are consumed, and
                            // consumeAsync reports each one to Unity once it is consumed.
                            if (billingResult.b() == 0) {
                                Purchase purchase;
                                for (int i = 0; i < list.size(); i++) {
                                    purchase = list.get(i);
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
                );
            }
        });
    }

    /**
     * Only forces creation of the shared instance, which also builds the client.
     */
    public void registObserver() {
        getInstance();
    }

    public void requestInfoInapp(String skus) {
        // Products have cached, send to unity
        if (mListSkuDetailInapp.size() > 0) {
            sendSkuDetailInappSuccess();
            return;
        }
        // The skus argument is used only while the cache is empty. Once details are loaded, later
        // calls resend the cache and ignore their argument, so a different list of ids is never
        // fetched.
        querySkuDetailInapp(skus);
    }

    /**
     * Each call starts a new setup with its own callback, tied to the one pending request.
     */
    private void startServiceConnection(Runnable executeOnSuccess) {
        mBillingClient.i(new j1.b_2() {
            @Override
            public void onBillingSetupFinished(e_2 billingResult) {
                if (billingResult.b() == 0) {
                    // The flag must be set before the pending request runs, so any store call made
                    // from inside it goes straight through instead of starting another setup.
                    mIsServiceConnected = true;

                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared here. The next executeServiceRequest call sees it is
                // false and starts a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Read once, when the class is first loaded. Both the client and every purchase flow use the
     * Activity that was current at that moment.
     */
    private static Activity mActivity = UnityPlayer.currentActivity;
    private b_2 mBillingClient = null;
    /**
     * Set only by the setup and disconnect callbacks. executeServiceRequest reads it to choose
     * between running a request now and connecting first.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Filled by querySkuDetailInapp, searched by initiatePurchaseFlow, resent by requestInfoInapp,
     * and cleared by the constructor and destroy.
     */
    private List<f_2> mListSkuDetailInapp = new ArrayList<f_2>(0);
    private int mSizeInfo = 0;
    /**
     * Written only by getInstance. It is public, so other code can read it or replace it.
     */
    public static BillingHelper mInstance = null;
    // Product id of the last purchase request
    private StringBuilder mPkRq = new StringBuilder("");
}
