/*
 * Opens FAQActivity the way LoginActivity does and checks that the questions from BankServer fill
 * the RecyclerView. Each answer stays collapsed until its question is tapped. Rows toggle on their
 * own: opening or closing one leaves the others as they are.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The FAQ, from the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Before
    public void server() throws Exception {
        BankServer.reset();
    }

    @Test
    public void theQuestionsAreListedAndTappingOneShowsThenHidesItsAnswer() throws Exception {
        // Login is given the "callAgent" extra, as ChooseServicesActivity passes it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("callAgent", "ACC")).setup().get();
        login.findViewById(R.id.tvFaqs).performClick();
        Intent toFaq = Session.nextStarted(login, "the FAQ screen");
        assertEquals(FAQActivity.class.getName(), toFaq.getComponent().getClassName());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, toFaq).setup().get();
        RecyclerView list = faq.findViewById(R.id.rvFaq);
        // The questions come from the server, so the list is polled until its three rows are laid
        // out.
        BankServer.await("the questions", () -> list.getChildCount() == 3);
        String[] questions = {"What is video banking?", "What do I need for a call?", "Can I schedule a call?"};
        for (int i = 0; i < 3; i++) {
            assertEquals(questions[i], row(list, i, R.id.tvFaq).getText().toString());
            assertEquals(View.GONE, row(list, i, R.id.tvFaqAns).getVisibility());
        }

        // The first tap on a question shows its answer text.
        row(list, 0, R.id.tvFaq).performClick();
        assertEquals(View.VISIBLE, row(list, 0, R.id.tvFaqAns).getVisibility());
        assertEquals("A face-to-face video call with a bank officer from your phone.", row(list, 0, R.id.tvFaqAns).getText().toString());
        row(list, 1, R.id.tvFaq).performClick();
        assertEquals(View.VISIBLE, row(list, 1, R.id.tvFaqAns).getVisibility());
        // A second tap on question 0 hides its answer while question 1 stays open.
        row(list, 0, R.id.tvFaq).performClick();
        assertEquals(View.GONE, row(list, 0, R.id.tvFaqAns).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1, R.id.tvFaqAns).getVisibility());
    }

    private static TextView row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; all three
        // rows are laid out once the wait above has passed.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
