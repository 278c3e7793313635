/*
 * Checks AdMediaService under Robolectric. Creating the service schedules a repeating alarm every
 * 15 minutes aimed at AlarmReceiver. The first start command stores the ad media file and its
 * settings in the config preferences. A second start asks the ad API again without downloading the
 * same media a second time.
 */
package com.daldevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.daldevia.receiver.AlarmReceiver;
import com.daldevia.service.AdMediaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

public class AdMediaServiceTest extends AppTest {

    @Test
    public void refreshesAdEveryQuarterHourAndFetchesNewMediaOnce() throws Exception {
        ServiceController<AdMediaService> controller = Robolectric.buildService(AdMediaService.class).create();
        AdMediaService service = controller.get();
        AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // 900000 ms is 15 × 60 × 1000, the quarter-hour interval.
        assertEquals(900000, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.ACTION_ALARM, shadowOf(alarm.operation).getSavedIntent().getAction());

        // Counts taken before each step keep the assertions independent of requests that earlier
        // tests made against the shared server.
        long fetched = count("GET http://mt.news-portal.example/ad/splash.jpg");
        File media = new File(service.getFilesDir(), "bg_splash_ad.jpg");
        controller.startCommand(0, 1);
        // Waits until the whole 644-byte media file has been written.
        waitFor(() -> media.length() == 644);
        SharedPreferences sp = service.getSharedPreferences("config", Context.MODE_PRIVATE);
        assertEquals("http://mt.news-portal.example/ad/splash.jpg", sp.getString("ad_media_url", ""));
        assertEquals("http://mt.comic-portal.example/mpMobile.aspx", sp.getString("ad_url", ""));
        assertEquals("image", sp.getString("ad_type", ""));
        assertEquals(1, sp.getInt("ad_is_update", 0));

        long asked = count("GET http://mt.news-portal.example/api/app.ad.get.ashx");
        controller.startCommand(0, 2);
        waitFor(() -> count("GET http://mt.news-portal.example/api/app.ad.get.ashx") == asked + 1);
        // The pause gives a second media download time to appear before the count is checked,
        // since waitFor only watches the API call.
        Thread.sleep(300);
        assertEquals(fetched + 1, count("GET http://mt.news-portal.example/ad/splash.jpg"));
    }
}
