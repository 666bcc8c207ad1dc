/*
 * Checks helpers that need no server: Base64 and encryption round trips, SqlString doubling quotes
 * and marking string literals with N, and conversion between 12-hour time strings and minutes
 * since midnight.
 */
package com.valtavel.hextools.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.DateUtils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PureLogicTest {

    @Test
    public void encryptionRoundTrips() throws Exception {
        assertEquals("Ravi's {\"id\":102}", HexEncryption.decodeBase64(HexEncryption.encodeToBase64("Ravi's {\"id\":102}")));
        String secret = HexEncryption.encrypt("{\"user\":\"asha\"}");
        assertNotEquals("{\"user\":\"asha\"}", secret);
        assertEquals("{\"user\":\"asha\"}", HexEncryption.decrypt(secret));
    }

    @Test
    public void sqlStringDoublesQuotesAndMarksUnicode() {
        // O'Neil becomes N'O''Neil', while the %d value is put in unquoted.
        assertEquals("P @Name=N'O''Neil',@Qty=5", SqlString.format("P @Name='%s',@Qty=%d", "O'Neil", 5));
    }

    @Test
    public void timeStringsAndMinutes() {
        // 12 AM is minute 0 and 12 PM is minute 720, so 12:30 PM is 750 and 9:05 PM is 1265; text
        // that does not parse gives -1.
        assertEquals(0, DateUtils.stringTimeToMins("12:00 AM"));
        assertEquals(12 * 60 + 30, DateUtils.stringTimeToMins("12:30 PM"));
        assertEquals(21 * 60 + 5, DateUtils.stringTimeToMins("9:05 PM"));
        assertEquals(-1, DateUtils.stringTimeToMins("noon"));
        // 1265 minutes go to a string and back unchanged.
        assertEquals(21 * 60 + 5, DateUtils.stringTimeToMins(DateUtils.minsToTimeString(21 * 60 + 5)));
    }
}
