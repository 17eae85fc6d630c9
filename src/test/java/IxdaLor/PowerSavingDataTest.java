package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The power-saving center keeps today's and this month's records as JSON in prefs: a stored record
 * reads back whole, a bad usage entry is dropped alone, and an unreadable record falls back to the
 * default one.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSavingDataTest {

    @Test
    public void dayAndMonthRecordsSurviveTheStoredForm() {
        PowerSavingData today = PowerSavingData.createDefault();
        today.setDate("20261215");
        today.setSaveMode1Time(12);
        today.setSaveMode2Time(3);
        today.setSaveMode3Time(40);
        List<ApkUseHistory> usage = new ArrayList<>();
        usage.add(new ApkUseHistory("com.sample.weather", 90, "天气通", "http://icon/w.png"));
        today.setUseHistoryList(usage);

        PowerSavingData read = PowerSavingData.fromJson(PowerSavingData.toJson(today));
        assertEquals("20261215", read.getDate());
        assertEquals(12, read.getSaveMode1Time());
        assertEquals(3, read.getSaveMode2Time());
        assertEquals(40, read.getSaveMode3Time());
        assertEquals(1, read.getUseHistoryList().size());
        assertEquals(90, read.getUseHistoryList().get(0).getTotalTime());

        MonthlyPowerSavingData month = new MonthlyPowerSavingData();
        month.setLastUpdateTime(1765800000000L);
        month.setUsedApkPkgNames(new ArrayList<>(Arrays.asList("com.sample.weather", "com.sample.novel")));
        MonthlyPowerSavingData monthRead = MonthlyPowerSavingData.fromJson(MonthlyPowerSavingData.toJson(month));
        assertEquals(1765800000000L, monthRead.getLastUpdateTime());
        assertEquals(Arrays.asList("com.sample.weather", "com.sample.novel"), monthRead.getUsedApkPkgNames());
    }

    @Test
    public void badEntriesAndBadRecordsFallBack() {
        String stored = "{\"date\":\"20261215\",\"saveMode1Time\":1,\"saveMode2Time\":2,\"saveMode3Time\":3,"
                + "\"useHistoryList\":[{\"pkgName\":\"a\"},{\"pkgName\":\"b\",\"totalTime\":5,\"apkName\":\"B\",\"apkIcon\":\"\"}]}";
        PowerSavingData read = PowerSavingData.fromJson(stored);
        assertEquals(1, read.getUseHistoryList().size());
        assertEquals("b", read.getUseHistoryList().get(0).getPkgName());

        PowerSavingData broken = PowerSavingData.fromJson("");
        assertEquals("00000000", broken.getDate());
        assertTrue(broken.getUseHistoryList().isEmpty());
        assertEquals(0, MonthlyPowerSavingData.fromJson("not json").getLastUpdateTime());
    }
}
