/*
 * Lets the user pick a country for a phone number from a bundled JSON list shown in a plain
 * ListView. Rows are labelled in Chinese or English by the device language. startForResult opens
 * it from a fragment, and a tap returns the chosen NationalCode as a Parcelable extra with
 * RESULT_OK, then closes the screen.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.gartetor.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a country for a phone number from res/raw/national_code.json; the chosen one is returned
 * as the "nationalCode" extra with RESULT_OK.
 */
public class NationalCodeActivity extends BaseActivity {

    public static final String EXTRA_NATIONAL_CODE = "nationalCode";

    /**
     * Starts as an empty list, so if reading the JSON throws, the screen simply shows no rows.
     */
    private List<NationalCode> codes = new ArrayList<>();

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), NationalCodeActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The raw resource is decoded as UTF-8 and closed by try-with-resources. Any read or parse
        // error is only logged.
        try (InputStreamReader reader = new InputStreamReader(getResources().openRawResource(R.raw.national_code), "UTF-8")) {
            codes = GsonProvider.getGson().fromJson(reader, new TypeToken<List<NationalCode>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the language part of the locale is compared, so zh_CN and zh_TW both get Chinese
        // names, and every other language gets the English name.
        boolean chinese = getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage());
        List<String> names = new ArrayList<>();
        for (NationalCode code : codes) {
            // Each row is the name, two spaces, a plus sign and the code; an entry with code 86
            // reads as its name followed by "  +86".
            names.add((chinese ? code.getZh() : code.getEn()) + "  +" + code.getCode());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The row position indexes codes directly, since names was built from codes in the
                // same order.
                data.putExtra(EXTRA_NATIONAL_CODE, codes.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
