/*
 * Sends one SOAP Register body through HttpManager twice. Sent to the message service, it reports
 * a data error; sent to the account service, it reports success with the reply text unaltered,
 * line breaks included.
 */
package md.sms.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import md.sms.activity.AppTestCase;

public class HttpManagerTest extends AppTestCase {
    /**
     * Capacity one: each post expects a single event, and a second before it is taken makes add
     * throw IllegalStateException.
     */
    private final BlockingQueue<Object[]> events = new ArrayBlockingQueue<Object[]>(1);

    private Object[] post(String body, String soapAction, boolean isAccountService) throws Exception {
        new HttpManager(app, (event, object) -> events.add(new Object[] { event, object }), body,
                soapAction, isAccountService, "gb2312");
        // poll returns null after ten seconds with no event, and indexing that result then fails
        // the test.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void accountCallsGoToTheAccountServiceAndOtherRepliesAreErrors() throws Exception {
        String register = "<Register xmlns=\"http://tempuri.org/\"><sn>SDK-H</sn><pwd>pw</pwd>"
                + "<mobile>13800000001</mobile></Register>";
        Object[] wrongService = post(register, "http://tempuri.org/Register", false);
        assertEquals(HttpRequestListener.EVENT_GET_DATA_ERROR, wrongService[0]);

        Object[] reply = post(register, "http://tempuri.org/Register", true);
        assertEquals(HttpRequestListener.EVENT_GET_DATA_SUCCESS, reply[0]);
        // The reply comes as it is, its newlines kept.
        assertTrue(((String) reply[1]).contains("<RegisterResult>0</RegisterResult>"));
        assertTrue(((String) reply[1]).contains("\n"));
    }
}
