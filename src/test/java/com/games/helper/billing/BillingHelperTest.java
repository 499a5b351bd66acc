/*
 * Drives the in-app billing path: GameHelper and BillingHelper calls go to the billing client, and
 * its answers come back as messages to the native side, which messages() returns. Product details
 * must be loaded with requestInfoIAP before a purchase can start. The tests pin two reply formats.
 * INFO carries a status, then id=price pairs joined by '-'. RESULT carries status, token, product
 * id and a last field, joined by '=;='. System properties set the setup answer and the price
 * catalogue, and b_2.owned sets what the store reports as owned.
 */
package com.games.helper.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.games.helper.GameHarness;
import com.games.helper.game.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingHelperTest extends GameHarness {
    /**
     * Native method names: each message is a name followed by its arguments in parentheses, as the
     * expected strings below show.
     */
    private static final String INFO = "MyApp.nativeOnGetInfoInapp";
    private static final String RESULT = "MyApp.nativeOnResultProduct";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void productInfo() {
        GameHelper.registObserver();
        // Ids go in one string joined by '-', and the answer starts with 1 and lists each id=price
        // in request order.
        GameHelper.requestInfoIAP("com.pack.chapter.1-com.pack.chapter.2");
        assertEquals(Collections.singletonList(INFO + "(1;com.pack.chapter.1=$3.99-com.pack.chapter.2=$5.99)"),
            messages());
    }

    @Test
    public void productInfoHoldsOnlyKnownIdsAndIsCachedOnceLoaded() throws Exception {
        // A product with an empty id shows whether empty pieces of the request reach the store.
        File catalogue = folder.newFile("catalogue.properties");
        Files.write(catalogue.toPath(), "=$0.99\ncom.pack.chapter.1=$3.99\ncom.pack.chapter.2=$5.99\n".getBytes());
        // This property names the id=price file that product queries are answered from.
        System.setProperty("billing.catalogue", catalogue.getPath());

        // No id here is in the catalogue, so the answer is -1 with an empty list, and the next
        // request shows nothing is kept from it.
        GameHelper.requestInfoIAP("com.pack.unknown");
        messages();
        // The leading, doubled and trailing '-' make empty pieces, yet only chapter.1 comes back
        // and the '=$0.99' entry never appears.
        GameHelper.requestInfoIAP("-com.pack.chapter.1--com.pack.unknown-");
        messages();
        // Once a load has succeeded, a later request answers with the loaded list again, so asking
        // for chapter.2 still gives chapter.1 at $3.99.
        GameHelper.requestInfoIAP("com.pack.chapter.2");
        // messages() keeps everything sent during the test, so all three answers are checked here
        // in request order.
        assertEquals(Arrays.asList(INFO + "(-1;)", INFO + "(1;com.pack.chapter.1=$3.99)",
            INFO + "(1;com.pack.chapter.1=$3.99)"), messages());
    }

    @Test
    public void aRequestRunsOnlyAfterASetupAnswering0() {
        // A setup answer other than 0 leaves the client unconnected, and the request is dropped
        // with no message at all, not even -1.
        System.setProperty("billing.setup", "3");
        GameHelper.requestInfoIAP("com.pack.chapter.1");
        assertTrue(messages().isEmpty());

        System.clearProperty("billing.setup");
        // With setup back to 0 this request is answered, and only for chapter.2, because the
        // earlier request is not replayed.
        GameHelper.requestInfoIAP("com.pack.chapter.2");
        assertEquals(Collections.singletonList(INFO + "(1;com.pack.chapter.2=$5.99)"), messages());
    }

    @Test
    public void purchase() {
        // Details are loaded first, because a purchase of an id that was never loaded sends
        // nothing (next test).
        GameHelper.requestInfoIAP("com.pack.chapter.1");
        messages();
        GameHelper.purchaseProduct("com.pack.chapter.1");
        // The stand-in's player never pays, so the flow ends unpaid.
        assertEquals(Arrays.asList(INFO + "(1;com.pack.chapter.1=$3.99)", RESULT + "(-3=;==;==;=0)"), messages());
        // getPkRq keeps the id whose flow was launched, even though the flow was not paid.
        assertEquals("com.pack.chapter.1", BillingHelper.getInstance().getPkRq());
    }

    @Test
    public void purchaseOfAnIdNeverLoadedSendsNothing() {
        GameHelper.requestInfoIAP("com.pack.chapter.1");
        messages();
        GameHelper.purchaseProduct("com.pack.chapter.2");
        assertEquals(1, messages().size());
        // No flow was launched, so the requested id stays empty.
        assertEquals("", BillingHelper.getInstance().getPkRq());
    }

    @Test
    public void onlyASoldItemIsConsumedAndReported() {
        b_2.owned.add(new Purchase("com.pack.chapter.1", "tok1", 1));
        b_2.owned.add(new Purchase("com.pack.chapter.2", "tok2", 2));
        // Passes a copy of the owned list with response 0, so the consume that removes tok1 from
        // owned does not change the list being handled.
        BillingHelper.getInstance().onPurchasesUpdated(new e_2(0), new ArrayList<>(b_2.owned));
        assertEquals(Collections.singletonList(RESULT + "(1=;=tok1=;=com.pack.chapter.1=;=0)"), messages());
        assertEquals(1, b_2.owned.size());
        // f() is the purchase token: the pending tok2 (state 2) is neither consumed nor reported.
        assertEquals("tok2", b_2.owned.get(0).f());
    }

    @Test
    public void ownedPurchases() {
        b_2.owned.add(new Purchase("com.pack.chapter.1", "tok1", 1));
        b_2.owned.add(new Purchase("com.pack.chapter.2", "tok2", 1));
        // Both owned purchases are in state 1, and both are reported in list order and consumed,
        // which empties owned.
        BillingHelper.getInstance().queryPurchase();
        assertEquals(Arrays.asList(RESULT + "(1=;=tok1=;=com.pack.chapter.1=;=0)",
            RESULT + "(1=;=tok2=;=com.pack.chapter.2=;=0)"), messages());
        assertTrue(b_2.owned.isEmpty());
    }

    @Test
    public void purchaseAnalyticsIgnoresCaseAndLogsMinus1ForAnUnlistedId() {
        // The id is matched without regard to case, so this logs chapter.1's price.
        assertEquals(3.99, loggedPrice("COM.Pack.Chapter.1"), 0);
        // An id with no known price logs -1 as its price.
        assertEquals(-1, loggedPrice("com.pack.unlisted"), 0);
    }

    @Test
    public void destroy() {
        GameHelper.requestInfoIAP("com.pack.chapter.1");
        messages();
        BillingHelper.getInstance().destroy();
        // After destroy, a purchase of a loaded id sends nothing, so only the earlier info answer
        // is counted.
        GameHelper.purchaseProduct("com.pack.chapter.1");
        assertEquals(1, messages().size());
    }

    /**
     * Logs the purchase event for id and returns the price from the most recent analytics event,
     * after checking that event is in_app_purchase.
     */
    private static double loggedPrice(String id) {
        BillingHelper.getInstance().logFirIAP(id);
        messages();
        List<Pair<String, Bundle>> events = FirebaseAnalytics.events;
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("in_app_purchase", last.first);
        return last.second.getDouble("price");
    }
}
