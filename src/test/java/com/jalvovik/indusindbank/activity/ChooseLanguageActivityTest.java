/*
 * Tests that the language list shows the stored language code as checked, and that checking
 * another language updates the static AppCommonValues.languageCd. The list is read through its
 * view holders, so the test waits until all four rows are laid out.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing the call's language. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageActivityTest {

    @Before
    public void server() throws Exception {
        BankServer.reset();
    }

    @After
    public void defaultLanguage() {
        // languageCd is static and shared across tests, so it is put back to ENG whatever the test
        // set.
        AppCommonValues.languageCd = "ENG";
    }

    @Test
    public void theLanguagesAreCheckboxesAndCheckingOneSetsLanguageCdAndUnchecksTheRest() throws Exception {
        // Starting from HIN shows that the initial check follows the stored code rather than a
        // default.
        AppCommonValues.languageCd = "HIN";
        ChooseLanguageActivity screen = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvLanguage);
        BankServer.await("the languages", () -> list.getChildCount() == 4);
        assertEquals("English, [Hindi], Marathi, Tamil", shown(list));

        // Position 3 is Tamil; checking it sets TAM and clears Hindi.
        box(list, 3).performClick();
        assertEquals("TAM", AppCommonValues.languageCd);
        assertEquals("English, Hindi, Marathi, [Tamil]", shown(list));
        assertEquals("TAM", ShadowToast.getTextOfLatestToast());
    }

    private static CheckBox box(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why the test first waits for all four children.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cbLanguageList);
    }

    /** The boxes' texts in order, a checked one in brackets. */
    private static String shown(RecyclerView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CheckBox box = box(list, i);
            all.append(i == 0 ? "" : ", ").append(box.isChecked() ? "[" + box.getText() + "]" : box.getText());
        }
        return all.toString();
    }
}
