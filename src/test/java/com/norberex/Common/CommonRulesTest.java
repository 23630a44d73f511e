/*
 * Unit tests for shared helpers: Timespan formatting and splitting, Path.combine joining, and
 * listener handling in the per-object Event and the static DomainEvents bus. Each test records
 * listener calls as strings in _calls and compares their order with expected lists. DomainEvents
 * is static, so clearDomainEvents empties it after each test and listeners cannot carry over to
 * the next one.
 */
package com.norberex.Common;

import static org.junit.Assert.assertEquals;

import com.norberex.Common.datatypes.Timespan;
import com.norberex.Common.domainEvents.DomainEvents;
import com.norberex.Common.domainEvents.IHandleDomainEvent;
import com.norberex.Common.helper.Path;
import com.norberex.Common.objectEvents.Event;
import com.norberex.Common.objectEvents.IHandleEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CommonRulesTest {
	private final List<String> _calls = new ArrayList<>();

	@After
	public void clearDomainEvents() {
		DomainEvents.clear();
	}

	@Test
	public void timespanFormatsMinutesAndSecondsAndSplitsItsParts() {
		// Below one second the value truncates to 00:00.
		assertEquals("00:00", new Timespan(999).toString());
		assertEquals("01:05", new Timespan(65_000).toString());
		// 3,725,000 ms is 3725 s, which the text shows as 62 minutes and 5 seconds because it has
		// no hour field. The getters split the same value into 1 h 2 min 5 s.
		assertEquals("62:05", new Timespan(3_725_000).toString());
		Timespan t = new Timespan(3_725_000);
		assertEquals(1, t.getHours());
		assertEquals(2, t.getMinutes());
		assertEquals(5, t.getSeconds());
	}

	@Test
	public void pathCombineJoinsWithOneSlashAndSkipsBlankParts() {
		// Backslashes become slashes and doubled separators collapse to one. Blank or null parts
		// are dropped, leaving the other part or an empty string.
		assertEquals("/data/Recordings/a b.wav", Path.combine("/data/Recordings//", "/a b.wav"));
		assertEquals("C:/x/y/z", Path.combine("C:\\x", "y\\z"));
		assertEquals("b", Path.combine(" ", "b"));
		assertEquals("a", Path.combine("a", null));
		assertEquals("", Path.combine(null, ""));
	}

	@Test
	public void eventRemovesListenersByContextAndDropsRaisesWhileSuspended() {
		Event event = new Event();
		Object first = new Object();
		Object second = new Object();
		event.addListener(first, () -> _calls.add("first"));
		event.addListener(second, () -> _calls.add("second"));
		event.addListener(() -> _calls.add("none"));

		event.removeAllListenersOf(first);
		event.raise();
		assertEquals(List.of("second", "none"), _calls);

		// Raises while suspended are dropped, not queued. Resume does not replay them, so the
		// count stays at 2.
		event.suspend();
		event.raise();
		event.resume();
		assertEquals(2, _calls.size());
		// A listener added without a context counts as having a null context. This call removes
		// "none" and keeps "second".
		event.removeAllListenersOf(null);
		event.raise();
		assertEquals(List.of("second", "none", "second"), _calls);
	}

	public static class Recorded {
	}

	public static class Deleted {
	}

	/**
	 * Inner, non-static classes, so they can append to this test instance's _calls.
	 */
	public class RecordedListener implements IHandleDomainEvent<Recorded> {
		@Override
		public void onDomainEvent(Recorded event) {
			_calls.add("recorded");
		}
	}

	public class DeletedListener implements IHandleDomainEvent<Deleted> {
		@Override
		public void onDomainEvent(Deleted event) {
			_calls.add("deleted");
		}
	}

	public class SelfRemovingListener implements IHandleDomainEvent<Recorded> {
		@Override
		public void onDomainEvent(Recorded event) {
			_calls.add("once");
			DomainEvents.removeListener(this);
		}
	}

	@Test
	public void listenersMayRemoveThemselvesWhileTheirEventIsRaised() {
		Event event = new Event();
		event.addListener(new IHandleEvent() {
			@Override
			public void onEvent() {
				_calls.add("once");
				// Removing itself during a raise does not skip the listener after it in the same
				// raise, so "event" still runs the first time.
				event.removeListener(this);
			}
		});
		event.addListener(() -> _calls.add("event"));
		event.raise();
		event.raise();
		assertEquals(List.of("once", "event", "event"), _calls);

		_calls.clear();
		DomainEvents.addListener(new SelfRemovingListener());
		DomainEvents.addListener(new RecordedListener());
		DomainEvents.raise(new Recorded());
		DomainEvents.raise(new Recorded());
		// The domain bus behaves the same way: the self-removing listener runs once, and the other
		// runs on both raises.
		assertEquals(List.of("once", "recorded", "recorded"), _calls);
	}

	@Test
	public void domainEventsReachOnlyListenersOfTheRaisedType() {
		Object screen = new Object();
		DomainEvents.addListener(new RecordedListener());
		// Listeners registered with the screen context can be dropped together by
		// removeAllListenersOf(screen). The one added without a context keeps receiving events.
		DomainEvents.addListener(screen, new DeletedListener());
		DomainEvents.addListener(screen, new RecordedListener());

		DomainEvents.raise(new Recorded());
		// Only the two Recorded listeners run. The Deleted listener is not called for a Recorded
		// event.
		assertEquals(List.of("recorded", "recorded"), _calls);
		DomainEvents.removeAllListenersOf(screen);
		DomainEvents.raise(new Recorded());
		DomainEvents.raise(new Deleted());
		// After the removal only the context-free RecordedListener remains, so Recorded adds one
		// entry and Deleted adds none.
		assertEquals(List.of("recorded", "recorded", "recorded"), _calls);
	}
}
