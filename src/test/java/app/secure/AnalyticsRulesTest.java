package app.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Analytics: which events the filters pass on, and readable APDU log lines. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {

    private final RequestRecord first = new RequestRecord(AnalyticsEvent.Kind.DEFAULT, 0, 0);
    private final RequestRecord second = new RequestRecord(AnalyticsEvent.Kind.ERROR, 0, 0);

    @Test
    public void recordIsHeldUntilTheNextOneOrItsCompletionOrItsTimeout() {
        DuplicateFilter filter = new DuplicateFilter(5000);

        assertTrue(list(filter.transform(Collections.singletonList(first))).isEmpty());
        assertEquals(Collections.singletonList(first), list(filter.transform(Collections.singletonList(second))));
        assertEquals(Collections.singletonList(new RequestRecord(AnalyticsEvent.Kind.ERROR, 3, 4)),
                list(filter.transform(Collections.singletonList(new IntPair(3, 4)))));
        assertTrue(list(filter.transform(Collections.singletonList(new IntPair(5, 6)))).isEmpty());

        filter.transform(Collections.singletonList(first));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5001));
        assertEquals(Collections.singletonList(first), list(filter.transform(Collections.emptyList())));
    }

    @Test
    public void eventFilterPassesListedEventsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("filter", Context.MODE_PRIVATE);
        EventFilterSync all = new EventFilterSync(context, "key", preferences, new EnvironmentSet(), null, Runnable::run);
        assertSame(second, all.convert(second));

        preferences.edit().putStringSet(StringDecoder.decode("", 'w', '\u0000'),
                Collections.singleton(AnalyticsEvent.Kind.DEFAULT.getEventName())).commit();
        EventFilterSync stored = new EventFilterSync(context, "key", preferences, new EnvironmentSet(), null, Runnable::run);
        assertSame(first, stored.convert(first));
        assertNull(stored.convert(second));
    }

    @Test
    public void backgroundWorkGivingNothingSucceeds() {
        List<Object> outcomes = new ArrayList<>();
        AsyncTasksKt.<Object>createTask(() -> null,
                error -> { outcomes.add(error); return Unit.INSTANCE; },
                result -> { outcomes.add("success"); return Unit.INSTANCE; }).executeOnExecutor(Runnable::run);
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("success"), outcomes);
    }

    @Test
    public void selectIsDescribedWithItsAid() {
        String aid = HexUtils.toHex(SeosConstants.getSeosAppletAid());
        byte[] select = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()).toBytes();
        assertTrue(ApduDescriber.describeCommandBytes(select), ApduDescriber.describeCommandBytes(select).contains(aid));
    }

    private static List<AnalyticsEvent> list(Iterable<AnalyticsEvent> items) {
        List<AnalyticsEvent> result = new java.util.ArrayList<>();
        items.forEach(result::add);
        return result;
    }
}
