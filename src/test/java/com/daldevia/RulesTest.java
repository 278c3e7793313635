/*
 * Unit checks of three helpers: the update-file parser, run on the data file PortalServer serves;
 * the mapping from SIM operator codes to operator types; and how the asynchronous GET helper
 * handles an error answer.
 */
package com.daldevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.daldevia.model.UpdateInfo;
import com.daldevia.update.UpdateInfoParser;
import com.daldevia.util.HttpAsynUtils;
import com.daldevia.util.NetWorkUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

public class RulesTest extends AppTest {

    @Test
    public void updateInfoParserReadsEachField() throws Exception {
        // The path is relative to the working directory, so the test must run from the folder that
        // holds stubs.
        UpdateInfo info = UpdateInfoParser.getUpdataInfo(new FileInputStream("stubs/portal/data/update/androidxml.xml"));
        assertEquals("1.1", info.getVersion());
        assertEquals("http://mt.news-portal.example/update/app.apk", info.getUrl());
        assertEquals("修复已知问题，优化阅读体验", info.getDescription());
    }

    @Test
    public void operatorTypeMapsEachCarrier() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is an operator code and its expected type; the last code is none of the other
        // three and expects 0.
        String[][] cases = { { "46007", "1" }, { "46006", "2" }, { "46011", "3" }, { "310260", "0" } };
        for (String[] c : cases) {
            shadowOf(tm).setSimOperator(c[0]);
            // The operator code is the failure message, so a wrong mapping names its case.
            assertEquals(c[0], Integer.parseInt(c[1]), NetWorkUtil.getOperatorType(context));
        }
    }

    @Test
    public void httpErrorAnswerGoesToOnError() throws Exception {
        // A two-slot array lets the callback, which can only capture final variables, store the
        // result in slot 0 or the error in slot 1.
        final String[] answer = new String[2];
        HttpAsynUtils.doGetAsyn("http://mt.comic-portal.example/missing.html", new HttpAsynUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                answer[0] = result;
            }

            @Override
            public void onError(String result) {
                answer[1] = result;
            }
        });
        // The answer comes after doGetAsyn returns, so the test waits until either slot is filled,
        // then expects only onError, with the 404 as an IOException text.
        waitFor(() -> answer[0] != null || answer[1] != null);
        assertEquals(null, answer[0]);
        assertEquals("java.io.IOException: HTTP 404", answer[1]);
    }
}
