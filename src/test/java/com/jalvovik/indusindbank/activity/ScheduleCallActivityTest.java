/*
 * Tests scheduling a call: it logs in, opens the dashboard, follows its schedule button to the
 * schedule screen and fills that screen through its own dialogs. open keeps the dashboard
 * controller so that @After can pause, stop and destroy it. pick goes through the date picker and
 * the time-slot dialog in the order the screen needs: it waits for the date text before it opens
 * the time dialog. Results are read back from the server's /stub/state schedules and /stub/log, so
 * a refused submit is shown by nothing arriving there.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Scheduling a call from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCallActivityTest {

    ActivityController<DashboardActivity> dashboard;
    /**
     * The schedule screen started from the dashboard's intent; view() reads its views.
     */
    ScheduleCallActivity schedule;

    @Before
    public void server() throws Exception {
        BankServer.reset();
        // frames only when the looper clock moves: the slider's endless smooth scroll otherwise runs the clock away
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        if (dashboard != null) {
            dashboard.pause().stop().destroy();
        }
    }

    /** Logs in, and opens the schedule screen from the dashboard's "schedule a call". */
    void open() throws Exception {
        // Session.logIn supplies the intent the dashboard is opened with, which stands for a
        // logged-in user with this number.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, Session.logIn("9876543210")).setup();
        dashboard.get().findViewById(R.id.tvScheduleCall).performClick();
        // Takes the intent the dashboard started, so the schedule screen gets the dashboard's real
        // extras.
        Intent intent = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(ScheduleCallActivity.class.getName(), intent.getComponent().getClassName());
        schedule = Robolectric.buildActivity(ScheduleCallActivity.class, intent).setup().get();
    }

    TextView view(int id) {
        return schedule.findViewById(id);
    }

    /** Picks the date (null: the picker's own, today) and the time slot through the screen's dialogs. */
    void pick(Calendar day, int slot) throws Exception {
        // Tapping the date field opens a DatePickerDialog, which becomes the latest dialog.
        view(R.id.etDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // With a null day the picker keeps its starting date, which the test below shows is today.
        if (day != null) {
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        // The date only reaches etDate through the positive button's callback, which is why the
        // field is waited on.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BankServer.await("the date", () -> view(R.id.etDate).length() > 0);
        view(R.id.etTime).performClick();
        // The time field opens a dialog of slot views, and the slot with the given id is tapped
        // inside it.
        ShadowDialog.getLatestDialog().findViewById(slot).performClick();
    }

    /**
     * Returns the server's recorded schedules as a JSON array string; "[]" means nothing was
     * scheduled.
     */
    String schedules() throws Exception {
        return new JSONObject(BankServer.call("GET", "/stub/state", null)).getJSONArray("schedules").toString();
    }

    @Test
    public void aBranchManagerSlotIsScheduledAndTheSuccessShown() throws Exception {
        open();
        view(R.id.tvEmpType).performClick();
        // tvEmp in the agent-type dialog selects Branch Manager, which the request later sends as
        // agentType "BM".
        ShadowDialog.getLatestDialog().findViewById(R.id.tvEmp).performClick();
        assertEquals("Branch Manager", view(R.id.tvEmpType).getText().toString());
        Calendar day = Calendar.getInstance();
        // A date two days ahead keeps every slot in the future whatever the time of day.
        day.add(Calendar.DAY_OF_MONTH, 2);
        pick(day, R.id.timeSlot8);
        // The screen shows dates as dd-MMM-yyyy with English month names, so the expected text is
        // built the same way.
        String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(day.getTime());
        assertEquals(date, view(R.id.etDate).getText().toString());

        view(R.id.tvSubmit).performClick();
        // Success arrives only after the server answers, so the test waits for the success view
        // before reading it.
        BankServer.await("the success view", () -> view(R.id.tvSuccessSchedule).getVisibility() == View.VISIBLE);
        assertEquals("Your call has been successfuly scheduled on " + date + " between 05:00 PM - 06:00 PM",
                view(R.id.tvSuccessSchedule).getText().toString());
        assertEquals("OK", view(R.id.tvSubmit).getText().toString());
        // On success the form fields are hidden and the button reads OK.
        assertEquals(View.GONE, view(R.id.etDate).getVisibility());
        // Strips the outer brackets of the one-element array so the single schedule parses as an
        // object. This only works when exactly one schedule was recorded.
        JSONObject sent = new JSONObject(schedules().replaceAll("^\\[|\\]$", ""));
        assertEquals("BM", sent.getString("agentType"));
        assertEquals(date, sent.getString("schDate"));
        // Slot 8 is sent as "17:00" and shown as 05:00 PM - 06:00 PM.
        assertEquals("17:00", sent.getString("schtime"));
        assertEquals("919876543210", sent.getString("mobile"));
    }

    @Test
    public void noSlotOrOneAlreadyPastTodayIsRefusedAndNothingSent() throws Exception {
        open();
        view(R.id.tvSubmit).performClick();
        // With no date or slot chosen, the screen refuses with a toast before any dialog or
        // request.
        assertEquals("Please choose a date and a time slot", ShadowToast.getTextOfLatestToast());
        schedule.date = new SimpleDateFormat("HH:mm").parse("15:30"); // the screen's clock: 15:30, so 10:00 has passed
        pick(null, R.id.timeSlot1);
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Calendar.getInstance().getTime()),
                view(R.id.etDate).getText().toString());

        view(R.id.tvSubmit).performClick();
        BankServer.await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // timeSlot1 starts at 10:00, earlier than the 15:30 set above, so submit is refused with
        // this alert.
        assertEquals("You can't schedule on past timeslots", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Thread.sleep(500); // a request, had one been sent, has reached the stand-in by now
        assertFalse(BankServer.call("GET", "/stub/log", null).contains("scheduleCall"));
        assertEquals("[]", schedules());
        // The time field stays visible after the refusal, so the user can pick another slot.
        assertEquals(View.VISIBLE, view(R.id.etTime).getVisibility());
    }
}
