/*
 * Checks the Tools helpers alone under Robolectric: number cleaning and the mobile check, initial
 * letters used for sorting, saving and reading the current user and account list, and the wording
 * of gateway codes, MD5 digests and message times.
 */
package md.sms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.GregorianCalendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void numbersAreCleanedAndCheckedAsMobileNumbers() {
        // The +86 prefix, spaces and dashes are dropped, leaving the eleven digits.
        assertEquals("13800138000", Tools.getNumber("+86 138-0013-8000"));
        assertEquals("01012345678", Tools.getNumber("(010) 1234 5678"));
        // Null gives an empty string rather than an exception.
        assertEquals("", Tools.getNumber(null));
        assertTrue(Tools.isPhoneNum("13800138000"));
        assertTrue(Tools.isPhoneNum("18912345678"));
        // Eleven digits are not enough: the 148 prefix is rejected while 138 and 189 pass, and ten
        // digits or a landline fail.
        assertFalse(Tools.isPhoneNum("14800138000"));
        assertFalse(Tools.isPhoneNum("1380013800"));
        assertFalse(Tools.isPhoneNum("01012345678"));
    }

    @Test
    public void initialsAreLatinLettersPinyinInitialsOrHash() {
        assertEquals('A', Tools.Char2Alpha('a'));
        assertEquals('M', Tools.Char2Alpha('M'));
        assertEquals('A', Tools.Char2Alpha('阿'));
        assertEquals('C', Tools.Char2Alpha('陈'));
        assertEquals('L', Tools.Char2Alpha('李'));
        assertEquals('W', Tools.Char2Alpha('王'));
        assertEquals('Z', Tools.Char2Alpha('张'));
        // Anything without a letter initial, such as a digit, gets '#'.
        assertEquals('#', Tools.Char2Alpha('7'));
    }

    @Test
    public void aSavedUserComesBackWithItsSettingAndEachAccountIsListedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved there is no user and the account list is empty.
        assertNull(Tools.getUserData(context));
        assertEquals("", Tools.getAccountArray(context));

        StringBuilder accounts = new StringBuilder();
        Tools.saveAccount(context, "SDK-A", "pw", Tools.getMD5("SDK-Apw"), accounts);
        Tools.saveAccount(context, "SDK-B", "pw2", Tools.getMD5("SDK-Bpw2"), accounts);
        // Saving SDK-A again makes it the current user but does not list it twice, in storage or
        // in the builder passed in.
        Tools.saveAccount(context, "SDK-A", "pw", Tools.getMD5("SDK-Apw"), accounts);
        Tools.saveSetting(context, 2, 600000L);

        HashMap<String, Object> user = Tools.getUserData(context);
        assertEquals("SDK-A", user.get("account"));
        assertEquals("pw", user.get("passWord"));
        assertEquals(Tools.getMD5("SDK-Apw"), user.get("pwd"));
        // The setting is read back with the user: item 2 and 600000 ms, ten minutes.
        assertEquals(2, user.get("updateTimeItem"));
        assertEquals(600000L, user.get("updateTime"));
        assertEquals("SDK-A,SDK-B", Tools.getAccountArray(context));
        assertEquals("SDK-A,SDK-B", accounts.toString());
    }

    @Test
    public void gatewayCodesDigestsAndTimesAreWorded() {
        assertEquals("帐号或密码错误", Tools.passFailureMessage(-2));
        // A code with no wording of its own still shows its number.
        assertTrue(Tools.passFailureMessage(-9).contains("-9"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.getMD5("abc"));
        // GregorianCalendar months count from 0, so 7 is August; both the build and the formatting
        // use the default time zone.
        long time = new GregorianCalendar(2026, 7, 1, 12, 30).getTimeInMillis();
        assertEquals("2026-08-01 12:30", Tools.getSmsTimestampFormat(String.valueOf(time)));
        // Text that isn't a number of milliseconds comes back unchanged.
        assertEquals("0:00", Tools.getSmsTimestampFormat("0:00"));
    }
}
