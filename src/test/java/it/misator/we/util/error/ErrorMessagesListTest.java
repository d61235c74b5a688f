/*
 * Checks how ErrorMessagesList keeps messages in named zones, each a ZoneErrorMessageList that
 * groups them by field name, with a global key for messages added without one. Adding a zone under
 * a name that already exists appends its messages instead of replacing them, and merging a whole
 * list copies its zones.
 */
package it.misator.we.util.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

/**
 * The merge rules that begin, flash messages and loadRestMessages rely on.
 */
public class ErrorMessagesListTest {

	@Test
	public void aZoneAddedTwiceKeepsTheMessagesOfBoth() {
		ErrorMessagesList flash = new ErrorMessagesList();
		ZoneErrorMessageList carried = new ZoneErrorMessageList();
		carried.add("name", new ErrorMessage("from.flash"));
		flash.addZoneErrorMessageList("success", carried);

		// begin adds the seven zones, empty, to a list that already holds flash messages
		flash.addZoneErrorMessageList("success", new ZoneErrorMessageList());
		flash.addZoneErrorMessageList("method", new ZoneErrorMessageList());
		ZoneErrorMessageList rest = new ZoneErrorMessageList();
		rest.add("name", new ErrorMessage("from.rest"));
		rest.add(new ErrorMessage("global.rest"));
		flash.addZoneErrorMessageList("success", rest);

		ZoneErrorMessageList success = flash.get("success");
		// size() counts messages over all names, not names: from.flash, from.rest and global.rest.
		assertEquals(3, success.size());
		assertEquals("from.flash", success.get("name").get(0).getKey());
		assertEquals("from.rest", success.get("name").get(1).getKey());
		// A message added without a field name is filed under GLOBAL_ERROR.
		assertEquals("global.rest", success.get("GLOBAL_ERROR").get(0).getKey());
		assertTrue(flash.get("method").isEmpty());
		// Asking for a field that holds nothing gives an empty list, not null.
		assertTrue(success.get("unknown").isEmpty());
	}

	@Test
	public void listsMergeZoneByZoneAndAreEmptyWhenNoZoneHoldsAMessage() {
		ErrorMessagesList request = new ErrorMessagesList();
		request.addZoneErrorMessageList("info", new ZoneErrorMessageList());
		// A list whose only zones are empty counts as empty.
		assertTrue(request.isEmpty());

		ErrorMessagesList other = new ErrorMessagesList();
		// addError puts the message in the zone named it.misator.we.GLOBAL_ERROR, read back below.
		other.addError(new ErrorMessage("global"));
		ZoneErrorMessageList info = new ZoneErrorMessageList();
		info.add("b", new ErrorMessage("info.b"));
		info.add("a", new ErrorMessage("info.a"));
		other.addZoneErrorMessageList("info", info);
		request.add(other);

		assertFalse(request.isEmpty());
		assertEquals("global", request.get("it.misator.we.GLOBAL_ERROR").getIterator().next().getKey());
		// The iterator gives the messages in the order they were added, b before a, not sorted by
		// name.
		Iterator<ErrorMessage> messages = request.get("info").getIterator();
		assertEquals("info.b", messages.next().getKey());
		assertEquals("info.a", messages.next().getKey());
		assertFalse(messages.hasNext());
		// the merged list does not share its zones with the other list
		info.add("c", new ErrorMessage("later"));
		assertEquals(2, request.get("info").size());
		// other, which had no info zone, keeps the very instance it was given, so only the merge
		// into request made a copy.
		assertSame(info, other.get("info"));
	}

	@Test
	public void aMessageWithANumberReadsAsText() {
		// toString writes the key and then each argument, each followed by '-', and the number 3
		// appears as its text.
		assertEquals("saved-Ann-3-", new ErrorMessage("saved", new Object[] { "Ann", 3 }).toString());
	}
}
