package com.teldevo.elocation;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MenuItem stopStart(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_stop_start);
    }

    @Test
    public void startsAndShowsEachDeliveredFix() {
        Device.grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Device.deliverFix(1, 2);
        Device.deliverFix(-23.5505, -46.6333);

        assertEquals("-23.5505000", text(activity, R.id.textViewLatitude));
        assertEquals("-46.6333000", text(activity, R.id.textViewLongitude));
        assertEquals("(23°33'1.80\" S)", text(activity, R.id.textViewLatitudeGraus));
        assertEquals("(46°37'59.88\" W)", text(activity, R.id.textViewLongitudeGraus));
        assertEquals("5 m", text(activity, R.id.textViewPrecisao));
        assertEquals(false, text(activity, R.id.textViewUpdateTime).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewMessageStop).getVisibility());
        assertEquals(activity.getString(R.string.title_action_stop_start_on), stopStart(activity).getTitle());
    }
}
