package com.android.audiobook.screens;

import static com.android.audiobook.TestApp.BROKEN_OFF;
import static com.android.audiobook.TestApp.SERVER_ERROR;
import static com.android.audiobook.TestApp.await;
import static com.android.audiobook.TestApp.click;
import static com.android.audiobook.TestApp.context;
import static com.android.audiobook.TestApp.home;
import static com.android.audiobook.TestApp.homeController;
import static com.android.audiobook.TestApp.newUser;
import static com.android.audiobook.TestApp.post;
import static com.android.audiobook.TestApp.rawServer;
import static com.android.audiobook.TestApp.server;
import static com.android.audiobook.TestApp.settle;
import static com.android.audiobook.TestApp.signIn;
import static com.android.audiobook.TestApp.text;
import static com.android.audiobook.TestApp.started;
import static com.android.audiobook.TestApp.withApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.adapters.PremiumAdapter;
import com.android.audiobook.apiclasses.PlansModelClass;
import com.android.audiobook.notification.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Built locally rather than fetched, so the plan video tests start from a known plan; its id
     * p1 and price 199 are the values the payment intents are later checked against.
     */
    private static final PlansModelClass MONTHLY = new PlansModelClass("p1", "Monthly", 30, "All premium episodes",
            "New books every week", "Listen without ads", "Cancel any time", 199, 149, true, 0);

    /**
     * Reads the isPremium flag from the server's record of the user, so it reflects what the
     * server stored and not what the app saved locally.
     */
    private static boolean premium(String firebaseUid) {
        return server().user(firebaseUid).get("isPremium").getAsBoolean();
    }

    /**
     * Waits until premiumLayout can be found after the navigation switch, so callers can read the
     * tab's views without a null check.
     */
    private static HomeActivity premiumTab() {
        HomeActivity home = home();
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_premium);
        await(() -> home.findViewById(R.id.premiumLayout) != null);
        return home;
    }

    /**
     * The adapter type check rules out a placeholder adapter shown while loading, and the count of
     * two matches the plans p1 and p2 used below; any other plan count keeps the condition false.
     */
    private static RecyclerView plans(Activity screen) {
        RecyclerView plans = screen.findViewById(R.id.rv_Premium);
        await(() -> plans.getAdapter() instanceof PremiumAdapter && plans.getChildCount() == 2);
        return plans;
    }

    /**
     * Requiring viewId in the newest showing dialog tells the retry dialog (btnRetry) from the
     * success dialog (button); checking only the latest dialog could match an earlier one that is
     * already dismissed.
     */
    private static Dialog awaitDialog(int viewId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void premiumTabShowsThePremiumUsersPlanEnd() {
        // uid-premium is a seeded user whose plan ends in 2100, so the end date shown is fixed.
        signIn("uid-premium");
        HomeActivity home = premiumTab();
        await(() -> home.findViewById(R.id.premiumLayout).getVisibility() == View.VISIBLE);
        // For a premium user the plan list layout is hidden and only the status shows.
        assertEquals(View.GONE, home.findViewById(R.id.mainLayout).getVisibility());
        assertEquals("Plan End Date:- 01-01-2100", text(home.findViewById(R.id.premiumLayout), R.id.txtPremiumStatusDone));
    }

    @Test
    public void daysLeftCountAPartDayAsAWholeOne() {
        String uid = newUser();
        signIn(uid);
        // Buys p1 directly through the API before the tab opens, so the tab loads a user who is
        // already premium.
        post("buypremium", "userId", server().user(uid).get("id").getAsString(), "planId", "p1");
        HomeActivity home = premiumTab();
        await(() -> home.findViewById(R.id.premiumLayout).getVisibility() == View.VISIBLE);
        // Expiry is set to now plus 30 days, and some milliseconds pass before the tab computes
        // it, so just under 30 days remain; the expected 30 rather than 29 shows that a part day
        // is rounded up.
        assertEquals("Your premium subscription will expire in 30 days", text(home.findViewById(R.id.premiumLayout), R.id.txtPremiumStatus));
    }

    @Test
    public void premiumTabOffersThePlansToEveryoneElse() {
        signIn(newUser());
        HomeActivity home = premiumTab();
        RecyclerView plans = plans(home);
        View monthly = plans.getChildAt(0);
        assertEquals("Monthly", text(monthly, R.id.textView14));
        assertEquals("All premium episodes", text(monthly, R.id.textView17));
        assertEquals("Cancel any time", text(monthly, R.id.textView20));
        assertEquals("30 Days", text(monthly, R.id.textView21));
        assertEquals("₹ 149", text(monthly, R.id.textView22));
        assertEquals("₹ 199", text(monthly, R.id.textView25));
        // With an original price of 199 and a sale price of 149, (199 - 149) / 199 = 25.1%, shown
        // as 25% OFF; measured off 149 it would be 33%.
        assertEquals("25% OFF", text(monthly, R.id.textView26));

        // Continuing with no plan selected only shows a toast.
        home.findViewById(R.id.constraintLayout2).performClick();
        assertEquals("Select your plan", ShadowToast.getTextOfLatestToast());
        click(plans, 1);
        // The selected row's background becomes premium_item_bg2 while the other row keeps
        // premium_item_bg, so only one row looks chosen.
        await(() -> shadowOf(plans.getChildAt(1).findViewById(R.id.consMain).getBackground()).getCreatedFromResId() == R.drawable.premium_item_bg2);
        assertEquals(R.drawable.premium_item_bg, shadowOf(plans.getChildAt(0).findViewById(R.id.consMain).getBackground()).getCreatedFromResId());
        home.findViewById(R.id.constraintLayout2).performClick();
        // The chosen plan reaches PremiumVideoActivity as the parcelable planData extra; p2 shows
        // that the clicked row is sent, not the first row.
        PlansModelClass chosen = started(home, PremiumVideoActivity.class).getParcelableExtra("planData");
        assertEquals("p2", chosen.getId());
    }

    @Test
    public void premiumScreenOffersThePlansAndGoesBackHome() {
        signIn(newUser());
        // The same plan list in its own activity; here the first row is chosen, so p1 is sent.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        click(plans(premium), 0);
        premium.findViewById(R.id.constraintLayout2).performClick();
        assertEquals("p1", ((PlansModelClass) started(premium, PremiumVideoActivity.class).getParcelableExtra("planData")).getId());

        // imageView21 works as the back button. It starts HomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, so an existing home is brought forward instead of a new one
        // being stacked, and it finishes this screen.
        premium.findViewById(R.id.imageView21).performClick();
        Intent home = started(premium, HomeActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(premium.isFinishing());
    }

    /**
     * The payment method must be saved before the screen is built. The wait on constraintLayout2
     * matters because the failure test shows this continue button stays hidden until the plan
     * details load.
     */
    private static PremiumVideoActivity planVideo(String paymentMethod) {
        new PrefManager(context()).setString("pp_upi_method", paymentMethod);
        Intent intent = new Intent(context(), PremiumVideoActivity.class).putExtra("planData", MONTHLY);
        PremiumVideoActivity video = Robolectric.buildActivity(PremiumVideoActivity.class, intent).setup().get();
        await(() -> video.findViewById(R.id.constraintLayout2).getVisibility() == View.VISIBLE);
        return video;
    }

    @Test
    public void planVideoShowsTheBenefitsPlaysTheVideoAndRoutesThePayment() {
        signIn(newUser());
        String link = server().baseUrl() + "media/premium.mp4";
        // ShadowMediaPlayer needs media info registered for a data source, or Robolectric's player
        // rejects it; the info gives a 30000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(30_000, 0));
        PremiumVideoActivity video = planVideo("phonepe");
        assertEquals("All premium episodes", text(video, R.id.textView17));
        assertEquals("Cancel any time", text(video, R.id.textView20));
        // mediaPlayer and mediaController are private fields read by reflection, so renaming them
        // in the activity breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        assertEquals(DataSource.toDataSource(link), shadowOf(player).getDataSource());
        await(player::isPlaying);
        MediaController controls = ReflectionHelpers.getField(video, "mediaController");
        assertTrue(controls.isShowing());
        // The pause button has no id in the app; it is found by the platform's own pause id inside
        // MediaController's layout.
        controls.findViewById(Resources.getSystem().getIdentifier("pause", "id", "android")).performClick();
        assertFalse(player.isPlaying());

        // With phonepe saved, continue opens NewPaymentActivity carrying the plan id and the price
        // 199 as strings.
        video.findViewById(R.id.constraintLayout2).performClick();
        Intent phonePe = started(video, NewPaymentActivity.class);
        assertEquals("p1", phonePe.getStringExtra("planId"));
        assertEquals("199", phonePe.getStringExtra("price"));

        // With upi saved, the same button opens UPIPaymentActivity instead.
        PremiumVideoActivity upiVideo = planVideo("upi");
        upiVideo.findViewById(R.id.constraintLayout2).performClick();
        assertEquals("p1", started(upiVideo, UPIPaymentActivity.class).getStringExtra("planId"));
    }

    @Test
    public void premiumScreensHideTheirPlaceholdersWhenTheServerFails() {
        signIn(newUser());
        // The lambda builds both plan screens against a server that answers with a broken body;
        // the check is only that each list still gets its PremiumAdapter, so the placeholder is
        // replaced even when loading fails.
        withApi(rawServer(BROKEN_OFF), () -> {
            RecyclerView tabPlans = premiumTab().findViewById(R.id.rv_Premium);
            await(() -> tabPlans.getAdapter() instanceof PremiumAdapter);
            RecyclerView screenPlans = Robolectric.buildActivity(PremiumActivity.class).setup().get().findViewById(R.id.rv_Premium);
            await(() -> screenPlans.getAdapter() instanceof PremiumAdapter);
            return null;
        });
        for (String answer : new String[]{BROKEN_OFF, SERVER_ERROR}) {
            Intent intent = new Intent(context(), PremiumVideoActivity.class).putExtra("planData", MONTHLY);
            PremiumVideoActivity video = withApi(rawServer(answer),
                    () -> Robolectric.buildActivity(PremiumVideoActivity.class, intent).setup().get());
            // The progress bar going away marks the load as finished. For both failing answers the
            // screen shows a toast and keeps continue hidden, so no payment can start for a plan
            // that did not load.
            await(() -> video.findViewById(R.id.progressBar5).getVisibility() == View.GONE);
            assertEquals("Unable to load the plan details. Please try again.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, video.findViewById(R.id.constraintLayout2).getVisibility());
        }
        settle();
    }

    /**
     * setup() runs the activity through to resumed; the controller is returned so tests can pause
     * and resume it later, as a return from the pay page would.
     */
    private static ActivityController<NewPaymentActivity> phonePe() {
        Intent intent = new Intent(context(), NewPaymentActivity.class).putExtra("planId", "p1").putExtra("price", "149");
        return Robolectric.buildActivity(NewPaymentActivity.class, intent).setup();
    }

    /**
     * A lambda cannot assign a local variable, so the started intent is kept in a one-element
     * array; its data URI is the gateway's pay page.
     */
    private static Uri awaitPayPage(Activity payment) {
        Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(payment).getNextStartedActivity()) != null);
        return page[0].getData();
    }

    @Test
    public void phonePePaymentIsPendingUntilTheGatewaySaysPaid() {
        String uid = newUser();
        signIn(uid);
        ActivityController<NewPaymentActivity> controller = phonePe();
        Uri page = awaitPayPage(controller.get());
        // current_trx is the transaction id the screen saved before opening the pay page; the page
        // URL must carry the same id.
        String transaction = new PrefManager(context()).getString("current_trx");
        // clearQuery removes the parameters so that only the base pay URL is compared.
        assertEquals(server().baseUrl() + "payment/pay", page.buildUpon().clearQuery().build().toString());
        assertEquals(transaction, page.getQueryParameter("transactionId"));
        assertEquals("p1", page.getQueryParameter("plan"));
        assertEquals("149", page.getQueryParameter("amount"));

        // The resume after a pause stands for the user coming back from the pay page; an unpaid
        // transaction then gives the retry dialog.
        controller.pause().resume();
        Dialog pending = awaitDialog(R.id.btnRetry);
        // Retry closes the dialog and checks again, which shows a second pending dialog; close
        // dismisses it and the account stays non-premium.
        pending.findViewById(R.id.btnRetry).performClick();
        assertFalse(pending.isShowing());
        Dialog again = awaitDialog(R.id.btnRetry);
        again.findViewById(R.id.btnClose).performClick();
        assertFalse(again.isShowing());
        assertFalse(premium(uid));

        // After markPaid the status check for this id succeeds, so the next resume buys the plan
        // and shows the success dialog.
        server().markPaid(transaction);
        controller.pause().resume();
        Dialog done = awaitDialog(R.id.button);
        assertTrue(premium(uid));
        // The purchase is stored both on the server and in the app's saved premium status.
        assertTrue(new PrefManager(context()).getPremiumStatus());
        done.findViewById(R.id.button).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void phonePeConfigFallsBackAndHonoursMaintenance() {
        signIn(newUser());
        // The primary URL is saved so that both properties can be put back in finally and later
        // tests are not left with a broken config.
        String primary = System.getProperty("audiobook.payment.config");
        try {
            // Not a payment config: the fallback's is used.
            System.setProperty("audiobook.payment.config", server().baseUrl() + "getappconfig");
            assertNotNull(awaitPayPage(phonePe().get()));
            // A config whose body breaks off: the fallback's is used too.
            System.setProperty("audiobook.payment.config", rawServer(BROKEN_OFF));
            assertNotNull(awaitPayPage(phonePe().get()));

            // Once the fallback URL also fails, the screen shows a connection toast and finishes.
            System.setProperty("audiobook.payment.fallback", server().baseUrl() + "payment/missing");
            NewPaymentActivity unavailable = phonePe().get();
            await(unavailable::isFinishing);
            assertEquals("Unable to connect. Check internet.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("audiobook.payment.config", primary);
            System.setProperty("audiobook.payment.fallback", primary);
        }
        // With maintenance on, the screen finishes with the maintenance toast instead of opening
        // the pay page; finally turns maintenance off again so other tests can pay.
        server().setPaymentMaintenance(true);
        try {
            NewPaymentActivity maintenance = phonePe().get();
            await(maintenance::isFinishing);
            assertEquals("Payments are under maintenance. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            server().setPaymentMaintenance(false);
        }
    }

    @Test
    public void upiPaymentBuysThePlanOnlyOnSuccess() {
        String uid = newUser();
        signIn(uid);
        Intent intent = new Intent(context(), UPIPaymentActivity.class)
                .putExtra("userId", server().user(uid).get("id").getAsString()).putExtra("planId", "p1")
                .putExtra("price", "199").putExtra("upi_id", "audiobook@upi");
        UPIPaymentActivity upi = Robolectric.buildActivity(UPIPaymentActivity.class, intent).setup().get();
        assertEquals("₹ 199", text(upi, R.id.textView30));

        upi.findViewById(R.id.constraintLayout2).performClick();
        // The UPI app is started for a result with a upi: URI in which pa is the payee id and am
        // is the amount.
        Intent payRequest = shadowOf(upi).getNextStartedActivityForResult().intent;
        Uri pay = payRequest.getData();
        assertEquals("upi", pay.getScheme());
        assertEquals("audiobook@upi", pay.getQueryParameter("pa"));
        assertEquals("199", pay.getQueryParameter("am"));

        // A FAILURE status in the response string shows the retry dialog and buys nothing; a
        // cancelled result with no data does the same.
        shadowOf(upi).receiveResult(payRequest, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&responseCode=ZD&Status=FAILURE"));
        awaitDialog(R.id.btnRetry).findViewById(R.id.btnClose).performClick();
        shadowOf(upi).receiveResult(payRequest, Activity.RESULT_CANCELED, null);
        awaitDialog(R.id.btnRetry).findViewById(R.id.btnRetry).performClick();
        // Retry launches the UPI app again for a result.
        assertEquals("upi", shadowOf(upi).getNextStartedActivityForResult().intent.getData().getScheme());
        assertFalse(premium(uid));

        // Only Status=SUCCESS buys the plan, which also sets planType to the plan's 30 days.
        shadowOf(upi).receiveResult(payRequest, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T2&responseCode=00&Status=SUCCESS"));
        awaitDialog(R.id.button);
        assertTrue(premium(uid));
        assertEquals(30, server().user(uid).get("planType").getAsInt());
    }

    @Test
    public void anExpiredPremiumIsEndedWhenHomeResumes() {
        signIn("uid-expired");
        ActivityController<HomeActivity> home = homeController();
        PrefManager prefs = new PrefManager(context());
        // The first resume comes only after the user id has been saved locally.
        await(() -> prefs.getMongoUserId() != null);
        // uid-expired is a seeded premium user whose end date has passed; resuming home leads the
        // server to end the plan.
        home.pause().resume();
        await(() -> !premium("uid-expired"));
        // A further resume is followed by the check that AudioPref's premium value has become
        // false.
        home.pause().resume();
        await(() -> context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE).getString("premium", "").equals("false"));
    }
}
