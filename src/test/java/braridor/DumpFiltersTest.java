package braridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import errors.DumpError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class DumpFiltersTest {

    static class Sample {
        public int visible = 3;
        public String sessionToken = "t";

        public int getCount() {
            return 7;
        }

        public String getPassword() {
            return "p";
        }

        public int sum(int a, String b) {
            return a;
        }
    }

    @Test
    public void methodsNeedAWholeWhitelistMatchAndNoBlacklistMatch() {
        PatternFilters filters = new PatternFilters(Collections.singletonList("get.*"),
                Collections.singletonList(".*Password"), Collections.singletonList(".*Token"));

        assertTrue(filters.shouldAllowMember(MemberInfo.MemberKind.METHOD, "getCount"));
        assertFalse(filters.shouldAllowMember(MemberInfo.MemberKind.METHOD, "getPassword"));
        assertFalse(filters.shouldAllowMember(MemberInfo.MemberKind.METHOD, "forget"));
        assertTrue(filters.shouldAllowMember(MemberInfo.MemberKind.FIELD, "visible"));
        assertFalse(filters.shouldAllowMember(MemberInfo.MemberKind.FIELD, "sessionToken"));
        PatternFilters none = new PatternFilters(Collections.<String>emptyList(), Collections.<String>emptyList(),
                Collections.<String>emptyList());
        assertFalse(none.shouldAllowMember(MemberInfo.MemberKind.METHOD, "getCount"));
    }

    @Test
    public void configurationOverridesDefaultsKeyByKey() throws Exception {
        DumpConfig defaults = new DumpConfig(new JSONObject());
        assertTrue(defaults.collectOnlyZeroArgs);
        assertTrue(defaults.runNetworkCapabilities);
        assertEquals(6, defaults.maxRecursionLevel);

        DumpConfig partial = new DumpConfig(new JSONObject(
                "{\"scope\":{\"collect_only_public_methods_and_fields\":true,\"collect_static_methods_and_fields\":true},"
                        + "\"size_safeguards\":{\"max_recursion_level\":2,\"max_string_length\":5}}"));
        assertTrue(partial.collectOnlyPublic);
        assertTrue(partial.collectStatic);
        assertTrue(partial.collectOnlyZeroArgs);
        assertEquals(2, partial.maxRecursionLevel);
        assertEquals(5, partial.maxStringLength);
    }

    @Test
    public void dumpKeepsOnlyAllowedMembersAndListsParametersOfOthers() throws Exception {
        DumpConfig config = new DumpConfig(new JSONObject(
                "{\"scope\":{\"collect_only_public_methods_and_fields\":false,\"collect_static_methods_and_fields\":false,"
                        + "\"collect_only_zero_argument_methods\":false,\"run_sensor_scan\":false,"
                        + "\"run_network_capabilities\":false,\"services\":[],\"objects\":[]}}"));
        PatternFilters filters = new PatternFilters(Arrays.asList("get.*", "sum"), Collections.singletonList(".*Password"),
                Collections.singletonList(".*Token"));

        JSONObject dump = new ObjectDumper(new Sample(), 0, config, filters).dump();

        JSONObject methods = dump.getJSONObject("methods").getJSONObject("member");
        assertEquals("7", methods.getString("getCount"));
        assertEquals("REQUIRES: int String", methods.getString("sum"));
        assertFalse(methods.has("getPassword"));
        JSONObject fields = dump.getJSONObject("fields").getJSONObject("member");
        assertEquals("3", fields.getString("visible"));
        assertFalse(fields.has("sessionToken"));
    }

    @Test
    public void sanitizedTextLosesControlCharacters() {
        assertEquals("error: a b c;", SanitizingAppender.appendSanitized("a\nb\tc", new StringBuilder("error: "), ";"));
        assertEquals("error: ;", SanitizingAppender.appendSanitized(null, new StringBuilder("error: "), ";"));
    }

    @Test
    public void sensorScanKeepsTheLatestReadingAndUnregisters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        final List<DumpListener.ResultCode> results = new ArrayList<>();
        final DumpRunner runner = new DumpRunner(new SensorCollector(context, new ContextHolder(context), new DumpListener() {
            public void onStart() {}
            public void onResult(ResultCode resultCode) { results.add(resultCode); }
            public void onError(DumpError error) {}
            public void onStop() {}
        }));
        final JSONObject configuration = new JSONObject(
                "{\"scope\":{\"collect_only_public_methods_and_fields\":false,\"collect_static_methods_and_fields\":false,"
                        + "\"collect_only_zero_argument_methods\":true,\"run_sensor_scan\":true,"
                        + "\"run_network_capabilities\":false,\"services\":[],\"objects\":[]}}");
        final JSONObject[] dump = new JSONObject[1];
        Thread scan = new Thread(() -> dump[0] = runner.run(configuration));
        scan.start();
        while (sensors.getListeners().isEmpty()) {
            Thread.sleep(10);
        }

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {1f}).setTimestamp(1).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {42f}).setTimestamp(2).build());
        scan.join();

        assertEquals(Collections.singletonList(DumpListener.ResultCode.SUCCESS), results);
        JSONObject event = dump[0].getJSONObject("SensorEvent").getJSONObject("fields").getJSONObject("member");
        assertEquals("42.0", event.getJSONObject("values").getJSONObject("float[]").getString("floatValues"));
        assertTrue(sensors.getListeners().isEmpty());
    }
}
