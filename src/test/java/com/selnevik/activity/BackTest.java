package com.selnevik.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.chuango.ox.R;
import com.selnevik.aw1fragment.AW1MainFragment;
import com.selnevik.fragment.MoreFragment;

import org.junit.Test;

/**
 * The back key on the main screen goes to the screen in front, which registered itself as
 * MainActivity's back listener (SelnevikFragment).
 */
public class BackTest extends ScreensTestCase {

    @Test
    public void backGoesToTheScreenInFront() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent().putExtra("from", "login"));
        // About, from the side menu.
        main.findViewById(R.id.tvAbout).performClick();
        idleUntil(() -> content(main) instanceof MoreFragment);
        assertTrue(content(main) instanceof MoreFragment);
        main.onBackPressed();
        idleUntil(() -> content(main) instanceof AW1MainFragment);
        assertTrue(content(main) instanceof AW1MainFragment);
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
