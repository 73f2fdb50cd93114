package com.quatelix.ihealthkeeper.weiget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather widget shows what it is given, and names the PM2.5 band. */
@RunWith(RobolectricTestRunner.class)
public class RsWeatherViewTest {

    private static String text(RsWeatherView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWeatherAndThePm25Bands() {
        RsWeatherView view = new RsWeatherView(RuntimeEnvironment.getApplication());
        view.setWeatherDesc("多云");
        view.setTempValue("23");
        view.setQualityDesc("空气质量");
        assertEquals("多云", text(view, R.id.tv_weather_desc));
        assertEquals("23", text(view, R.id.tv_temp_value));
        assertEquals("空气质量", text(view, R.id.tv_quality_desc));

        int[] values = {0, 50, 51, 100, 101, 150, 151, 200, 201, 250, 251, -1};
        String[] bands = {"优", "优", "良", "良", "轻度", "轻度", "中度", "中度", "严重", "严重", "危险", "危险"};
        for (int i = 0; i < values.length; i++) {
            view.setPm25Value(values[i]);
            assertEquals(String.valueOf(values[i]), text(view, R.id.tv_pm25_value));
            assertEquals(bands[i], text(view, R.id.tv_pm25_desc));
        }
    }
}
