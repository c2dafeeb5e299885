/*
 * Drives the drawer, login, country-code, FAQ and language adapters directly, without giving them
 * to a list. Each test builds a themed context and a RecyclerView to act as parent. It creates a
 * holder with createViewHolder, binds a position with bindViewHolder, then reads the holder's
 * public views. The first test checks counts, text, drawables and the country-code tap callback.
 * The second checks that binding the same holder to another row resets that row's state, and it
 * restores the static AppCommonValues.languageCd it changes.
 */
package com.jalvovik.indusindbank.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_response.ValuesResponse;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer, login and country-code adapters bind their rows. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void adaptersBindTheirRowsAndCountryCodeHandsBackTheTappedCode() {
        // Row layouts are inflated with this wrapped context, so theme attributes in them resolve
        // against AppTheme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView parent = new RecyclerView(context);
        // The RecyclerView only serves as the parent handed to createViewHolder; no adapter is
        // ever set on it.
        parent.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Home", "FAQ"));
        // Icons pair with names by index, so position 1 is "FAQ" with the placeholder drawable.
        ArrayList<Integer> icons = new ArrayList<>(Arrays.asList(R.drawable.ic_launcher, R.drawable.placeholder));

        DrawerMenuAdapter drawer = new DrawerMenuAdapter(context, icons, names);
        assertEquals(2, drawer.getItemCount());
        // createViewHolder and bindViewHolder are the public entry points that call the adapter's
        // onCreateViewHolder and onBindViewHolder, with view type 0.
        DrawerMenuAdapter.MyViewHolder menuRow = drawer.createViewHolder(parent, 0);
        drawer.bindViewHolder(menuRow, 1);
        assertEquals("FAQ", menuRow.tvItemName.getText().toString());
        // The shadow reports which resource the drawable was created from, so this proves index
        // 1's icon was loaded without comparing bitmaps.
        assertEquals(R.drawable.placeholder, shadowOf(menuRow.ivItem.getDrawable()).getCreatedFromResId());

        // LoginAdapter takes names before icons, the reverse of DrawerMenuAdapter's constructor.
        LoginAdapter login = new LoginAdapter(context, names, icons);
        assertEquals(2, login.getItemCount());
        LoginAdapter.MyViewholder tile = login.createViewHolder(parent, 0);
        login.bindViewHolder(tile, 0);
        assertEquals("Home", tile.tvItemName.getText().toString());
        // getCompoundDrawables returns left, top, right, bottom, so index 1 means the icon sits
        // above the tile's text.
        assertEquals(R.drawable.ic_launcher, shadowOf(tile.tvItemName.getCompoundDrawables()[1]).getCreatedFromResId());

        // As LoginActivity's country-code dialog builds it.
        ArrayList<String> countries = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.countries_array)));
        // Countries and codes are parallel resource arrays; the row at position 1 shows the
        // country name followed by its code in parentheses.
        ArrayList<String> codes = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.country_code)));
        // A one-element array lets the lambda store the code, since a captured local must be
        // effectively final.
        String[] tapped = new String[1];
        CountryCodeAdapter countryCodes = new CountryCodeAdapter(context, countries, codes, code -> tapped[0] = code);
        assertEquals(countries.size(), countryCodes.getItemCount());
        CountryCodeAdapter.MyViewHolder row = countryCodes.createViewHolder(parent, 0);
        countryCodes.bindViewHolder(row, 1);
        TextView text = row.tvPhoneCode;
        assertEquals("Bangladesh(+880)", text.getText().toString());
        // performClick runs the row's listener at once, so tapped[0] is set before the next
        // assertion.
        text.performClick();
        assertEquals("+880", tapped[0]);
    }

    @Test
    public void aRecycledFaqOrLanguageRowShowsItsOwnState() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        Gson gson = new Gson();
        // Gson fills only the fields named in each JSON, leaving the rest of ValuesResponse at its
        // defaults.
        List<ValuesResponse> faqs = Arrays.asList(gson.fromJson("{\"faq\":\"Q1\",\"faqAns\":\"A1\"}", ValuesResponse.class),
                gson.fromJson("{\"faq\":\"Q2\",\"faqAns\":\"A2\"}", ValuesResponse.class));
        FaqListAdapter faq = new FaqListAdapter(context, faqs);
        FaqListAdapter.MyViewHolder row = faq.createViewHolder(parent, 0);
        faq.bindViewHolder(row, 0);
        row.tvFaq.performClick();
        assertEquals(View.VISIBLE, row.tvFaqAns.getVisibility());
        // Rebinding the expanded row-0 holder to row 1 mirrors recycling: it must show A2 and be
        // collapsed again, so expansion from row 0 does not carry over.
        faq.bindViewHolder(row, 1);
        assertEquals("A2", row.tvFaqAns.getText().toString());
        assertEquals(View.GONE, row.tvFaqAns.getVisibility());

        // languageCd is static and shared by every test, so it is saved here and put back in
        // finally.
        String chosen = AppCommonValues.languageCd;
        AppCommonValues.languageCd = "HIN";
        try {
            List<ValuesResponse> languages = Arrays.asList(gson.fromJson("{\"languageCode\":\"ENG\",\"languageDesc\":\"English\"}", ValuesResponse.class),
                    gson.fromJson("{\"languageCode\":\"HIN\",\"languageDesc\":\"Hindi\"}", ValuesResponse.class));
            LanguageAdapter language = new LanguageAdapter(context, languages);
            LanguageAdapter.LanguageListHolder box = language.createViewHolder(parent, 0);
            // Row 1's "HIN" matches languageCd and is checked; rebinding to "ENG" must clear the
            // box, because a recycled checkbox otherwise keeps its last state.
            language.bindViewHolder(box, 1);
            assertTrue(box.cbLanguageList.isChecked());
            language.bindViewHolder(box, 0);
            assertFalse(box.cbLanguageList.isChecked());
        } finally {
            AppCommonValues.languageCd = chosen;
        }
    }
}
