/*
 * Drives the app under Robolectric and checks how push tags and group subscriptions move between
 * the screens, PushNotificationManager.Instance, the Urban Airship and Pushwoosh libraries, and
 * the backend server's state. Most tests first call startToMain, which signs in, runs the startup
 * screen and launches the main screen, storing it in mainActivity. The rows of a ListView are
 * reached by title through row, switchOf and button. dialog waits for an alert with a given title.
 * members and sentTags read what the server and Pushwoosh received. config edits Config.Instance
 * by reflection, and only the Pushwoosh test calls it.
 */
package com.symenix.android.push.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.GenericListActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.MyGroupsActivity;
import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.symenix.android.base.config.Config;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Issue 10: push start-up and tags, the notification switch list and My Groups, against the
 * backend stand-in (push/segments.json: four groups, user-1 in the first, the fourth closed).
 */
public class PushGroupsTest extends AppTest {

    /**
     * The Robolectric application, set again before each test; it supplies strings, the content
     * resolver and the context for PushNotificationManager.init.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void urbanAirshipStartsWithTheAppAndTheFirstMainScreenOffersTheDefaultTags() {
        // the shipped config picks Urban Airship: it took off with the app, push on, no tags yet
        assertTrue(UAirship.shared().getPushManager().isPushEnabled());
        // The tag set is still empty at this point, so any default tags seen later come only from
        // the prompt accepted below.
        assertTrue(PushNotificationManager.Instance.getTags().isEmpty());

        startToMain();
        // the coach mark closes: the one-time notifications prompt
        Activity main = mainActivity;
        // The first activity the main screen starts is taken as the tutorial. Handing RESULT_OK
        // back for it is what brings up the notifications prompt.
        Intent tutorial = nextStartedActivity(5000);
        assertNotNull(tutorial);
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_OK, null);
        settle(300);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.notifications_prompt_title), shadowOf(prompt).getTitle().toString());
        // Accepting the prompt is what turns on the default tags. The manager's set must then
        // equal Urban Airship's own set and enable user notifications.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);

        // the default-enabled tags: basic, static and the sports' (remote) groups
        Set<String> tags = PushNotificationManager.Instance.getTags();
        assertTrue(tags.toString(), tags.containsAll(List.of("breaking_news", "game_start", "final_score", "football_game")));
        assertFalse(tags.toString(), tags.contains("promotions") || tags.contains("scoring_plays") || tags.contains("football_news"));
        assertEquals(tags, UAirship.shared().getPushManager().getTags());
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());

        // once only
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_OK, null);
        settle(300);
        // The comparison is by identity: a second RESULT_OK must not build a new prompt, so the
        // latest dialog is still the same object.
        assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pushwooshKeepsItsTagsAcrossARestart() throws Exception {
        // the tags are kept in the signed-in user's preferences
        signIn();
        // The Config entry written here is what makes usingPushWoosh true, as the next line
        // checks. Calling init after that starts Pushwoosh with no tags.
        config(1014, "false");
        assertTrue(com.melvoto.android.core.app.CoreApplication.getInstance().usingPushWoosh());
        PushNotificationManager.Instance.init(app);
        assertTrue(PushNotificationManager.Instance.getTags().isEmpty());

        PushNotificationManager.Instance.addAllTags(app);
        Set<String> defaults = PushNotificationManager.Instance.getTags();
        assertTrue(defaults.containsAll(List.of("breaking_news", "game_start", "final_score")));
        // sentTags is what Pushwoosh was last handed under PUSH_TAGS; compared as a set, it must
        // match the manager's tags exactly.
        assertEquals(new HashSet<>(sentTags()), defaults);
        assertTrue(com.pushwoosh.PushManager.getInstance(app).isRegistered());

        PushNotificationManager.Instance.addTags(new HashSet<>(List.of("promotions", "scoring_plays")));
        PushNotificationManager.Instance.removeTag("game_start");
        Set<String> expected = new HashSet<>(defaults);
        expected.addAll(List.of("promotions", "scoring_plays"));
        expected.remove("game_start");
        assertEquals(expected, PushNotificationManager.Instance.getTags());

        // a restart reads them back from the user's preferences
        PushNotificationManager.Instance.init(app);
        assertEquals(expected, PushNotificationManager.Instance.getTags());
        assertEquals(expected, new HashSet<>(sentTags()));

        // removing every tag sends the 'none' tag and unregisters
        PushNotificationManager.Instance.removeTags(new HashSet<>(expected));
        // With no tag left, the only value sent is the single entry PUSH_TAGS_NONE.
        assertEquals(List.of("PUSH_TAGS_NONE"), sentTags());
        assertFalse(com.pushwoosh.PushManager.getInstance(app).isRegistered());
    }

    @Test
    public void notificationListSwitchesStaticAndSportsTags() {
        startToMain();
        // from the menu: the static list (basic and Game Day groups)
        ActivityController<GenericListActivity> list = launch(link("melvotopba://notifications"));
        ListView rows = list.get().findViewById(R.id.listView);
        settle(300);
        assertEquals(List.of("General", "Breaking News", "Promotions", "Game Day", "Game Start", "Final Scores", "Scoring Plays"),
                texts(rows));
        CompoundButton promotions = switchOf(rows, "Promotions");
        assertFalse(promotions.isChecked());
        promotions.performClick();
        assertTrue(PushNotificationManager.Instance.getTags().contains("promotions"));
        // The switch is looked up again instead of reusing the earlier view, because row may
        // return a newly built adapter view rather than the on-screen child.
        switchOf(rows, "Promotions").performClick();
        assertFalse(PushNotificationManager.Instance.getTags().contains("promotions"));

        // the sports' groups (remote config, from the categories loaded at start)
        ActivityController<GenericListActivity> sports = launch(link("melvotopba://notifications").putExtra("data2", 2));
        ListView sportRows = sports.get().findViewById(R.id.listView);
        settle(300);
        List<String> texts = texts(sportRows);
        assertTrue(texts.toString(), texts.containsAll(List.of("Football", "Football Game Alerts", "Football News")));
        assertFalse(texts.contains("Breaking News"));
        switchOf(sportRows, "Football News").performClick();
        assertTrue(PushNotificationManager.Instance.getTags().contains("football_news"));
    }

    @Test
    public void myGroupsSwitchesSubscribeAndARefusalPutsTheSwitchBack() {
        startToMain();
        ActivityController<GenericListActivity> list = launch(link("melvotopba://notifications").putExtra("data2", 3));
        ListView rows = list.get().findViewById(R.id.listView);
        // With data2 = 3 the user's groups fill in asynchronously. The wait ends at the four
        // groups, and segmentRows checks that the provider holds the same four rows.
        assertTrue(settleUntil(() -> rows.getAdapter().getCount() == 4, 30000));
        assertEquals(4, segmentRows());

        switchOf(rows, "Student Section").performClick();
        // dialog waits for the success alert. The server's member set and the local tag set are
        // checked only after that.
        AlertDialog done = dialog(R.string.subscribe_from_push_notification_success_message_header);
        assertTrue(members().contains(2));
        assertTrue(PushNotificationManager.Instance.getTags().contains("grp_students"));
        done.dismiss();

        // a closed group: refused, the switch goes back off and its tag with it
        switchOf(rows, "Team Staff").performClick();
        dialog(R.string.subscribe_from_push_notification_error_message_header);
        assertFalse(members().contains(4));
        assertFalse(switchOf(rows, "Team Staff").isChecked());
        // Pausing and resuming reloads the rows, so the switch states checked afterwards come from
        // the reloaded data rather than from the views touched before.
        list.pause().resume();
        assertTrue(settleUntil(() -> rows.getAdapter().getCount() == 4, 5000));
        settle(300);
        assertFalse(switchOf(rows, "Team Staff").isChecked());
        assertTrue(switchOf(rows, "Student Section").isChecked());
    }

    @Test
    public void myGroupsListsTheUsersGroupsFirstAndSubscribesAndUnsubscribes() throws InterruptedException {
        startToMain();
        ActivityController<MyGroupsActivity> groups = launch(link("melvotopba://mygroups"));
        ListView rows = groups.get().findViewById(R.id.listView);
        // Five rows: the user's group, the "Discover More Groups" header, then the other three
        // groups.
        assertTrue(settleUntil(() -> rows.getAdapter().getCount() == 5, 30000));
        settle(300);
        assertEquals(List.of("Season Ticket Holders", "Discover More Groups", "Alumni", "Student Section", "Team Staff"),
                texts(rows));
        assertEquals("Subscribed", button(rows, "Season Ticket Holders").getText().toString());

        button(rows, "Student Section").performClick();
        // the server's answer alone, with the main thread idle, leaves the shown list as it is
        for (int i = 0; i < 500 && !members().contains(2); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        assertEquals(1, rows.getAdapter().getItemViewType(1));
        dialog(R.string.subscribe_success_message_header).dismiss();
        assertTrue(members().contains(2));
        // After subscribing, Student Section moves up among the user's groups, above the Discover
        // More Groups row.
        assertEquals(List.of("Season Ticket Holders", "Student Section", "Discover More Groups", "Alumni", "Team Staff"),
                texts(rows));

        // Unsubscribing from group 1, the group user-1 started in, removes it on the server. Its
        // row stays in place with its button reset to Subscribe.
        button(rows, "Season Ticket Holders").performClick();
        dialog(R.string.unsubscribe_success_message_header).dismiss();
        assertFalse(members().contains(1));
        assertEquals("Subscribe", button(rows, "Season Ticket Holders").getText().toString());

        // refused: told so, and the button stays
        button(rows, "Team Staff").performClick();
        dialog(R.string.subscribe_error_message_header);
        assertEquals("Subscribe", button(rows, "Team Staff").getText().toString());
    }

    // ---------------------------------------------------------------------------------------------

    private Activity mainActivity;

    /** Signed in, the app's start up to the main screen (it loads the sports and their push groups). */
    private void startToMain() {
        signIn();
        launch(new Intent(app, StartupActivity.class).setAction(Intent.ACTION_MAIN));
        // Waits up to 40000 ms for the startup screen to start its next activity. That activity
        // must be MainActivity, and its Intent is then launched for real.
        Intent next = nextStartedActivity(40000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainActivity = launch(next).get();
        settle(500);
    }

    private void signIn() {
        // A one-element array lets the callback lambda write the result code. It stays -1 until
        // the callback runs, and only 0 ends the wait as a success.
        int[] result = {-1};
        AuthManager.Instance.loginUser(65536, "fan@example.com", "goteam1", (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] == 0, 10000));
    }

