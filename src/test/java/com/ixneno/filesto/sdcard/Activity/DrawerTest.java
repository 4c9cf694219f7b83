/*
 * Drives the side drawer of a started MainActivity under Robolectric and checks what each item
 * launches: the feedback mail, the share chooser, the rating dialog and the two browser pages.
 * Each test opens the drawer through its icon, advances the slide by hand, clicks the item by its
 * label and reads the next started activity from the shadow. It reuses start and idle from
 * MainActivityTest but not its file setup.
 */
package com.ixneno.filesto.sdcard.Activity;

import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.idle;
import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ixneno.filesto.sdcard.Model.ObjectDrawerItem;
import com.ixneno.filesto.sdcard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    MainActivity activity;
    ShadowActivity shadow;
    DrawerLayout drawer;

    @Before
    public void setUp() {
        activity = start();
        shadow = shadowOf(activity);
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    /**
     * Clicks each item whose label equals name, then slides again so the drawer's closing runs;
     * the open-drawer assertion stops a test from clicking items of a drawer that never opened.
     */
    void tap(String name) {
        activity.findViewById(R.id.leftDrawerIcon).performClick();
        slide();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView items = activity.findViewById(R.id.upperLeftDrawerList);
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(((ObjectDrawerItem) items.getItemAtPosition(i)).getName())) {
                shadowOf(items).performItemClick(i);
            }
        }
        slide();
    }

    /**
     * Runs the drawer's slide, frame by frame, as Android's drawing would.
     */
    void slide() {
        // Each round lets 20 ms of main-thread time pass and advances the drawer's scroller once,
        // so twenty rounds cover about 400 ms of animation.
        for (int i = 0; i < 20; i++) {
            idle();
            drawer.computeScroll();
        }
    }

    /**
     * Shared by the drawer's feedback item and the low-rating path: a view action on the support
     * mail address, a subject of app name and package, and a body starting with the typed message
     * plus device maker, model and Android release.
     */
    void assertFeedbackMail(Intent mail, String message) {
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Your Suggestion - " + activity.getString(R.string.app_name) + "(com.ixneno.filesto.sdcard)",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(message) && text.contains(Build.MANUFACTURER)
                && text.contains(Build.MODEL) && text.contains(Build.VERSION.RELEASE));
    }

    @Test
    public void feedbackSendsAMailWithTheDeviceDetails() {
        tap("Feedback");
        // No text was typed on this path, so the body may start with anything; the drawer must
        // also have closed after the click.
        assertFeedbackMail(shadow.getNextStartedActivity(), "");
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void shareOffersTheStoreLink() {
        tap("Share with friends");
        // The send intent arrives wrapped in a chooser, so it is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.ixneno.filesto.sdcard"));
    }

    @Test
    public void aLowRatingSendsFeedbackOnceThenTheDialogIsNotShownAgain() {
        tap("Rate the app");
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // A one-star rating with typed text, then submit, must start the feedback mail whose body
        // begins with that text.
        rating.getRatingBarView().setRating(1);
        ((EditText) rating.findViewById(R.id.dialog_rating_feedback)).setText("too slow");
        rating.getFormSumbitTextView().performClick();
        idle();
        assertFeedbackMail(shadow.getNextStartedActivity(), "too slow");

        // A second tap must not build a new dialog: the toast reports the earlier submit and the
        // latest dialog is still the first one.
        tap("Rate the app");
        assertEquals("Already Submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPolicyAndTermsOpenTheirPagesInTheBrowser() {
        // Only these three flags are compared, masking off any others the launch adds.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        tap("Privacy Policy");
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(DisclosurActivity1.strPrivacyUri, privacy.getDataString());
        assertEquals(flags, privacy.getFlags() & flags);
        tap("Terms of Service");
        Intent terms = shadow.getNextStartedActivity();
        assertEquals(DisclosurActivity1.strTermsUri, terms.getDataString());
        assertEquals(flags, terms.getFlags() & flags);
    }
}
