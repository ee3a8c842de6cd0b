/*
 * Checks dispatch on the singleton EventBus: after register, each post reaches the receiver's
 * @Subscribe method whose parameter type matches the event, in post order, and after unregister
 * nothing more arrives.
 */
package bus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A posted event reaches the @Subscribe methods of registered objects only. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Receiver {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onText(String text) {
            got.add(text);
        }

        @Subscribe
        public void onNumber(Integer number) {
            got.add(number);
        }
    }

    @Test
    public void deliversToRegisteredAndNotAfterUnregister() {
        Receiver receiver = new Receiver();
        EventBus.getInstance().register(receiver);
        EventBus.getInstance().post("hello");
        EventBus.getInstance().post(7);
        // A String reaches only onText and an Integer only onNumber, so two posts add exactly two
        // entries.
        assertEquals(2, receiver.got.size());
        assertEquals("hello", receiver.got.get(0));
        assertEquals(7, receiver.got.get(1));

        EventBus.getInstance().unregister(receiver);
        EventBus.getInstance().post("later");
        assertEquals(2, receiver.got.size());
    }
}
