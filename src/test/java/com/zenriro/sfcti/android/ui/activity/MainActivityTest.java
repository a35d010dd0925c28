/*
 * Checks MainActivity's navigation for a signed-in user. The drawer header shows the org user's
 * name and email, and each drawer item swaps the fragment in content_frame. Back pops a back-stack
 * entry, and launch intents carrying a task id or call extras open the matching fragment. shown
 * waits through Host.idleUntil before reading the frame, and tap clicks a view by id. Without a
 * signed-in user, a reminder intent makes the activity finish.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.fragment.ContactListFragment;
import com.zenriro.sfcti.android.ui.fragment.HistoryFragment;
import com.zenriro.sfcti.android.ui.fragment.SettingsFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskCreationFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskDetailFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskGridFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    private static Fragment shown(MainActivity main) {
        Host.idleUntil(() -> true);
        // Reads whichever fragment is in content_frame at the moment, which is the screen the user
        // sees.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tap(MainActivity main, int item) {
        main.findViewById(item).performClick();
    }

    @Test
    public void theDrawerOpensEachScreenAndBackReturnsToTheRoot() throws Exception {
        Host.signedIn(org);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> user = org.getUsers().get(0);
        assertEquals(user.get("display_name"), ((TextView) main.findViewById(R.id.drawer_header_name)).getText().toString());
        assertEquals(user.get("email"), ((TextView) main.findViewById(R.id.drawer_header_email)).getText().toString());
        // The task grid is the root screen after setup.
        assertTrue(shown(main) instanceof TaskGridFragment);

        tap(main, R.id.history_menu_item);
        assertTrue(shown(main) instanceof HistoryFragment);
        tap(main, R.id.contacts_menu_item);
        assertTrue(shown(main) instanceof ContactListFragment);
        tap(main, R.id.settings_menu_item);
        assertTrue(shown(main) instanceof SettingsFragment);
        tap(main, R.id.tasks_menu_item);
        assertTrue(shown(main) instanceof TaskGridFragment);

        // Pushed onto the back stack rather than swapped in, so back must pop it, leave the stack
        // empty and show the grid again.
        main.addFragmentToBackStack(new SettingsFragment());
        assertTrue(shown(main) instanceof SettingsFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof TaskGridFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void intentsOpenATaskOrACallToLog() throws Exception {
        Host.signedIn(org);
        // An open_task_id extra opens that task's detail screen.
        Intent reminder = new Intent(Host.app(), MainActivity.class).putExtra("open_task_id", "00T5g00000AbCdEFG");
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class, reminder).setup().get()) instanceof TaskDetailFragment);

        // A phone number together with date, duration and call type extras opens the task creation
        // form to log the call.
        Intent call = new Intent(Host.app(), MainActivity.class).putExtra("phoneNumber", "+1 415 555 0101")
                .putExtra("date", System.currentTimeMillis()).putExtra("duration", 42L).putExtra("call_type", 2L);
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class, call).setup().get()) instanceof TaskCreationFragment);
    }

    @Test
    public void aReminderTappedWhenSignedOutClosesTheScreen() throws Exception {
        Intent reminder = new Intent(Host.app(), MainActivity.class).putExtra("open_task_id", "00T5g00000AbCdEFG");
        // With no one signed in, the activity closes itself instead of opening the task.
        assertTrue(Robolectric.buildActivity(MainActivity.class, reminder).setup().get().isFinishing());
    }
}