    private Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return texts;
    }

    /**
     * Visible rows are returned as they are. An off-screen row is scrolled to and the main looper
     * idled 100 ms so the list lays it out. Subtracting the first visible position maps adapter
     * position to child index: with row 3 first on screen, position 5 is child 2.
     */
    private static View row(ListView list, int position) {
        // setSelection only when the row is out of view: a selected row passes its selected state to
        // its button, which the groups list reads as "subscribed"
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // If the list still has no child there, a detached view is built by the adapter instead.
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private static View row(ListView list, String title) {
        // Rows are scanned from the top and the first title match wins. A missing title throws
        // AssertionError, so the test fails there.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static CompoundButton switchOf(ListView list, String title) {
        return row(list, title).findViewById(R.id.switchItem);
    }

    private static Button button(ListView list, String title) {
        return row(list, title).findViewById(R.id.btn);
    }

    private AlertDialog dialog(int titleId) {
        String title = app.getString(titleId);
        // All three checks must hold at once. An earlier dialog with the same title that was
        // dismissed is not showing, so it cannot end the wait. String.valueOf turns a null title
        // into "null" instead of throwing.
        assertTrue(title, settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 30000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int segmentRows() {
        try (android.database.Cursor c = app.getContentResolver().query(
                TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList), null, null, null, null)) {
            // Counts the rows the content provider holds for the MyGroupsList loader, independent
            // of what the ListView shows.
            return c.getCount();
        }
    }

    /** The groups the backend has user-1 in. */
    @SuppressWarnings("unchecked")
    private Set<Integer> members() {
        // Reads the live member map that the backend server keeps in its state and returns
        // user-1's group ids.
        Map<String, Set<Integer>> all = (Map<String, Set<Integer>>) server.state.get("push.members");
        return all.get("user-1");
    }

    @SuppressWarnings("unchecked")
    private static List<String> sentTags() {
        return (List<String>) com.pushwoosh.PushManager.getSentTags().get("PUSH_TAGS");
    }

    @SuppressWarnings("unchecked")
    private static void config(int key, String value) throws Exception {
        // mValues is a private field, so it is made accessible and the entry is put straight into
        // the map of the shared Config.Instance.
        Field values = Config.class.getDeclaredField("mValues");
        values.setAccessible(true);
        ((Map<Integer, String>) values.get(Config.Instance)).put(key, value);
    }
}
