/*
 * Robolectric tests of MainActivity, the device list shown on launch. Each test first stores
 * cameras through the base class. It then builds the activity with permissions granted and polls
 * with waitFor until the asynchronous login states, search dialog or menu appear. Clicks on rows,
 * dialogs and menu items are checked against the intent the shadow activity recorded as started,
 * or against the latest toast. Rows are looked up by adapter position, which only works for rows
 * currently laid out on screen.
 */
package com.vs98.tsapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DevItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: the stored cameras, the LAN search on start, the menu and alarm pushes. */
public class HomeTest extends AppTestBase {

    /**
     * Permissions are granted before setup(), so onCreate and onResume already see them. setup()
     * runs the whole create, start and resume sequence.
     */
    private MainActivity home(Intent intent) throws Exception {
        grantPermissions();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static View row(MainActivity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.listview);
        // ListView children are indexed among visible rows only, so the adapter position is
        // shifted by the first visible one. For example, position 2 with first visible 0 gives
        // child 2. A row scrolled off screen, or not yet laid out, gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String state(MainActivity home, int position) {
        return ((TextView) row(home, position).findViewById(R.id.device_state)).getText().toString();
    }

    @Test
    public void theListShowsTheCamerasAndOpensTheOnesThatAreOnline() throws Exception {
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        addCamera(OFFLINE_CAMERA, "admin", "garage55");
        addCamera(PLAIN_CAMERA, "admin", "not-its-password");
        MainActivity home = home(new Intent());
        // Login runs in the background, so the test polls. The row must exist before its state
        // text can be read.
        waitFor(() -> row(home, 0) != null && state(home, 0).equals(home.getString(R.string.main_online)));
        assertEquals(PTZ_CAMERA, ((TextView) row(home, 0).findViewById(R.id.device_name)).getText().toString());
        // The test expects the rows in the order the cameras were added: the PTZ camera, then the
        // offline one, then the plain one.
        assertEquals(home.getString(R.string.main_offline), state(home, 1));

        row(home, 0).findViewById(R.id.device_content).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks see only
        // activities started after this click.
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(MainYuvShowUI.class.getName(), live.getComponent().getClassName());
        assertEquals(PTZ_CAMERA, live.getStringExtra("devID"));

        row(home, 1).findViewById(R.id.device_content).performClick();
        // Each kind of failed login gives its own toast. An unreachable camera gives not_online,
        // and a wrong password gives main_noUse.
        assertEquals(home.getString(R.string.not_online), ShadowToast.getTextOfLatestToast());
        row(home, 2).findViewById(R.id.device_content).performClick();
        assertEquals(home.getString(R.string.main_noUse), ShadowToast.getTextOfLatestToast());
        // Storing the plain camera again with its right password is enough for the existing row to
        // turn online; the activity is not rebuilt.
        addCamera(PLAIN_CAMERA, "admin", PLAIN_PASSWORD);
        waitFor(() -> state(home, 2).equals(home.getString(R.string.main_online)));

        row(home, 0).findViewById(R.id.device_edit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(ModifyDevActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(PTZ_CAMERA, edit.getStringExtra("devID"));
    }

    @Test
    public void camerasFoundOnTheLanAreOfferedForAdding() throws Exception {
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        addCamera(FISHEYE_CAMERA, "admin", FISHEYE_PASSWORD);
        // A home screen closed while its search runs offers nothing afterwards.
        grantPermissions();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The real sleep gives the search thread time to finish. Idling then runs any callbacks it
        // posted, so a late dialog would be caught by the next assertion.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity home = home(new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.main_searchNewDevice), ((TextView) found.findViewById(R.id.msg_alert)).getText().toString());
        found.findViewById(R.id.yes).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(InnerNetSearchActivity.class.getName(), search.getComponent().getClassName());
        ArrayList<SearchDevList> cameras = search.getParcelableArrayListExtra("find");
        // Only the one camera not already stored is offered; the two stored cameras are left out
        // of the "find" list.
        assertEquals(1, cameras.size());
        assertEquals(PLAIN_CAMERA, cameras.get(0).getDevIDName());
    }

    @Test
    public void anAlarmPushOffersTheCamerasLiveView() throws Exception {
        DevItem stored = addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        custom_content alarm = new custom_content();
        alarm.setUid(PTZ_CAMERA);
        // The alarm arrives as the pushMsg extra, and its dialog is already showing after setup(),
        // so no waiting is needed.
        MainActivity home = home(new Intent().putExtra("pushMsg", alarm));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(stored.getDevName(), ((TextView) dialog.findViewById(R.id.msgTitle)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(MainYuvShowUI.class.getName(), live.getComponent().getClassName());
        // The live view receives the stored DevItem itself as alert_msg_dev, not just a devID
        // string.
        assertEquals(PTZ_CAMERA, ((DevItem) live.getSerializableExtra("alert_msg_dev")).getDevID());
    }

    @Test
    public void theMenuOpensTheOtherParts() throws Exception {
        MainActivity home = home(new Intent());
        waitFor(() -> home.findViewById(R.id.item_remotePlay) != null);
        home.findViewById(R.id.item_remotePlay).performClick();
        // Peeking leaves the intent in place, so the assertion below can still take it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RemotePlayBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.eight).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
