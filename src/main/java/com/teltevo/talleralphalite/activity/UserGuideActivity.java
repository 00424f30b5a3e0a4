/*
 * Walks a user through three guide pages on one screen, then offers login or the demo. onCreate
 * wires the views and reads the starting page from the launching Intent. showPage draws the page
 * for the current position. Each Next tap increments position and redraws. Past the last guide
 * page the screen switches to its start state: Next is hidden and the buttons that open
 * LoginActivity or SubscribeActivity appear. position is the only state shared by the click
 * handler and showPage.
 */
package com.teltevo.talleralphalite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;

/** Launcher: a short guide whose "position" extra picks the page; the last page leads to log in or the demo. */
public class UserGuideActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Count of guide pages. TITLES and TEXTS need at least this many entries, since showPage
     * indexes them with positions 0 to NUM_FRAGMENTS - 1.
     */
    public static final int NUM_FRAGMENTS = 3;
    private static final int[] TITLES = {R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3};
    private static final int[] TEXTS = {R.string.guide_text_1, R.string.guide_text_2, R.string.guide_text_3};

    private TextView tv_title;
    private TextView tv_text;
    private Button btn_next;
    private LinearLayout ly_start;
    private Button btn_log_in;
    private Button btn_try_demo;
    /**
     * Current page, from 0 to NUM_FRAGMENTS inclusive once showPage has clamped it; the top value
     * is the start page.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_text = findViewById(R.id.tv_text);
        btn_next = findViewById(R.id.btn_next);
        ly_start = findViewById(R.id.ly_start);
        btn_log_in = findViewById(R.id.btn_log_in);
        btn_try_demo = findViewById(R.id.btn_try_demo);
        btn_next.setOnClickListener(this);
        btn_log_in.setOnClickListener(this);
        btn_try_demo.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // With no extras or no "position" key the guide opens on page 0. An out-of-range value
        // such as 7 is pinned to the start page by showPage.
        position = extras != null ? extras.getInt("position", 0) : 0;
        showPage();
    }

    /** Pages before NUM_FRAGMENTS show a title, a text and Next; page NUM_FRAGMENTS shows the two start buttons. */
    private void showPage() {
        if (position < 0) position = 0;
        if (position >= NUM_FRAGMENTS) {
            // Pinning position back to NUM_FRAGMENTS keeps it from drifting past the start page,
            // so later checks and increments start from a known value.
            position = NUM_FRAGMENTS;
            tv_title.setText(R.string.guide_title_start);
            tv_text.setText(R.string.guide_text_start);
            btn_next.setVisibility(View.GONE);
            ly_start.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText(TITLES[position]);
            tv_text.setText(TEXTS[position]);
            btn_next.setVisibility(View.VISIBLE);
            ly_start.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Next is hidden on the start page, so increments only happen from guide pages;
                // from page 2 one tap reaches 3 and shows the start buttons.
                position++;
                showPage();
                break;
            case R.id.btn_log_in:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_try_demo:
                startActivity(new Intent(this, SubscribeActivity.class));
                break;
        }
    }
}
